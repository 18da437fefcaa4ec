/*
 * Chains a crash hook in front of whatever default uncaught-exception handler existed when it was
 * constructed. It queues a crash event, closes the open session through
 * ActivityCallbackHandler.handleCrash, then passes the exception on so normal crash handling still
 * happens.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.event.handler;

import com.zalrenex.maas360.android.app.analytics.sdk.internal.AnalyticsLogger;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    public UncaughtExceptionHandler() {
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Both analytics calls run before delegating, since the chained handler may end the
        // process.
        AnalyticsLogger.logUncaughtException();
        ActivityCallbackHandler.handleCrash();

        if (defaultUncaughtExceptionHandler != null) {
            defaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
        }
    }

    public Thread.UncaughtExceptionHandler getDefaultUncaughtExceptionHandler() {
        return defaultUncaughtExceptionHandler;
    }
}
