/*
 * Tests package lookups, caller checks, foreground tracking and kiosk launch in the app utilities.
 * install and InstalledApps register packages on the shadow package manager. Companion package
 * names depend on the agent package passed in, so ON_PREM and CLOUD answer the same query
 * differently. ShadowMaaS360AppUtils.markPackageGenuine controls which packages count as genuine.
 * Foreground state follows the activity lifecycle once the callbacks are registered, and the kiosk
 * starts only when it is the sole home handler.
 */
package com.zalrenex.maas360.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.zalrenex.maas360.android.utilities.MaaS360AppUtils.MaaS360AppPackageNames;
import com.zalrenex.maas360.shadows.ShadowMaaS360AppUtils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MaaS360AppUtilsTest {

    private static final String ON_PREM = MaaS360AppPackageNames.STANDARD_OP.getPackageName();
    private static final String CLOUD = MaaS360AppPackageNames.STANDARD.getPackageName();

    /**
     * A fresh folder for each test, removed afterwards, used by the directory deletion check.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packageManager = shadowOf(app.getPackageManager());

    /**
     * Sets only the name and versionCode. versionCode is what the docs version lookup returns.
     */
    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        packageManager.installPackage(info);
    }

    @Test
    public void companionAppsOfTheAgentFlavourAreFound() throws Exception {
        // For the IROBOT agent, the docs package carries the .irobot suffix.
        assertEquals("com.zalrenex.maas360.android.docs.irobot",
                MaaS360AppUtils.getMaaS360DocsPackageName(MaaS360AppPackageNames.IROBOT.getPackageName()));
        // The same .mop chat package counts as internal for ON_PREM but not for CLOUD.
        assertTrue(MaaS360AppUtils.isInternalMaaS360App("com.zalrenex.maas360.android.securechat.mop", ON_PREM));
        assertFalse(MaaS360AppUtils.isInternalMaaS360App("com.zalrenex.maas360.android.securechat.mop", CLOUD));
        assertTrue(MaaS360AppUtils.getFirstPartyApps(ON_PREM).contains("com.zalrenex.maas360.android.pim.mop"));

        install(MaaS360AppPackageNames.LG.getPackageName(), 7);
        install("com.zalrenex.maas360.android.docs", 535001);
        // The base docs package belongs to CLOUD, so its versionCode 535001 comes back. ON_PREM
        // looks for the .mop docs package, which is absent, giving -1.
        assertEquals(535001, MaaS360AppUtils.getMaaS360DocsAppVersion(app, CLOUD));
        assertEquals(-1, MaaS360AppUtils.getMaaS360DocsAppVersion(app, ON_PREM));
        assertTrue(MaaS360AppUtils.isPackageInstalled(app, "com.zalrenex.maas360.android.docs"));
        // The installed LG agent is the package whose info is found.
        assertEquals(MaaS360AppPackageNames.LG.getPackageName(), MaaS360AppUtils.getMaaSAppPackageInfo(app).packageName);

        IntentFilter mail = new IntentFilter("com.zalrenex.maas360.email.intent.action.SENDTO");
        mail.addDataScheme("mailto");
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        // No activity answers the SENDTO action with a mailto scheme yet, so email counts as not
        // configured.
        assertFalse(MaaS360AppUtils.isSecureEmailConfigured(app));
        // Registering the pim package with that filter makes both the configured check and the
        // activity check true.
        InstalledApps.addActivity("com.zalrenex.maas360.android.pim", mail);
        assertTrue(MaaS360AppUtils.isSecureEmailConfigured(app));
        assertTrue(MaaS360AppUtils.doesActivityExists(app,
                new Intent("com.zalrenex.maas360.email.intent.action.SENDTO").setData(Uri.parse("mailto:a@b.c"))));

        File sub = new File(folder.newFolder("tree"), "sub");
        assertTrue(sub.mkdir() && new File(sub, "file.txt").createNewFile());
        // Deletes recursively: tree, sub and file.txt all go.
        MaaS360AppUtils.deleteDir(sub.getParentFile());
        assertFalse(sub.getParentFile().exists());
    }

    @Test
    public void callingPackageMustBeInstalledAndGenuine() {
        // The uid's name has the form "package:uid", and the part from ':' on is dropped to give
        // the package.
        ShadowBinder.setCallingUid(10123);
        packageManager.setNameForUid(10123, "com.example.shared:10123");
        assertEquals("com.example.shared", MaaS360AppUtils.getCallingAppPackageName(app));

        install("com.zalrenex.maas360.android.docs.mop", 1);
        // Installed but not marked genuine counts as not installed.
        assertFalse(MaaS360AppUtils.isMaaS360DocsAppInstalled(app, ON_PREM));
        ShadowMaaS360AppUtils.markPackageGenuine("com.zalrenex.maas360.android.docs.mop");
        assertTrue(MaaS360AppUtils.isMaaS360DocsAppInstalled(app, ON_PREM));
        ShadowMaaS360AppUtils.markPackageGenuine("com.zalrenex.maas360.android.securechat.mop");
        // Genuine but never installed also gives false, so both conditions are required.
        assertFalse(MaaS360AppUtils.isSecureChatAppInstalled(app, ON_PREM));
    }

    @Test
    public void foregroundFollowsTheActivityLifecycle() {
        assertFalse(MaaS360AppUtils.isAppVisible());
        // Foreground stays false right after registering because no activity has started yet.
        MaaS360AppUtils.registerActivityLifeCycleCallbacks(app);
        assertFalse(MaaS360AppUtils.isAppInForeground(app));

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(MaaS360AppUtils.isAppInForeground(app));
        assertTrue(MaaS360AppUtils.isAppVisible());
        first.pause();
        // first pauses before second starts and stops only after it, so one activity is always
        // started and the app stays in the foreground.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        assertTrue(MaaS360AppUtils.isAppInForeground(app));

        // With both stopped, the app leaves the foreground and is no longer visible.
        second.pause().stop();
        assertFalse(MaaS360AppUtils.isAppInForeground(app));
        assertFalse(MaaS360AppUtils.isAppVisible());
    }

    @Test
    public void kioskLauncherIsStartedOnlyWhenItIsHome() {
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        InstalledApps.addActivity("com.example.launcher", home);
        // Another launcher answers HOME, so the kiosk is not started.
        assertFalse(MaaS360AppUtils.launchKioskIfApplicable(app));

        // After that launcher is removed, the kiosk package is the only HOME handler, so launch
        // succeeds and starts its Main activity.
        packageManager.removeActivity(new ComponentName("com.example.launcher", "com.example.launcher.Main"));
        InstalledApps.addActivity(MaaS360AppUtils.getKioskPackageName(), home);
        assertTrue(MaaS360AppUtils.launchKioskIfApplicable(app));
        assertEquals(MaaS360AppUtils.getKioskPackageName() + ".Main",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
