/*
 * Wraps the PendingIntent factory methods for activities, services and broadcasts, sending every
 * public call through one private dispatcher. The dispatcher asks the platform for the
 * PendingIntent. On API 17 and later it compares the creator uid with the app's own uid, and on a
 * mismatch it cancels the returned intent and requests a new one. Broadcast intents are limited to
 * the app's own package before they are created, which changes the Intent object the caller passed
 * in.
 */
package com.zalrenex.maas360.android.utilities;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zalrenex.maas360.util.Maas360Logger;

/***
 * Helper class to create PendingIntent. Has same signatures as {@link PendingIntent} and additionally ensures pending
 * intents are created by the current uid.
 */
public class Maas360PendingIntent {

	private static final String LOG_TAG = Maas360PendingIntent.class.getSimpleName();

    private enum Operation {
        GET_ACTIVITY, GET_SERVICE, GET_BROADCAST,
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static PendingIntent getPendingIntent(Operation op, Context context, int requestCode, Intent intent, int flags, Bundle options) {
        PendingIntent pendingIntent = getPendingIntentForOp(op, context, requestCode, intent, flags, options);
        // getCreatorUid only exists from JELLY_BEAN_MR1, so older devices keep whatever the
        // platform returned. The platform can hand back an existing matching PendingIntent, so
        // cancelling it first is what makes the second request produce a new one instead of
        // returning the same stale instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && pendingIntent != null && context.getApplicationInfo().uid != pendingIntent.getCreatorUid()) {
            Maas360Logger.i(LOG_TAG, "Received a pending intent from older uid, cancel and creating a new one");
            pendingIntent.cancel();
            // The second result is not checked again; it is returned as is.
            pendingIntent = getPendingIntentForOp(op, context, requestCode, intent, flags, options);
        }
        return pendingIntent;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static PendingIntent getPendingIntentForOp(Operation op, Context context, int requestCode, Intent intent, int flags, Bundle options) {
        PendingIntent pendingIntent;
        switch (op) {
            case GET_ACTIVITY:
                // The options bundle is only forwarded from API 16. On older devices it is dropped
                // without notice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags, options);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
                }
                break;

            case GET_SERVICE:
                pendingIntent = PendingIntent.getService(context, requestCode, intent, flags);
                break;

            case GET_BROADCAST:
                // setPackage changes the caller's Intent in place, so broadcasts from this
                // PendingIntent reach only receivers in this app's package.
                intent.setPackage(context.getPackageName());
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
                break;

            default:
                // Never reached with the current enum values, but without it the compiler would
                // reject the unassigned pendingIntent local.
                throw new UnsupportedOperationException("Unknown operation requested: " + op);
        }
        return pendingIntent;
    }

    public static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
        return getPendingIntent(Operation.GET_ACTIVITY, context, requestCode, intent, flags, null);
    }

    public static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags, Bundle options) {
        return getPendingIntent(Operation.GET_ACTIVITY, context, requestCode, intent, flags, options);
    }

    public static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return getPendingIntent(Operation.GET_BROADCAST, context, requestCode, intent, flags, null);
    }

    public static PendingIntent getService(Context context, int requestCode, Intent intent, int flags) {
        return getPendingIntent(Operation.GET_SERVICE, context, requestCode, intent, flags, null);
    }
}
