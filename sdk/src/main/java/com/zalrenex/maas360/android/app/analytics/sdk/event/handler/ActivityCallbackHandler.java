/*
 * Tracks app sessions from activity lifecycle callbacks. A static stack holds the activities that
 * have started and not yet stopped. Going from an empty stack to one entry is a foreground
 * transition, and going back to empty is a background transition. A foreground transition queues a
 * session-count event unless the gap since the last session end is below the stitching threshold.
 * A background transition records the end time and queues a session-length event. All state is
 * static, so every instance and the crash path through handleCrash share it.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.event.handler;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zalrenex.maas360.android.app.analytics.sdk.AppAnalyticsSDKCommonConstants;
import com.zalrenex.maas360.android.app.analytics.sdk.internal.AnalyticsLogger;
import com.zalrenex.maas360.util.Maas360Logger;

import java.util.Stack;

public class ActivityCallbackHandler implements Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = ActivityCallbackHandler.class.getSimpleName();

    /**
     * Set by the constructor and reset on each foreground transition in onActivityStarted; both
     * the count and the length events read it as the session start.
     */
    private static long currentSessionStartTime;

    /**
     * Zero until the first background transition in this process; onAppInForeground treats zero as
     * no earlier session and always counts.
     */
    private static long lastSessionEndTime;

    private static Stack<Activity> mActivityStack = new Stack<Activity>();

    public ActivityCallbackHandler() {
        ActivityCallbackHandler.currentSessionStartTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Removing before pushing keeps each activity in the stack at most once, so a restarted
        // activity does not inflate the size checks.
        mActivityStack.remove(activity);
        mActivityStack.push(activity);

        try {
            if (mActivityStack.size() == 1) {
                ActivityCallbackHandler.currentSessionStartTime = System.currentTimeMillis();
                onAppInForeground();
            }
        } catch (Exception e) {
            Maas360Logger.d(LOG_TAG, e, "Analytics not initialized");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only when the stack is empty, meaning a pause arrived without a matching start, is the
        // activity pushed and a foreground transition recorded, using the existing start time.
        if (mActivityStack.size() == 0) {
            Maas360Logger.d(LOG_TAG, "Pushing entry to stack when activity is paused");
            mActivityStack.push(activity);
            onAppInForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mActivityStack.remove(activity);

        if (mActivityStack.size() == 0) {
            onAppInBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public static void handleCrash() {
        if (mActivityStack.size() > 0) {
            Maas360Logger.d(LOG_TAG, "activity stack size : " + mActivityStack.size());
            onAppInBackground();
        }
    }

    private static void onAppInForeground() {
        if (lastSessionEndTime != 0) {
            // Example: a session that ended at 100000 and a start at 104000 give 4000 ms; if that
            // is below SESSION_STITCHING_TIME_IN_MILLS, the two are treated as one session and no
            // count is queued.
            long timeDifferenceBetweenSessions = currentSessionStartTime - lastSessionEndTime;
            Maas360Logger.d(LOG_TAG, "lastSessionEndTime: " + lastSessionEndTime + ", startTime: " + currentSessionStartTime,
                    ", difference: " + timeDifferenceBetweenSessions);
            if (timeDifferenceBetweenSessions < AppAnalyticsSDKCommonConstants.SESSION_STITCHING_TIME_IN_MILLS) {
                Maas360Logger.d(LOG_TAG, "Not making session count entry since 10 sec not over");
                return;
            }
        }
        AnalyticsLogger.logSessionCount(currentSessionStartTime);
    }

    private static void onAppInBackground() {
        lastSessionEndTime = System.currentTimeMillis();
        AnalyticsLogger.logSessionLength(ActivityCallbackHandler.currentSessionStartTime, lastSessionEndTime);
    }

}
