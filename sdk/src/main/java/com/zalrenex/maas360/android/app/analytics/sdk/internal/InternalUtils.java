/*
 * Package-level helpers that read settings left by the key exchange and build event models with
 * fixed shapes. Each of the three readers goes through the MaaS360AnalyticsSDKWrapper singleton,
 * its database manager and the key-value DAO. Each one catches any exception and returns a
 * fallback, so callers such as the collect-data check never see a store failure. The event
 * factories differ only in the event name and in which numeric argument carries the value.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.internal;

import com.zalrenex.maas360.android.app.analytics.sdk.dao.model.EventModel;
import com.zalrenex.maas360.android.app.analytics.sdk.event.EventConstants;
import com.zalrenex.maas360.util.Maas360Logger;

class InternalUtils {

    private static final String LOG_TAG = InternalUtils.class.getSimpleName();

    /**
     * False is both the default passed to the store and the value returned on any exception.
     */
    static boolean isFirstTimeInitializationCompleted() {
        boolean isFirstTimeInitializationCompleted = false;
        try {
            isFirstTimeInitializationCompleted = MaaS360AnalyticsSDKWrapper.getInstance()
                    .getMaaS360AnalyticsSDKDbManager().getKetValueDao()
                    .getBoolValue(InternalConstants.FIRST_TIME_INITIALIZATION_COMPLETED,
                            isFirstTimeInitializationCompleted);
        } catch (Exception e) {
            Maas360Logger
                    .e(LOG_TAG,
                            e,
                            "MaaS360 Analytics SDK not Initialized while checking first time initialization completed or not");
        }
        return isFirstTimeInitializationCompleted;
    }

    /**
     * Feeds the fourth selection argument of the collect-data query.
     */
    static boolean isSDKWithWorkplace() {
        boolean isWithWorkplace = false;
        try {
            isWithWorkplace = MaaS360AnalyticsSDKWrapper.getInstance()
                    .getMaaS360AnalyticsSDKDbManager().getKetValueDao()
                    .getBoolValue(InternalConstants.IS_WITH_WORKPLACE, isWithWorkplace);
        } catch (Exception e) {
            Maas360Logger
                    .e(LOG_TAG, e,
                            "MaaS360 Analytics SDK not Initialized while checking SDK is with workplace or not");
        }
        return isWithWorkplace;
    }

    static long getFirstInitializationTime() {
        // Long.MIN_VALUE is returned only when the lookup throws. The collect-data check then
        // sends it to the agent as text.
        long firstInitializationTime = Long.MIN_VALUE;
        try {
            firstInitializationTime = MaaS360AnalyticsSDKWrapper.getInstance()
                    .getMaaS360AnalyticsSDKDbManager().getKetValueDao()
                    .getLongValue(InternalConstants.FIRST_INITIALIZATION_TIME);
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, e,
                    "MaaS360 Analytics SDK not Initialized while getting first initialization time");
        }
        return firstInitializationTime;
    }

    /**
     * Counting events pass 1 as the third argument and 0 as the fourth. Amount events, such as
     * session length and upload or download bytes, pass 0 as the third and the amount as the
     * fourth. All of them pass "" last.
     */
    static EventModel getUncaughtExceptionModel(long epochTime) {
        return new EventModel(epochTime, EventConstants.EventName.CRASH_UNCAUGHT_EXCEPTION.name(), 1, 0, "");
    }

    static EventModel getSessionStartModel(long epochTime) {
        return new EventModel(epochTime, EventConstants.EventName.SESSION_START_COUNT.name(), 1, 0, "");
    }

    static EventModel getSessionCompleteModel(long epochTime, long sessionLengthInMillSec) {
        return new EventModel(epochTime, EventConstants.EventName.SESSION_LENGTH.name(), 0, sessionLengthInMillSec, "");
    }

    static EventModel getNetworkHttpCountModel(long epochTime) {
        return new EventModel(epochTime, EventConstants.EventName.NETWORK_HTTP_REQUEST.name(), 1, 0, "");
    }

    static EventModel getNetworkDataUpload(long epochTime, long bytesUploaded) {
        return new EventModel(epochTime, EventConstants.EventName.NETWORK_DATA_UPLOAD.name(), 0, bytesUploaded, "");
    }

    static EventModel getNetworkDataDownload(long epochTime, long bytesDownloaded) {
        return new EventModel(epochTime, EventConstants.EventName.NETWORK_DATA_DOWNLOAD.name(), 0, bytesDownloaded, "");
    }

}
