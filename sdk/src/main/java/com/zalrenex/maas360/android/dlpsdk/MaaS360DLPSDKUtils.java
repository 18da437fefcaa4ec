/*
 * Applies the data-loss-prevention settings held by the SDK singleton to intents the app is about
 * to launch, blocks some WebView text actions, and wipes the app's private data. processIntent
 * dispatches on the intent action. For view, edit and enforced share it fills in a missing MIME
 * type and collects the packages allowed to receive the intent into a set. The secure viewer,
 * editor, browser or email helpers then add their own package to that same set when their activity
 * resolves, and checkFilteredAppsAndReturn turns the result into null, one package-pinned intent,
 * or a chooser. createChooser builds such choosers from per-package copies of each source intent
 * that pass the export, share or import checks. Because the helpers mutate the shared set, it must
 * be built before they run and read only after they finish.
 */
package com.zalrenex.maas360.android.dlpsdk;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Browser;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zalrenex.maas360.android.dlpsdk.localization.SDKLocalizationHelper;
import com.zalrenex.maas360.android.utilities.IntentUtils;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.util.Maas360Logger;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper for SDK APIs. Refer {@link MaaS360DLPSDK}
 */
public class MaaS360DLPSDKUtils {
    
    private static final String LOG_TAG = MaaS360DLPSDKUtils.class.getSimpleName();
    /**
     * Custom action for the secure viewer; createChooser treats a source intent with this action,
     * the secure editor action or the document store action as exempt from the allow list.
     */
    private static final String SECURE_VIEWER_INTENT = "com.zalrenex.maas360.android.secureviewer.SECURE_VIEW";
    private static final String SECURE_EDITOR_INTENT = "com.zalrenex.maas360.android.secureeditor.SECURE_EDIT";
    /**
     * Extra keys set on the secure viewer and editor intents; only these string values travel with
     * the intent, so they must match what the receiver looks up.
     */
    private static final String COPY_PASTE_RESTRICTED = "copyPasteRestricted";
    private static final String SHOW_SAVE_BUTTON = "showSaveButton";
    private static final String SHOW_EDIT_BUTTON = "showEditButton";
    private static final String SECURE_VIEWER_CALLING_PACKAGE_NAME = "com.zalrenex.maas360.android.secureviewer.CALLING_PACKAGE_NAME";
    private static final String OPEN_IN_READ_MODE = "OPEN_IN_READ_MODE";
    /**
     * Compared case-insensitively in ensureMimeType, so http and https links never get a MIME type
     * guessed from their last path segment.
     */
    private static final String SCHEME_HTTPS = "https";
    private static final String SCHEME_HTTP = "http";
    /**
     * Extra key holding the last path segment of the data URI, added to both the secure viewer and
     * the secure editor intents.
     */
    private static final String FILE_NAME = "fileName";
    
    /**
     * Names kept by deleteFilesExceptAppAnalytics; the database name also lets wipeAppData find
     * the name of the database directory.
     */
    private static final String APP_ANALYTICS_DB_FILE_NAME = "maas360_app_analytics_sdk.db";
    private static final String APP_ANALYTICS_SHARED_PREFS_FILE_NAME = "dbUtils.xml";

    /**
     * Intents which launch for import of files from Workplace.
     */
    public static final String[] IMPORT_ACTIONS = { "android.intent.action.GET_CONTENT"};
    /**
     * Intents which launch for import of files from Workplace.
     */
    public static final Set<String> IMPORT_ACTIONS_SET = new HashSet<String>(Arrays.asList(IMPORT_ACTIONS));

    /**
     * Intents which launch for export of files out of Workplace.
     */
    public static final String[] EXPORT_ACTIONS= {"android.intent.action.VIEW", "android.intent.action.EDIT"};
    /**
     * Intents which launch for export of files out of Workplace.
     */
    public static final Set<String> EXPORT_ACTIONS_SET = new HashSet<String>(Arrays.asList(EXPORT_ACTIONS));

    /**
     * Intents which launch for sharing files out of Workplace.
     */
    public static final String[] SHARE_ACTIONS = {"android.intent.action.SEND", "android.intent.action.SENDTO", "android.intent.action.SEND_MULTIPLE" };
    /**
     * Intents which launch for sharing files out of Workplace.
     */
    public static final Set<String> SHARE_ACTIONS_SET = new HashSet<String>(Arrays.asList(SHARE_ACTIONS));
    
    /**
     * Creates a chooser intent with given initial intents
     * 
     * @param title - the title of the chooser dialog box
     * @param intents - the intents from which an intent is to be chosen
     * @return An Intent object. You will want this to instantiate your chooser dialog
     */
    public static Intent createChooser(String title,
            Intent... intents) {
        // Delegates with the application-wide context and flags of 0, so the chooser gets no extra
        // flags; a null result from the full overload passes straight through.
        return createChooser(MaaS360SecureApplication.getApplication(), title, 0, intents);
    }
    
