/*
 * Runs the logger's file output end to end: it starts file logging into a temporary folder, writes
 * at several levels and through the x channel, then polls the files rather than assuming writes
 * are done when a call returns. The log level is static state, so it is restored to INFO after
 * each test.
 */
package com.zalrenex.maas360.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Maas360LoggerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void restoreLevel() {
        Maas360Logger.setLogLevel(Log.INFO);
    }

    /**
     * Re-reads every 50 ms for up to 5 s until the expected text appears, then returns whatever is
     * there, or an empty string if the file never appears, so negative checks simply wait out the
     * timeout.
     */
    private static String waitForContent(File file, String expected) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (file.exists()) {
                String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (content.contains(expected)) {
                    return content;
                }
            }
            Thread.sleep(50);
        }
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void fileLoggingWritesMainAndXLogsAndNothingWhenOff() throws Exception {
        File main = new File(folder.getRoot(), "logs/SDK.log");
        File x = new File(folder.getRoot(), "logs/SDK_X.log");
        Maas360Logger.setLogLevel(Log.INFO);
        Maas360Logger.startFileLogging(main.getPath(), x.getPath(), null, null);

        Maas360Logger.d("Tag", "below the level");
        // The null argument is written as the text null, giving hello nullworld.
        Maas360Logger.i("Tag", "hello ", null, "world");
        Maas360Logger.x("XTag", "to the x log");

        String mainLog = waitForContent(main, "hello nullworld");
        // A line needs a dd-dd-dddd date, a time of digits, colons and dots, then " | I/Tag: " and
        // the message, ending in CRLF.
        assertTrue(mainLog, mainLog.matches("(?s)(.*\n)?\\d\\d-\\d\\d-\\d{4} [\\d:.]+ \\| I/Tag: hello nullworld\r\n.*"));
        assertFalse(mainLog.contains("below the level"));
        assertTrue(waitForContent(x, "to the x log").contains(" | I/XTag: to the x log"));

        // 1000 is above every android.util.Log level, so neither the error nor the x line may be
        // written.
        Maas360Logger.setLogLevel(1000);
        Maas360Logger.e("Tag", new IllegalStateException(), "while off");
        Maas360Logger.x("XTag", "while off");
        Maas360Logger.setLogLevel(Log.INFO);
        // The marker is written after logging resumes and waited for, so the absence checks below
        // run on a file that has caught up.
        Maas360Logger.i("Tag", "marker");
        String after = waitForContent(main, "marker");
        assertFalse(after.contains("while off"));
        assertFalse(waitForContent(x, "while off").contains("while off"));
    }
}
