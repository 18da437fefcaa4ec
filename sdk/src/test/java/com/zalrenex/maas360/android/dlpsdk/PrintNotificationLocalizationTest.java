/*
 * Robolectric tests of print blocking, notification swapping while the container is locked, and
 * localized strings. The print test reaches the activity's print service through the SDK's
 * wrapper. The notification test posts through the SDK's static and instance notification helpers
 * against a shadowed system manager. The localization test switches the default locale and
 * restores it in a finally block, so later tests keep theirs.
 */
package com.zalrenex.maas360.android.dlpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.RemoteViews;

import com.zalrenex.maas360.android.dlpsdk.localization.SDKLocalizationHelper;
import com.zalrenex.maas360.android.dlpsdk.notification.SDKNotificationManager;
import com.zalrenex.maas360.android.dlpsdk.print.MaaS360PrintManager;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrintNotificationLocalizationTest {

    @Test
    public void printIsRefusedWhileRestricted() {
        MaaS360DLPSDK sdk = DlpTestSupport.newSdk();
        // Clearing the wrapper's static instance makes the activity create a new one, which should
        // then be the same object the static getter returns.
        MaaS360PrintManager.setInstance(null);
        Activity activity = Robolectric.buildActivity(MaaS360SecureActivity.class).setup().get();
        MaaS360PrintManager printManager = (MaaS360PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        assertSame(printManager, MaaS360PrintManager.getMaaS360PrintManager(activity));
        // this device has no print service: the platform's answers
        assertEquals(Collections.emptyList(), printManager.getPrintJobs());

        sdk.setRestrictPrint(true);
        // While print is restricted it returns null; the main looper is idled so that a toast
        // posted to it is shown before the check.
        assertNull(printManager.print("report", null, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("As per your corporate policy printing is restricted on this device", ShadowToast.getTextOfLatestToast());
        // Restricted, getPrintJobs returns null, where the unrestricted call gave an empty list.
        assertNull(printManager.getPrintJobs());

        // the app's own use of the wrapper is checked when print is not auto-enforced as well
        new MaaS360DLPSDK(RuntimeEnvironment.getApplication(), new DlpTestSupport() {
            @Override
            public boolean shouldAutoEnforceRestrictPrint() { return false; }
        }).setRestrictPrint(true);
        // Resetting the toast record makes the check read a toast from this call, not the earlier
        // one.
        ShadowToast.reset();
        assertNull(printManager.print("report", null, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("As per your corporate policy printing is restricted on this device", ShadowToast.getTextOfLatestToast());
    }

    /** Robolectric's notification manager, also keeping what is posted through notifyAsPackage. */
    @Implements(NotificationManager.class)
    public static class ShadowNotifyAsPackage extends ShadowNotificationManager {
        @Implementation
        protected void notifyAsPackage(String targetPackage, String tag, int id, Notification notification) {
            // Forwarding to notify stores the post under the same tag and id, so
            // getNotification(4) finds it.
            notify(tag, id, notification);
        }
    }

    @Test
    @Config(shadows = ShadowNotifyAsPackage.class)
    public void lockedContainerSwapsInTheBlockingNotification() {
        Application app = RuntimeEnvironment.getApplication();
        MaaS360DLPSDK sdk = DlpTestSupport.newSdk();
        NotificationManager system = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        system.createNotificationChannel(new NotificationChannel("mail", "Mail", NotificationManager.IMPORTANCE_DEFAULT));
        // An ongoing notification on the mail channel; the blocking replacement is expected to
        // keep both its channel and the ongoing flag.
        Notification original = new Notification.Builder(app, "mail").setContentTitle("From: boss")
                .setSmallIcon(android.R.drawable.ic_dialog_email).setOngoing(true).build();

        // Before the lock, notify posts the original unchanged.
        SDKNotificationManager.notify(system, 1, original);
        assertEquals("From: boss", title(shadowOf(system).getNotification(1)));
        // Both the lock and the suppress-on-lock setting are on before the next post, so the post
        // is replaced with a default title.
        sdk.onContainerLockUpdate(true);
        sdk.setShouldSuppressNotificationsOnContainerLock(true);
        SDKNotificationManager.notify(system, "tag", 2, original);
        Notification blocking = shadowOf(system).getNotification("tag", 2);
        assertEquals("You have a new notification", title(blocking));
        assertEquals("mail", blocking.getChannelId());
        // The ongoing flag is one bit of flags, so it is masked.
        assertTrue((blocking.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // A custom config replaces the default blocking content, and while locked both the
        // instance helper and notifyAsPackage use it.
        sdk.setBlockingNotification(new LockedNotification());
        new com.zalrenex.maas360.android.dlpsdk.notification.NotificationManager(app, system).notify(3, original);
        assertEquals("Locked", title(shadowOf(system).getNotification(3)));
        SDKNotificationManager.notifyAsPackage(system, "com.other", null, 4, original);
        assertEquals("Locked", title(shadowOf(system).getNotification(4)));
    }

    @Test
    public void localizedStringsFallBackToEnglishDefaults() {
        Locale locale = Locale.getDefault();
        try {
            assertEquals("Choose App", SDKLocalizationHelper.getLocalizedString("chooseApp", "Choose App"));
            Locale.setDefault(Locale.FRANCE);
            assertEquals("Choisir une application", SDKLocalizationHelper.getLocalizedString("chooseApp", "Choose App"));
            assertEquals("Share", SDKLocalizationHelper.getLocalizedStringForAM("share", "Share"));
            Locale.setDefault(Locale.TAIWAN);
            assertEquals("\u9078\u64c7\u61c9\u7528\u7a0b\u5f0f", SDKLocalizationHelper.getLocalizedString("chooseApp", "Choose App"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Reads the title from the extras; a notification with no title makes toString throw.
     */
    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /**
     * Config for the blocking notification: only the title, text, small icon and big-text style
     * are set, and the other getters return null.
     */
    private static class LockedNotification implements IMaaS360SDKNotificationConfig {
        public String getContentTitle() { return "Locked"; }
        public String getContentText() { return "Unlock the container to read it"; }
        public String getContentInfo() { return null; }
        public String getTickerText() { return null; }
        public int getSmallIconResId() { return android.R.drawable.ic_lock_lock; }
        public Bitmap getLargeIcon() { return null; }
        public RemoteViews getContentView() { return null; }
        public Notification.Style getStyle() { return new Notification.BigTextStyle().bigText("Unlock the container to read it"); }
    }
}
