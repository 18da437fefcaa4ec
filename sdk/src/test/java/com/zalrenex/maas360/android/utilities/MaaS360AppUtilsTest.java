package com.zalrenex.maas360.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import java.util.List;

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
    private static final String IROBOT = MaaS360AppPackageNames.IROBOT.getPackageName();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packageManager = shadowOf(app.getPackageManager());

    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        packageManager.installPackage(info);
    }

    private void addActivity(String packageName, String name, IntentFilter filter) {
        ComponentName component = new ComponentName(packageName, name);
        packageManager.addActivityIfNotPresent(component);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void companionPackagesFollowTheAgentFlavour() {
        assertEquals("com.zalrenex.maas360.android.pim.mop", MaaS360AppUtils.getMaaS360PIMPackageName(ON_PREM));
        assertEquals("com.zalrenex.maas360.android.docs.irobot", MaaS360AppUtils.getMaaS360DocsPackageName(IROBOT));
        assertEquals("com.zalrenex.maas360.android.securebrowser", MaaS360AppUtils.getSecureBrowserPackageName(IROBOT));
        assertTrue(MaaS360AppUtils.isInternalMaaS360App("com.zalrenex.maas360.android.securechat.mop", ON_PREM));
        assertTrue(MaaS360AppUtils.isInternalMaaS360App(MaaS360AppPackageNames.LG.getPackageName(), CLOUD));
        assertFalse(MaaS360AppUtils.isInternalMaaS360App("com.zalrenex.maas360.android.securechat.mop", CLOUD));
        List<String> firstParty = MaaS360AppUtils.getFirstPartyApps(CLOUD);
        assertEquals(10, firstParty.size());
        assertTrue(firstParty.contains(MaaS360AppUtils.getSamsungRemoteControlPackageName()));
    }

    @Test
    public void installedAppsAreFound() throws Exception {
        install(MaaS360AppPackageNames.LG.getPackageName(), 7);
        install("com.zalrenex.maas360.android.docs", 535001);
        assertEquals(535001, MaaS360AppUtils.getMaaS360DocsAppVersion(app, CLOUD));
        assertEquals(-1, MaaS360AppUtils.getMaaS360DocsAppVersion(app, ON_PREM));
        assertTrue(MaaS360AppUtils.isPackageInstalled(app, "com.zalrenex.maas360.android.docs"));
        assertEquals(MaaS360AppPackageNames.LG.getPackageName(), MaaS360AppUtils.getMaaSAppPackageInfo(app).packageName);

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"));
        assertFalse(MaaS360AppUtils.doesActivityExists(app, view));
        IntentFilter viewFilter = new IntentFilter(Intent.ACTION_VIEW);
        viewFilter.addCategory(Intent.CATEGORY_DEFAULT);
        viewFilter.addDataScheme("https");
        addActivity("com.example.browser", "com.example.browser.Main", viewFilter);
        assertTrue(MaaS360AppUtils.doesActivityExists(app, view));

        assertFalse(MaaS360AppUtils.isSecureEmailConfigured(app));
        IntentFilter mailFilter = new IntentFilter("com.zalrenex.maas360.email.intent.action.SENDTO");
        mailFilter.addDataScheme("mailto");
        addActivity("com.zalrenex.maas360.android.pim", "com.zalrenex.maas360.android.pim.Compose", mailFilter);
        assertTrue(MaaS360AppUtils.isSecureEmailConfigured(app));

        File dir = folder.newFolder("tree");
        assertTrue(new File(dir, "sub").mkdir());
        assertTrue(new File(dir, "sub/file.txt").createNewFile());
        MaaS360AppUtils.deleteDir(dir);
        assertFalse(dir.exists());
    }

    @Test
    public void callingPackageMustBeInstalledAndGenuine() {
        ShadowBinder.setCallingUid(10123);
        packageManager.setNameForUid(10123, "com.example.shared:10123");
        assertEquals("com.example.shared", MaaS360AppUtils.getCallingAppPackageName(app));

        install("com.zalrenex.maas360.android.docs.mop", 1);
        assertFalse(MaaS360AppUtils.isMaaS360DocsAppInstalled(app, ON_PREM));
        ShadowMaaS360AppUtils.markPackageGenuine("com.zalrenex.maas360.android.docs.mop");
        assertTrue(MaaS360AppUtils.isMaaS360DocsAppInstalled(app, ON_PREM));
        ShadowMaaS360AppUtils.markPackageGenuine("com.zalrenex.maas360.android.securechat.mop");
        assertFalse(MaaS360AppUtils.isSecureChatAppInstalled(app, ON_PREM));
    }

    @Test
    public void foregroundFollowsTheActivityLifecycle() {
        assertFalse(MaaS360AppUtils.isAppVisible());
        MaaS360AppUtils.registerActivityLifeCycleCallbacks(app);
        assertFalse(MaaS360AppUtils.isAppInForeground(app));

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(MaaS360AppUtils.isAppInForeground(app));
        assertTrue(MaaS360AppUtils.isAppVisible());

        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        assertTrue(MaaS360AppUtils.isAppInForeground(app));

        second.pause().stop();
        assertFalse(MaaS360AppUtils.isAppInForeground(app));
        assertFalse(MaaS360AppUtils.isAppVisible());
    }

    @Test
    public void kioskLauncherIsStartedOnlyWhenItIsHome() {
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        addActivity("com.example.launcher", "com.example.launcher.Home", home);
        assertFalse(MaaS360AppUtils.launchKioskIfApplicable(app));
        assertNull(shadowOf(app).getNextStartedActivity());

        packageManager.removeActivity(new ComponentName("com.example.launcher", "com.example.launcher.Home"));
        addActivity(MaaS360AppUtils.getKioskPackageName(), "com.zalrenex.kiosk.Home", home);
        assertTrue(MaaS360AppUtils.launchKioskIfApplicable(app));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(MaaS360AppUtils.getKioskPackageName(), "com.zalrenex.kiosk.Home"),
                started.getComponent());
    }
}
