/*
 * Maps the package name of a controlling app to the package names of its companion apps, and
 * checks whether those apps are installed, valid and at which version, all through PackageManager.
 * The companion name depends on the controlling package: the on-prem variants get a ".mop" suffix,
 * IROBOT mostly gets ".irobot", and every other input gets the plain name. Foreground state comes
 * from lifecycle callbacks that registerActivityLifeCycleCallbacks installs once; until then
 * isAppInForeground and isAppVisible both report false. The native methods need the utilsHelper
 * library, which the static initializer near the end loads when the class is initialized.
 */
package com.zalrenex.maas360.android.utilities;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrenex.maas360.util.Maas360Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides common MaaS360 App constants and methods.
 *
 */
@SuppressWarnings("deprecation")
public class MaaS360AppUtils {

    /**
     * Ten constants, each holding one package name. The on-prem and cloud lists each group four of
     * them; IROBOT and DPC are in neither list, but getEnumForValue and isMaaS360App still match
     * them.
     */
    public enum MaaS360AppPackageNames {
        STANDARD("com.zalrenex.maas360.android.control"),
        LG("com.zalrenex.maas360.android.control.lg"),
        SAMSUNG("com.zalrenex.maas360.android.control.samsung"),
        AMAZON("com.zalrenex.maas360.android.control.kindle"),
        STANDARD_OP("com.zalrenex.maas360.android.control.mop"),
        LG_OP("com.zalrenex.maas360.android.control.mop.lg"),
        SAMSUNG_OP("com.zalrenex.maas360.android.control.mop.samsung"),
        AMAZON_OP("com.zalrenex.maas360.android.control.mop.kindle"),
        IROBOT("com.zalrenex.maas360.android.control.irobot"),
        DPC("com.zalrenex.maas360.android.control.dpc");

        String packageName;

        /**
         * Filled once by the static block below; getOnPremPackages returns this list itself, not a
         * copy, so a caller that changes it also changes isMaaS360OnPremApp.
         */
        static ArrayList<MaaS360AppPackageNames> onPremPackageNames;

        static ArrayList<MaaS360AppPackageNames> cloudPackageNames;

        static {
            // Enum constants are built before this static block runs, so all the constants it adds
            // are already non-null.
            onPremPackageNames = new ArrayList<MaaS360AppPackageNames>();
            onPremPackageNames.add(STANDARD_OP);
            onPremPackageNames.add(LG_OP);
            onPremPackageNames.add(SAMSUNG_OP);
            onPremPackageNames.add(AMAZON_OP);

            cloudPackageNames = new ArrayList<MaaS360AppPackageNames>();
            cloudPackageNames.add(STANDARD);
            cloudPackageNames.add(LG);
            cloudPackageNames.add(SAMSUNG);
            cloudPackageNames.add(AMAZON);
        }

        MaaS360AppPackageNames(String packageName) {
            this.packageName = packageName;
        }

        public static List<MaaS360AppPackageNames> getOnPremPackages() {
            return onPremPackageNames;
        }

        public static List<MaaS360AppPackageNames> getCloudPackages() {
            return cloudPackageNames;
        }
        public String getPackageName() {
            return packageName;
        }

