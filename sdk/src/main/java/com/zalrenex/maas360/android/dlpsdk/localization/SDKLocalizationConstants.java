/*
 * Holds pairs of lookup keys and English fallback texts for the SDK's user-facing messages. Each
 * key is matched by SDKLocalizationHelper against the name attribute of a string element in a
 * locale XML file. The paired default text is what the helper returns when no file is found, no
 * entry matches or parsing fails. Some keys have no default constant here, so whoever looks them
 * up must supply its own fallback text.
 */
package com.zalrenex.maas360.android.dlpsdk.localization;

/**
 * Has no instance state; every member is a public static final String.
 */
public class SDKLocalizationConstants {
	
	/**
	 * Keys and defaults sit in adjacent pairs: the key goes to getLocalizedString or
	 * getLocalizedStringForAM as identifier, and the default text goes as defaultValue.
	 */
	public static final String CHOOSE_APP_KEY = "chooseApp";
	public static final String CHOOSE_APP_DEFAULT_TEXT = "Choose App";
	
	public static final String NO_APP_FOUND_KEY = "noAppFound";
	public static final String NO_APP_FOUND_DEFAULT_TEXT = "No application found to perform this action";
	
	public static final String CLIPBOARD_BLOCKED_KEY = "clipboardBlocked";
	public static final String CLIPBOARD_BLOCKED_DEFAULT_TEXT = "This action is not allowed as per corporate policy";
	
	/**
	 * SDKNotificationManager uses this pair for the title and ticker of the replacement
	 * notification when no user-defined notification config is set.
	 */
	public static final String NOTIFICATION_TEXT_KEY = "notifText";
	public static final String NOTIFICATION_TEXT_DEFAULT_TEXT = "You have a new notification";
	
	public static final String WEBPAGE_UNAVAILABLE_KEY = "webpageNotAvailable";
	public static final String WEBPAGE_UNAVAILABLE_DEFAULT_TEXT = "Webpage not available";
	
	public static final String WEBPAGE_LOAD_FAIL_KEY = "webpageLoadFailed";
	public static final String WEBPAGE_LOAD_FAIL_DEFAULT_TEXT = "The webpage could not be loaded because:";
	
	/**
	 * These error-body keys have no paired default constant, so any lookup of them needs a
	 * fallback string from the caller.
	 */
	public static final String GATEWAY_UNAUTHORIZED_KEY = "gatewayUnauthErrorBody";
	public static final String GATEWAY_TIMEOUT_BODY_KEY = "gatewayTimeoutBody";
	public static final String UNKNOWN_ERROR_BODY_KEY = "unknownErrorBody";
	public static final String INTERNAL_ERROR_BODY_KEY = "internalErrorBody";
	public static final String UNKNOWN_HOST_ERROR_BODY_KEY = "unknownHostErrorBody";
	public static final String SSL_ERROR_BODY_KEY = "sslErrorBody";
	public static final String RESOURCE_TIMEOUT_BODY_KEY = "resourceTimeoutBody";
	public static final String PROXY_ERROR_BODY_KEY = "proxyErrorBody";
	
	/*ServiceState Auth Messages*/
	public static final String AUTH_TEXT_KEY = "authText";
	public static final String AUTH_TEXT_DEFAULT_TEXT = "Authenticate with MaaS360 app";
	
	/**
	 * The connection texts below have names that parallel EnterpriseGatewayServiceState values,
	 * such as AUTH_FAIL for STATE_FAILED_AUTH and GATEWAY_BLOCKED for STATE_FAILED_BLOCKED.
	 */
	public static final String CONNECTING_GATEWAY_KEY = "connectingGateway";
	public static final String CONNECTING_GATEWAY_DEFAULT_TEXT = "Connecting to Gateway";
	
	public static final String CONNECTING_KEY = "connecting";
	public static final String CONNECTING_DEFAULT_TEXT = "Connecting...";
	
	public static final String CONNECTED_GATEWAY_KEY = "connectedGateway";
	public static final String CONNECTED_GATEWAY_DEFAULT_TEXT = "Connected to Enterprise Gateway";
	
	public static final String DISCONNECTED_GATEWAY_KEY = "disconnectedGateway";
	public static final String DISCONNECTED_GATEWAY_DEFAULT_TEXT = "Disconnected from Enterprise Gateway";
	
	public static final String AUTH_FAIL_KEY = "authFail";
	public static final String AUTH_FAIL_DEFAULT_TEXT = "Authentication failed for Enterprise Gateway";
	
	public static final String GATEWAY_BLOCKED_KEY = "gatewayBlocked";
	public static final String GATEWAY_BLOCKED_DEFAULT_TEXT = "Blocked from Enterprise Gateway";
	
