/*
 * Holds only string constants: three header names, pairs of short messages and longer bodies for
 * error pages, and a few extra labels. None of the code shown here reads them; these are the
 * shared names for other code to use.
 */
package com.zalrenex.maas360.android.gatewaysdk.sdk;

public class MaaS360GatewaySDKConstants {

    /**
     * Header names carry a common MEG prefix.
     */
    public static final String MAAS360_GATEWAY_IDENTIFIER_HEADER = "MEG-GW";
    public static final String MAAS360_GATEWAY_IGNORE_AUTH_FAILURE_HEADER = "MEG-IG-AUTH-FAIL";
    public static final String SHOW_HIDDEN = "MEG-WFS-SHOW-HIDDEN";

    /**
     * The title and the message have the same value.
     */
    public static final String SSL_ERROR_TITLE = "SSL Error";
    public static final String SSL_ERROR_MESSAGE = "SSL Error";
    /**
     * Ends mid-sentence with a trailing space, so text such as a host name has to be appended for
     * it to read as a full sentence.
     */
    public static final String SSL_ERROR_BODY = "The certificate presented by the server is not valid. MaaS360 "
            + "cannot guarantee that you are indeed communicating with ";
    public static final String INTERNAL_ERROR_MESSAGE = "Internal Error";
    public static final String INTERNAL_ERROR_BODY = "Internal Gateway Error. Try again. If the problem persists, "
            + "contact your IT Administration for assistance.";
    public static final String UNKNOWN_HOST_ERROR_MESSAGE = "Unknown Host";
    public static final String UNKNOWN_HOST_ERROR_BODY = "Unable to reach the Intranet website. Check if the specified "
            + "URL is valid and try again. If the problem persists, contact your IT Administration for assistance.";
    public static final String UNKNOWN_ERROR_MESSAGE = "Unknown Error";
    public static final String UNKNOWN_ERROR_BODY = "Unknown Gateway Error. Try again. If the problem persists, "
            + "contact your IT Administration for assistance.";
    /**
     * The title repeats the first sentence of the matching body.
     */
    public static final String GATEWAY_UNAUTHORIZED_TITLE = "Authentication Timed Out";
    public static final String GATEWAY_UNAUTHORIZED_ERROR_MESSAGE = "Unauthorized Gateway";
    public static final String GATEWAY_UNAUTHORIZED_ERROR_BODY = "Authentication Timed Out. Enter your Corporate "
            + "credentials to authenticate again.";
    public static final String GATEWAY_TIMEOUT_ERROR_MESSAGE = "Gateway Timeout";
    public static final String GATEWAY_TIMEOUT_ERROR_BODY = "Unable to reach Enterprise Gateway. Try again. If the "
            + "problem persists, contact your IT Administration for assistance.";
    public static final String RESOURCE_TIMEOUT_ERROR_MESSAGE = "Resource Timeout";
    public static final String RESOURCE_TIMEOUT_ERROR_BODY = "Unable to reach the Intranet website. Try again. If the "
            + "problem persists, contact your IT Administration for assistance.";
    public static final String PROXY_ERROR_MESSAGE = "Proxy Error";
    public static final String PROXY_ERROR_BODY = "Proxy error occurred. Try again. If the problem persists, contact "
            + "your IT Administration for assistance.";
    /**
     * A single dot; the name ties it to short host names, but no code here applies it.
     */
    public static final String PREFIX_FOR_SHORT_HOST_NAMES = ".";
    /**
     * Unlike the other error texts, this one has no matching short message constant.
     */
    public static final String SSL_ERROR_FOR_UNTRUSTED_SITE = "This webpage has been blocked as per corporate policy. "
            + "The security certificate presented by the website is not valid. Please contact your IT administration "
            + "for further assistance.";
    public static final String GATEWAY_WEBSITE_AUTH_ERROR = "Gateway website auth error";
    /**
     * Only a title is defined for this failure; no body text goes with it.
     */
    public static final String NTLM_AUTH_ERROR_TITLE = "NTLM Failure";
}
