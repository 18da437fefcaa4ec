package com.zalrenex.maas360.android.app.analytics.sdk.event;

/**
 * All event related constants to be used across the app analytics sdk will be declared here.
 * 
 */
public interface EventConstants {

    // List of supported event here.
    public enum EventName {
        /**
         * Enum constant names may be stored as event names, so renaming a constant breaks matching
         * with rows already saved.
         */
        CRASH_UNCAUGHT_EXCEPTION, SESSION_START_COUNT, SESSION_LENGTH, NETWORK_HTTP_REQUEST, NETWORK_DATA_UPLOAD, NETWORK_DATA_DOWNLOAD
    };

    // Message version to be used while sending to device agent.
    public static final String MESSAGE_VERSION_1_0 = "1.0";

    // Divisor of thousand.
    public static final int DIVISOR_THOUSAND = 1000;
}