    /**
     * Creates a chooser intent with given initial intents
     * 
     * @param context - the context in which the chooser dialog box is to be displayed
     * @param title - the title of the chooser dialog box
     * @param flags - adds given flags to chooser intent.
     * @param intents - the intents from which an intent is to be chosen
     * @return An Intent object. You will want this to instantiate your chooser dialog
     */
    public static Intent createChooser(Context context, String title, int flags,
            Intent... intents) {
        // A null context or intent array gives null rather than an empty chooser, so callers must
        // check the result before starting it.
        if (context == null) {
            Maas360Logger.e(LOG_TAG, "Target context is null");
            return null;
        }
        if (intents == null) {
            Maas360Logger.e(LOG_TAG, "Target intents is null");
            return null;
        }

        // whitelistedIntents keeps insertion order, which decides the chooser's main target;
        // packageNameSet ensures each package appears once even when several source intents
        // resolve to it.
        List<Intent> whitelistedIntents = new ArrayList<Intent>();
        HashSet<String> packageNameSet = new HashSet<String>();
        
        // Recomputed for every source intent, so one exempt intent does not lift the allow list
        // for the others in the same call.
        boolean shouldRespectWhitelist = true;
        for (Intent sourceIntent : intents) {
            // Null entries are skipped; checkFilteredAppsAndReturn relies on this, since it passes
            // absent secure intents as null.
            if (sourceIntent == null) {
                continue;
            }
            Maas360Logger.i(LOG_TAG, "Target intents is ", sourceIntent.getAction());
            if (SECURE_VIEWER_INTENT.equals(sourceIntent.getAction())) {
                /*
                 * if intent is for MaaS360 secureviewer or secureeditor, apps should have no visibility restrictions.
                 */
                shouldRespectWhitelist = false;
            } else if(SECURE_EDITOR_INTENT.equals(sourceIntent.getAction())) {
                shouldRespectWhitelist = false;
            } else if("com.zalrenex.maas360.docstore_GET_FILES".equals(sourceIntent.getAction())) {
            		shouldRespectWhitelist = false;
            } else {
                shouldRespectWhitelist = true;
            }
            // Flags of 0 mean no default-only filtering, so every activity whose filter matches is
            // returned, including those without the default category.
            List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(sourceIntent, 0);
            for (ResolveInfo info : appList) {
                String packageName = info.activityInfo.packageName;
                /*
                 * Check if app is our own app or an external app
                 */
                if (packageNameSet.contains(packageName)) {
                    // Dont add into intent list twice
                    continue;
                }
                // Activities of other packages that are not exported cannot be started from this
                // app, so they are left out; the app's own activities are kept either way.
                if(!context.getPackageName().equals(packageName) && !info.activityInfo.exported) {
                    // As it is external app, its needs to be exported
                   continue;
                }
                // A package is accepted if its source intent is exempt, if an export or share
                // action passes the allow list, or if an import action passes the import check.
                // Any other action passes only when exempt. For example, a GET_CONTENT intent gets
                // false from the export/share check but may still pass through
                // isImportAllowedFromApp.
                if ((shouldRespectWhitelist && (shouldConsiderExportShareAndAllowApp(context, packageName, sourceIntent.getAction()))) 
                        || !shouldRespectWhitelist 
                        || (shouldConsiderImportAndAllowApp(sourceIntent.getAction(),  packageName, context))) {
                    // Each accepted package gets its own copy pinned to that package, so the
                    // chooser lists only approved targets instead of every app that resolves the
                    // action.
                    Intent intent = new Intent(sourceIntent);
                    intent.setPackage(packageName);
                    intent.addFlags(flags);
                    // The caller's package name is attached only when isInternalMaaS360App matches
                    // the receiver against the SDK's configured app package name.
                    if(MaaS360AppUtils.isInternalMaaS360App(packageName, MaaS360DLPSDK.getInstance().getMaaS360AppPackageName())) {
                        //add extras only if internal app is receiving intent
                        intent.putExtra("PACKAGE_NAME", context.getPackageName());
                    }
                    whitelistedIntents.add(intent);
                    // Recorded only after the copy is added, so later matches of the same package
                    // from other source intents are skipped.
                    packageNameSet.add(packageName);
                }
            }
        }

        // Null here means no approved target at all; processIntent passes it back unchanged to its
        // caller.
        if (whitelistedIntents.isEmpty()) {
            Maas360Logger.i(LOG_TAG, "No whitelisted apps found, returning null");
            return null;
        }
        // The first approved intent becomes the chooser's main target and is removed so it is not
        // listed twice; the rest go into EXTRA_INITIAL_INTENTS. With approved packages A, B and C,
        // A is the target and B and C are the initial intents.
        Intent chooser = Intent.createChooser(whitelistedIntents.remove(0), title);
        if (!whitelistedIntents.isEmpty()) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    whitelistedIntents.toArray(new Intent[whitelistedIntents.size()]));
        }
        // Only positive flag values are applied to the chooser itself; the per-package copies
        // already carry the same flags.
        if (flags > 0) {
            chooser.addFlags(flags);
        }
        return chooser;
    }
    
    /**
     * Returns whether the app is allowed for the given export or share action, based on the
     * export and share restrictions. Other actions are not allowed here.
     */
    private static boolean shouldConsiderExportShareAndAllowApp(Context context, String packageName, String action) {
        // The action decides which policy applies. An action in neither set, such as GET_CONTENT,
        // returns false here so that the import check alone decides.
        if(EXPORT_ACTIONS_SET.contains(action)) {
            return isAppWhiteListedForExport(context, packageName);
        } else if(SHARE_ACTIONS_SET.contains(action)) {
            return isAppWhiteListedForShare(context, packageName);
        }
        return false;
    }
    
    /**
     * Returns whether the action is an import action and an import from the app is allowed
     * based on the import restrictions.
     */
    private static boolean shouldConsiderImportAndAllowApp(String action, String packageName, Context context) {
        // Short-circuits on non-import actions, so the import policy is consulted only for
        // GET_CONTENT.
        return IMPORT_ACTIONS_SET.contains(action) && isImportAllowedFromApp(context, packageName);
    }
    
    /**
     * Reports whatever RootTools.isRootAvailable returns; no other signal is consulted.
     */
    public static boolean isDeviceRooted() {
        return RootTools.isRootAvailable();
    }

    /**
     * Deletes data of that particular app from internal memory
     */
    public static void wipeAppData(Context context) {
        // The app's data directory is taken as the parent of the cache directory, so every entry
        // in it, including the cache itself, is a candidate for deletion.
        File cache = context.getCacheDir();
        File appDir = new File(cache.getParent());
    
        // Only the directory name is compared below, so the database directory is matched by name
        // among the data directory's children.
        String db_dir =  context.getDatabasePath(APP_ANALYTICS_DB_FILE_NAME).getParentFile().getName();
        // Shared preferences are matched by this fixed directory name under the data directory.
        String sharedPreference_dir = "shared_prefs";
    
        
        if (appDir.exists()) {
            for (File file : appDir.listFiles()) {
                // Database and preference directories are emptied file by file so the analytics
                // database and its preference file survive; every other entry except lib and logs
                // is removed recursively.
                if(file.getName().equals(db_dir) || file.getName().equals(sharedPreference_dir)){
                    deleteFilesExceptAppAnalytics(file);
                }
                else if (!file.getName().equals("lib") && !file.getName().equals("logs")) {
                    // There is no lib directory for most apps, unless the app has integrated some C code.
                    deleteDir(file);
                    Maas360Logger.i(LOG_TAG, "Deleted ", file.getAbsolutePath());
                }
            }
        }
    }
    
    /**
     * Deletes only the direct children of the directory and keeps the analytics database and
     * preference file by exact name; a subdirectory is passed to File.delete, which removes it
     * only if it is empty.
     */
    public static void deleteFilesExceptAppAnalytics(File directoryName) {
        for( File subFile : directoryName.listFiles()) { 
            if(!subFile.getName().equals(APP_ANALYTICS_DB_FILE_NAME) && !subFile.getName().equals(APP_ANALYTICS_SHARED_PREFS_FILE_NAME)){
                subFile.delete();
                Maas360Logger.i(LOG_TAG, "Deleted file " + subFile.getAbsolutePath());
            }
        }
    }

    /**
     * Deletes children depth first because File.delete fails on a non-empty directory; a null
     * listing, as for an unreadable directory, skips straight to the final delete.
     */
    private static void deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteDir(child);
                }
            }
        }
        dir.delete();
    }

    /**
     * Share is allowed for every package when there is no SDK instance, when share restriction is
     * off, or when it is not auto-enforced. Otherwise only the app itself and packages in the
     * SDK's allow list pass, and a null list rejects all other packages.
     */
    public static boolean isAppWhiteListedForShare(Context context, String app) {
        if (MaaS360DLPSDK.getInstance() == null || !MaaS360DLPSDK.getInstance().isRestrictShare()
                || !MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictShare()) {
            return true;
        } else {
            if (context.getApplicationInfo().packageName.equals(app)) {
                return true;
            }
            Set<String> whitelistedApps = MaaS360DLPSDK.getInstance().getWhitelistedApps();
            if (whitelistedApps == null) {
                return false;
            }

            return whitelistedApps.contains(app);
        }
    }

    /**
     * Same decision as the share check but driven by the export restriction flags; both checks
     * read the same allow list from getWhitelistedApps.
     */
    public static boolean isAppWhiteListedForExport(Context context, String app) {
        if (MaaS360DLPSDK.getInstance() == null || !MaaS360DLPSDK.getInstance().isRestrictExport()
                || !MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictExport()) {
            return true;
        } else {
            if (context.getApplicationInfo().packageName.equals(app)) {
                return true;
            }
            Set<String> whitelistedApps = MaaS360DLPSDK.getInstance().getWhitelistedApps();
            if (whitelistedApps == null) {
                return false;
            }

            return whitelistedApps.contains(app);
        }
    }
    
    /**
     * Returns the intent to launch in place of originalIntent: unchanged, a package-pinned intent,
     * a chooser, or null when no permitted target exists. Without an SDK instance the intent
     * passes through untouched.
     */
    public static Intent processIntent(Context context, Intent originalIntent) {
        if (MaaS360DLPSDK.getInstance() == null || null == originalIntent) {
            return originalIntent;
        }
        
        if(Intent.ACTION_VIEW.equals(originalIntent.getAction())) {
            
            // Runs first because it may write a MIME type into originalIntent, which changes how
            // the following package queries resolve.
            String mimeType = ensureMimeType(context, originalIntent);
            // Only logged; the filtering below applies export policy itself through
            // isAppWhiteListedForExport.
            boolean isRestrictEx = MaaS360DLPSDK.getInstance().isRestrictExport()
                    && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictExport();
            Maas360Logger.i(LOG_TAG, 
                    "Target action is " + originalIntent.getAction() + " with restrict ex " + isRestrictEx);

            // The filtered packages must be collected before the secure helpers run, because each
            // helper adds its own package to this same set.
            Set<String> filteredApps = queryAndFilterIntentsForExport(context, originalIntent);
            // Add secure editor intent
            Intent maasSecureEditorAppIntent = verifyAndCreateSecureEditorIntent(context, originalIntent, mimeType, filteredApps, true);
            // The viewer shows its edit button only when a secure editor intent could be built, so
            // the editor helper must run before the viewer helper.
            boolean shouldShowEdit = maasSecureEditorAppIntent != null;
            //create secure browser intent
            Intent maasSecureBrowserAppIntent = verifyAndCreateSecureBrowserIntent(context, originalIntent, mimeType, filteredApps);
            // Add secure viewer intent
            Intent maasSecureViewerAppIntent = verifyAndCreateSecureViewerIntent(context, originalIntent, mimeType, filteredApps, shouldShowEdit);
                    
            // View targets get read access to the URI. The viewer is passed first, so when only
            // one package remains the viewer intent wins over the editor and browser intents.
            return checkFilteredAppsAndReturn(context, filteredApps, maasSecureViewerAppIntent, maasSecureEditorAppIntent, null, maasSecureBrowserAppIntent,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION, true, originalIntent);
                    
        } else if(Intent.ACTION_EDIT.equals(originalIntent.getAction())) {
            
            String mimeType = ensureMimeType(context, originalIntent);
            boolean isRestrictEx = MaaS360DLPSDK.getInstance().isRestrictExport()
                    && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictExport();
            Maas360Logger.i(LOG_TAG, 
                    "Target action is " + originalIntent.getAction() + " with restrict ex " + isRestrictEx);
            // For edit, the editor opens with openInReadMode false, and no viewer or browser
            // intent is offered.
            Set<String> filteredApps = queryAndFilterIntentsForExport(context, originalIntent);
            // Add secure editor intent
            Intent maasSecureEditorAppIntent = verifyAndCreateSecureEditorIntent(context, originalIntent, mimeType, filteredApps, false);
            // Edit targets receive both read and write URI permission, unlike view targets, which
            // get read only.
            return checkFilteredAppsAndReturn(context, filteredApps, null, maasSecureEditorAppIntent, null, null, 
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION, true, originalIntent);
            
        } else if(Intent.ACTION_GET_CONTENT.equals(originalIntent.getAction())) {
            // Only logged; import policy is applied inside createChooser through
            // isImportAllowedFromApp.
            boolean isRestrictIm = MaaS360DLPSDK.getInstance().isRestrictImport()
                    && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictImport();

            Maas360Logger.i(LOG_TAG, 
                    "Target action is " + originalIntent.getAction() + " with restrict import " + isRestrictIm );
            

            //create docstore import intent
            Intent docsIntent = verifyAndCreateImportDocsIntent(context, originalIntent);
            // docsIntent may be null; createChooser skips null entries, so the chooser then holds
            // only the approved handlers of the original intent.
            Intent[] chooserIntents = new Intent[] { originalIntent, docsIntent };
            String chooserText = SDKLocalizationHelper.getLocalizedString("chooseApp", "Choose App");
            Intent chooserIntent = createChooser(context, chooserText, 0, chooserIntents);
            // When several targets were approved, the chooser itself is returned. When exactly one
            // was, its EXTRA_INTENT, the sole package-pinned copy, is returned instead so that no
            // dialog appears.
            if (chooserIntent == null || chooserIntent.hasExtra(Intent.EXTRA_INITIAL_INTENTS)) {
                return chooserIntent;
            }
            return chooserIntent.getParcelableExtra(Intent.EXTRA_INTENT);
            
        } else if ((Intent.ACTION_SEND.equals(originalIntent.getAction())
                || Intent.ACTION_SEND_MULTIPLE.equals(originalIntent.getAction()) || Intent.ACTION_SENDTO
                    .equals(originalIntent.getAction()))) {
            // Share filtering runs only when share restriction is enforced; otherwise the intent
            // may at most be tagged or wrapped for the secure email app below.
            if (MaaS360DLPSDK.getInstance().isRestrictShare()
                    && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictShare()) {
                // The MIME type is settled first so that both the package query and the secure
                // email intent see it.
                String mimeType = ensureMimeType(context, originalIntent);
                Set<String> filteredApps = queryAndFilterIntentsForShare(context, originalIntent);
                // Add secure email intent
                Intent maasSecureEmailAppIntent = verifyAndCreateSecureEmailIntent(context, originalIntent, mimeType,
                        filteredApps);
                // Share is not a view or edit action, so CONTAINS_VIEW_EDIT_EXTERNAL_APPS is false
                // on a resulting chooser.
                return checkFilteredAppsAndReturn(context, filteredApps, null, null, maasSecureEmailAppIntent, null,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION, false,
                        originalIntent);
            } else {
                /**
                 * This piece of code is added to handle scenario of SecureEmail being used as a widget/shortcut. In this mode, 
                 * a drawer with MaaS360 apps is displayed and restrictions are off. So if one tries to share to secure Email, we add package name to intent.
                 */
               Intent newIntent =  addPackageNameforSecureEmail(context, originalIntent);
               // A null result means nothing resolves the intent, and the original is kept. A
               // chooser result replaces it and may be filtered again below.
               if(newIntent != null) {
                   originalIntent = newIntent;
               }
            }
        }
        // Runs when any of export, import or share restriction is enforced. A send intent that
        // addPackageNameforSecureEmail wrapped in a chooser reaches the ACTION_CHOOSER case here
        // and is filtered again.
        if ((MaaS360DLPSDK.getInstance().isRestrictExport()
                && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictExport())
                || (MaaS360DLPSDK.getInstance().isRestrictImport()
                        && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictImport())
                || (MaaS360DLPSDK.getInstance().isRestrictShare()
                && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictShare())) {
            //no need to filter out for action_send because we have our own implementation for restrict share.
            if (Intent.ACTION_CHOOSER.equals(originalIntent.getAction())) {
                //intents will be filtered.
                List<Intent> targetIntents = new ArrayList<Intent>();
                // A chooser built elsewhere is unpacked into its main target plus initial intents
                // and rebuilt through createChooser with its title, so every target is checked
                // against the policies again.
                targetIntents.add((Intent) originalIntent.getParcelableExtra(Intent.EXTRA_INTENT));
                Parcelable[] extraIntents = originalIntent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
                if(extraIntents != null) {
                    for(Parcelable parcelable : extraIntents) {
                        targetIntents.add((Intent)parcelable);
                    }
                }
                return createChooser(context, originalIntent.getStringExtra(Intent.EXTRA_TITLE), 0,
                        targetIntents.toArray(new Intent[targetIntents.size()]));
            }
            else if(       Intent.ACTION_INSERT.equals(originalIntent.getAction()) 
                    || Intent.ACTION_INSERT_OR_EDIT.equals(originalIntent.getAction()) 
                    || Intent.ACTION_DELETE.equals(originalIntent.getAction()))
            {
                // Insert, insert-or-edit and delete intents are filtered like exports, with no
                // secure app alternatives and no URI permission flags.
                Set<String> filteredApps = queryAndFilterIntentsForExport(context, originalIntent);
                return checkFilteredAppsAndReturn(context, filteredApps, null, null, null, null , 0, false, originalIntent);
                
            }
        }
        // Any other action, or any action when no restriction is enforced, passes through
        // untouched.
        return originalIntent;
    }
    
    /**
     * Returns null to block the intent or the intent itself to allow it; blocking happens only
     * while copy-paste restriction is on and auto-enforced.
     */
    public static Intent processWebViewIntent(Intent originalIntent) {
        if (MaaS360DLPSDK.getInstance() == null || originalIntent == null) {
            return originalIntent;
        }

        if ((MaaS360DLPSDK.getInstance().isRestrictCopyPaste()
                && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictCopyPaste())) {

            if (Intent.ACTION_CHOOSER.equals(originalIntent.getAction())) {
                // Only choosers wrapping a text/plain ACTION_SEND are blocked; choosers around any
                // other action or type are returned unchanged.
                if (originalIntent.getParcelableExtra(Intent.EXTRA_INTENT) != null
                        && originalIntent.getParcelableExtra(Intent.EXTRA_INTENT) instanceof Intent) {
                    Intent targetIntent = originalIntent.getParcelableExtra(Intent.EXTRA_INTENT);
                    // need to block only peer intent actions and not web links
                    if (Intent.ACTION_SEND.equals(targetIntent.getAction())
                            && "text/plain".equals(targetIntent.getType())) {
                        Maas360Logger.i(LOG_TAG, "Blocking share action from WebView");
                        return null;
                    }
                }
            } else if (Intent.ACTION_WEB_SEARCH.equals(originalIntent.getAction())) {
                // Web search and text processing intents are refused outright, whatever their
                // extras, while copy-paste is restricted.
                Maas360Logger.i(LOG_TAG, "Blocking web search action from WebView");
                return null;
            } else if (Intent.ACTION_PROCESS_TEXT.equals(originalIntent.getAction())) {
                Maas360Logger.i(LOG_TAG, "Blocking process text action from WebView");
                return null;
            } 
        }
        return originalIntent;
    }
    
    /**
     * With one resolving activity the intent is returned, tagged with the caller's package only
     * when that activity belongs to the package from getMaaS360PIMPackageName. With several, a
     * chooser is returned; with none, null.
     */
    private static Intent addPackageNameforSecureEmail(Context context, Intent originalIntent) {
        List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(originalIntent, 0);
        if (appList.size() == 1) {
            if (appList.get(0).activityInfo.packageName.equals(MaaS360AppUtils.getMaaS360PIMPackageName(MaaS360DLPSDK.getInstance().getMaaS360AppPackageName()))) {
                originalIntent.putExtra("PACKAGE_NAME", context.getPackageName());
                originalIntent.putExtra("from_sdk_app", true);
            }

            return originalIntent;
        } else if (appList.size() > 1) {
            String chooserText = SDKLocalizationHelper.getLocalizedString("chooseApp", "Choose App");
            // The chooser gets read URI permission and only targets that pass createChooser's
            // checks; with share restriction not enforced here, the share check lets every package
            // through.
            Intent chooserIntent = createChooser(context, chooserText,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION, originalIntent);
            chooserIntent.putExtra("ORIGINAL_INTENT_DATA", originalIntent.getData());
            return chooserIntent;
        }
        
        return null;
    }
    
    /**
     * Returns the intent's MIME type, deriving one only when the type is empty, data is present,
     * and the intent is neither browsable, aimed at a browser app, nor http or https. A derived
     * type is also written back into the intent.
     */
    @TargetApi(15)
    private static String ensureMimeType(Context context, Intent originalIntent) {
        boolean isBrowsable = originalIntent.hasCategory(Intent.CATEGORY_BROWSABLE);
        boolean isForBrowserApp = false;
        // CATEGORY_APP_BROWSER exists only from API 15, hence the @TargetApi(15) annotation and
        // the version check before it is read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            isForBrowserApp = originalIntent.hasCategory(Intent.CATEGORY_APP_BROWSER);
        }
        String scheme = originalIntent.getScheme();
        boolean isNetworkScheme = false;
        if (!TextUtils.isEmpty(scheme)) {
            isNetworkScheme = SCHEME_HTTP.equalsIgnoreCase(scheme) || SCHEME_HTTPS.equalsIgnoreCase(scheme);
        }
        String mimeType = originalIntent.getType();
        if (TextUtils.isEmpty(mimeType) && originalIntent.getData() != null && !isBrowsable && !isForBrowserApp && !isNetworkScheme) {
            // The extension is the text after the last dot of the last path segment, and with no
            // dot lastIndexOf gives -1, so the whole segment is used. For report.final.pdf the
            // extension is pdf; a segment ending in a dot gives an empty extension.
            String filePath = originalIntent.getData().getLastPathSegment();
            String ext = filePath == null ? null : filePath.substring(filePath
                    .lastIndexOf(".") + 1);
            Maas360Logger.d(LOG_TAG, ext);
            if (!TextUtils.isEmpty(ext)) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            } else {
                // The content resolver is asked only when the segment is null or the extension is
                // empty.
                mimeType = context.getContentResolver().getType(originalIntent.getData());
            }
            Maas360Logger.i(LOG_TAG, mimeType);
            // The URI is kept and the type replaced, and the type may be null if neither lookup
            // succeeded.
            originalIntent.setDataAndType(originalIntent.getData(), mimeType);
        }
        return mimeType;
    }

    /**
     * Lists every package with an activity matching originalIntent, skips non-exported activities
     * of other packages, and keeps those passing the export check. The returned set is mutable
     * because the secure helpers add to it.
     */
    private static Set<String> queryAndFilterIntentsForExport(Context context,
            Intent originalIntent) {
        List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(originalIntent, 0);
        Set<String> filteredApps = new HashSet<String>();
        for (ResolveInfo info : appList) {
            if (!context.getPackageName().equals(info.activityInfo.packageName)
                    && !info.activityInfo.exported) {
                // As it is external app, its needs to be exported
                continue;
              }
            if (isAppWhiteListedForExport(context, info.activityInfo.packageName)) {
                filteredApps.add(info.activityInfo.packageName);
            }
        }
        return filteredApps;
    }

    /**
     * Share counterpart of queryAndFilterIntentsForExport, keeping packages that pass
     * isAppWhiteListedForShare.
     */
    private static Set<String> queryAndFilterIntentsForShare(Context context, Intent originalIntent) {
        List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(originalIntent, 0);
        Set<String> filteredApps = new HashSet<String>();
        for (ResolveInfo info : appList) {
            if (!context.getPackageName().equals(info.activityInfo.packageName) && !info.activityInfo.exported) {
                // As it is external app, its needs to be exported
                continue;
            }
            if (isAppWhiteListedForShare(context, info.activityInfo.packageName)) {
                filteredApps.add(info.activityInfo.packageName);
            }
        }
        return filteredApps;
    }
    
    /**
     * Builds the secure viewer intent only when the viewer is enabled and the caller left both
     * package and component unset, so an explicit target is never substituted.
     */
    private static Intent verifyAndCreateSecureViewerIntent(Context context, Intent originalIntent, String mimeType,
            Set<String> filteredApps, boolean shouldShowEdit) {
        Intent maasSecureViewerAppIntent = null;
        boolean hasPackageDefined = !TextUtils.isEmpty(originalIntent.getPackage());
        boolean hasComponentDefined = null != originalIntent.getComponent();
        if (MaaS360DLPSDK.getInstance().isSecureViewerEnabled() 
                && !hasPackageDefined && !hasComponentDefined) {
            maasSecureViewerAppIntent = new Intent(SECURE_VIEWER_INTENT);
            // Uses the type from ensureMimeType rather than reading the intent's own type again.
            maasSecureViewerAppIntent.setDataAndType(originalIntent.getData(), mimeType);
            maasSecureViewerAppIntent.putExtra(FILE_NAME,
                    originalIntent.getData().getLastPathSegment());
            // True only when copy-paste restriction is on and export restriction is auto-enforced.
            maasSecureViewerAppIntent.putExtra(COPY_PASTE_RESTRICTED,
                    MaaS360DLPSDK.getInstance().isRestrictCopyPaste() 
                    && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictExport());
            maasSecureViewerAppIntent.putExtra(SECURE_VIEWER_CALLING_PACKAGE_NAME, context.getPackageName());
            // The save button is always requested; the edit button follows shouldShowEdit as
            // computed in processIntent.
            maasSecureViewerAppIntent.putExtra(SHOW_SAVE_BUTTON, true);
            maasSecureViewerAppIntent.putExtra(SHOW_EDIT_BUTTON, shouldShowEdit);
            maasSecureViewerAppIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            List<ResolveInfo> secureViewerAppInfo = 
                    context.getPackageManager().queryIntentActivities(maasSecureViewerAppIntent, 0);
            // The intent is kept only if exactly one exported activity answers it. Zero or several
            // handlers discard it, and its package is then not added to filteredApps.
            if (secureViewerAppInfo != null && secureViewerAppInfo.size() == 1 
                    && secureViewerAppInfo.get(0).activityInfo.exported) {
                filteredApps.add(secureViewerAppInfo.get(0).activityInfo.packageName);
            } else {
                maasSecureViewerAppIntent = null;
            }
        } else {
            Maas360Logger.i(LOG_TAG, "Secureviewer not enabled or target package is defined.");
        }
        return maasSecureViewerAppIntent;
    }
    
    /**
     * Needs the secure browser feature, no explicit target, and a non-empty app package name, from
     * which getSecureBrowserPackageName derives the browser's package.
     */
    private static Intent verifyAndCreateSecureBrowserIntent(Context context, Intent originalIntent, String mimeType, Set<String>filteredApps) {
        Intent maasSecureBrowserAppIntent = null;
        boolean hasPackageDefined = !TextUtils.isEmpty(originalIntent.getPackage());
        boolean hasComponentDefined =  null != originalIntent.getComponent();
        MaaS360DLPSDK sdkInstance = MaaS360DLPSDK.getInstance();
        String maaS360AppPackageName = sdkInstance.getMaaS360AppPackageName();
        if(sdkInstance.isSecureBrowserEnabled() && !hasPackageDefined && !hasComponentDefined && !TextUtils.isEmpty(maaS360AppPackageName)) {
            maasSecureBrowserAppIntent = new Intent(Intent.ACTION_VIEW, originalIntent.getData());
            maasSecureBrowserAppIntent.setDataAndType(originalIntent.getData(), mimeType);
            maasSecureBrowserAppIntent.putExtra(COPY_PASTE_RESTRICTED, sdkInstance.isRestrictCopyPaste() 
                    && sdkInstance.getAutoEnforceInfo().shouldAutoEnforceRestrictExport());
             // Unlike the viewer and editor intents, this one is pinned to a package before the
             // query, so only activities of that package can match.
             maasSecureBrowserAppIntent.setPackage(MaaS360AppUtils.getSecureBrowserPackageName(maaS360AppPackageName));
             maasSecureBrowserAppIntent.addCategory(Intent.CATEGORY_BROWSABLE);
             maasSecureBrowserAppIntent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
             // setFlags replaces rather than adds, leaving FLAG_ACTIVITY_NEW_DOCUMENT as the only
             // flag on this intent.
             maasSecureBrowserAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                List<ResolveInfo> secureBrowserAppInfo = 
                        context.getPackageManager().queryIntentActivities(maasSecureBrowserAppIntent, 0);
                // Exactly one matching activity keeps the intent and adds its package to
                // filteredApps; any other count discards it.
                if (secureBrowserAppInfo != null && secureBrowserAppInfo.size() == 1) {
                    filteredApps.add(secureBrowserAppInfo.get(0).activityInfo.packageName);
                }
                else
                {
                    maasSecureBrowserAppIntent = null;
                }
            } else {
                Maas360Logger.i(LOG_TAG, "SecureBrowser not enabled or target package is defined.");
            }
        return maasSecureBrowserAppIntent;
    }
    
    /**
     * openInReadMode is true for view requests and false for edit requests from processIntent.
     */
    private static Intent verifyAndCreateSecureEditorIntent(Context context, Intent originalIntent, String mimeType, Set<String>filteredApps, boolean openInReadMode) {
        Intent maasSecureEditorAppIntent = null;
        boolean hasPackageDefined = !TextUtils.isEmpty(originalIntent.getPackage());
        boolean hasComponentDefined =  null != originalIntent.getComponent();
        if (MaaS360DLPSDK.getInstance().isSecureEditorEnabled() 
                && !hasPackageDefined && !hasComponentDefined) {
            Uri intentData = originalIntent.getData();
            String scheme = intentData.getScheme();
            // Only file URIs are checked; content and other schemes skip the world-writeable test.
            if(ContentResolver.SCHEME_FILE.equals(scheme)) {
                // check file scheme only
                String filePath = intentData.getPath();
                // if file is not world accessible, but other internal apps would like to access files, there may be security issues
                if (!MaaS360DLPSDKFileUtils.isWorldWriteable(filePath)) {
                    // A file path that is not world-writeable yields null at once, so neither the
                    // editor intent nor its package is offered.
                    return null;
                }
            }
            maasSecureEditorAppIntent = new Intent(SECURE_EDITOR_INTENT);
            maasSecureEditorAppIntent.setDataAndType(originalIntent.getData(), mimeType);
            maasSecureEditorAppIntent.putExtra(FILE_NAME,
                    originalIntent.getData().getLastPathSegment());
            maasSecureEditorAppIntent.putExtra(COPY_PASTE_RESTRICTED, 
                    MaaS360DLPSDK.getInstance().isRestrictCopyPaste() 
                    && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictExport());
            maasSecureEditorAppIntent.putExtra(OPEN_IN_READ_MODE, openInReadMode);
            // Both read and write URI permission are added regardless of openInReadMode.
            maasSecureEditorAppIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            maasSecureEditorAppIntent.putExtra("show_save_as_button", true);
            List<ResolveInfo> secureEditorAppInfo = 
                    context.getPackageManager().queryIntentActivities(maasSecureEditorAppIntent, 0);
            // Same rule as the viewer: exactly one exported activity keeps the intent and
            // registers its package in filteredApps.
            if (secureEditorAppInfo != null && secureEditorAppInfo.size() == 1 && secureEditorAppInfo.get(0).activityInfo.exported) {
                filteredApps.add(secureEditorAppInfo.get(0).activityInfo.packageName);
            } else {
                maasSecureEditorAppIntent = null;
            }
        } else {
            Maas360Logger.i(LOG_TAG, "SecureEditor not enabled or target package is defined.");
        }
        return maasSecureEditorAppIntent;
    }

    /**
     * The secure email intent needs the email feature enabled, email configured on the device, and
     * no explicit target on the original intent.
     */
    private static Intent verifyAndCreateSecureEmailIntent(Context context, Intent originalIntent, String mimeType,
            Set<String> filteredApps) {
        Intent maasPIMAppIntent = null;
        boolean hasPackageDefined = !TextUtils.isEmpty(originalIntent.getPackage());
        boolean hasComponentDefined = null != originalIntent.getComponent();
        if (MaaS360DLPSDK.getInstance().isSecureEmailEnabled()
                && MaaS360AppUtils.isSecureEmailConfigured(context)
                && !hasPackageDefined && !hasComponentDefined) {
            maasPIMAppIntent = new Intent("com.zalrenex.maas360.email.intent.action.SENDTO");
            maasPIMAppIntent.setDataAndType(originalIntent.getData(), mimeType);
            // All extras of the share intent are copied before PACKAGE_NAME and from_sdk_app are
            // set, so those two keys override any same-named original extras.
            if(originalIntent.getExtras() != null){
                maasPIMAppIntent.putExtras(originalIntent.getExtras());
            }
            maasPIMAppIntent.putExtra("PACKAGE_NAME", context.getPackageName());
            maasPIMAppIntent.putExtra("from_sdk_app", true);
            maasPIMAppIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            List<ResolveInfo> secureEmailAppInfo = context.getPackageManager().queryIntentActivities(maasPIMAppIntent, 0);
            if (secureEmailAppInfo != null && secureEmailAppInfo.size() == 1 && secureEmailAppInfo.get(0).activityInfo.exported) {
                filteredApps.add(secureEmailAppInfo.get(0).activityInfo.packageName);
            } else {
                maasPIMAppIntent = null;
            }
        } else {
            Maas360Logger.i(LOG_TAG, "SecureEmail not enabled or target package is defined.");
        }
        return maasPIMAppIntent;
    }
    
    /**
     * If there are more than one app found that can be performed action on intent, a chooser is displayed to choose the app to perform action on intent.
     * @param context
     * @param filteredApps apps that can be used to perform action on intent
     * @param maasSecureViewerAppIntent secureviewer app intent
     * @param maasSecureEditorAppIntent editor app intent
     * @param maasPIMAppIntent secure email app intent
     * @param mdocSecureBrowserAppIntent Secure Browser app intent
     * @param chooserIntentFlags flags added to the returned intent
     * @param isViewOrEdit whether the action is a view or edit action
     * @param originalIntent intent that is to be processed
     * @return null if there are no filtered apps or no chooser could be created, the intent for the single app if
     *         there is only one, otherwise a chooser intent
     */
    private static Intent checkFilteredAppsAndReturn(Context context, Set<String> filteredApps, Intent maasSecureViewerAppIntent, 
            Intent maasSecureEditorAppIntent, Intent maasPIMAppIntent, Intent mdocSecureBrowserAppIntent,
            int chooserIntentFlags, boolean isViewOrEdit, Intent originalIntent) {
        
        // An empty set yields null, which processIntent returns to its caller as the signal that
        // no permitted handler exists.
        if (filteredApps.isEmpty()) {
            return null;
        } else if (filteredApps.size() == 1 && maasSecureViewerAppIntent != null) {
            // With one permitted package, the first non-null secure intent in the order viewer,
            // editor, email, browser is pinned to that package and returned, so no chooser
            // appears.
            maasSecureViewerAppIntent.setPackage((String) filteredApps.toArray()[0]);
            return maasSecureViewerAppIntent;
        } else if (filteredApps.size() == 1 && maasSecureEditorAppIntent != null) {
            maasSecureEditorAppIntent.setPackage((String) filteredApps.toArray()[0]);
            return maasSecureEditorAppIntent;
        } else if (filteredApps.size() == 1 && maasPIMAppIntent != null) {
            maasPIMAppIntent.setPackage((String) filteredApps.toArray()[0]);
            return maasPIMAppIntent;
        } else if (filteredApps.size() == 1 && mdocSecureBrowserAppIntent != null) {
            mdocSecureBrowserAppIntent.setPackage((String) filteredApps.toArray()[0]);
            return mdocSecureBrowserAppIntent;
        } else if (filteredApps.size() == 1) {
            // With one package and no secure intent, the original intent itself is modified and
            // returned, carrying the marker extra and the permission flags.
            originalIntent.putExtra("CONTAINS_VIEW_EDIT_EXTERNAL_APPS", true);
            originalIntent.setPackage((String) filteredApps.toArray()[0]);
            originalIntent.addFlags(chooserIntentFlags);
            return originalIntent;
        }
        // With several packages, all five intents go to createChooser, which drops the null ones
        // and lists each package once, in the order given.
        String chooserText = SDKLocalizationHelper.getLocalizedString("chooseApp", "Choose App");
        Intent[] chooserIntents = new Intent[] { 
                maasSecureViewerAppIntent, maasSecureEditorAppIntent, maasPIMAppIntent, mdocSecureBrowserAppIntent, originalIntent };
        // These flags reach each per-package copy and, when positive, the chooser itself.
        Intent chooserIntent = createChooser(context, chooserText, chooserIntentFlags, chooserIntents);
        if (chooserIntent == null) {
            return null;
        }
        // The marker extra is true for view and edit and false for share and insert/delete, and
        // the original data URI is also carried under ORIGINAL_INTENT_DATA.
        chooserIntent.putExtra("CONTAINS_VIEW_EDIT_EXTERNAL_APPS", isViewOrEdit);
        chooserIntent.putExtra("ORIGINAL_INTENT_DATA", originalIntent.getData());
        return chooserIntent;
    }

    /**
     * Shows a short toast whose text comes from getLocalizedString with the key and an English
     * default.
     */
    public static void handleNoAppFoundForIntent(Context context) {
        String noAppFound = SDKLocalizationHelper.getLocalizedString("noAppFound",
                "No application found to perform this action");
        Toast.makeText(context, noAppFound, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Same toast pattern as handleNoAppFoundForIntent, with the clipboard-blocked message key and
     * its default.
     */
    public static void handleClipboardBlockedForIntent(Context context) {
        String clipboardBlocked = SDKLocalizationHelper.getLocalizedString("clipboardBlocked",
                "This action is not allowed as per corporate policy");
        Toast.makeText(context, clipboardBlocked, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the document store import intent offered beside GET_CONTENT handlers. It is null when
     * the caller named a package or component, or when the action does not resolve to exactly one
     * exported activity.
     */
    private static Intent verifyAndCreateImportDocsIntent(Context context, Intent originalIntent) {
        Intent importFromDocStoreIntent = null;
        boolean hasPackageDefined = !TextUtils.isEmpty(originalIntent.getPackage());
        boolean hasComponentDefined = null != originalIntent.getComponent();
        if (!hasPackageDefined && !hasComponentDefined) {
            importFromDocStoreIntent = new Intent("com.zalrenex.maas360.docstore_GET_FILES");
            importFromDocStoreIntent.putExtra("PACKAGE_NAME", context.getPackageName());
            importFromDocStoreIntent.putExtra("from_sdk_app", true);
            importFromDocStoreIntent.putExtra("LAUNCHED_FROM_FIRST_PARTY_APP", true);
            importFromDocStoreIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The original request's flags and extras are copied, so options such as
            // EXTRA_ALLOW_MULTIPLE carry over to the document store.
            importFromDocStoreIntent.addFlags(originalIntent.getFlags());
            importFromDocStoreIntent.putExtras(originalIntent);
            String type = originalIntent.getType();
            if(TextUtils.isEmpty(type)) {
                importFromDocStoreIntent.setType("*/*");
            } else {
                importFromDocStoreIntent.setType(originalIntent.getType());
            }
            
            List<ResolveInfo> docsAppInfo = context.getPackageManager().queryIntentActivities(importFromDocStoreIntent, 0);
            if(docsAppInfo != null && docsAppInfo.size() == 1 && docsAppInfo.get(0).activityInfo.exported) {
                // Pinned to the resolved package here, although createChooser later pins its own
                // copy again.
                importFromDocStoreIntent.setPackage(docsAppInfo.get(0).activityInfo.packageName);
            } else {
                importFromDocStoreIntent = null;
            }
        } else {
            Maas360Logger.i(LOG_TAG, "target package is defined.");
        }
        return importFromDocStoreIntent;
    }

  /**
   * Returns true if passed app is the application using the SDK, or if it is one of the
   * workplace apps, or if it is not a restricted gallery app and the import option is not restricted.
   * <p>
   * Otherwise it is true only if import from apps is allowed and that app is in the
   * allowed import list.
   */
    private static boolean isImportAllowedFromApp(Context context, String app) {
        // The app itself and the listed workplace apps pass before any restriction flag is read.
        if (context.getApplicationInfo().packageName.equals(app)) {
            return true;
        }
        if (MaaS360DLPSDK.getInstance().getWorkplaceApps() != null && MaaS360DLPSDK.getInstance().getWorkplaceApps().contains(app)) {
            return true;
        }
        
        /*
         * if gallery restriction is enabled on an app, any gallery app 
         * would not be available as an import source
         */
        boolean isGalleryApp = MaaS360DLPSDK.getInstance().isRestrictImportFromGallery()
                && IntentUtils.GALLERY_APPS.contains(app);
        // The gallery block applies even when import restriction is not enforced, because it is
        // checked before that flag.
        if (isGalleryApp) {
            return false;
        }
        
        // Under enforced import restriction, a package passes only if import from apps is allowed
        // and a non-empty allowed list contains it; an empty list rejects every package. For
        // example, a list holding only a allows a and rejects b.
        if (MaaS360DLPSDK.getInstance() != null && MaaS360DLPSDK.getInstance().isRestrictImport()
                && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictImport()) {
            if (MaaS360DLPSDK.getInstance().isAllowImportFromApps()) {
                Set<String> importAllowedApps = MaaS360DLPSDK.getInstance().getFileImportAllowedApps();
                if (importAllowedApps.size() > 0) {
                    return importAllowedApps.contains(app);
                }
            }
            return false;
        } else {
            // Without enforced import restriction, any package not blocked as a gallery app may
            // serve as an import source.
            return true;
        }
    }
}
