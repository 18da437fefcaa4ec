package com.zalrenex.maas360.android.app.analytics.sdk;

/**
 * All the constants common to third party apps and MaaS360 will be added here.
 * 
 */
public interface AppAnalyticsSDKCommonConstants {

    // ----------------------------------------------------------
    // APP ANALYTICS SDK VERSION
    // ----------------------------------------------------------

    /**
     * App Analytics SDK version 6.0.5.0.
     */
    public static final int APP_ANALYTICS_SDK_VERSION_605_0 = 6050;

    /**
     * App Analytics SDK version 6.1.0.0.
     */
    public static final int APP_ANALYTICS_SDK_VERSION_610_0 = 6100;

    /**
     * App Analytics SDK version 6.2.0.0.
     */
    public static final int APP_ANALYTICS_SDK_VERSION_620_0 = 6200;

    /**
     * App Analytics SDK version 6.3.0.0.
     */
    public static final int APP_ANALYTICS_SDK_VERSION_630_0 = 6300;

    /**
     * App Analytics SDK version 6.3.9.0.
     */
    public static final int APP_ANALYTICS_SDK_VERSION_639_0 = 6390;

    /**
     * App Analytics SDK version 6.4.0.0.
     */
    public static final int APP_ANALYTICS_SDK_VERSION_640_0 = 6400;

    /**
     * App Analytics SDK version 6.4.9.0.
     */
    public static final int APP_ANALYTICS_SDK_VERSION_649_0 = 6490;
    /**
     * App Analytics SDK version 6.5.0.0.
     */
    public static final int APP_ANALYTICS_SDK_VERSION_650_0 = 6500;

    /**
     * App Analytics SDK version 6.5.9.0.
     */
    public static final int APP_ANALYTICS_SDK_VERSION_659_0 = 6590;

    /**
     * App Analytics SDK version 6.6.0.0.
     */
    public static final int APP_ANALYTICS_SDK_VERSION_660_0 = 6600;

    /**
     * App Analytics SDK version 6.6.9.0.
     */
    public static final int APP_ANALYTICS_SDK_VERSION_669_0 = 6690;

    /**
     * Current App Analytics SDK Version
     */
    public static final int CURRENT_APP_ANALYTICS_SDK_VERSION = APP_ANALYTICS_SDK_VERSION_669_0;

    // ------------------------------------------------------------------------------------------------------
    // CONFIGURATION FOR MaaS360 ANALYTICS SDK PROVIDER (Used for interaction between 3rd party app and Maas360 Device Agent).
    // ------------------------------------------------------------------------------------------------------
    public static final String CONTENT_PREFIX = "content";
    /**
     * Authority of the device agent's content provider that third party apps query; it must match
     * the authority the agent declares, or every query below resolves to no provider.
     */
    public static final String MAAS360_ANALYTICS_SDK_AUTHORITY = "com.zalrenex.maas360.android.control.dao.provider.analyticssdkprovider";
    /**
     * Suffix for a per-app provider authority; the app package name is presumably prepended to it,
     * so it must stay identical on both sides.
     */
    public static final String ANALYTICS_SDK_AUTHORITY_SECOND_PART = "app.analytics.sdk.provider";

    // ------------------------------------------------------------------------------------------------------
    // Query constants needed which have to be used while accessing content provider.
    // ------------------------------------------------------------------------------------------------------

    // Query static variables for Maas360 Device Agent to pull out data collected by third party apps.
    public static final String CMD_PULL_APP_ANALYTICS_DATA = "PULL_APP_ANALYTICS_DATA";

    // Query static variables for Maas360 Device Agent to delete data from sdk db after getting data.
    public static final String CMD_DELETE_ALL_EVENT_DATA_BEFORE_LAST_RESPONSE_TIME = "DELETE_ALL_EVENT_DATA_BEFORE_LAST_RESPONSE_TIME";

    // Query static variables to check can app analytics sdk collect data for any particular app or not.
    public static final String CMD_CHECK_CAN_ANALYTICS_SDK_COLLECT_DATA = "CHECK_CAN_ANALYTICS_SDK_COLLECT_DATA";

    // If you want to read the status of initialization error please use the below query command, column and return
    // cursor constants.
    public static final String CMD_START_FIRST_TIME_INITIALIZATION_PROCESS = "START_FIRST_TIME_INITIALIZATION_PROCESS";

