/*
 * Runs the analytics SDK under Robolectric, from initialization through event storage to its
 * content providers. Most tests call startCollecting and then poll the event table with
 * awaitEvents. Provider tests store rows directly and set the caller's uid and package with
 * callAs. The SDK, its database manager and LogEncoder's flag are static, so stopSdk stops
 * collection, closes the database, clears them, and restores the default uncaught-exception
 * handler after each test.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.zalrenex.maas360.android.app.analytics.sdk.appwrap.MaaS360AnalyticsSDKWrapApplication;
import com.zalrenex.maas360.android.app.analytics.sdk.dao.IEventDao;
import com.zalrenex.maas360.android.app.analytics.sdk.dao.MaaS360AnalyticsSDKDbManager;
import com.zalrenex.maas360.android.app.analytics.sdk.dao.SQLiteHelper;
import com.zalrenex.maas360.android.app.analytics.sdk.dao.model.EventModel;
import com.zalrenex.maas360.android.app.analytics.sdk.event.collector.EventCollectorUtils;
import com.zalrenex.maas360.android.app.analytics.sdk.event.handler.NetworkRequestListener;
import com.zalrenex.maas360.android.app.analytics.sdk.external.MaaS360AnalyticsSDK;
import com.zalrenex.maas360.android.app.analytics.sdk.provider.AppAnalyticsSDKProviderUtil;
import com.zalrenex.maas360.android.securehttpconnection.MaaS360CountInputStream;
import com.zalrenex.maas360.android.securehttpconnection.MaaS360CountOutputStream;
import com.zalrenex.maas360.shadows.ShadowMaaS360AppUtils;
import com.zalrenex.maas360.util.LogEncoder;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsSDKTest {

    /**
     * Authority prefix for the provider URIs, and the package marked genuine before provider
     * calls.
     */
    private static final String PACKAGE = "com.zalrenex.maas360.android.utilities";

    /** An app's Application that uses multidex, as an app names it in android:name. */
    public static class MultidexApplication extends MaaS360AnalyticsSDKWrapApplication {
        @Override
        public boolean isAppMultidex() {
            return true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Captured when the test instance is built, so stopSdk can put it back after tests that
     * replace it.
     */
    private final Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void stopSdk() throws Exception {
        try {
            // Moves the SDK to its stop state. The catch covers tests that never initialize the
            // SDK, where getInstance throws IllegalAccessException.
            MaaS360AnalyticsSDKWrapper.getInstance().analyticsSDKStateManager(
                    InternalConstants.ICC_FAILED_AND_FTI_COMPLETED_STOP_COLLECTING_DATA);
        } catch (IllegalAccessException notInitialized) {
        }
        MaaS360AnalyticsSDKDbManager dbManager = ReflectionHelpers.getStaticField(MaaS360AnalyticsSDKDbManager.class, "instance");
        if (dbManager != null) {
            // Closes the open database so its handle does not carry into the next test.
            ReflectionHelpers.<SQLiteHelper>getField(dbManager, "sqLiteHelper").getWritableDatabase().close();
        }
        // Clearing both singletons makes the next test's initialize build fresh ones.
        ReflectionHelpers.setStaticField(MaaS360AnalyticsSDKWrapper.class, "instance", null);
        ReflectionHelpers.setStaticField(MaaS360AnalyticsSDKDbManager.class, "instance", null);
        LogEncoder.sIsAppSupportingEncryption = false;
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
    }

    private static MaaS360AnalyticsSDKWrapper awaitInitializationCheck() throws Exception {
        MaaS360AnalyticsSDKWrapper sdk = MaaS360AnalyticsSDKWrapper.getInstance();
        // Polls at most 200 times at 25 ms, about 5 s, while the state is still the start-check
        // one. It idles the main looper each round so work posted there runs. It returns whatever
        // state was reached, and callers assert on that.
        for (int i = 0; i < 200 && ReflectionHelpers.<Integer>getField(sdk, "analyticSDKState")
                == InternalConstants.FTI_NOT_COMPLETED_START_ICC; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return sdk;
    }

    /** The SDK after the agent's check, which no stand-in passes, would have let it collect. */
    private MaaS360AnalyticsSDKWrapper startCollecting() throws Exception {
        MaaS360AnalyticsSDK.initializeWithWorkplace(app, "developer key", "licence key");
        MaaS360AnalyticsSDKWrapper sdk = awaitInitializationCheck();
        // Forces the collecting state that a passing agent check would grant.
        sdk.analyticsSDKStateManager(InternalConstants.ICC_AND_FTI_SUCCESSFUL_START_COLLECTING_DATA);
        return sdk;
    }

    private static List<String> awaitEvents(MaaS360AnalyticsSDKWrapper sdk, int count) throws Exception {
        List<String> names = new ArrayList<>();
        // Rereads every event since response time "0" each round as "name count sum". It stops
        // once count rows are seen or after about 5 s; a shorter list is returned as is, so
        // asserts show what was stored.
        for (int i = 0; i < 200 && names.size() < count; i++) {
            Thread.sleep(25);
            names.clear();
            for (EventModel event : sdk.getMaaS360AnalyticsSDKDbManager().getEventDao()
                    .getAllEventsFromLastResponseTime("0")) {
                names.add(event.getEventName() + " " + event.getCount() + " " + event.getSum());
            }
        }
        return names;
    }

    @Test
    @Config(application = MultidexApplication.class)
    public void wrapApplicationInitializesAndWithoutTheAgentEndsRefused() throws Exception {
        // Under this Config the wrap application has already initialized the SDK when the test
        // runs.
        MaaS360AnalyticsSDKWrapper sdk = MaaS360AnalyticsSDKWrapper.getInstance();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

        awaitInitializationCheck();

        // With no agent answering, the check ends refused: the state says check failed and
        // first-time initialization not done. No crash handler is installed, but the database file
        // was still created.
        assertEquals(InternalConstants.ICC_FAILED_AND_FTI_NOT_COMPLETED,
                (int) ReflectionHelpers.<Integer>getField(sdk, "analyticSDKState"));
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(app.getDatabasePath("maas360_app_analytics_sdk.db").exists());
        assertFalse(InternalUtils.isFirstTimeInitializationCompleted());

        // None of these calls, with a null context, an empty developer key or a null licence key,
        // replaces the existing instance.
        MaaS360AnalyticsSDK.initialize(null, "developer key", "licence key");
        MaaS360AnalyticsSDK.initialize(app, "", "licence key");
        MaaS360AnalyticsSDK.initialize(app, "developer key", null, null, false);
        assertSame(sdk, MaaS360AnalyticsSDKWrapper.getInstance());
    }

    @Test
    public void crashIsStoredAndHandedToThePreviousHandler() throws Exception {
        List<Throwable> handed = new ArrayList<>();
        // Set before startCollecting, so the SDK's handler finds this one as the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handed.add(throwable));
        MaaS360AnalyticsSDKWrapper sdk = startCollecting();
        IllegalStateException crash = new IllegalStateException("crash");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // The handler runs on the dying thread, so join makes it finish before the asserts.
        thread.join();

        assertEquals(Arrays.asList(crash), handed);
        // The crash is handed on once and stored as one row: count 1, sum 0.
        assertEquals(Arrays.asList("CRASH_UNCAUGHT_EXCEPTION 1 0"), awaitEvents(sdk, 1));
    }

    @Test
    public void sessionsAreCountedAndAReturnWithinTenSecondsIsNoNewSession() throws Exception {
        MaaS360AnalyticsSDKWrapper sdk = startCollecting();

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        second.pause().stop();

        // Two visits give a single SESSION_START_COUNT, because the second starts within ten
        // seconds of the first stopping. Each stop still writes a SESSION_LENGTH row with count 0
        // and a duration as its sum.
        List<String> events = awaitEvents(sdk, 3);
        assertEquals(3, events.size());
        assertEquals("SESSION_START_COUNT 1 0", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("SESSION_LENGTH 0 "));
        assertTrue(events.get(2), events.get(2).startsWith("SESSION_LENGTH 0 "));
    }

    @Test
    public void networkTrafficIsStoredAndNoSocketFactoryIsAttachedFromApi27() throws Exception {
        SSLSocketFactory platformDefault = HttpsURLConnection.getDefaultSSLSocketFactory();
        MaaS360AnalyticsSDKWrapper sdk = startCollecting();
        // Starting collection leaves the platform's default SSL socket factory in place.
        assertSame(platformDefault, HttpsURLConnection.getDefaultSSLSocketFactory());

        NetworkRequestListener listener = new NetworkRequestListener();
        // Registers socket 1, which stores NETWORK_HTTP_REQUEST with count 1; the streams below
        // report under the same creation time.
        listener.onNewSocket(1L);
        InputStream in = new MaaS360CountInputStream(new ByteArrayInputStream(new byte[300]), listener, 1L);
        // One read takes all 300 bytes into the 1000-byte buffer and reports 300 as a single
        // download.
        assertEquals(300, in.read(new byte[1000]));
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        OutputStream out = new MaaS360CountOutputStream(sent, listener, 1L);
        // write(byte[]) reports 120 in one call and write(int) then reports 1. That gives two
        // upload rows, 120 and 1, while the sink holds 121 bytes.
        out.write(new byte[120]);
        out.write(7);
        assertEquals(121, sent.size());

        assertEquals(Arrays.asList("NETWORK_HTTP_REQUEST 1 0", "NETWORK_DATA_DOWNLOAD 0 300",
                "NETWORK_DATA_UPLOAD 0 120", "NETWORK_DATA_UPLOAD 0 1"), awaitEvents(sdk, 4));
    }

    private IEventDao storeTwoEvents() {
        IEventDao events = MaaS360AnalyticsSDKDbManager.getInstance(app).getEventDao();
        // Rows at 5000 and 9000 ms, which the pull and purge tests split at 9000.
        assertTrue(events.insertEvent(new EventModel(5000, "SESSION_START_COUNT", 1, 0, "")));
        assertTrue(events.insertEvent(new EventModel(9000, "SESSION_LENGTH", 0, 4000, "")));
        return events;
    }

    private static void callAs(int uid, String packageName) {
        // Sets the uid Binder reports for the caller and the package name the package manager
        // gives for that uid.
        ShadowBinder.setCallingUid(uid);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setNameForUid(uid, packageName);
    }

    @Test
    public void agentPullsTheStoredEventsAfterADummyRowAndOtherCallersAreRefused() {
        storeTwoEvents();
        ContentResolver resolver = app.getContentResolver();
        Uri pull = AppAnalyticsSDKProviderUtil.createAnalyticsSDKProviderUri(PACKAGE, "PULL_APP_ANALYTICS_DATA");
        String selection = "epoch_time >= ? AND epoch_time >= ? AND epoch_time < ?";
        // epoch_time < 9000 keeps the 5000 row and drops the 9000 one.
        String[] selectionArgs = {"0", "1000", "9000"};

        ShadowMaaS360AppUtils.markPackageGenuine(PACKAGE);
        try (Cursor cursor = resolver.query(pull, null, selection, selectionArgs, "epoch_time")) {
            // Two rows come back: a dummy row first, then the one stored row in range.
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            // The dummy row's segmentation joins the package name, Long.MIN_VALUE, and the last
            // two selection arguments "1000" and "9000".
            assertEquals(PACKAGE + Long.MIN_VALUE + "10009000",
                    cursor.getString(cursor.getColumnIndex("segmentation")));
            cursor.moveToNext();
            assertEquals("SESSION_START_COUNT", cursor.getString(cursor.getColumnIndex("name")));
            assertEquals(5000, cursor.getLong(cursor.getColumnIndex("epoch_time")));
        }

        PackageInfo lookalike = new PackageInfo();
        lookalike.packageName = "com.example.lookalike";
        shadowOf(app.getPackageManager()).installPackage(lookalike);
        // The lookalike package is installed but not marked genuine, so the same query is refused
        // with an exception.
        callAs(12345, lookalike.packageName);
        assertThrows(UnsupportedOperationException.class,
                () -> resolver.query(pull, null, selection, selectionArgs, null));
    }

    @Test
    public void agentPurgesTheEventsBeforeItsLastResponseTime() {
        IEventDao events = storeTwoEvents();
        ShadowMaaS360AppUtils.markPackageGenuine(PACKAGE);
        Uri purge = AppAnalyticsSDKProviderUtil.createAnalyticsSDKProviderUri(PACKAGE,
                "DELETE_ALL_EVENT_DATA_BEFORE_LAST_RESPONSE_TIME");

        // Only the 5000 row matches, so one row is deleted and the 9000 row is left.
        assertEquals(1, app.getContentResolver().delete(purge, "epoch_time < ?", new String[] {"9000"}));

        List<EventModel> left = events.getAllEventsFromLastResponseTime("0");
        assertEquals(1, left.size());
        assertEquals(9000, left.get(0).getEpochTime());
    }

    @Test
    public void companionAppReadsTheDecodedSdkLogsAndOtherAppsAreRefused() throws Exception {
        MaaS360AnalyticsSDK.initialize(app, "developer key", "licence key");
        awaitInitializationCheck();
        Maas360Logger.i("AnalyticsSDKTest", "a line for the companion app");
        Uri logs = Uri.parse("content://" + PACKAGE + ".app.analytics.sdk.logs.provider");
        ContentResolver resolver = app.getContentResolver();

        // The default caller is not the companion package, so both the name list and the file open
        // return null.
        assertNull(resolver.query(Uri.withAppendedPath(logs, "logfilenamelist"), null, null, null, null));
        assertNull(resolver.openFileDescriptor(Uri.withAppendedPath(logs, "MaaS360SDK.log"), "r"));

        callAs(23456, "com.zalrenex.maas360.android.control");
        try (Cursor names = resolver.query(Uri.withAppendedPath(logs, "logfilenamelist"), null, null, null, null)) {
            names.moveToFirst();
            assertTrue(names.getString(1), names.getString(1).contains(",MaaS360SDK.log"));
        }
        String decoded = "";
        // The line reaches the file through the writer's own thread, so the file is reopened and
        // reread up to 200 times. "I/" is the level letter Maas360Logger puts before the tag.
        for (int i = 0; i < 200 && !decoded.contains("I/AnalyticsSDKTest: a line for the companion app"); i++) {
            Thread.sleep(25);
            try (ParcelFileDescriptor file = resolver.openFileDescriptor(Uri.withAppendedPath(logs, "MaaS360SDK.log"), "r");
                    InputStream in = new FileInputStream(file.getFileDescriptor())) {
                Thread.sleep(25);
                decoded = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        // The provider serves each entry decoded, after " | " and ending in CRLF, while the file
        // written under the logs directory does not hold the text in plain form.
        assertTrue(decoded, decoded.contains(" | I/AnalyticsSDKTest: a line for the companion app\r\n"));
        String written = new String(Files.readAllBytes(
                new File(app.getFilesDir().getParentFile(), "logs/MaaS360SDK.log").toPath()), StandardCharsets.UTF_8);
        assertFalse(written.contains("a line for the companion app"));
    }

    @Test
    public void hourBucketsAndProviderUri() {
        long tenFiftyNine = 1577876340000L; // 01-01-2020 10:59:00 GMT
        // Subtracting 59 minutes from a time 59 minutes past the hour gives its floor hour.
        long ten = tenFiftyNine - 59 * 60000L;
        long hour = EventCollectorUtils.ONE_HR_IN_MILLI_SEC;
        assertEquals(ten, EventCollectorUtils.getFloorHrEpochTime(tenFiftyNine));
        // Two minutes later falls in the next hour, so the floor hours differ by one.
        assertEquals(1, EventCollectorUtils.noOfHrBetweenTwoFloorHrEpochTime(tenFiftyNine, tenFiftyNine + 120000L));
        // Exactly 24 hours does not yet count as one day elapsed; 337 hours is past the 336 of 14
        // days.
        assertFalse(EventCollectorUtils.has1DayElapsed(tenFiftyNine, tenFiftyNine + 24 * hour));
        assertTrue(EventCollectorUtils.has14DaysElapsed(tenFiftyNine, tenFiftyNine + 337 * hour));
        // Both results are measured back from the floor hour, not from the given time.
        assertEquals(ten - 336 * hour, EventCollectorUtils.get14thDayElapsedEpochTime(tenFiftyNine));
        assertEquals(ten - 24 * hour, EventCollectorUtils.get1DayElapsedEpochTime(tenFiftyNine));
        // 600 hourly keys starting at the floor hour, kept in ascending order, each at count 0;
        // the last key is ten plus 599 hours.
        Map<Long, Integer> buckets = EventCollectorUtils.createHourBucketHashMap(ten, 600);
        assertEquals(600, buckets.size());
        assertArrayEquals(new Object[] {ten, ten + hour}, Arrays.copyOf(buckets.keySet().toArray(), 2));
        assertEquals(Integer.valueOf(0), buckets.get(ten + 599 * hour));

        // The authority is the package plus ".app.analytics.sdk.provider", followed by a fixed
        // path segment and then the action name.
        assertEquals("content://com.example.app.app.analytics.sdk.provider/6690/PULL_APP_ANALYTICS_DATA",
                AppAnalyticsSDKProviderUtil.createAnalyticsSDKProviderUri("com.example.app",
                        "PULL_APP_ANALYTICS_DATA").toString());
    }
}
