/*
 * Robolectric tests of the secure application base class, run with a test subclass as the
 * application. An SDK built without an application binds to this one and becomes the current
 * instance. The application counts its moves between foreground and background, and its own starts
 * are filtered the way an activity's are. The subclass clears a static lifecycle-callbacks field
 * before each creation and counts calls to its hooks.
 */
package com.zalrenex.maas360.android.dlpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.copyblocker.CustomClipboardManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = MaaS360SecureApplicationTest.TestApp.class)
public class MaaS360SecureApplicationTest {

    /**
     * The counters let the tests see how many times each foreground and background hook ran.
     */
    public static class TestApp extends MaaS360SecureApplication {
        int foreground;
        int background;

        @Override
        public void onCreate() {
            // A device process has one Application; Robolectric makes one per test in one process.
            ReflectionHelpers.setStaticField(MaaS360AppUtils.class, "activityLifecycleCallbacks", null);
            super.onCreate();
        }

        @Override
        protected void onAppForeground() {
            foreground++;
        }

        @Override
        protected void onAppBackground() {
            background++;
        }
    }

    @Test
    public void policyStateIsTheLastBuiltSdks() {
        TestApp app = (TestApp) RuntimeEnvironment.getApplication();
        // The constructor without an application takes the current one, and the new SDK's
        // whitelist holds only the host's package.
        MaaS360DLPSDK sdk = new MaaS360DLPSDK(new DlpTestSupport());
        assertSame(sdk, MaaS360DLPSDK.getInstance());
        assertSame(app, sdk.getApplication());
        assertEquals(Collections.singleton(app.getPackageName()), sdk.getWhitelistedApps());

        // A later SDK replaces the current instance, and its fourth argument is what the
        // package-name getter returns.
        MaaS360DLPSDK withAgent = new MaaS360DLPSDK(app, new DlpTestSupport(), null, "com.zalrenex.maas360.android.control");
        assertSame(withAgent, MaaS360DLPSDK.getInstance());
        assertEquals("com.zalrenex.maas360.android.control", withAgent.getMaaS360AppPackageName());
    }

    @Test
    public void secureApplicationTracksForegroundAndFiltersItsStarts() throws Exception {
        TestApp app = (TestApp) RuntimeEnvironment.getApplication();
        MaaS360DLPSDK sdk = new MaaS360DLPSDK(new DlpTestSupport());
        sdk.setRestrictExport(true);

        // Two activities starting up count as one move to the foreground: foreground is 1, not 2.
        Robolectric.buildActivity(Activity.class).setup();
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, app.foreground);
        assertTrue(app.isAppInForeground());
        // TRIM_MEMORY_UI_HIDDEN is treated as going to the background, which runs the background
        // hook once.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(1, app.background);

        // The clipboard is wrapped, while other services such as the alarm manager still come back
        // as the platform's type.
        assertTrue(app.getSystemService(Context.CLIPBOARD_SERVICE) instanceof CustomClipboardManager);
        assertTrue(app.getSystemService(Context.ALARM_SERVICE) instanceof AlarmManager);

        DlpTestSupport.installApp("com.other", Intent.ACTION_VIEW, "application/pdf");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://host/a.pdf"), "application/pdf");
        // With export restricted and no whitelisted handler, nothing starts and the no-app toast
        // is shown.
        app.startActivity(view);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("No application found to perform this action", ShadowToast.getTextOfLatestToast());

        sdk.getWhitelistedApps().add("com.other");
        // startActivities is filtered too. A start from the application context carries
        // FLAG_ACTIVITY_NEW_TASK, which the platform requires outside an activity.
        app.startActivities(new Intent[] { view });
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.other", started.getPackage());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
