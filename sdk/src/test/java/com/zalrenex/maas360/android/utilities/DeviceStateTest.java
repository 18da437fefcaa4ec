/*
 * Checks device utilities under Robolectric. Maas360NotificationManager posts under a tag built
 * from the type and an optional sub-tag, for example "EMAIL:inbox", or "MDM" when the sub-tag is
 * null. Cancelling by type therefore removes only that type's entries. LogCollectionUtils writes
 * thread dumps and crash traces into a logs folder next to the app's files folder.
 * BaseProjectUtils reads the log level from the first-party data provider, served here by
 * RowsProvider over a MatrixCursor, and probes library-copy and platform state.
 */
package com.zalrenex.maas360.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.MatrixCursor;
import android.util.Log;

import com.zalrenex.maas360.util.Maas360Logger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notificationsAreKeptApartAndCancelledByType() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        ShadowNotificationManager posted = shadowOf(manager);
        // The channel must exist before a notification built for that channel id is posted.
        Maas360NotificationManager.createNotificationChannel(manager, Maas360NotificationManager.NOTIF_CHANNEL_IMP_ID,
                "Important", NotificationManager.IMPORTANCE_HIGH);
        assertNotNull(manager.getNotificationChannel(Maas360NotificationManager.NOTIF_CHANNEL_IMP_ID));

        Notification notification = new Notification.Builder(app, Maas360NotificationManager.NOTIF_CHANNEL_IMP_ID).build();
        // The sub-tag overload posts under tag "EMAIL:inbox" with id 3. The overload without a
        // sub-tag posts id 4 under the type alone.
        Maas360NotificationManager.notify(manager, Maas360NotificationManager.TYPE_EMAIL, "inbox", 3, notification);
        Maas360NotificationManager.notify(manager, Maas360NotificationManager.TYPE_EMAIL, 4, notification);
        // Type MDM with a null sub-tag gives tag "MDM". Id 3 here does not replace the email entry
        // with id 3 because the tags differ, so three notifications are posted.
        Maas360NotificationManager.cancelAndNotify(manager, Maas360NotificationManager.TYPE_MDM, null, 3, notification);
        assertEquals(3, posted.size());
        assertNotNull(posted.getNotification("EMAIL:inbox", 3));

        Maas360NotificationManager.cancel(manager, Maas360NotificationManager.TYPE_EMAIL, 4);
        Maas360NotificationManager.notify(manager, Maas360NotificationManager.TYPE_EMAIL, 5, notification);
        // Trace: id 4 was cancelled and id 5 added, then cancelAll for EMAIL removes inbox:3 and
        // 5. That leaves only the MDM entry.
        Maas360NotificationManager.cancelAll(manager, Maas360NotificationManager.TYPE_EMAIL);
        assertEquals(1, posted.size());
        assertNotNull(posted.getNotification("MDM", 3));
        // The overload without a type clears whatever is left.
        Maas360NotificationManager.cancelAll(manager);
        assertEquals(0, posted.size());
    }

    @Test
    public void threadDumpsAndCrashesAreWrittenToTheLogsFolder() throws Exception {
        // The folder sits beside files under the app data directory. It must not exist yet, which
        // shows the call creates it.
        File logs = new File(app.getFilesDir().getParentFile(), "logs");
        assertFalse(logs.exists());
        assertTrue(LogCollectionUtils.logCurrentRunningThreads(app));
        String dump = new String(Files.readAllBytes(new File(logs, "running_stack_traces.txt").toPath()),
                StandardCharsets.UTF_8);
        // The dump puts each thread name in quotes, so the current thread's quoted name must
        // appear.
        assertTrue(dump.contains("\"" + Thread.currentThread().getName() + "\""));

        // Crash traces go to a separate file in the same folder, with an UNCAUGHT EXCEPTION header
        // and a CRASHED marker.
        LogCollectionUtils.logCrashStackTraces(Thread.currentThread(), new IllegalStateException("boom"), app);
        String crash = new String(Files.readAllBytes(new File(logs, "crash_stack_traces.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(crash.contains("UNCAUGHT EXCEPTION: java.lang.IllegalStateException: boom"));
        assertTrue(crash.contains(" CRASHED"));
    }

    @Test
    public void startUpDataAndPlatformProbes() throws Exception {
        // RowsProvider serves this static cursor. Its single row maps the log-level key to
        // Log.WARN as a string.
        RowsProvider.rows = new MatrixCursor(new String[] {"START_UP_DATA_KEY", "START_UP_DATA_VALUE"});
        RowsProvider.rows.addRow(new Object[] {"MAAS_APP_LOG_LEVEL", String.valueOf(Log.WARN)});
        // The provider is registered under the authority the utilities query for first-party app
        // data.
        Robolectric.setupContentProvider(RowsProvider.class,
                "com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider");
        try {
            BaseProjectUtils.setLogLevel(app);
            assertEquals(Log.WARN, Maas360Logger.getLogLevel());
        } finally {
            // Resets the static logger level so WARN does not carry over into later tests, even
            // when an assertion fails.
            Maas360Logger.setLogLevel(Log.INFO);
        }

        assertFalse(BaseProjectUtils.isSharedLibraryCopyDone(app));
        // A marker file named copied_libs_complete in the files folder is what turns the check
        // true.
        assertTrue(new File(app.getFilesDir(), "copied_libs_complete").createNewFile());
        assertTrue(BaseProjectUtils.isSharedLibraryCopyDone(app));
        assertTrue(BaseProjectUtils.isClipboardConstructorAccessible(app));
        assertFalse(BaseProjectUtils.removeBouncyCastleProvider());
    }
}
