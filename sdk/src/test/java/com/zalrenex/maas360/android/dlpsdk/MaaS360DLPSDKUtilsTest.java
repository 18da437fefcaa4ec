/*
 * Robolectric tests of the SDK's intent filtering and file checks. Outgoing view, edit, send and
 * delete intents are narrowed to whitelisted apps, get-content intents follow the import policy,
 * and world-writability comes from a file's mode. Each test builds the SDK first and changes its
 * policy in place. It then installs fake apps through the test support and calls the static
 * utilities, which are given only the application and the intent.
 */
package com.zalrenex.maas360.android.dlpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaaS360DLPSDKUtilsTest {

    /**
     * A content URI with a PDF type, so every fake app's application/pdf filter matches it.
     */
    private static final Uri DOCUMENT = Uri.parse("content://com.host.files/report.pdf");

    @Test
    public void outgoingIntentsReachOnlyWhitelistedApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MaaS360DLPSDK sdk = DlpTestSupport.newSdk();
        sdk.setRestrictExport(true);
        sdk.setRestrictShare(true);
        // The whitelist is a live, mutable set: adding to it is how the test permits apps, and
        // removing from it later revokes them.
        sdk.getWhitelistedApps().addAll(Arrays.asList("com.allowed", "com.allowed2"));
        // com.allowed and com.other each handle all four actions, while com.allowed2 handles only
        // edit. View, send and delete therefore have one whitelisted handler, and edit has two.
        for (String action : new String[] { Intent.ACTION_VIEW, Intent.ACTION_EDIT, Intent.ACTION_SEND, Intent.ACTION_DELETE }) {
            DlpTestSupport.installApp("com.allowed", action, "application/pdf");
            DlpTestSupport.installApp("com.other", action, "application/pdf");
        }
        DlpTestSupport.installApp("com.allowed2", Intent.ACTION_EDIT, "application/pdf");
        // The host's own package counts as whitelisted for export, while com.other, which is never
        // whitelisted, is refused for share.
        assertTrue(MaaS360DLPSDKUtils.isAppWhiteListedForExport(app, app.getPackageName()));
        assertFalse(MaaS360DLPSDKUtils.isAppWhiteListedForShare(app, "com.other"));

        // one app left: the intent itself, pinned to it
        for (String action : new String[] { Intent.ACTION_VIEW, Intent.ACTION_SEND, Intent.ACTION_DELETE }) {
            // com.other is filtered out and one handler is left, so the same action comes back
            // pinned by package to com.allowed rather than wrapped in a chooser.
            Intent result = MaaS360DLPSDKUtils.processIntent(app, new Intent(action).setDataAndType(DOCUMENT, "application/pdf"));
            assertEquals(action, result.getAction());
            assertEquals("com.allowed", result.getPackage());
        }
        // two apps left: a chooser of the two
        Intent chooser = MaaS360DLPSDKUtils.processIntent(app, new Intent(Intent.ACTION_EDIT).setDataAndType(DOCUMENT, "application/pdf"));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent second = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(new HashSet<String>(Arrays.asList("com.allowed", "com.allowed2")),
                new HashSet<String>(Arrays.asList(first.getPackage(), second.getPackage())));
        // an app's own chooser is rebuilt from the whitelisted apps
        Intent appChooser = Intent.createChooser(new Intent(Intent.ACTION_VIEW).setDataAndType(DOCUMENT, "application/pdf"), "Open");
        Intent filteredChooser = MaaS360DLPSDKUtils.processIntent(app, appChooser);
        assertEquals("com.allowed", ((Intent) filteredChooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        assertFalse(filteredChooser.hasExtra(Intent.EXTRA_INITIAL_INTENTS));

        // no whitelisted app: nothing to start
        sdk.getWhitelistedApps().removeAll(Arrays.asList("com.allowed", "com.allowed2"));
        assertNull(MaaS360DLPSDKUtils.processIntent(app, new Intent(Intent.ACTION_VIEW).setDataAndType(DOCUMENT, "application/pdf")));
        MaaS360DLPSDKUtils.handleNoAppFoundForIntent(app);
        assertEquals("No application found to perform this action", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getContentIsFilteredByTheImportPolicy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MaaS360DLPSDK sdk = DlpTestSupport.newSdk();
        // One app handles get-content for any type, and with import not yet restricted the intent
        // is pinned to it.
        DlpTestSupport.installApp("com.files", Intent.ACTION_GET_CONTENT, "*/*");
        Intent getContent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");

        assertEquals("com.files", MaaS360DLPSDKUtils.processIntent(app, getContent).getPackage());
        sdk.setRestrictImport(true);
        // Restricting import drops the intent entirely, even though an installed app handles it.
        assertNull(MaaS360DLPSDKUtils.processIntent(app, getContent));
        // With import from apps allowed and com.files in the allowed set, the intent is pinned to
        // that app again.
        sdk.setAllowImportFromApps(true);
        sdk.setFileImportAllowedApps(new HashSet<String>(Arrays.asList("com.files")));
        assertEquals("com.files", MaaS360DLPSDKUtils.processIntent(app, getContent).getPackage());
    }

    @Test
    public void worldWriteableFromTheFileMode() throws Exception {
        File file = File.createTempFile("dlp", ".txt");
        file.deleteOnExit();
        // Write access for the owner only is not world-writeable; setWritable(true, false) below
        // grants write access to everyone and flips the answer.
        file.setWritable(true, true);
        assertFalse(MaaS360DLPSDKFileUtils.isWorldWriteable(file.getAbsolutePath()));
        file.setWritable(true, false);
        assertTrue(MaaS360DLPSDKFileUtils.isWorldWriteable(file.getAbsolutePath()));
        // A file name containing a space, made readable and writable by all, is still reported as
        // world-writeable.
        File spaced = File.createTempFile("q3 report", ".pdf");
        spaced.deleteOnExit();
        spaced.setReadable(true, false);
        spaced.setWritable(true, false);
        assertTrue(MaaS360DLPSDKFileUtils.isWorldWriteable(spaced.getAbsolutePath()));
        // The path under external storage is never created, yet it is expected to count as
        // world-writeable, so the answer there does not depend on a file mode.
        assertTrue(MaaS360DLPSDKFileUtils.isWorldWriteable(new File(Environment.getExternalStorageDirectory(), "a/b.txt").getAbsolutePath()));
    }
}