        /**
         * Matching ignores case, so an upper-case form of a ".mop" name still counts; a null
         * argument makes equalsIgnoreCase return false for every entry, so the result is false.
         */
        public static boolean isMaaS360OnPremApp(final String packageName) {
            List<MaaS360AppPackageNames> appPackageNames = getOnPremPackages();
            for (MaaS360AppPackageNames name : appPackageNames) {
                if (name.getPackageName().equalsIgnoreCase(packageName)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Same loop over the cloud list; IROBOT, DPC and the on-prem names all give false here.
         */
        public static boolean isMaaS360CloudApp(final String packageName) {
            List<MaaS360AppPackageNames> appPackageNames = getCloudPackages();
            for (MaaS360AppPackageNames name : appPackageNames) {
                if (name.getPackageName().equalsIgnoreCase(packageName)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * True for any of the ten constants, including IROBOT and DPC, because the lookup scans
         * values() and not the two lists.
         */
        public static boolean isMaaS360App(String packageName) {
            return getEnumForValue(packageName) != null;
        }

        /**
         * Returns the first constant in declaration order whose name matches, ignoring case;
         * returns null for null or unknown input, which isMaaS360App relies on.
         */
        public static MaaS360AppPackageNames getEnumForValue(final String packageName) {
            MaaS360AppPackageNames[] allPackageNames = MaaS360AppPackageNames.values();
            for (MaaS360AppPackageNames name : allPackageNames) {
                if (name.getPackageName().equalsIgnoreCase(packageName)) {
                    return name;
                }
            }
            return null;
        }

        /**
         * Uses case-sensitive equals, unlike the lookups above, so a name that differs only in
         * case is rejected here but accepted by isMaaS360App.
         */
        public static boolean isAmazonApp(String packageName) {
            return AMAZON.getPackageName().equals(packageName) || AMAZON_OP.getPackageName().equals(packageName);
        }

        public static boolean isLgApp(String packageName) {
            return LG.getPackageName().equals(packageName) || LG_OP.getPackageName().equals(packageName);
        }

        public static boolean isSamsungApp(String packageName) {
            return SAMSUNG.getPackageName().equals(packageName) || SAMSUNG_OP.getPackageName().equals(packageName);
        }

        /**
         * Maps a vendor variant to its standard counterpart and keeps the deployment kind: the
         * cloud vendor name gives STANDARD's name and the ".mop" vendor name gives STANDARD_OP's.
         * Any other input is logged through the outer class's logger and returns null, so callers
         * must handle null.
         */
        public static String getStandardAppForSamsung(final String packageName) {
            if (SAMSUNG.getPackageName().equals(packageName)) {
                return STANDARD.getPackageName();
            } else if (SAMSUNG_OP.getPackageName().equals(packageName)) {
                return STANDARD_OP.getPackageName();
            } else {
                Maas360Logger.e(loggerName, new String[] { "Unknown Samsung App ", packageName });
            }
            return null;
        }
    }

    /**
     * Simple class name used as the log tag; the nested enum reads it too.
     */
    private static final String loggerName = MaaS360AppUtils.class.getSimpleName();

    /**
     * Volatile, so a read on another thread sees the latest write made by the callbacks. It starts
     * true so that nothing counts as foreground before any activity is resumed.
     */
    private static volatile boolean sAppInBackground = true;
    private static volatile int sForegroundActivityCount = 0;
    private static volatile int sBackgroundActivityCount = 0;

    /**
     * The on-prem check comes first and ignores case; the IROBOT check is exact. Null or unknown
     * input falls through to the plain name, for example "com.zalrenex.maas360.android.control"
     * gives "com.zalrenex.maas360.android.pim".
     */
    public static String getMaaS360PIMPackageName(String maas360PackageName) {
        if (MaaS360AppPackageNames.isMaaS360OnPremApp(maas360PackageName)) {
            return "com.zalrenex.maas360.android.pim.mop";
        } else if (MaaS360AppPackageNames.IROBOT.packageName.equals(maas360PackageName)) {
            return "com.zalrenex.maas360.android.pim.irobot";
        } else {
            return "com.zalrenex.maas360.android.pim";
        }
    }

    /**
     * Same three-way choice as the PIM name, applied to the chat app.
     */
    public static String getSecureChatPackageName(String maas360PackageName) {
        if (MaaS360AppPackageNames.isMaaS360OnPremApp(maas360PackageName)) {
            return "com.zalrenex.maas360.android.securechat.mop";
        } else if (MaaS360AppPackageNames.IROBOT.packageName.equals(maas360PackageName)) {
            return "com.zalrenex.maas360.android.securechat.irobot";
        } else {
            return "com.zalrenex.maas360.android.securechat";
        }
    }

    /**
     * Same three-way choice, applied to the docs app.
     */
    public static String getMaaS360DocsPackageName(String maas360PackageName) {
        if (MaaS360AppPackageNames.isMaaS360OnPremApp(maas360PackageName)) {
            return "com.zalrenex.maas360.android.docs.mop";
        } else if (MaaS360AppPackageNames.IROBOT.packageName.equals(maas360PackageName)) {
            return "com.zalrenex.maas360.android.docs.irobot";
        } else {
            return "com.zalrenex.maas360.android.docs";
        }
    }

    /**
     * Only the on-prem branch adds a suffix here; IROBOT and every other input get the same plain
     * browser name.
     */
    public static String getSecureBrowserPackageName(String maas360PackageName) {
        if (MaaS360AppPackageNames.isMaaS360OnPremApp(maas360PackageName)) {
            return "com.zalrenex.maas360.android.securebrowser.mop";
        } else if (MaaS360AppPackageNames.IROBOT.packageName.equals(maas360PackageName)) {
            return "com.zalrenex.maas360.android.securebrowser";
        } else {
            return "com.zalrenex.maas360.android.securebrowser";
        }
    }

    /**
     * Goes through isValidPackageInstalled, so the package must exist and also pass
     * isPackageValid; plain existence is not enough.
     */
    public static boolean isSecureBrowserAppInstalled(Context context, String maas360PackageName) {
        return isValidPackageInstalled(context, getSecureBrowserPackageName(maas360PackageName));
    }

    /**
     * Same three-way choice, applied to the editor app.
     */
    public static String getSecureEditorPackageName(String maas360PackageName) {
        if (MaaS360AppPackageNames.isMaaS360OnPremApp(maas360PackageName)) {
            return "com.zalrenex.maas360.android.secureeditor.mop";
        } else if (MaaS360AppPackageNames.IROBOT.packageName.equals(maas360PackageName)) {
            return "com.zalrenex.maas360.android.secureeditor.irobot";
        } else {
            return "com.zalrenex.maas360.android.secureeditor";
        }
    }

    public static  boolean isSecureEditorAppInstalled(Context context, String maas360PackageName) {
        return isValidPackageInstalled(context, getSecureEditorPackageName(maas360PackageName));
    }


    public static boolean isMaaS360PIMAppInstalled(Context context, String maas360PackageName) {
        return isValidPackageInstalled(context, getMaaS360PIMPackageName(maas360PackageName));
    }

    public static boolean isMaaS360DocsAppInstalled(Context context, String maas360PackageName) {
        return isValidPackageInstalled(context, getMaaS360DocsPackageName(maas360PackageName));
    }

    public static boolean isSecureChatAppInstalled(Context context, String maas360PackageName) {
        return isValidPackageInstalled(context, getSecureChatPackageName(maas360PackageName));
    }

    /*
     * Return the versionCode of PIM app installed. If no app is installed, return -1
     */
    public static int getMaaS360PIMAppVersion(Context context, String maas360PackageName) {
        return getAppVersion(context, getMaaS360PIMPackageName(maas360PackageName));
    }

    public static int getMaaS360DocsAppVersion(Context context, String maas360PackageName) {
        return getAppVersion(context, getMaaS360DocsPackageName(maas360PackageName));
    }

    public static int getSecureChatAppVersion(Context context, String maas360PackageName) {
        return getAppVersion(context, getSecureChatPackageName(maas360PackageName));
    }

    public static int getSecureBrowserAppVersion(Context context, String maas360PackageName) {
        return getAppVersion(context, getSecureBrowserPackageName(maas360PackageName));
    }

    /**
     * Returns the deprecated int versionCode, which the class-level deprecation suppression
     * covers; -1 means the package was not found, so any real version compares higher.
     */
    public static int getAppVersion(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            return packageInfo.versionCode;
        }catch (NameNotFoundException e) {
            return -1;
        }
    }


    /**
     * Same three-way choice, applied to the viewer app.
     */
    public static String getSecureViewerPackageName(String maas360PackageName) {
        if (MaaS360AppPackageNames.isMaaS360OnPremApp(maas360PackageName)) {
            return "com.zalrenex.maas360.android.secureviewer.mop";
        } else if (MaaS360AppPackageNames.IROBOT.packageName.equals(maas360PackageName)) {
            return "com.zalrenex.maas360.android.secureviewer.irobot";
        } else {
            return "com.zalrenex.maas360.android.secureviewer";
        }
    }

    public static String getLenovoKioskPackageName() {
        return "com.zalrenex.maas360.android.kiosk.lenovo";
    }

    public static boolean isSecureViewerAppInstalled(Context context, String maas360PackageName) {
        return isValidPackageInstalled(context, getSecureViewerPackageName(maas360PackageName));
    }

    /**
     * Prompts only when MimeTypeUtils.isViewerSupportedType accepts the extension and the viewer
     * is not both installed and valid; an unsupported extension never prompts, whatever is
     * installed.
     */
    public static boolean shouldPromptForViewerInstall(final Context context, final String maas360PackageName, final String extension) {
        return (MimeTypeUtils.isViewerSupportedType(extension) && !isSecureViewerAppInstalled(context, maas360PackageName));
    }

    public static String getKioskPackageName() {
        return "com.zalrenex.maas360.android.launcher";
    }

    public static String getMaaS360VpnPackageName() {
        return "com.zalrenex.maas360.android.maas360vpn";
    }

    public static String getGenericRemoteControlPackageName() {
        return "com.zalrenex.maas360.android.remoteControl";
    }

    public static String getSamsungRemoteControlPackageName() {
        return "com.zalrenex.maas360.android.samsungRemoteControl";
    }

    /**
     * Checks existence only and never calls the native check, unlike isValidPackageInstalled.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        }catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, the ones an implicit
     * startActivity could reach; a match found only without that filter still returns false.
     */
    public static boolean doesActivityExists(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(list.size() > 0){
            return true;
        }else {
            return false;
        }
    }

    private static native boolean ab(final Context context,String tgtPkgName);

    /**
     * Delegates to the native ab, which can run only once the utilsHelper library is loaded.
     */
    public static boolean isPackageValid(final Context context, final String packageName) {
        return ab(context, packageName);
    }

    /**
     * The existence check runs first, so the native check is reached only for installed packages;
     * NameNotFoundException returns false without calling it.
     */
    public static boolean isValidPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return isPackageValid(context, packageName);
        }catch (NameNotFoundException e) {
            return false;
        }
    }

    private static native String[] akd();
    
    private static native String spk();

    private static native String sck();

    /**
     * Returns the native spk result unchanged.
     */
    public static String getMEGPwd() {
        return spk();
    }

    /**
     * Returns the native sck result unchanged.
     */
    public static String getMEGCert() {
        return sck();
    }

    /**
     * Returns the native akd array unchanged.
     */
    public static String[] getMEGDetails(){
        return akd();
    }

    /**
     * A null context gives false; otherwise the context is not read. Before registration the
     * callbacks field is null, so the result stays false whatever the flag holds.
     */
    public static boolean isAppInForeground(Context context) {
        if(context == null) {
            return false;
        }

        boolean isAppInForeground = false;

        if(null != activityLifecycleCallbacks) {
            isAppInForeground = !sAppInBackground;
        }

        return isAppInForeground;
    }

    /**
     * True while at least one activity is started; the count stays 0 until the callbacks are
     * registered.
     */
    public static boolean isAppVisible() {
        // The count can exceed 1 while one activity hands over to another: when A opens B, B
        // starts before A stops, so the count is briefly 2.
        return sForegroundActivityCount > 0;
    }

    /**
     * Non-null means the callbacks are registered; the null check in
     * registerActivityLifeCycleCallbacks keeps them from being registered twice.
     */
    private static ActivityLifecycleCallbacks activityLifecycleCallbacks = null;

    /**
     * Activities already started before this call are never counted, so the counters reflect only
     * lifecycle events after registration.
     */
    public static void registerActivityLifeCycleCallbacks(Application application) {
        if(null == application) {
            Maas360Logger.e(loggerName, new String[] { "Application is null" });
            return;
        }

        if(null == activityLifecycleCallbacks) {
            activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {

                @Override
                public void onActivityStopped(Activity activity) {
                    Maas360Logger.d(loggerName, new String[] { "activity stopped : ", activity.toString() });
                    // The background counter is -1 while some activity is resumed and 0 once it is
                    // paused. Trace from 0: A resumes (-1), A pauses (0), B resumes (-1), A stops,
                    // -1 >= 0 is false, so the app stays in foreground. A lone activity that
                    // pauses (0) and then stops reads true.
                    sAppInBackground = sBackgroundActivityCount >= 0;
                    sForegroundActivityCount--;
                    Maas360Logger.d(loggerName, new String[] { "App in background : " + sAppInBackground });
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Paired with the decrement in onActivityStopped, so the count equals started
                    // minus stopped activities.
                    sForegroundActivityCount++;
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    Maas360Logger.d(loggerName, new String[] { "activity resumed : ", activity.toString() });
                    // Undoes the increment that the matching pause made, which keeps the counter
                    // at -1 while an activity is resumed.
                    sBackgroundActivityCount--;
                    sAppInBackground = false;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Maas360Logger.d(loggerName, new String[] { "activity paused : ", activity.toString() });
                    // Marks background as soon as an activity pauses; if another activity resumes
                    // next, onActivityResumed clears it again before the stop is seen.
                    sAppInBackground = true;
                    sBackgroundActivityCount++;
                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }
            };

            Maas360Logger.d(loggerName, new String[] { "Registering activity callbacks" });
            // Registers with the given Application, so events from every activity in this process
            // reach the counters.
            application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    public static boolean isInternalMaaS360App(String firstPartyPackageName, String maas360PackageName) {
        // Null or empty input returns false before any lookup.
        if (TextUtils.isEmpty(firstPartyPackageName)) {
            return false;
        }
        // The names checked here differ from getFirstPartyApps: this adds any enum package and the
        // VPN name, and leaves out the getSamsungRemoteControlPackageName name. Variant-dependent
        // names are built from maas360PackageName, so the same first-party name can match for one
        // controlling package and not for another.
        return MaaS360AppPackageNames.isMaaS360App(firstPartyPackageName)
                || getMaaS360DocsPackageName(maas360PackageName).equals(firstPartyPackageName)
                || getMaaS360PIMPackageName(maas360PackageName).equals(firstPartyPackageName)
                || getSecureBrowserPackageName(maas360PackageName).equals(firstPartyPackageName)
                || getSecureViewerPackageName(maas360PackageName).equals(firstPartyPackageName)
                || getSecureChatPackageName(maas360PackageName).equals(firstPartyPackageName)
                || getKioskPackageName().equals(firstPartyPackageName)
                || getLenovoKioskPackageName().equals(firstPartyPackageName)
                || getGenericRemoteControlPackageName().equals(firstPartyPackageName)
                || getSecureEditorPackageName(maas360PackageName).equals(firstPartyPackageName)
                || getMaaS360VpnPackageName().equals(firstPartyPackageName);
    }

    /**
     * Builds a new list of ten names on each call, with variant-dependent ones resolved from
     * maas360PackageName; the VPN name and the enum packages are not included.
     */
    public static List<String> getFirstPartyApps(String maas360PackageName) {
        List<String> firstPartyAppsList = new ArrayList<String>();
        firstPartyAppsList.add(getMaaS360DocsPackageName(maas360PackageName));
        firstPartyAppsList.add(getMaaS360PIMPackageName(maas360PackageName));
        firstPartyAppsList.add(getSecureEditorPackageName(maas360PackageName));
        firstPartyAppsList.add(getSecureViewerPackageName(maas360PackageName));
        firstPartyAppsList.add(getSecureBrowserPackageName(maas360PackageName));
        firstPartyAppsList.add(getSecureChatPackageName(maas360PackageName));
        firstPartyAppsList.add(getKioskPackageName());
        firstPartyAppsList.add(getLenovoKioskPackageName());
        firstPartyAppsList.add(getSamsungRemoteControlPackageName());
        firstPartyAppsList.add(getGenericRemoteControlPackageName());
        return firstPartyAppsList;
    }

    public static boolean isSecureEmailConfigured(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // The custom action together with a mailto data URI makes only activities that filter for
        // both match.
        final Intent emailIntent = new Intent("com.zalrenex.maas360.email.intent.action.SENDTO");
        emailIntent.setData(Uri.parse("mailto:some@emaildomain.com"));
        final List <ResolveInfo> emailActivities =
                packageManager.queryIntentActivities(emailIntent, 0);
        return emailActivities != null && !emailActivities.isEmpty();
    }

    public static String getCallingAppPackageName(Context context) {
        // Outside a binder call getCallingUid returns this process's own uid, so the result is
        // then this app's name.
        String packageName = context.getPackageManager().getNameForUid(Binder.getCallingUid());
        // Strip the ":<uid>" suffix of shared user names
        if(packageName.contains(":")) {
            // For example "com.example.shared:10123" becomes "com.example.shared"; names without a
            // colon pass through unchanged.
            packageName = packageName.substring(0, packageName.indexOf(":"));
        }
        return packageName;
    }

    /**
     * Deletes depth-first, emptying each directory before deleting it, because File.delete fails
     * on non-empty directories. A plain file is deleted directly, and null does nothing. The
     * results of delete are ignored, so a partial failure is silent.
     */
    public static void deleteDir(File file) {
        if (file != null && file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error or when the directory cannot be listed; the
            // loop is then skipped and only the final delete is attempted.
            if (null != files) {
                for (File f : files) {
                    deleteDir(f);
                }
            }
        }
        if (file != null) {
            file.delete();
        }
    }

    public static boolean launchKioskIfApplicable(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager packageManager = context.getPackageManager();
        // Resolves the current home handler; when no default home is set, the platform's chooser
        // activity is returned instead, its package matches neither kiosk name, and the method
        // returns false.
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);

        String intentHandlerActivity = resolveInfo.activityInfo.name;

        String intentHandlerPkg = resolveInfo.activityInfo.applicationInfo.packageName;

        // Only the two kiosk packages are launched; any other home app gives false without
        // starting anything.
        if(!intentHandlerPkg.equals(MaaS360AppUtils.getKioskPackageName()) &&
                !intentHandlerPkg.equals(MaaS360AppUtils.getLenovoKioskPackageName())) {
            return false;
        }

        return launchKioskApp(context, intentHandlerPkg, intentHandlerActivity);
    }

    private static boolean launchKioskApp(Context context, String appPkgName, String kioskHomeActivity) {
        try {
            Intent kioskHomeIntent = new Intent(Intent.ACTION_MAIN);
            kioskHomeIntent.setComponent(new ComponentName(appPkgName, kioskHomeActivity));
            // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a non-Activity
            // context such as an Application or Service.
            kioskHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(kioskHomeIntent);
        }catch(Exception e) {
            Maas360Logger.e(loggerName, new String[] { "MaaS360 Kiosk App not installed!" });
            return false;
        }

        return true;
    }

    public static PackageInfo getMaaSAppPackageInfo(Context context) {
        // Returns the first installed package in enum declaration order, so STANDARD wins over any
        // vendor or on-prem variant and DPC is tried last; returns null when none is installed.
        for (MaaS360AppPackageNames maasPackageName: MaaS360AppPackageNames.values()) {
            try {
                return context.getPackageManager().getPackageInfo(
                        maasPackageName.getPackageName(), 0);
            } catch (NameNotFoundException e) {
                //Continue checking further for all maas360 packages
            }
        }
        return null;
    }

    public static final String PROPERTY_SKIP_LOADING_UTILS_HELPER = "skipLoadingUtilsHelper";
    static {
        // A non-empty value of this system property skips the load; the native methods then throw
        // UnsatisfiedLinkError when called.
        String skipLoadingUtilsHelper = System.getProperty(PROPERTY_SKIP_LOADING_UTILS_HELPER);
        if (TextUtils.isEmpty(skipLoadingUtilsHelper)) {
            // On Android this resolves to libutilsHelper.so in the app's native library path and
            // throws UnsatisfiedLinkError if that file is missing.
            System.loadLibrary("utilsHelper");
        }
    }

    // Minimum version codes of MaaS360 apps
    public static final int DOCS_515_MIN_VERSION_CODE = 515000;
    public static final int DOCS_535_MIN_VERSION_CODE = 535000;
    /**
     * Browser codes carry six extra digits where docs and PIM carry three, so 515 becomes
     * 515000000 here but 515000 for docs; compare each constant only against the matching app's
     * getAppVersion result.
     */
    public static final int BROWSER_515_MIN_VERSION_CODE = 515000000;
    public static final int BROWSER_585_MIN_VERSION_CODE = 585000000;
    public static final int DOCS_525_MIN_VERSION_CODE = 525000;
    public static final int PIM_521_MIN_VERSION_CODE = 521000;
    public static final int PIM_525_MIN_VERSION_CODE = 525000;
    public static final int PIM_530_MIN_VERSION_CODE = 530000;
    public static final int PIM_535_MIN_VERSION_CODE = 535000;
    public static final int PIM_600_MIN_VERSION_CODE = 600000;
    public static final int PIM_610_MIN_VERSION_CODE = 610000;
    public static final int PIM_630_MIN_VERSION_CODE = 630000;
    public static final int PIM_640_MIN_VERSION_CODE = 640000;
    public static final int KIOSK_600_MIN_VERSION_CODE = 600000;

}