    /**
     * Column names of the cursor returned for the collect data check; both sides read them by
     * name, so renaming one breaks the exchange.
     */
    public static final String COLUMN_ANALYTICS_SDK_COLLECT_DATA_STATUS = "analytics_sdk_collect_data_status";
    public static final String COLUMN_ANALYTICS_SDK_COLLECT_DATA_MESSAGE = "analytics_sdk_collect_data_message";

    // Selection argument to be used while accessing content provider.
    // Used for sending developer key with app analytics sdk to device agent, which has to be passed with appPackage.
    public static final String SELECTION_ARG_DEVELOPER_KEY = "SELECTION_ARG_DEVELOPER_KEY";
    /**
     * Each selection argument key is matched as a literal string by the receiving side, so
     * changing a value breaks older peers.
     */
    public static final String SELECTION_ARG_LICENSE_KEY = "SELECTION_ARG_LICENSE_KEY";
    public static final String SELECTION_ARG_IS_WITH_WORKPLACE = "SELECTION_ARG_IS_WITH_WORKPLACE";

    /*
     * The following status constants are used by device agent to indicate if app analytics sdk is authorized to send data to 3rd party server.
     * DO NOT CHANGE THE INTEGER VALUE FOR FOLLOWING CONSTANTS, AS APP ANALYTICS SDK IS USING SAME ANALOGY.
     */

    /* Indicates that app analytics sdk is not authorized to send data to 3rd party server. */
    public static final int ANALYTICS_SDK_CANT_COLLECT_DATA = 0;
    /* Indicates that app should stop sending event reports. Delete already saved event reports if present. */
    public static final int ANALYTICS_SDK_CANT_COLLECT_AND_DELETE_ALL_DATA = 1;
    /* Indicates that app analytics sdk is authorized to send data to 3rd party server. */
    public static final int ANALYTICS_SDK_CAN_COLLECT_DATA = 2;

    // ----------------------------------------------------------------
    // It controls key values.
    // ----------------------------------------------------------------

    /* Selection argument for getting first initialization time. */
    public static final String SELECTION_ARG_FIRST_INITIALIZATION_TIME = "SELECTION_ARG_FIRST_INITIALIZATION_TIME";

    /**
     * These short key strings are part of the shared protocol with the device agent; change them
     * only together with the agent.
     */
    public static final String SELECTION_ARG_CLIENT_KEY_FOR_ENCRYPTION = "SACKFE";
    public static final String SELECTION_ARG_CLIENT_KEY_FOR_IV = "SACKFI";

    /**
     * Result columns of the initialization reply; the server key columns answer the client key
     * selection arguments above.
     */
    public static final String COLUMN_FIRST_INITIALIZATION_TIME = "first_initialization_time";
    public static final String COLUMN_SERVER_KEY_FOR_ENCRYPTION = "skfe";
    public static final String COLUMN_SERVER_KEY_FOR_IV = "skfi";

    // ----------------------------------------------------------------
    // Key Value for Initialization Communication.
    // ----------------------------------------------------------------

    public static final String SUCCESSFUL = "SUCCESSFUL";
    /**
     * Initialization status strings are compared as text by the other side; anything other than
     * SUCCESSFUL is treated as a reason for failure.
     */
    public static final String ERROR_INVALID_PARAMS = "ERROR_INVALID_PARAMS";
    public static final String ERROR_CUSTOMER_PROPERTY_DISABLED = "ERROR_CUSTOMER_PROPERTY_DISABLED";
    public static final String ERROR_MAAS360_NOT_ENROLLED = "ERROR_MAAS360_NOT_ENROLLED";
    /**
     * Adding a new error value requires the peer to know it, otherwise it is only seen as an
     * unknown failure.
     */
    public static final String ERROR_APP_NOT_IN_APP_CATALOG_NOT_FIRST_PARTY = "ERROR_APP_NOT_IN_APP_CATALOG_NOT_FIRST_PARTY";

    // Session time: If app goes to background and since then if it is back to foreground in 10000 milli sec session doesn't expire.
    public static final long SESSION_STITCHING_TIME_IN_MILLS = (10 * 1000);
}
