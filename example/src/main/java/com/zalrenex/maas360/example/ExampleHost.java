/*
 * Boots the host app under Robolectric, turns on the screenshot and export restrictions through
 * the SDK with one viewer package whitelisted, and registers two PDF viewers. It then opens a
 * secure activity and prints three results: whether the application counts as in the foreground,
 * whether FLAG_SECURE is set on the window, and where a VIEW intent for a PDF was sent. Every
 * auto-enforce query the SDK can make through this class is answered true.
 */
package com.zalrenex.maas360.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.WindowManager;

import com.zalrenex.maas360.android.dlpsdk.IDLPPolicyAutoEnforceInfo;
import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDK;
import com.zalrenex.maas360.android.dlpsdk.MaaS360SecureActivity;
import com.zalrenex.maas360.android.dlpsdk.MaaS360SecureApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: the host app of example/src/main/AndroidManifest.xml booted under Robolectric. It
 * sets a DLP policy, opens a MaaS360SecureActivity and prints what the SDK did. Run by the
 * README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "example/AndroidManifest.xml")
public class ExampleHost implements IDLPPolicyAutoEnforceInfo {

    @Test
    public void start() throws Exception {
        MaaS360SecureApplication application = MaaS360SecureApplication.getApplication();
        // The host itself is passed as the auto-enforce info, so the eight methods at the end of
        // the class supply the SDK's policy answers.
        MaaS360DLPSDK sdk = new MaaS360DLPSDK(application, this);
        sdk.setRestrictScreenshot(true);
        sdk.setRestrictExport(true);
        sdk.getWhitelistedApps().add("com.example.viewer");
        // Two candidate viewers exist, only one of them whitelisted, so the printed package shows
        // which one the restricted export picked.
        installPdfViewer("com.example.viewer");
        installPdfViewer("com.other.viewer");

        // setup() drives the activity through create, start and resume, so whatever the secure
        // activity does in those callbacks has already run before the prints.
        MaaS360SecureActivity activity = Robolectric.buildActivity(MaaS360SecureActivity.class).setup().get();
        System.out.println("Application " + application.getClass().getSimpleName() + " in foreground: "
                + application.isAppInForeground());
        System.out.println("FLAG_SECURE on the activity's window (screenshots restricted): "
                + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0));
        activity.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("content://com.zalrenex.maas360.example/report.pdf"), "application/pdf"));
        // The shadow records intents instead of launching them and returns null when none was
        // started; a null package means the intent went out without a target package.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("VIEW report.pdf, viewers com.example.viewer (whitelisted) and com.other.viewer, export restricted: "
                + (started == null ? "nothing started" : "started in " + started.getPackage()));
    }

    /** Another app on the device: an exported PDF viewer. */
    private static void installPdfViewer(String packageName) throws Exception {
        // The activity is registered with the shadow package manager before its filter is
        // attached, so the filter has a known component.
        ActivityInfo viewer = new ActivityInfo();
        viewer.packageName = packageName;
        viewer.name = packageName + ".Viewer";
        viewer.exported = true;
        shadowOf(MaaS360SecureApplication.getApplication().getPackageManager()).addOrUpdateActivity(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, so a filter without it
        // would not match the VIEW intent.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(MaaS360SecureApplication.getApplication().getPackageManager())
                .addIntentFilterForActivity(new ComponentName(packageName, viewer.name), filter);
    }

    /**
     * Each answer is true, so every policy is reported as auto-enforced.
     */
    public boolean shouldAutoEnforceRestrictCopyPaste() { return true; }
    public boolean shouldAutoEnforceRestrictScreenshot() { return true; }
    public boolean shouldAutoEnforceEnterpriseGateway() { return true; }
    public boolean shouldAutoEnforceRestrictExport() { return true; }
    public boolean shouldAutoEnforceRootedDeviceRestriction() { return true; }
    public boolean shouldAutoEnforceRestrictImport() { return true; }
    public boolean shouldAutoEnforceRestrictPrint() { return true; }
    public boolean shouldAutoEnforceRestrictShare() { return true; }
}
