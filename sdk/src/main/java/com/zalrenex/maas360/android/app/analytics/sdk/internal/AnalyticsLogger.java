/*
 * Turns each analytics occurrence (crash, session start, session length, new socket, bytes
 * uploaded, bytes downloaded) into an EventModel through InternalUtils. It writes an info log line
 * with the event name and its epoch time in GMT, then puts the model on the SDK wrapper's persist
 * queue. Every method catches all exceptions and only logs them, so the lifecycle callbacks, crash
 * handler and socket listener that call in are never interrupted by an analytics failure. An
 * IllegalAccessException is logged as the SDK not being initialized, and an InterruptedException
 * as a failed queue insert.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.internal;

import com.zalrenex.maas360.android.app.analytics.sdk.dao.model.EventModel;
import com.zalrenex.maas360.android.app.analytics.sdk.event.EventConstants;
import com.zalrenex.maas360.android.app.analytics.sdk.event.collector.EventCollectorUtils;
import com.zalrenex.maas360.util.Maas360Logger;

public class AnalyticsLogger {

    private final static String LOG_TAG = AnalyticsLogger.class.getSimpleName();

    private AnalyticsLogger() {
    }

    public static void logUncaughtException() {
        try {
            // The crash time is read here rather than passed in, and nothing from the throwable
            // reaches the event model.
            long currentSystemTime = System.currentTimeMillis();
            EventModel eventModel = InternalUtils.getUncaughtExceptionModel(currentSystemTime);
                Maas360Logger.i(LOG_TAG, "Log event: ", EventConstants.EventName.CRASH_UNCAUGHT_EXCEPTION.name(), ", epochTime: " + currentSystemTime + " "
                        + EventCollectorUtils.printEpochTimeInGMT(currentSystemTime));
            // The event is queued after the log line, so the line is written even when the insert
            // fails; put waits for room if the queue is bounded and full, and an interrupt during
            // that wait lands in the InterruptedException branch.
            MaaS360AnalyticsSDKWrapper.getInstance().getPersistDataBlockingQueue().put(eventModel);
        } catch (InterruptedException e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while putting uncaught exception in queue");
        } catch (IllegalAccessException e) {
            Maas360Logger.e(LOG_TAG, "MaaS360 Analytics SDK not Initialized putting uncaught exception in queue");
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while capturing uncaught exception");
        }
    }

    public static void logSessionCount(long startTime) {
        try {
            // startTime is the session start supplied by ActivityCallbackHandler and also serves
            // as the event time.
            EventModel eventModel = InternalUtils.getSessionStartModel(startTime);
            Maas360Logger.i(LOG_TAG, "Log event: ", EventConstants.EventName.SESSION_START_COUNT.name(),
                    ", epochTime: " + startTime + " " + EventCollectorUtils.printEpochTimeInGMT(startTime));
            MaaS360AnalyticsSDKWrapper.getInstance().getPersistDataBlockingQueue().put(eventModel);
        } catch (InterruptedException e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while putting session count in queue");
        } catch (IllegalAccessException e) {
            Maas360Logger.e(LOG_TAG, "MaaS360 Analytics SDK not Initialized putting session count in queue");
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while capturing session count");
        }
    }

    public static void logSessionLength(long startTime, long endTime) {
        try {
            // Example: start 1000 and end 61000 give 60000 ms; the event is stamped with endTime,
            // not startTime.
            long sessionLengthInMillSec = endTime - startTime;
            EventModel eventModel = InternalUtils.getSessionCompleteModel(endTime, sessionLengthInMillSec);
            Maas360Logger.i(LOG_TAG, "Log event: ", EventConstants.EventName.SESSION_LENGTH.name(), ", length: " + sessionLengthInMillSec,
                    ", epochTime: " + endTime + " " + EventCollectorUtils.printEpochTimeInGMT(endTime));
            MaaS360AnalyticsSDKWrapper.getInstance().getPersistDataBlockingQueue().put(eventModel);
        } catch (InterruptedException e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while putting session length in queue");
        } catch (IllegalAccessException e) {
            Maas360Logger.e(LOG_TAG, "MaaS360 Analytics SDK not Initialized putting session length in queue");
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while capturing session length");
        }
    }

    public static void logNetworkHttpCount(long epochTime) {
        try {
            // One event per call; the epoch time comes from NetworkRequestListener, which
            // substitutes the current time.
            EventModel eventModel = InternalUtils.getNetworkHttpCountModel(epochTime);
            Maas360Logger.i(LOG_TAG, "Log event: ", EventConstants.EventName.NETWORK_HTTP_REQUEST.name(),
                    ", epochTime: " + epochTime + " " + EventCollectorUtils.printEpochTimeInGMT(epochTime));
            MaaS360AnalyticsSDKWrapper.getInstance().getPersistDataBlockingQueue().put(eventModel);
        } catch (InterruptedException e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while putting network http count in queue");
        } catch (IllegalAccessException e) {
            Maas360Logger.e(LOG_TAG, "MaaS360 Analytics SDK not Initialized putting network http request in queue");
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while capturing network http count");
        }
    }

    public static void logNetworkDataUpload(long epochTime, long bytesUploaded) {
        try {
            // bytesUploaded covers a single write callback; no running total is kept here.
            EventModel eventModel = InternalUtils.getNetworkDataUpload(epochTime, bytesUploaded);
            Maas360Logger.i(LOG_TAG, "Log event: ", EventConstants.EventName.NETWORK_DATA_UPLOAD.name(), ", bytesUploaded: " + bytesUploaded,
                    ", epochTime: " + epochTime + " " + EventCollectorUtils.printEpochTimeInGMT(epochTime));
            MaaS360AnalyticsSDKWrapper.getInstance().getPersistDataBlockingQueue().put(eventModel);
        } catch (InterruptedException e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while putting network http data upload in queue");
        } catch (IllegalAccessException e) {
            Maas360Logger.e(LOG_TAG, "MaaS360 Analytics SDK not Initialized putting network http data upload in queue");
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while capturing network http data upload");
        }
    }

    public static void logNetworkDataDownload(long epochTime, long bytesDownloaded) {
        try {
            // Mirrors logNetworkDataUpload for read callbacks, passing the byte count of one read.
            EventModel eventModel = InternalUtils.getNetworkDataDownload(epochTime, bytesDownloaded);
            Maas360Logger.i(LOG_TAG, "Log event: ", EventConstants.EventName.NETWORK_DATA_DOWNLOAD.name(), ", bytesUploaded: " + bytesDownloaded,
                    ", epochTime: " + epochTime + " " + EventCollectorUtils.printEpochTimeInGMT(epochTime));
            MaaS360AnalyticsSDKWrapper.getInstance().getPersistDataBlockingQueue().put(eventModel);
        } catch (InterruptedException e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while putting network http data download in queue");
        } catch (IllegalAccessException e) {
            Maas360Logger.e(LOG_TAG, "MaaS360 Analytics SDK not Initialized putting network http data download in queue");
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while capturing network http data download");
        }
    }
}
