/*
 * Applies the DLP policy held in MaaS360DLPSDK.getInstance() from an app's activity callbacks,
 * service lookups and intent launches, through one shared helper. On create, resume and new intent
 * it sets or clears the window's secure flag per the screenshot policy, then runs the
 * rooted-device check, which can wipe app data. getSystemService hands clipboard and print
 * services to MaaS360SystemServiceUtils for wrapping. The filter methods pass intents through
 * MaaS360DLPSDKUtils and return null once nothing survives. The two onActionModeStarted overloads
 * prune the text-selection menu while copy-paste restriction is on and auto-enforced. The policy
 * is read again on each call, so a change applies at the next callback.
 */
package com.zalrenex.maas360.android.dlpsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.zalrenex.maas360.android.dlpsdk.localization.SDKLocalizationHelper;
import com.zalrenex.maas360.util.Maas360Logger;

import java.util.ArrayList;
import java.util.List;

public class MaaS360DLPSDKActivityUtils {
    /**
     * Built eagerly when the class loads, so getInstance needs no null check or locking.
     */
    private static final MaaS360DLPSDKActivityUtils sharedInstance = new MaaS360DLPSDKActivityUtils();

    private static final String TAG = MaaS360DLPSDKActivityUtils.class.getSimpleName();

    public static MaaS360DLPSDKActivityUtils getInstance() {
        return sharedInstance;
    }

    /**
     * With no SDK instance the screenshot step is skipped and the rooted check only logs.
     */
    public void onCreate(Activity activity) {
        if (MaaS360DLPSDK.getInstance() != null
                && MaaS360DLPSDK.getInstance().getAutoEnforceInfo()
                .shouldAutoEnforceRestrictScreenshot()) {
            enforceRestrictScreenshot(activity);
        }
        handleRootedDeviceRestriction(activity.getApplicationContext());
    }

    /**
     * Repeated on every resume so that a screenshot or rooted policy set after creation still
     * takes effect when the user returns to the activity.
     */
    public void onResume(Activity activity) {
        if (MaaS360DLPSDK.getInstance() != null
                && MaaS360DLPSDK.getInstance().getAutoEnforceInfo()
                .shouldAutoEnforceRestrictScreenshot()) {
            enforceRestrictScreenshot(activity);
        }
        handleRootedDeviceRestriction(activity.getApplicationContext());
    }

    public void onUserInteraction(Activity activity) {
    }

