/*
 * Static helpers that schedule and cancel Android alarms through the system AlarmManager, logging
 * which caller asked for each operation. Each method looks up AlarmManager from the application
 * context and forwards the request. Exact and while-idle requests step down to older APIs when the
 * device's SDK level is too low. The Async variants queue the AlarmManager call on one shared
 * single-thread executor, so those calls run off the caller's thread, one at a time, in the order
 * they were submitted.
 */
package com.zalrenex.maas360.android.utilities;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.zalrenex.maas360.util.Maas360Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MaaS360AlarmManager {
    /**
     * Log tag used for every debug line this class writes.
     */
    private static final String TAG = MaaS360AlarmManager.class.getSimpleName();
    /**
     * A fixed pool of one thread, shared by every Async method, so queued alarm operations never
     * run concurrently and keep submission order. For example, cancelAsync followed by setAsync
     * for the same PendingIntent cancels before it sets.
     */
    private static final ExecutorService sAlarmOpExecutorService = Executors.newFixedThreadPool(1);

    /**
     * Cancels the alarm and sets it again as exact; falls back to set below API 19.
     *
     * @see AlarmManager#setExact(int, long, PendingIntent)
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void cancelAndSetExact(String clsName, Context context, int type, long triggerAtMillis,
                                         PendingIntent operation) {
        // Every method starts with a debug line naming the caller class and the method invoked, to
        // trace which component scheduled an alarm.
        Maas360Logger.d(TAG, new String[] {"Alarm requested by:", clsName, " for method: cancelAndSetExact"});
        // The service is fetched from the application context rather than the passed context, so
        // the lookup does not depend on the caller's own component.
        AlarmManager am = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // With a null operation the method only logs; nothing is cancelled or scheduled.
        if (null != operation) {
            // Any alarm already registered for this PendingIntent is removed before the new one is
            // registered.
            am.cancel(operation);
            // From API 19 (KITKAT) a plain set may be deferred and batched, so setExact is needed
            // for exact timing; below 19, set already fires at the requested time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(type, triggerAtMillis, operation);
            } else {
                Maas360Logger.d(TAG, new String[] {"os version less than 19, falling back to set"});
                am.set(type, triggerAtMillis, operation);
            }
        }
    }

    /**
     * Same as {@link #cancelAndSetExact}, but runs on a separate thread.
     *
     * @see AlarmManager#setExact(int, long, PendingIntent)
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void cancelAndSetExactAsync(String clsName, Context context, final int type, final long triggerAtMillis,
                                              final PendingIntent operation) {
        Maas360Logger.d(TAG, new String[] {"Alarm requested by:", clsName, " for method: cancelAndSetExactAsync"});
        // The AlarmManager is fetched on the caller's thread before queuing, so the worker thread
        // only uses the final captured manager and arguments, never the Context.
        final AlarmManager am = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        sAlarmOpExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // The null check runs on the worker thread; a null operation makes the queued task
                // a no-op.
                if (null != operation) {
                    am.cancel(operation);
                    // Unlike setExactAsync, the version check here happens inside the task, and
                    // the whole cancel-then-set pair runs as one task, so no other queued alarm
                    // operation can run between the two steps.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        am.setExact(type, triggerAtMillis, operation);
                    } else {
                        Maas360Logger.d(TAG, new String[] {"os version less than 19, falling back to set"});
                        am.set(type, triggerAtMillis, operation);
                    }
                }
            }
        });
    }

    /**
     * @see AlarmManager#cancel(PendingIntent)
     */
    public static void cancel(String clsName, Context context, PendingIntent operation) {
        Maas360Logger.d(TAG, new String[] {"Alarm requested by:", clsName, " for method: cancel"});
        // The service lookup happens even when operation is null, although it is only used inside
        // the null check.
        AlarmManager am = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (null != operation) {
            // Removes every alarm whose intent matches this PendingIntent.
            am.cancel(operation);
        }
    }

    /**
     * The alarm is cancelled on a separate thread.
     * @see AlarmManager#cancel(PendingIntent)
     */
    public static void cancelAsync(String clsName, Context context, final PendingIntent operation) {
        Maas360Logger.d(TAG, new String[] {"Alarm requested by:", clsName, " for method cancelAsync"});
        // Fetched on the calling thread; only the manager and operation are captured by the task.
        final AlarmManager am = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        sAlarmOpExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // A null operation is checked when the task runs, not when it is queued.
                if (null != operation) {
                    am.cancel(operation);
                }
            }
        });
    }

    /**
     * @see AlarmManager#set(int, long, PendingIntent)
     */
    public static void set(String clsName, Context context, int type, long triggerAtMillis,
                           PendingIntent operation) {
        Maas360Logger.d(TAG, new String[] {"Alarm requested by:", clsName, " for method set"});
        AlarmManager am = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // No null check here; operation goes to AlarmManager exactly as given.
        am.set(type, triggerAtMillis, operation);
    }

    /**
     * The alarm is set on a separate thread.
     * @see AlarmManager#set(int, long, PendingIntent)
     */
    public static void setAsync(String clsName, Context context, final int type, final long triggerAtMillis,
                                final PendingIntent operation) {
        Maas360Logger.d(TAG, new String[] {"Alarm requested by:", clsName, " for method setAsync"});
        // Looked up on the caller's thread, so the queued task only touches the AlarmManager and
        // the final parameters.
        final AlarmManager am = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        sAlarmOpExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Runs later on the shared worker, after any earlier queued alarm tasks have
                // finished.
                am.set(type, triggerAtMillis, operation);
            }
        });
    }

    /**
     * Falls back to set below API 19.
     *
     * @see AlarmManager#setExact(int, long, PendingIntent)
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setExact(String clsName, Context context, int type, long triggerAtMillis,
                        PendingIntent operation) {
        Maas360Logger.d(TAG, new String[] {"Alarm requested by:", clsName, " for method setExact"});
        // The version is checked before the service lookup; below API 19 the call goes through
        // set, which adds its own "Alarm requested by" debug line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AlarmManager am = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            am.setExact(type, triggerAtMillis, operation);
        } else {
            Maas360Logger.d(TAG, new String[] {"os version less than 19, falling back to set"});
            set(clsName, context, type, triggerAtMillis, operation);
        }
    }

    /**
     * Falls back to setExact below API 23 (which in turn falls back to set below API 19).
     *
     * @see AlarmManager#setExactAndAllowWhileIdle(int, long, PendingIntent)
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void setExactAndAllowWhileIdle(String clsName, Context context, int type, long triggerAtMillis,
                                    PendingIntent operation) {
        Maas360Logger.d(TAG, new String[] {"Alarm requested by:", clsName, " for method setExactAndAllowWhileIdle"});
        // API 23 (M) adds Doze mode, where ordinary alarms are held back;
        // setExactAndAllowWhileIdle can still fire then. On an API 21 device the call becomes
        // setExact; on API 18 it goes on to set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AlarmManager am = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            am.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
        } else {
            Maas360Logger.d(TAG, new String[] {"os version less than 23, falling back to setExact"});
            setExact(clsName, context, type, triggerAtMillis, operation);
        }
    }

    /**
     * The alarm is set on a separate thread; falls back to setAsync below API 19.
     * @see AlarmManager#setExact(int, long, PendingIntent)
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setExactAsync(String clsName, Context context, final int type, final long triggerAtMillis,
                             final PendingIntent operation) {
        Maas360Logger.d(TAG, new String[] {"Alarm requested by:", clsName, " for method setExactAsync"});
        // The version is checked on the caller's thread, so exactly one task is queued either way:
        // setExact here, or set via setAsync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final AlarmManager am = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            sAlarmOpExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    am.setExact(type, triggerAtMillis, operation);
                }
            });
        }
        else {
            Maas360Logger.d(TAG, new String[] {"os version less than 19, falling back to setAsync"});
            setAsync(clsName, context, type, triggerAtMillis, operation);
        }
    }

    /**
     * The alarm is set on a separate thread; falls back to setExactAsync below API 23
     * (which in turn falls back to setAsync below API 19).
     *
     * @see AlarmManager#setExactAndAllowWhileIdle(int, long, PendingIntent)
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void setExactAndAllowWhileIdleAsync(String clsName, Context context, final int type, final long triggerAtMillis,
                                         final PendingIntent operation) {
        Maas360Logger.d(TAG, new String[] {"Alarm requested by:", clsName, " for method setExactAndAllowWhileIdleAsync"});
        // Checked on the caller's thread. Below 23, setExactAsync does its own check: an API 21
        // device queues setExact, an API 18 device queues set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final AlarmManager am = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            sAlarmOpExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    am.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
                }
            });
        }
        else {
            Maas360Logger.d(TAG, new String[] {"os version less than 23, falling back to setExactAsync"});
            setExactAsync(clsName, context, type, triggerAtMillis, operation);
        }
    }

    /**
     * Not supported.
     * @see AlarmManager#setInexactRepeating(int, long, long, PendingIntent)
     */
    public static void setInexactRepeating(String clsName, int type, long triggerAtMillis, long intervalMillis,
                                           PendingIntent operation) {
        // Always throws, so callers must use setRepeating or setRepeatingAsync; no alarm is
        // scheduled and nothing is logged.
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported.
     * @see AlarmManager#setInexactRepeating(int, long, long, PendingIntent)
     */
    public static void setInexactRepeatingAsync(String clsName, int type, long triggerAtMillis, long intervalMillis,
                                                PendingIntent operation) {
        // Always throws, just like the synchronous variant; nothing is queued on the executor.
        throw new UnsupportedOperationException();
    }

    /**
     * @see AlarmManager#setRepeating(int, long, long, PendingIntent)
     */
    public static void setRepeating(String clsName, Context context, int type, long triggerAtMillis, long intervalMillis,
                                    PendingIntent operation) {
        Maas360Logger.d(TAG, new String[] {"Alarm requested by:", clsName, " for method: setRepeating"});
        AlarmManager am = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // Both branches make the same setRepeating call with the same arguments; below API 19 the
        // only difference is the extra debug line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setRepeating(type, triggerAtMillis, intervalMillis, operation);
        } else {
            Maas360Logger.d(TAG, new String[] {"os version less than 19, falling back to set"});
            am.setRepeating(type, triggerAtMillis, intervalMillis, operation);
        }
    }

    /**
     * The repeating alarm is set on a separate thread.
     *
     * @see AlarmManager#setRepeating(int, long, long, PendingIntent)
     */
    public static void setRepeatingAsync(String clsName, Context context, final int type, final long triggerAtMillis,
                                    final long intervalMillis, final PendingIntent operation) {
        Maas360Logger.d(TAG, new String[] {"Alarm requested by:", clsName, " for method: setRepeatingAsync"});
        // Fetched before queuing, so the worker never touches the Context.
        final AlarmManager am = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        sAlarmOpExecutorService.execute(new Runnable() {
            @Override
            public void run() {
             // There is no null check here, unlike cancelAndSetRepeatingAsync.
             am.setRepeating(type, triggerAtMillis, intervalMillis, operation);
            }
        });
    }

    /**
     * Cancels the alarm and sets it again as repeating, on a separate thread.
     *
     * @see AlarmManager#setRepeating(int, long, long, PendingIntent)
     */
    public static void cancelAndSetRepeatingAsync(String clsName, Context context, final int type, final long triggerAtMillis,
                                         final long intervalMillis, final PendingIntent operation) {
        Maas360Logger.d(TAG, new String[] {"Alarm requested by:", clsName, " for method: cancelAndSetRepeatingAsync"});
        // Looked up on the caller's thread; the cancel and the setRepeating call both happen later
        // on the worker.
        final AlarmManager am = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        sAlarmOpExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // A null operation makes the task do nothing. Otherwise the cancel and the repeat
                // registration run together in one queued task, so no other executor task runs
                // between them.
                if (null != operation) {
                    am.cancel(operation);
                    am.setRepeating(type, triggerAtMillis, intervalMillis, operation);
                }
            }
        });
    }

    /**
     * Cancels the alarm and sets it again with a regular set.
     *
     * @see AlarmManager#set(int, long, PendingIntent)
     */
    public static void cancelAndSet(String clsName, Context context, final int type, final long triggerAtMillis,
                                          final PendingIntent operation) {
        Maas360Logger.d(TAG, new String[] {"Alarm requested by:", clsName, " for method cancelAndSet"});
        // Despite the final parameters, this method runs synchronously on the caller's thread and
        // uses no executor.
        final AlarmManager am = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // A null operation skips both the cancel and the set.
        if (null != operation) {
            am.cancel(operation);
            // A plain set: on API 19 and above the system may deliver it later than
            // triggerAtMillis; use cancelAndSetExact when exact timing matters.
            am.set(type, triggerAtMillis, operation);
        }
    }
}
