package com.zalrenex.maas360.android.dlpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrenex.maas360.android.dlpsdk.worklight.MaaS360DLPWLDroidGap;
import com.zalrenex.maas360.android.dlpsdk.worklight.MaaS360DLPWLSDK;
import com.zalrenex.maas360.copyblocker.CustomClipboardManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.cordova.CordovaInterfaceImpl;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WorklightTest {

    public static class TestDroidGap extends MaaS360DLPWLDroidGap {
        int foreground;
        int background;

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
    public void cordovaPluginSetsUpAndWipes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Cordova's activity; attaching one needs AppCompat's resources, which only an app build makes
        AppCompatActivity cordovaActivity = new AppCompatActivity();
        ReflectionHelpers.setField(cordovaActivity, "mApplication", app);
        MaaS360DLPWLSDK plugin = new MaaS360DLPWLSDK();
        plugin.privateInitialize("MaaS360DLPWLSDK", new CordovaInterfaceImpl(cordovaActivity), null, null);

        JSONObject enforce = new JSONObject();
        for (String key : new String[] { "enforceRestrictCopyPastePolicy", "enforceRestrictScreenshotPolicy",
                "enforceEnterpriseGateway", "enforceRestrictFileExportPolicy", "enforceRestrictFileImportPolicy",
                "enforceRestrictRootedDevicePolicy", "enforceRestrictPrintPolicy", "enforceRestrictSharePolicy" }) {
            enforce.put(key, !key.equals("enforceRestrictPrintPolicy"));
        }
        assertTrue(plugin.execute("initializeSDK", new JSONArray().put(enforce), null));
        MaaS360DLPSDK sdk = MaaS360DLPSDK.getInstance();
        assertSame(app, sdk.getApplication());
        assertTrue(sdk.getAutoEnforceInfo().shouldAutoEnforceRestrictCopyPaste());
        assertFalse(sdk.getAutoEnforceInfo().shouldAutoEnforceRestrictPrint());

        JSONObject policy = new JSONObject().put("restrictCopyPaste", true).put("restrictScreenshot", false)
                .put("restrictExport", true).put("whitelistedApps", new JSONArray().put("com.allowed"));
        assertTrue(plugin.execute("setPolicyParameters", new JSONArray().put(policy), null));
        assertTrue(sdk.isRestrictCopyPaste());
        assertTrue(sdk.isRestrictExport());
        assertEquals(new HashSet<String>(Arrays.asList("com.allowed", app.getPackageName())), sdk.getWhitelistedApps());

        File secret = new File(app.getFilesDir(), "secret.txt");
        assertTrue(secret.createNewFile());
        assertTrue(plugin.execute("wipeAppData", new JSONArray(), null));
        assertFalse(secret.exists());
        assertFalse(plugin.execute("", new JSONArray(), null));
    }

    @Test
    public void droidGapAppliesThePolicy() throws Exception {
        MaaS360DLPSDK sdk = DlpTestSupport.newSdk();
        sdk.setRestrictExport(true);
        ActivityController<TestDroidGap> controller = Robolectric.buildActivity(TestDroidGap.class).setup();
        TestDroidGap activity = controller.get();
        assertEquals(1, activity.foreground);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(1, activity.background);
        assertTrue(activity.getSystemService(Context.CLIPBOARD_SERVICE) instanceof CustomClipboardManager);

        DlpTestSupport.installApp("com.other", Intent.ACTION_VIEW, "application/pdf");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://host/a.pdf"), "application/pdf");
        activity.startActivity(view);
        assertNull(shadowOf(activity).getNextStartedActivity());
        sdk.getWhitelistedApps().add("com.other");
        activity.startActivities(new Intent[] { view });
        assertEquals("com.other", shadowOf(activity).getNextStartedActivity().getPackage());

        // once destroyed (as on rotation), the activity is told of no other activity's resume
        controller.pause().stop().destroy();
        assertEquals(1, Robolectric.buildActivity(TestDroidGap.class).setup().get().foreground);
        assertEquals(1, activity.foreground);
    }
}
