package com.zalrenex.maas360.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    public static class TimedNotificationService extends PersistentNotificationService {
        @Override
        protected long getExpiryTimeInMillis() {
            return 60000;
        }

        @Override
        protected Notification getNotification() {
            return new Notification.Builder(this, Maas360NotificationManager.NOTIF_CHANNEL_INFO_ID).build();
        }

        @Override
        protected int getNotificationId() {
            return 42;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notificationsAreKeptApartAndCancelledByType() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        ShadowNotificationManager posted = shadowOf(manager);
        Maas360NotificationManager.createNotificationChannel(manager, Maas360NotificationManager.NOTIF_CHANNEL_IMP_ID,
                "Important", NotificationManager.IMPORTANCE_HIGH);
        assertNotNull(manager.getNotificationChannel(Maas360NotificationManager.NOTIF_CHANNEL_IMP_ID));

        Notification notification = new Notification.Builder(app, Maas360NotificationManager.NOTIF_CHANNEL_IMP_ID).build();
        Maas360NotificationManager.notify(manager, Maas360NotificationManager.TYPE_EMAIL, "inbox", 3, notification);
        Maas360NotificationManager.notify(manager, Maas360NotificationManager.TYPE_EMAIL, 4, notification);
        Maas360NotificationManager.cancelAndNotify(manager, Maas360NotificationManager.TYPE_MDM, null, 3, notification);
        assertEquals(3, posted.size());
        assertNotNull(posted.getNotification("EMAIL:inbox", 3));

        Maas360NotificationManager.cancel(manager, Maas360NotificationManager.TYPE_EMAIL, 4);
        Maas360NotificationManager.notify(manager, Maas360NotificationManager.TYPE_EMAIL, 5, notification);
        Maas360NotificationManager.cancelAll(manager, Maas360NotificationManager.TYPE_EMAIL);
        assertEquals(1, posted.size());
        assertNotNull(posted.getNotification("MDM", 3));
        Maas360NotificationManager.cancelAll(manager);
        assertEquals(0, posted.size());
    }

    @Test
    public void persistentNotificationStaysUntilExpiryOrStop() {
        PersistentNotificationService.startNotification(app, TimedNotificationService.class);
        TimedNotificationService service = Robolectric.buildService(TimedNotificationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);
        assertEquals(42, shadow.getLastForegroundNotificationId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(shadow.isForegroundStopped());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadow.isForegroundStopped());
        assertTrue(shadow.isStoppedBySelf());

        PersistentNotificationService.stopNotification(app, TimedNotificationService.class);
        ShadowService stopped = shadowOf(Robolectric.buildService(TimedNotificationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 2).get());
        assertTrue(stopped.isForegroundStopped());
        assertTrue(stopped.isStoppedBySelf());
    }
}
