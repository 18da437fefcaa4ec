package com.zalrenex.maas360.android.dlpsdk.worklight;

import android.app.Application;
import android.text.TextUtils;

import com.zalrenex.maas360.android.dlpsdk.IDLPPolicyAutoEnforceInfo;
import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDK;
import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDKUtils;
import com.zalrenex.maas360.util.Maas360Logger;

import java.util.HashSet;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * The plug in which exposes DLP SDK functionality into JavaScript layer of Cordova/WorkLight hybrid applications.
 * A registry of methods is provided to integration application developers to access DLP SDK functionality from JavaScript 
 * layer.
 * </p>
 * <p>
 * To use this feature, the following entries must be added to cordova.xml file
 * &lt;plugin name="MaaS360DLPWLSDK" value="com.zalrenex.maas360.android.dlpsdk.worklight.MaaS360DLPWLSDK"/&gt;
 * </p>
 * <p>
 * The following methods are available under MaaS360DLPWLSDK feature.
 * &lt;code&gt;initializeSDK()&lt;/code&gt;
 * &lt;code&gt;setPolicyParameters()&lt;/code&gt;
 * &lt;code&gt;wipeAppData()&lt;/code&gt;
 * </p>
 * <p>To use methods on this feature, application developers must use the following syntax in their JavaScript files
 * &ltcode&gtdoWLCommand("MaaS360DLPWLSDK", "&ltfunctionName&gt", dictionaryObject);	&lt;/code&gt;
 * </p>
 * 
 */
public class MaaS360DLPWLSDK extends CordovaPlugin {
	private static final String TAG = MaaS360DLPWLSDK.class.getSimpleName();
	private static final String INIT_SDK = "initializeSDK";
	private static final String SET_POLICY_PARAMS = "setPolicyParameters";
	private static final String WIPE_APP_DATA = "wipeAppData";

	/**
	 * Executes the request.
	 *
	 * @param action
	 *            the action to execute.
	 * @param args
	 *            the exec() arguments.
	 * @param callbackContext
	 *            the callback context used when calling back into JavaScript.
	 * @return whether the action was valid.
	 */
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean isSuccess = false;
		// This is read before the action is checked, so every call needs an attached activity.
		Application application = cordova.getActivity().getApplication();
		// A null or empty action returns false, which Cordova treats as an invalid action.
		if (TextUtils.isEmpty(action)) {
			Maas360Logger.e(TAG, "Invalid action - ", action);
			return isSuccess;
		}

		// Names match ignoring case. An unknown name falls through and returns false.
		if (INIT_SDK.equalsIgnoreCase(action)) {
			// A JSONException from the handler propagates to Cordova before isSuccess is set.
			handleInitSDK(application, args);
			isSuccess = true;
		} else if (SET_POLICY_PARAMS.equalsIgnoreCase(action)) {
			handleSetPolicyParams(application, args);
			isSuccess = true;
		} else if (WIPE_APP_DATA.equalsIgnoreCase(action)) {
			Maas360Logger.i(TAG, "Wiping app data");
			MaaS360DLPSDKUtils.wipeAppData(application
					.getApplicationContext());
			isSuccess = true;
		}
		
