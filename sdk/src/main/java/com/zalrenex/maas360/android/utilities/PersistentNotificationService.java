/*
 * Runs a started service that puts a subclass-supplied notification in the foreground and removes
 * it after a subclass-supplied delay or on request. Callers use the static startNotification and
 * stopNotification helpers, which send an Intent carrying a command id, and onStartCommand
 * dispatches that id to the private start or stop methods. The Handler created in onCreate holds
 * the pending expiry task, which is cancelled before each new start and on destroy, so a repeated
 * start restarts the timer instead of adding a second one.
 */
package com.zalrenex.maas360.android.utilities;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.zalrenex.maas360.util.Maas360Logger;

public abstract class PersistentNotificationService extends Service {
    private static final String TAG = PersistentNotificationService.class.getSimpleName();

    /**
     * Command ids start at 1 so that the getIntExtra default of 0, used when the extra is absent,
     * never matches a real command.
     */
    private static final String EXTRA_COMMAND_ID = TAG + ".COMMAND_ID";
    private static final int COMMAND_START_NOTIFICATION = 1;
    private static final int COMMAND_STOP_NOTIFICATION = 2;

    private Handler mHandler;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only through
        // startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored, leaving the service and any notification as they are.
        if (intent != null) {
            int commandId = intent.getIntExtra(EXTRA_COMMAND_ID, 0);
            switch (commandId){
                case COMMAND_START_NOTIFICATION:
                    Maas360Logger.i(TAG, "Show persistent notification using service object:"+System.identityHashCode(this));
                    startNotification();
                break;
                case COMMAND_STOP_NOTIFICATION:
                    Maas360Logger.i(TAG, "Stop persistent notification using service object:"+System.identityHashCode(this));
                    stopNotification();
                break;
                // Any unknown id, including 0 from an Intent without the extra, stops the service.
                default:
                    Maas360Logger.w(TAG, "Cannot identify this command id:"+commandId+" destroying self");
                    stopSelf();
                break;
            }
        }
        // START_NOT_STICKY means that if the process is killed the system does not recreate the
        // service, so the notification is not brought back on its own.
        return Service.START_NOT_STICKY;
    }

    /**
     * Shared by the explicit stop command and the expiry runnable; removes the foreground
     * notification, then stops the service.
     */
    private void stopNotification() {
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onCreate () {
        super.onCreate();
        Maas360Logger.d(TAG, "Creating service object:"+System.identityHashCode(this));
        // A Handler built with no looper uses the calling thread's looper, which for onCreate is
        // the main thread, so the expiry runnable runs there.
        mHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        Maas360Logger.d(TAG, "Destroying service object:"+System.identityHashCode(this));
        // A pending expiry must not run on the destroyed service.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void startNotification() {
        int notificationId = getNotificationId();
        Notification notification = getNotification();
        startForeground(notificationId, notification);

        //Post runnable to stop notification after the specified Time
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Maas360Logger.i(TAG, "Notification time expired, will be removing notification");
                stopNotification();
            }
        },getExpiryTimeInMillis());
    }

    /**
     * Delay in milliseconds from each start until the notification is removed.
     */
    protected abstract long getExpiryTimeInMillis();

    protected abstract Notification getNotification();

    protected abstract int getNotificationId();


    /**
     * Asks the given service class to show its persistent notification.
     */
    public static void startNotification(Context context, Class serviceClass){
        Maas360Logger.i(TAG, "Request to start persistent notification ", serviceClass.getSimpleName());
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_COMMAND_ID, COMMAND_START_NOTIFICATION);
        context.startService(intent);
    }


    /**
     * Asks the given service class to remove its persistent notification and stop itself.
     */
    public static void stopNotification(Context context, Class serviceClass){
        Maas360Logger.i(TAG, "Request to stop persistent notification ", serviceClass.getSimpleName());
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_COMMAND_ID, COMMAND_STOP_NOTIFICATION);
        context.startService(intent);
    }
}