    /**
     * Callers check that the SDK instance exists first; the else branch clears FLAG_SECURE, so an
     * activity secured earlier becomes capturable again once the restriction is off.
     */
    private void enforceRestrictScreenshot(Activity activity) {
        if (MaaS360DLPSDK.getInstance().isRestrictScreenshot()) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
    /**
     * Wraps clipboard and print system services so that the DLP restrictions are applied.
     *
     * @param serviceObject the original system service object
     * @return the wrapped service object, or null if the service is not handled
     */
    public  Object getSystemService(Object serviceObject, android.app.Activity activity, String name) {

        // A null service comes back as null without looking at the name.
        if (serviceObject == null) {
            return serviceObject;
        }

        // Stays null for any name other than the clipboard or print names below.
        Object customServiceObject = null;
        // Both clipboard names go to the same handler, and the name is passed along with them.
        if (name.equals(android.content.Context.CLIPBOARD_SERVICE) || name.equals("clipboardEx"))
        {

            // The checker singleton lets the wrapped clipboard ask MaaS360DLPSDK for the
            // copy-paste flag when it is used; it answers false while no SDK instance exists.
            customServiceObject =
                    MaaS360SystemServiceUtils.
                            handleCopyPasteRestriction(
                                    activity.getApplicationContext(), serviceObject,
                                    CopyPasteRestrictionChecker.getInstance(),
                                    name);
        }else if (name.equals("print")){
            // Print gets the activity itself, while the clipboard handler gets the application
            // context.
            customServiceObject = MaaS360SystemServiceUtils.handlePrintRestriction(activity, serviceObject, name);
        }
        return customServiceObject;
    }

    public Intent[] filterIntents(Context context, Intent[] intents) {
        // With no SDK instance, or a null or empty array, control falls through and the input is
        // returned unchanged.
        if (MaaS360DLPSDK.getInstance() != null && intents != null && intents.length != 0) {

            List<Intent> newIntents = new ArrayList<Intent>();
            for (Intent intent :
                    intents) {
                // A null result from processIntent drops that intent; any other result replaces it
                // in the output.
                Intent newIntent = MaaS360DLPSDKUtils.processIntent(context, intent);
                if (newIntent != null) {
                    // Starting an activity from the application context, rather than from an
                    // activity, requires FLAG_ACTIVITY_NEW_TASK.
                    if (context instanceof MaaS360SecureApplication) {
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    newIntents.add(newIntent);
                }
            }

            // For example, with two intents that are both rejected, the user is told no app was
            // found and null is returned; if one survives, a one-element array is returned.
            if (newIntents.isEmpty()) {
                MaaS360DLPSDKUtils.handleNoAppFoundForIntent(context);
                return null;
            } else {
                return newIntents.toArray(new Intent[0]);
            }
        }

        Maas360Logger.d(TAG, "DLP SDK instance null.");

        return intents;
    }

    public Intent filterIntent(Context context, Intent intent) {
        // Single-intent form of filterIntents: a rejected intent triggers the no-app handling and
        // yields null.
        if (MaaS360DLPSDK.getInstance() != null && intent != null) {
            Intent newIntent = MaaS360DLPSDKUtils.processIntent(context, intent);
            if (newIntent != null) {
                if (context instanceof MaaS360SecureApplication) {
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            } else {
                MaaS360DLPSDKUtils.handleNoAppFoundForIntent(context);
                return null;
            }
            return newIntent;
        }

        Maas360Logger.d(TAG, "DLP SDK instance null.");

        return intent;
    }

    /**
     * Uses processWebViewIntent, which takes no context, and on rejection reports a blocked
     * clipboard instead of a missing app.
     */
    public Intent filterWebViewIntent(Context context, Intent intent) {
        if (MaaS360DLPSDK.getInstance() != null && intent != null) {
            Intent newIntent = MaaS360DLPSDKUtils.processWebViewIntent(intent);
            if (newIntent != null) {
                if (context instanceof MaaS360SecureApplication) {
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            } else {
                MaaS360DLPSDKUtils.handleClipboardBlockedForIntent(context);
                return null;
            }
            return newIntent;
        }

        Maas360Logger.d(TAG, "DLP SDK instance null.");

        return intent;
    }

    /**
     * Wipes only when the policy flag is set, the device looks rooted and the host agrees to
     * auto-enforce; short-circuiting skips the root probe while the flag is off.
     */
    protected void handleRootedDeviceRestriction(final Context context) {
        final MaaS360DLPSDK dlpSDKInstance = MaaS360DLPSDK
                .getInstance();
        if (dlpSDKInstance != null) {
            if (dlpSDKInstance.isRestrictRootedDevice()
                    && MaaS360DLPSDKUtils.isDeviceRooted()
                    && dlpSDKInstance.getAutoEnforceInfo()
                    .shouldAutoEnforceRootedDeviceRestriction()) {
                Maas360Logger
                        .i(TAG,"Device rooted and restriction is on. Applying rooted device restriction.");
                MaaS360DLPSDKUtils.wipeAppData(context);
            }
        } else {
            Maas360Logger.i(TAG, "SDK not yet initialized.");
        }
    }


    /**
     * Same steps as onResume, for an intent delivered to an activity that already exists.
     */
    public void onNewIntent(Intent intent, Activity activity) {
        if (MaaS360DLPSDK.getInstance() != null
                && MaaS360DLPSDK.getInstance().getAutoEnforceInfo()
                .shouldAutoEnforceRestrictScreenshot()) {
            enforceRestrictScreenshot(activity);
        }
        handleRootedDeviceRestriction(activity.getApplicationContext());
    }

    /**
     * Blocklist form: removes only the Share and Web Search items and leaves every other item in
     * the menu.
     */
    public void onActionModeStarted(Menu menu, Activity activity) {

        // Don't process menu in case policy is turned off.
        if (!MaaS360DLPSDK.getInstance().getAutoEnforceInfo().
                shouldAutoEnforceRestrictCopyPaste() ||
                !MaaS360DLPSDK.getInstance().isRestrictCopyPaste()) {
            return;
        }

        // The labels are upper-cased so they match menu titles normalized the same way in the loop
        // below.
        String shareAction = SDKLocalizationHelper.getLocalizedStringForAM("share", "Share").toUpperCase();
        String webSearchAction = SDKLocalizationHelper.getLocalizedStringForAM("web_search", "Web Search").toUpperCase();

        List<String> blockedActions = new ArrayList<>();
        blockedActions.add(shareAction);
        blockedActions.add(webSearchAction);

        // Items are gathered first and removed after the loop; removing while indexing would shift
        // the later items and skip some of them.
        List<MenuItem> menuItemsToRemove = new ArrayList<>();

        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            // Trimming and upper-casing lets a title such as " Share " match "SHARE".
            String itemTitle = item.getTitle().toString().trim().toUpperCase();

            if (blockedActions.contains(itemTitle)) {
                menuItemsToRemove.add(item);
            }
        }

        for (MenuItem removeItem : menuItemsToRemove) {
            menu.removeItem(removeItem.getItemId());
        }
    }

    //Override if you need to add a custom set of actions to whitelist as well
    public void onActionModeStarted(Menu menu, Activity activity, List<String> preWhitelistedActions) {

        // Don't process menu in case policy is turned off.
        if (!MaaS360DLPSDK.getInstance().getAutoEnforceInfo().
                shouldAutoEnforceRestrictCopyPaste() ||
                !MaaS360DLPSDK.getInstance().isRestrictCopyPaste()) {
            return;
        }

        // Allowlist form: only copy, paste, cut and select-all survive, plus any extras from the
        // caller. They are read from the platform's own strings, so they match the localized
        // titles.
        String copyDisplayText = activity.getString(android.R.string.copy).trim().toUpperCase();
        String pasteDisplayText = activity.getString(android.R.string.paste).trim().toUpperCase();
        String cutDisplayText = activity.getString(android.R.string.cut).trim().toUpperCase();
        String selectAllDisplayText = activity.getString(android.R.string.selectAll).trim().toUpperCase();

        List<String> whitelistedActions = new ArrayList<>();
        whitelistedActions.add(copyDisplayText);
        whitelistedActions.add(pasteDisplayText);
        whitelistedActions.add(cutDisplayText);
        whitelistedActions.add(selectAllDisplayText);
        // Extras are normalized like the built-in labels; a null or empty list adds nothing.
        if (preWhitelistedActions != null && preWhitelistedActions.size() > 0) {
            for (String preWhiteListedAction : preWhitelistedActions) {
                preWhiteListedAction = preWhiteListedAction.trim().toUpperCase();
                whitelistedActions.add(preWhiteListedAction);
            }
        }
        List<MenuItem> menuItemsToRemove = new ArrayList<>();

        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);

            String itemTitle = item.getTitle().toString().trim().toUpperCase();
            // For example, with a menu of Copy, Share and Translate and extras ["translate"], Copy
            // and Translate stay and Share is removed.
            if (!whitelistedActions.contains(itemTitle)) {
                menuItemsToRemove.add(item);
            }
        }

        for (MenuItem removeItem : menuItemsToRemove) {
            menu.removeItem(removeItem.getItemId());
        }
    }
}
