package com.zalrenex.maas360.android.dlpsdk;

import android.content.Intent;
import android.content.IntentFilter;

import com.zalrenex.maas360.android.utilities.InstalledApps;

import org.robolectric.RuntimeEnvironment;

/** Shared by the DLP SDK's tests: a policy that auto-enforces everything, and apps on the device. */
class DlpTestSupport implements IDLPPolicyAutoEnforceInfo {

    /** A new SDK instance for the test's application, with every auto-enforce flag on. */
    static MaaS360DLPSDK newSdk() {
        // Every auto-enforce flag is on, so each set-restriction call in a test takes effect.
        return new MaaS360DLPSDK(RuntimeEnvironment.getApplication(), new DlpTestSupport());
    }

    /** Installs an exported activity of the package that handles the action and MIME type. */
    static void installApp(String packageName, String action, String mimeType) throws Exception {
        // Without CATEGORY_DEFAULT the activity would not resolve for implicit intents.
        IntentFilter filter = new IntentFilter(action, mimeType);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        InstalledApps.addActivity(packageName, filter);
    }

    /**
     * Tests that need a flag off override it, as the print test does.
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
