package com.zalrenex.maas360.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.telephony.TelephonyManager;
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
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0,
                true, connected);
    }

    @Test
    public void connectivityChangesAreReportedWithTheNetworkType() {
        final int[] changes = {0};
        AbstractNetworkChangeReceiver receiver = new AbstractNetworkChangeReceiver() {
            @Override
            protected void onConnectivityChange() {
                changes[0]++;
            }
        };
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(1, changes[0]);

        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals(NetworkType.WIFI, AbstractNetworkChangeReceiver.getCurrentNetworkType(app));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
        assertEquals(NetworkType.MOBILE_ROAMING, AbstractNetworkChangeReceiver.getCurrentNetworkType(app));
    }

    @Test
    public void threadDumpsAndCrashesAreWrittenToTheLogsFolder() throws Exception {
        File logs = new File(app.getFilesDir().getParentFile(), "logs");
        assertFalse(logs.exists());
        assertTrue(LogCollectionUtils.logCurrentRunningThreads(app));
        String dump = new String(Files.readAllBytes(new File(logs, "running_stack_traces.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(dump.contains("\"" + Thread.currentThread().getName() + "\""));

        LogCollectionUtils.logCrashStackTraces(Thread.currentThread(), new IllegalStateException("boom"), app);
        String crash = new String(Files.readAllBytes(new File(logs, "crash_stack_traces.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(crash.contains("UNCAUGHT EXCEPTION: java.lang.IllegalStateException: boom"));
        assertTrue(crash.contains(" CRASHED"));
    }

    @Test
    public void startUpDataAndPlatformProbes() throws Exception {
        RowsProvider.rows = new MatrixCursor(new String[] {"START_UP_DATA_KEY", "START_UP_DATA_VALUE"});
        RowsProvider.rows.addRow(new Object[] {"MAAS_APP_LOG_LEVEL", String.valueOf(Log.WARN)});
        Robolectric.setupContentProvider(RowsProvider.class,
                "com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider");
        try {
            BaseProjectUtils.setLogLevel(app);
            assertEquals(Log.WARN, Maas360Logger.getLogLevel());
        } finally {
            Maas360Logger.setLogLevel(Log.INFO);
        }

        assertFalse(BaseProjectUtils.isSharedLibraryCopyDone(app));
        assertTrue(new File(app.getFilesDir(), "copied_libs_complete").createNewFile());
        assertTrue(BaseProjectUtils.isSharedLibraryCopyDone(app));
        assertTrue(BaseProjectUtils.isClipboardConstructorAccessible(app));
        assertFalse(BaseProjectUtils.removeBouncyCastleProvider());
    }
}
