/*
 * Exercises three abstract base classes through minimal subclasses under Robolectric. The first is
 * a persistent-notification service, driven by start and stop intents and by the main looper's
 * simulated clock. The second is a handler thread registered under a name and fed messages through
 * HandlerThreadUtils. The third is a network-change receiver. The worker subclass records each
 * handled action plus the message's id extra in a synchronized list, which the test thread polls
 * because the handling happens on the worker's own thread. Connectivity and roaming state come
 * from Robolectric shadows set inside the test.
 */
package com.zalrenex.maas360.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowService;

/** The abstract classes that the apps subclass: a service, a handler thread and a receiver. */
@RunWith(RobolectricTestRunner.class)
public class SubclassedComponentsTest {

    public static class TimedNotificationService extends PersistentNotificationService {
        @Override
        protected long getExpiryTimeInMillis() {
            // The 60000 ms expiry is the boundary the first test checks: still in the foreground
            // at 59 s of main-looper time, stopped at 60 s.
            return 60000;
        }

        @Override
        protected Notification getNotification() {
            return new Notification.Builder(this, Maas360NotificationManager.NOTIF_CHANNEL_INFO_ID).build();
        }

        @Override
        protected int getNotificationId() {
            // The first test expects this id as the foreground notification id.
            return 42;
        }
    }

    static class Worker extends BaseHandlerThread {
        /**
         * Synchronized because the worker thread appends while the test thread reads the size and
         * compares the contents.
         */
        final List<String> done = Collections.synchronizedList(new ArrayList<String>());
        private final long throttleMillis;

        Worker(long throttleMillis) {
            super("Worker");
            this.throttleMillis = throttleMillis;
        }

        @Override
        protected void onMessageReceived(Message msg, String action) {
            // With a throttle of zero every message is recorded; otherwise nothing is recorded at
            // this point when isActionQueued returns true, and the third test shows a repeated
            // SYNC inside the 300 ms window being recorded only after the worker's looper clock is
            // advanced.
            if (throttleMillis == 0 || !isActionQueued(action, msg.getData(), throttleMillis)) {
                // Action and id are concatenated, so SEND with id 3 becomes SEND3; a missing id
                // adds the empty default, so a bare SYNC records SYNC.
                done.add(action + msg.getData().getString("id", ""));
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls every 10 ms for up to about 2 s and returns silently on timeout, leaving the next
     * assertion to report the shortfall.
     */
    private static void awaitDone(Worker worker, int count) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Thread.sleep(10);
            if (worker.done.size() >= count) {
                return;
            }
        }
    }

    private static NetworkInfo network(int type, boolean connected) {
        // A connected network is CONNECTED with isConnected true, a disconnected one DISCONNECTED
        // and false; both are marked available, with subtype 0.
        return ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0,
                true, connected);
    }

    @Test
    public void persistentNotificationStaysUntilExpiryOrStop() {
        // The start intent is taken back from the shadow application and handed to a service built
        // by hand, which receives it as start id 1.
        PersistentNotificationService.startNotification(app, TimedNotificationService.class);
        ShadowService started = shadowOf(Robolectric.buildService(TimedNotificationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get());
        assertEquals(42, started.getLastForegroundNotificationId());
        // Main-looper time advances 59 s, one second short of the 60000 ms expiry, so the
        // notification must still be up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(started.isForegroundStopped());
        // The last second reaches the expiry, so the service must leave the foreground and stop
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(started.isForegroundStopped() && started.isStoppedBySelf());

        // A fresh service instance receives the stop intent as start id 2 and must end the
        // foreground and stop itself with no clock advance.
        PersistentNotificationService.stopNotification(app, TimedNotificationService.class);
        ShadowService stopped = shadowOf(Robolectric.buildService(TimedNotificationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 2).get());
        assertTrue(stopped.isForegroundStopped() && stopped.isStoppedBySelf());
    }

    @Test
    public void handlerThreadsRunTheirActionsAndThrottleRepeats() throws Exception {
        Worker transientWorker = new Worker(0);
        Bundle extras = new Bundle();
        extras.putString("id", "7");
        // The transient thread runs the single action with the given extras and then ends, so join
        // returns and the thread is no longer alive.
        HandlerThreadUtils.createTransientThread("WIPE", transientWorker, extras);
        transientWorker.join(5000);
        assertEquals(Collections.singletonList("WIPE7"), transientWorker.done);
        assertFalse(transientWorker.isAlive());

        // Messages sent straight after addToMap, while the looper may still be preparing.
        for (int round = 0; round < 60; round++) {
            // Sixty rounds widen the chance of hitting the startup race; in each round all 20
            // messages must be recorded, in send order.
            Worker burst = new Worker(0);
            HandlerThreadUtils.addToMap("Burst", burst);
            List<String> sent = new ArrayList<String>();
            for (int i = 0; i < 20; i++) {
                Bundle id = new Bundle();
                id.putString("id", String.valueOf(i));
                HandlerThreadUtils.enqueueMessage("SEND", "Burst", id);
                sent.add("SEND" + i);
            }
            // Waits for all 20 before comparing, since the list fills on the worker thread.
            awaitDone(burst, 20);
            assertEquals(sent, burst.done);
            burst.quitSafely();
            burst.join(5000);
        }

        Worker worker = new Worker(300);
        // Registering under a name already taken keeps the first thread: both calls return the
        // original worker and the second Worker is not stored.
        assertSame(worker, HandlerThreadUtils.addToMap("Worker", worker));
        assertSame(worker, HandlerThreadUtils.addToMap("Worker", new Worker(300)));
        HandlerThreadUtils.enqueueMessage("SYNC", "Worker");
        awaitDone(worker, 1);
        HandlerThreadUtils.enqueueMessage("SYNC", "Worker");
        // Real time passes 400 ms, past the 300 ms throttle, yet the count stays 1; only advancing
        // the worker looper's clock by 400 ms below lets the repeat be recorded.
        Thread.sleep(400);
        assertEquals(1, worker.done.size());
        shadowOf(worker.getLooper()).idleFor(Duration.ofMillis(400));
        awaitDone(worker, 2);
        assertEquals(2, worker.done.size());
        worker.quitSafely();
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
        // Only the connectivity broadcast counts; the screen-on intent must be ignored, leaving a
        // single call.
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(1, changes[0]);

        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        // With both wifi and mobile connected, wifi wins.
        assertEquals(NetworkType.WIFI, AbstractNetworkChangeReceiver.getCurrentNetworkType(app));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
        // With wifi down and telephony reporting roaming, the connected mobile network is reported
        // as MOBILE_ROAMING.
        assertEquals(NetworkType.MOBILE_ROAMING, AbstractNetworkChangeReceiver.getCurrentNetworkType(app));
    }
}
