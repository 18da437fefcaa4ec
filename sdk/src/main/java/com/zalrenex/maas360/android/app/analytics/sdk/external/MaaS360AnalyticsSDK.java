package com.zalrenex.maas360.android.app.analytics.sdk.external;

import android.content.Context;

import com.zalrenex.maas360.android.app.analytics.sdk.internal.MaaS360AnalyticsSDKWrapper;

/**
 * Public entry point of the SDK. It cannot be instantiated.
 */
public class MaaS360AnalyticsSDK {

    private MaaS360AnalyticsSDK() {
    }

    /**
     * Initializes MaaS360 Analytics SDK with default configuration
     * @param context
     * @param developerKey
     * @param licenseKey
     */
    public synchronized static void initialize(Context context, String developerKey, String licenseKey) {
        // The config is created with all three collection flags enabled.
        initialize(context, developerKey, licenseKey, new MaaS360AnalyticsSDKConfig(), false);
    }

    /**
     * Initializes MaaS360 Analytics SDK with default configuration
     * @param context
     * @param developerKey
     * @param licenseKey
     */
    public synchronized static void initializeWithWorkplace(Context context, String developerKey, String licenseKey) {
        // Same defaults as initialize, with the workplace flag set to true.
        initialize(context, developerKey, licenseKey, new MaaS360AnalyticsSDKConfig(), true);
    }

    /**
     * Initializes MaaS360 Analytics SDK with custom configuration
     * @param context
     * @param developerKey
     * @param licenseKey
     * @param maaS360AnalyticsSDKConfig
     * @param isWithWorkplace
     */
    public synchronized static void initialize(Context context, String developerKey, String licenseKey, MaaS360AnalyticsSDKConfig maaS360AnalyticsSDKConfig, boolean isWithWorkplace) {

        // A null config falls back to the defaults. Methods are synchronized so concurrent
        // initializations run one at a time.
        MaaS360AnalyticsSDKWrapper.initialize(context, developerKey, licenseKey,
            maaS360AnalyticsSDKConfig == null ? new MaaS360AnalyticsSDKConfig() : maaS360AnalyticsSDKConfig, isWithWorkplace);
    }
}