	public static final String UNABLE_TO_CONNECT_GATEWAY_KEY = "unableToConnectGateway";
	public static final String UNABLE_TO_CONNECT_GATEWAY_DEFAULT_TEXT = "Unable to connect to Enterprise Gateway";

	public static final String GATEWAY_REQUEST_TIMED_OUT_KEY = "gatewayRequestTimedOut";;
	public static final String GATEWAY_REQUEST_TIMED_OUT_DEFAULT_TEXT = "Request timed out for Enterprise Gateway";;
	
	/**
	 * Pairs with STATE_FAILED_TIMESTAMP in EnterpriseGatewayServiceState by name.
	 */
	public static final String STATE_FAILED_TIMESTAMP_KEY = "stateFailedTimestamp";
	public static final String STATE_FAILED_TIMESTAMP_DEFAULT_TEXT = "Unable to authenticate the user since the device time has been modified. Correct the device time and try again.";
	
	public static final String GENERIC_BLOCK_KEY = "genericBlock";
	public static final String GENERIC_BLOCK_DEFAULT_TEXT = "Access to application blocked.";
	
	public static final String APP_SIGN_FAIL_BLOCK_KEY = "appSignFailBlock";
	public static final String APP_SIGN_FAIL_BLOCK_DEFAULT_TEXT = "Access to this application is blocked since the validity of the app signer cannot be verified.";
	
	/*'Processing' text followed by options in a blocking state, if user has selected any option, 
	 * if activity is not finished automatically in that case.
	 */
	public static final String PROCESSING_KEY = "processing";
	public static final String PROCESSING_DEFAULT_TEXT = "Processing...";
	
	public static final String ERROR_KEY = "error";
	public static final String ERROR_DEFAULT_TEXT = "Error";
	
	public static final String NO_EMAIL_APPS_KEY = "noEmailApps";
	public static final String NO_EMAIL_APPS_DEFAULT_TEXT = "No e-mail apps found";
	
	public static final String EMAIL_KEY = "email";
	public static final String EMAIL_DEFAULT_TEXT = "Email";
	
	/**
	 * Another key with no default text constant, so callers must pass their own fallback.
	 */
	public static final String SSL_UNTRUSTED_BODY_KEY = "sslUntrustedBody";
	/**
	 * Agent string for printing
	 */
	public static final String PRINT_RESTRICTED_KEY="print_restricted";
	public static final String PRINT_RESTRICTED_DEFAULT_TEXT="As per your corporate policy printing is restricted on this device";

	/**
	 *  An Agent string for Share intent
	 */
	public static final String SHARE_KEY = "share";
	public static final String SHARE_DEFAULT_TEXT = "Share" ;

	/**
	 *  An Agent string for web search
	 */
	public static final String WEB_SEARCH_KEY = "web_search";
	public static final String WEB_SEARCH_DEFAULT_TEXT = "Web Search" ;

	/**
	 *  Key and Value to show notification to provide telephony  permission
	 */
	public static final String AGENT_NEEDS_PERMISSION_KEY = "need_permission";
	/**
	 * This fallback lacks the _DEFAULT_TEXT suffix used elsewhere, but it is still the value to
	 * pass as defaultValue with AGENT_NEEDS_PERMISSION_KEY.
	 */
	public static final String AGENT_NEEDS_PERMISSION= "Provide telephony permission";

	/**
	 *  Key and Value to show notification when agent is not in a state to be activated
	 */
	public static final String SDK_ACTIVATION_BLOCKED_KEY = "sdk_activation_blocked";
	/**
	 * Like AGENT_NEEDS_PERMISSION, this default text breaks the suffix pattern; it pairs with
	 * SDK_ACTIVATION_BLOCKED_KEY.
	 */
	public static final String SDK_ACTIVATION_BLOCKED= "Uninstall Malware Apps";
	
	/**
	 *  NTLM authentication key and default text to be shown when user credential 
	 *  authentication in progress.
	 */ 
	public static final String NTLM_AUTH_FAIL_KEY = "ntlmAuthFailure";
	public static final String NTLM_AUTH_FAIL_DEFAULT_TEXT = "Authentication in progress. Please wait...";
	
	/**
	 * This pair and the next match STATE_FAILED_CERT_DOWNLOAD and STATE_FAILED_CERT_AUTH by name.
	 */
	public static final String STATE_FAILED_CERT_DOWNLOAD_KEY = "certDownloadFailed";
	public static final String STATE_FAILED_CERT_DOWNLOAD_DEFAULT_TEXT = "Enterprise Gateway certificate download failed";
	
	public static final String STATE_FAILED_CERT_AUTH_KEY = "certAuthFailed";
	public static final String STATE_FAILED_CERT_AUTH_DEFAULT_TEXT = "Enterprise Gateway authentication failed";
	
	

}
