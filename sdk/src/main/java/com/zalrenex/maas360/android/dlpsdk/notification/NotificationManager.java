/*
 * Posts notifications through the platform manager after first checking the SDK: when an SDK
 * instance exists, its container is locked and suppression on lock is enabled, the notification is
 * replaced by a placeholder built from the SDK's blocking config and posted under the same tag and
 * id. Otherwise it passes through unchanged, and each cancel call forwards directly. One shared
 * instance is kept through setInstance and getInstance.
 */
package com.zalrenex.maas360.android.dlpsdk.notification;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import com.zalrenex.maas360.android.dlpsdk.IMaaS360SDKNotificationConfig;
import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDK;

/**
 * Wrapper around the notification manager class.
 * While the container is locked and suppression is enabled, notifications are
 * replaced by a blocking notification.
 */
public class NotificationManager {
    /**
     * Null until setInstance is called, so getInstance can return null and callers must check for
     * it.
     */
    private static NotificationManager mInstance = null;
    private android.app.NotificationManager mNotificationManager = null;
    private Context mContext = null;
    private static final String DEFAULT_NOTIFICATION_TEXT = "You have a new notification";

    public NotificationManager(Context context, android.app.NotificationManager notificationManager) {
        this.mContext = context;
        this.mNotificationManager = notificationManager;
    }

    public static NotificationManager getInstance() {
        return mInstance;
    }

    public static void setInstance(NotificationManager instance) {
        NotificationManager.mInstance = instance;
    }

    /**
     * All three checks must pass; with no SDK instance, or with suppression off while locked, the
     * original notification is posted unchanged.
     */
    public void notify(String tag, int id, Notification notification) {
        if (MaaS360DLPSDK.getInstance() != null && MaaS360DLPSDK.getInstance().isContainerLocked()
                && MaaS360DLPSDK.getInstance().isShouldSuppressNotificationsOnContainerLock()) {
            notification = getBlockingNotification(notification);
            mNotificationManager.notify(tag, id, notification);
        } else {
            mNotificationManager.notify(tag, id, notification);
        }
    }

    /**
     * A null tag targets the platform's untagged slot, the same one that cancel(id) clears.
     */
    public void notify(int id, Notification notification) {
        notify(null, id, notification);
    }

    /**
     * Creates a placeholder notification from the SDK's blocking notification config,
     * or from default text if none is set, keeping the original intents, number and flags.
     */
    private Notification getBlockingNotification(Notification notification) {

        // A null config selects the default-text branch below rather than failing.
        IMaaS360SDKNotificationConfig notificationConfig = MaaS360DLPSDK.getInstance()
                .getBlockingNotification();

        // Built with the SDK's stored context, not the caller's. From Android O a builder needs a
        // channel, so the original notification's channel is reused.
        Notification.Builder notificationBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(mContext, notification.getChannelId())
                : new Notification.Builder(mContext);

        if(notificationConfig != null) {

            if (null != notificationConfig.getContentView()) {
                notificationBuilder.setContent(notificationConfig.getContentView());
            }

            if (null != notificationConfig.getLargeIcon()) {
                notificationBuilder.setLargeIcon(notificationConfig.getLargeIcon());
            }

            if (null != notificationConfig.getStyle()) {
                notificationBuilder.setStyle(notificationConfig.getStyle());
            }

            // Text fields and the small icon come from the config unchecked, while the tap and
            // dismiss intents and the count are copied from the original, so tapping behaves as
            // before.
            notificationBuilder
                    .setContentText(notificationConfig.getContentText())
                    .setTicker(notificationConfig.getTickerText())
                    .setContentTitle(notificationConfig.getContentTitle())
                    .setContentInfo(notificationConfig.getContentInfo())
                    .setContentIntent(notification.contentIntent)
                    .setDeleteIntent(notification.deleteIntent)
                    .setSmallIcon(notificationConfig.getSmallIconResId())
                    .setNumber(notification.number);
        } else {
            // Without a config, the application's own icon serves as the small icon and the fixed
            // default text as title and ticker; no content text is set.
            notificationBuilder
                    .setContentTitle(DEFAULT_NOTIFICATION_TEXT)
                    .setSmallIcon(mContext.getApplicationInfo().icon)
                    .setTicker(DEFAULT_NOTIFICATION_TEXT)
                    .setContentIntent(notification.contentIntent)
                    .setDeleteIntent(notification.deleteIntent)
                    .setNumber(notification.number);
        }

        Notification resultNotification = notificationBuilder.build();
        // Flags are copied after build, replacing whatever the builder set, so settings such as
        // ongoing or auto-cancel carry over from the original.
        resultNotification.flags = notification.flags;

        return resultNotification;
    }

    public void cancel(int id) {
        cancel(null, id);
    }

    /**
     * Forwards directly; a locked container does not change cancellation.
     */
    public void cancel(String tag, int id) {
        mNotificationManager.cancel(tag, id);
    }

    public void cancelAll() {
        mNotificationManager.cancelAll();
    }
}
