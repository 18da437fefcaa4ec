package com.zalrenex.maas360.android.utilities;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.zalrenex.maas360.util.Maas360Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Manages notification posting and removal of the same, prefixing tags with the notification type so that two
 * notifications of different types don't override each other. Saves the notifications that are posted so that they
 * can be removed via type if required
 */
public class Maas360NotificationManager {

    public static final String TYPE_MDM = "MDM";

    public static final String TYPE_EMAIL = "EMAIL";

    public static final String TYPE_CALENDAR = "CALENDAR";

    public static final String TYPE_CONTACTS = "CONTACTS";

    public static final String TYPE_DOCS = "DOCS";

    public static final String TYPE_EDITOR = "EDITOR";

    public static final String TYPE_CHAT = "CHAT";

    public static final String TYPE_MALWARE = "MALWARE";

    public static final String TYPE_TASKS = "TASKS";

    public static final String TYPE_APP_CATALOG = "APP_CATALOG";

    public static final String TYPE_INSECURE_WIFI = "INSECURE_WIFI";

    /**
     * Key for one posted notification: the caller's tag, which may be null, and the id.
     */
    private static class NotificationId {
        public String mTag;
        public int mId;

        public NotificationId(String tag, int id) {
            mTag = tag;
            mId = id;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof NotificationId)) {
                return false;
            }
            NotificationId other = (NotificationId) o;
            if (mId != other.mId) {
                return false;
            }
        	// Two null tags with the same id are equal, which keeps untagged notifications
        	// matchable on cancel.
        	if (mTag == null && other.mTag == null) {
        		return true;
        	}
        	if (mTag == null || other.mTag == null) {
        		return false;
        	}
            return mTag.equals(other.mTag);
        }
        
        @Override
        public int hashCode() {
        	// This is consistent with equals because a null tag concatenates as "null"; a tag that
        	// is literally "null" gets the same hash but equals still tells them apart.
        	return (mTag + ":" + mId).hashCode();
        }
    }

    /**
     * Stores the information regarding which notification was posted for which type
     */
    private static final HashMap<String, Set<NotificationId>> sNotificationsByType = new HashMap<String, Set<NotificationId>>();

    private static final String TAG = Maas360NotificationManager.class.getSimpleName();

    /**
     * Posts a notification with no tag to the system
     * 
     * @param notificationManager
     * @param notificationType
     *            must be one of the TYPE_... static fields in this class
     * @param id
     *            must be common for notifications of the same type, different for other notifications
     * @param notification
     */
    public static void notify(NotificationManager notificationManager, String notificationType, int id, Notification notification) {
        notify(notificationManager, notificationType, null, id, notification);
    }

    /**
     * Posts a notification with the given tag to the system
     * 
     * @param notificationManager
     * @param notificationType
     *            must be one of the TYPE_... static fields in this class
     * @param tag
     *            must be common for notifications of the same type, may be different for other
     *            notifications
     * @param id
     *            must be common for notifications of the same type, different for other notifications
     * @param notification
     */
    public static void notify(NotificationManager notificationManager, String notificationType, String tag, int id, Notification notification) {
    	Maas360Logger.i(TAG, "notify type=", notificationType, " tag=", tag, " id=" + id);
        // The system tag is the type, plus ":" and the tag when one is given, e.g. type EMAIL, tag
        // "inbox", id 3 posts under "EMAIL:inbox" and 3. Two types may therefore share an id
        // without replacing each other.
        notificationManager.notify(notificationType + (tag != null ? ":" + tag : ""), id, notification);
        addNotification(notificationType, tag, id);
    }

    /**
     * Cancels notification with no tag if it was previously posted
     * 
     * @param notificationManager
     * @param notificationType
     *            must be one of the TYPE_... static fields in this class
     * @param id
     *            must be common for notifications of the same type, different for other notifications
     */
    public static void cancel(NotificationManager notificationManager, String notificationType, int id) {
        cancel(notificationManager, notificationType, null, id);
    }

    /**
     * Cancels notification with the given tag if it was previously posted
     * 
     * @param notificationManager
     * @param notificationType
     *            must be one of the TYPE_... static fields in this class
     * @param tag
     *            must be common for notifications of the same type, may be different for other
     *            notifications
     * @param id
     *            must be common for notifications of the same type, different for other notifications
     */
    public static void cancel(NotificationManager notificationManager, String notificationType, String tag, int id) {
    	Maas360Logger.i(TAG, "cancel type=", notificationType, " tag=", tag, " id=" + id);
        // The system cancel runs even when nothing was recorded, so a notification from before a
        // process restart can still be removed.
        notificationManager.cancel(notificationType + (tag != null ? ":" + tag : ""), id);
        removeNotification(notificationType, tag, id);
    }

    /**
     * Cancels the previously posted notification (if posted) and then posts the new notification. Same
     * as calling notify after ensuring that any previous notification with the given type, tag and id
     * has been cancelled.
     * 
     * @param notificationManager
     * @param notificationType
     * @param tag
     * @param id
     * @param notification
     */
    public static void cancelAndNotify(NotificationManager notificationManager, String notificationType, String tag, int id, Notification notification) {
        // Cancelling first makes the system drop the old notification rather than update it in
        // place.
        cancel(notificationManager, notificationType, tag, id);
        notify(notificationManager, notificationType, tag, id, notification);
    }

    /**
     * Cancels all the previously posted notifications irrespective of the type
     */
    public static void cancelAll(NotificationManager notificationManager) {
    	Maas360Logger.i(TAG, "cancelAll");
        Maas360NotificationManager.cancelAll(notificationManager, null);
    }

    /**
     * Cancels the previously posted notifications with the given type. If null is passed as type then
     * irrespective of the type all the notifications are cancelled
     * 
     * @param notificationType
     */
    public static void cancelAll(NotificationManager notificationManager, String notificationType) {
    	Maas360Logger.i(TAG, "cancelAll type=", notificationType);
        removeNotifications(notificationManager, notificationType);
    }

    /**
     * The add, remove and bulk methods are synchronized on the class because they share one static
     * map; the system calls in notify and cancel run outside that lock.
     */
    private static synchronized void addNotification(String notificationType, String tag, int id) {
        Set<NotificationId> notificationList = sNotificationsByType.get(notificationType);
        // A new set is created only when the type has no entry yet; adding the same tag and id
        // twice keeps one record.
        if (notificationList == null) {
        	notificationList = new HashSet<NotificationId>();
        }
        notificationList.add(new NotificationId(tag, id));
        sNotificationsByType.put(notificationType, notificationList);
    }

    private static synchronized void removeNotification(String notificationType, String tag, int id) {
        Set<NotificationId> notificationList = sNotificationsByType.get(notificationType);
        if (notificationList != null) {
        	// An empty set stays in the map after its last entry is removed; removeNotifications
        	// handles that by iterating nothing.
        	notificationList.remove(new NotificationId(tag, id));
            sNotificationsByType.put(notificationType, notificationList);
        }
    }

    /**
     * If notification type was passed as null then all notifications are deleted, otherwise notifications
     * for the specific type are deleted and unregistered from this class
     * 
     * @param notificationType
     */
    private static synchronized void removeNotifications(NotificationManager notificationManager, String notificationType) {
        // A null type clears every record and cancels all notifications of this app, including
        // ones posted without this class.
        if (notificationType == null) {
        	sNotificationsByType.clear();
            notificationManager.cancelAll();
        } else {
            Set<NotificationId> notificationList = sNotificationsByType.get(notificationType);
            if (notificationList != null) {
                for (NotificationId notId : notificationList) {
                	// This rebuilds the tag exactly as notify does; if the two formats drift
                	// apart, cancelAll by type leaves notifications on screen.
                	if (notId.mTag != null) {
                		notificationManager.cancel(notificationType + ":" + notId.mTag, notId.mId);
                	} else {
                		notificationManager.cancel(notificationType, notId.mId);
                	}
                }
                // The whole type entry is dropped after cancelling, so a later cancelAll for this
                // type does nothing until notify runs again.
                sNotificationsByType.remove(notificationType);
            }
        }
    }

    /**
     * Notification channel ids.
     */
    public static final String NOTIF_CHANNEL_IMP_ID = "M360IMP"; // Important notifications
    public static final String NOTIF_CHANNEL_INFO_ID = "M360INFO"; // Informative messages
    public static final String NOTIF_CHANNEL_CRITICAL_ID = "M360CRIT"; // Critical notifications

    /**
     * NotificationChannel exists only on Android O and later, so callers must check the SDK
     * version before calling this.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannel(NotificationManager notificationManager,
                                                 String channelID, String channelName, int importance) {
        NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, importance);
        notificationManager.createNotificationChannel(notificationChannel);
    }
}
