/*
 * Wraps NotificationManager posting so that, while the SDK's container is locked and suppression
 * is enabled, a generic notification replaces the real one before it is posted. The tag-less
 * notify delegates with a null tag, and notifyAsPackage applies the same check when posting for
 * another package. The replacement keeps the original's content and delete intents, number and
 * flags. Its text comes either from a user-defined config on the SDK singleton or from the
 * localized default notification text.
 */
package com.zalrenex.maas360.android.dlpsdk.notification;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Build;

import com.zalrenex.maas360.android.dlpsdk.IMaaS360SDKNotificationConfig;
import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDK;
import com.zalrenex.maas360.android.dlpsdk.localization.SDKLocalizationConstants;
import com.zalrenex.maas360.android.dlpsdk.localization.SDKLocalizationHelper;

public class SDKNotificationManager {
	/**
	 * Show notification with custom id
	 * @param nm - notification manager of target app
	 * @param id - notification id
	 * @param notification - Notification being posted
	 */
	public static void notify(NotificationManager nm, int id, Notification notification) {
		notify(nm, null, id, notification);
	}

	/**
	 * Show notification with custom id and tag
	 * @param nm - notification manager of target app
	 * @param tag - notification tag
	 * @param id - notification id
	 * @param notification - Notification being posted
	 */
	public static void notify(NotificationManager nm, String tag, int id, Notification notification) {
		// If the SDK instance is null, the original is posted unchanged. Both branches post; only
		// the notification passed differs.
		if (MaaS360DLPSDK.getInstance()!= null &&  MaaS360DLPSDK.getInstance().isContainerLocked() && MaaS360DLPSDK.getInstance().isShouldSuppressNotificationsOnContainerLock()) {
			notification = getBlockingNotification(MaaS360DLPSDK.getInstance().getApplication(), notification);
			nm.notify(tag, id, notification);
		} else {
			nm.notify(tag, id, notification);
		}
	}

	/**
	 * NotificationManager.notifyAsPackage exists only from API 29, so callers must check the
	 * platform version before calling this.
	 */
	@TargetApi(Build.VERSION_CODES.Q)
	public static void notifyAsPackage(NotificationManager nm, String targetPackage, String tag, int id, Notification notification) {
		if (MaaS360DLPSDK.getInstance() != null && MaaS360DLPSDK.getInstance().isContainerLocked() && MaaS360DLPSDK.getInstance().isShouldSuppressNotificationsOnContainerLock()) {
			notification = getBlockingNotification(MaaS360DLPSDK.getInstance().getApplication(), notification);
			nm.notifyAsPackage(targetPackage, tag, id, notification);
		} else {
			nm.notifyAsPackage(targetPackage, tag, id, notification);
		}
	}

    /**
     * Get a blocking notification
     * @param app reference to app
     * @param originalNotification notification to customize
     */
	private static Notification getBlockingNotification(Application app, Notification originalNotification) {
        String notifText = SDKLocalizationHelper.getLocalizedString(SDKLocalizationConstants.NOTIFICATION_TEXT_KEY, SDKLocalizationConstants.NOTIFICATION_TEXT_DEFAULT_TEXT);
        
        IMaaS360SDKNotificationConfig userDefinedNotificationConfig = MaaS360DLPSDK.getInstance().getBlockingNotification();
		Notification blockingNotification;
		Notification.Builder builder;
		// From Android O, posting needs a channel, so the replacement reuses the original's
		// channel id and lands on the same channel.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			builder = new Notification.Builder(app, originalNotification.getChannelId());
		} else {
			builder = new Notification.Builder(app);
		}
		if (userDefinedNotificationConfig != null) {
			/*Rich notifications*/
			if(null != userDefinedNotificationConfig.getContentView()){
				builder.setContent(userDefinedNotificationConfig.getContentView());
			}
			if(null != userDefinedNotificationConfig.getLargeIcon()){
				builder.setLargeIcon(userDefinedNotificationConfig.getLargeIcon());
			}
			if(null != userDefinedNotificationConfig.getStyle()){
				builder.setStyle(userDefinedNotificationConfig.getStyle());
			}
			// Text, ticker, title and small icon come from the user config, while the intents and
			// number still come from the original. Tapping the replacement therefore opens the
			// same target as the hidden notification.
			builder.setContentText(userDefinedNotificationConfig.getContentText())
					.setTicker(userDefinedNotificationConfig.getTickerText())
					.setContentTitle(userDefinedNotificationConfig.getContentTitle())
					.setContentInfo(userDefinedNotificationConfig.getContentInfo())
					.setContentIntent(originalNotification.contentIntent)
					.setDeleteIntent(originalNotification.deleteIntent)
					.setSmallIcon(userDefinedNotificationConfig.getSmallIconResId())
					.setNumber(originalNotification.number);
		} else {
			// Without a config, the localized default text serves as both title and ticker, and
			// the app's own icon serves as the small icon.
			builder .setContentTitle(notifText)
					.setSmallIcon(app.getApplicationInfo().icon)
					.setTicker(notifText)
					.setContentIntent(originalNotification.contentIntent)
					.setDeleteIntent(originalNotification.deleteIntent)
					.setNumber(originalNotification.number);
		}
		// Flags are assigned after build, overwriting whatever the builder set, so behaviour such
		// as ongoing or auto-cancel matches the original.
		blockingNotification = builder.build();
		//set flags from the original notification
		blockingNotification.flags = originalNotification.flags;
		return blockingNotification;
	}
	
	

}