		return isSuccess;

	}

	/**
	 * Handles the initializeSDK() call from JavaScript.
	 * 
	 * @param application
	 *            the application to initialize the SDK for.
	 * @param args
	 *            the exec() arguments holding the auto enforce parameters.
	 * 
	 */
	private void handleInitSDK(Application application, JSONArray args)
			throws JSONException {
		// Only the first argument is read. getBoolean throws when a key is missing or not readable
		// as a boolean, so all eight keys are required.
		JSONObject jsonObj = args.getJSONObject(0);
		final boolean shouldEnforceCopyPasteRestriction = jsonObj
				.getBoolean("enforceRestrictCopyPastePolicy");
		final boolean shouldEnforceScreenshotRestriction = jsonObj
				.getBoolean("enforceRestrictScreenshotPolicy");
		final boolean shouldEnforceGatewayRestriction = jsonObj
				.getBoolean("enforceEnterpriseGateway");
		final boolean shouldAutoEnforceRestrictExport = jsonObj
				.getBoolean("enforceRestrictFileExportPolicy");
		final boolean shouldAutoEnforceRestrictImport = jsonObj
				.getBoolean("enforceRestrictFileImportPolicy");
		final boolean shouldAutoEnforceRestrictRootedDevice = jsonObj
				.getBoolean("enforceRestrictRootedDevicePolicy");
		final boolean shouldAutoEnforceRestrictPrint = jsonObj
				.getBoolean("enforceRestrictPrintPolicy");
		final boolean shouldAutoEnforceRestrictShare = jsonObj
				.getBoolean("enforceRestrictSharePolicy");

		// Each answer is fixed to the value read above.
		new MaaS360DLPSDK(application, new IDLPPolicyAutoEnforceInfo() {

			@Override
			public boolean shouldAutoEnforceRestrictScreenshot() {
				return shouldEnforceScreenshotRestriction;
			}

			@Override
			public boolean shouldAutoEnforceRestrictExport() {
				return shouldAutoEnforceRestrictExport;
			}

			@Override
			public boolean shouldAutoEnforceRestrictCopyPaste() {
				return shouldEnforceCopyPasteRestriction;
			}

			@Override
			public boolean shouldAutoEnforceEnterpriseGateway() {
				return shouldEnforceGatewayRestriction;
			}

			@Override
			public boolean shouldAutoEnforceRootedDeviceRestriction() {
				return shouldAutoEnforceRestrictRootedDevice;
			}

			@Override
			public boolean shouldAutoEnforceRestrictImport() {
				return shouldAutoEnforceRestrictImport;
			}

			@Override
			public boolean shouldAutoEnforceRestrictPrint() {
				return shouldAutoEnforceRestrictPrint;
			}

			@Override
			public boolean shouldAutoEnforceRestrictShare() {
				return shouldAutoEnforceRestrictShare;
			}

		});
	}

	/**
	 * Handles the setPolicyParameters() call from JavaScript.
	 * 
	 * @param application
	 *            the application whose package is always whitelisted.
	 * @param args
	 *            the exec() arguments holding the policy parameters.
	 * 
	 */
	private void handleSetPolicyParams(Application application, JSONArray args)
			throws JSONException {
		// This relies on initializeSDK having run, because getInstance() is used below without a
		// null check.
		JSONObject jsonObj = args.getJSONObject(0);
		final boolean restrictCopyPaste = jsonObj.getBoolean("restrictCopyPaste");
		final boolean restrictScreenshot = jsonObj.getBoolean("restrictScreenshot");
		final boolean restrictExport = jsonObj.getBoolean("restrictExport");
		
		// A missing "whitelistedApps" key throws. An empty array leaves only the app's own package
		// in the set.
		JSONArray whiteListedAppsArray = jsonObj.getJSONArray("whitelistedApps");
		Set<String> whiteListedApps = new HashSet<String>();
		if (whiteListedAppsArray != null && whiteListedAppsArray.length() > 0) {
			for (int wlApp = 0; wlApp < whiteListedAppsArray.length(); wlApp++) {
				if (null != whiteListedAppsArray.getString(wlApp)) {
					// Duplicate package names collapse in the set.
					whiteListedApps.add(whiteListedAppsArray.getString(wlApp));
				}
			}
		}
		// The app's own package is always added, even when the list leaves it out.
		whiteListedApps.add(application.getPackageName());
		
		// The whitelist is set before the three restriction flags.
		MaaS360DLPSDK.getInstance().setWhitelistedApps(whiteListedApps);
		MaaS360DLPSDK.getInstance().setRestrictCopyPaste(restrictCopyPaste);
		MaaS360DLPSDK.getInstance().setRestrictExport(restrictExport);
		MaaS360DLPSDK.getInstance().setRestrictScreenshot(restrictScreenshot);
	}
}
