/*
 * Robolectric tests of the secure activity. It applies the screenshot policy through FLAG_SECURE
 * at setup and again on resume, hands out the SDK's clipboard and print wrappers, filters its own
 * starts through the export policy, and wipes app data on launch when the rooted-device
 * restriction is on. The SDK is always built before the activity is launched.
 */
package com.zalrenex.maas360.android.dlpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import com.zalrenex.maas360.android.dlpsdk.print.MaaS360PrintManager;
import com.zalrenex.maas360.copyblocker.CustomClipboardManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MaaS360SecureActivityTest {

    @Test
    public void secureActivityAppliesThePolicy() throws Exception {
        MaaS360DLPSDK sdk = DlpTestSupport.newSdk();
        sdk.setRestrictScreenshot(true);
        sdk.setRestrictExport(true);
        ActivityController<MaaS360SecureActivity> controller = Robolectric.buildActivity(MaaS360SecureActivity.class).setup();
        MaaS360SecureActivity activity = controller.get();
        // FLAG_SECURE is one bit among the window flags, so it is masked rather than compared.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        sdk.setRestrictScreenshot(false);
        // A pause and resume after relaxing the policy clears the flag on the same activity.
        controller.pause().resume();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        // getSystemService is expected to return the SDK's wrappers for the clipboard and print
        // services.
        assertTrue(activity.getSystemService(Context.CLIPBOARD_SERVICE) instanceof CustomClipboardManager);
        assertTrue(activity.getSystemService(Context.PRINT_SERVICE) instanceof MaaS360PrintManager);

        DlpTestSupport.installApp("com.other", Intent.ACTION_VIEW, "application/pdf");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://host/a.pdf"), "application/pdf");
        // With export restricted and com.other not whitelisted, none of the three start calls
        // starts anything, and startActivityIfNeeded reports false.
        activity.startActivity(view);
        activity.startActivityForResult(view, 1);
        assertFalse(activity.startActivityIfNeeded(view, 1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Whitelisting the app at run time is enough: the next start goes to it, pinned by
        // package.
        sdk.getWhitelistedApps().add("com.other");
        activity.startActivityForResult(view, 1);
        assertEquals("com.other", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void rootedDeviceRestrictionWipesAppData() throws Exception {
        // Root is found: the host, standing in for the device, has an su binary on its PATH.
        Application app = RuntimeEnvironment.getApplication();
        // The cache directory's parent is the app's data directory. Files under files, databases
        // and shared_prefs should be wiped; files under lib and logs, and two named stores, should
        // be kept.
        File data = app.getCacheDir().getParentFile();
        File secret = touch(new File(data, "files/secret.txt"));
        File notes = touch(app.getDatabasePath("notes.db"));
        File settings = touch(new File(data, "shared_prefs/settings.xml"));
        File[] kept = { touch(new File(data, "lib/libx.so")), touch(new File(data, "logs/app.log")),
                touch(app.getDatabasePath("maas360_app_analytics_sdk.db")), touch(new File(data, "shared_prefs/dbUtils.xml")) };
        MaaS360DLPSDK sdk = DlpTestSupport.newSdk();
        // This launch comes before the restriction is set and leaves the data in place, so the
        // wipe seen below comes only from the second launch.
        Robolectric.buildActivity(MaaS360SecureActivity.class).setup();
        assertTrue(secret.exists());

        sdk.setRestrictRootedDevice(true);
        Robolectric.buildActivity(MaaS360SecureActivity.class).setup();
        // The whole files directory is gone, not just the file in it, while every path in kept
        // survives.
        assertFalse(secret.getParentFile().exists());
        assertFalse(notes.exists());
        assertFalse(settings.exists());
        for (File file : kept) {
            assertTrue(file.getPath(), file.exists());
        }
    }

    /**
     * Creates the file and any missing parent directories; a file that already exists is left as
     * it is.
     */
    private static File touch(File file) throws Exception {
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }
}
