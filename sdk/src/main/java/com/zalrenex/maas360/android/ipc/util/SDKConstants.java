package com.zalrenex.maas360.android.ipc.util;

/**
 * The class containing all constants which SDK uses internally for some
 * purpose.
 */

public class SDKConstants {

    /*
     * key is used to store information of the SDK library
     */
    /* @exclude */
    public static final String IPC_LIB_VERSION = "IPC_LIB_VERSION";

    /*
     * key is used as part of data being persisted in prefs for persisting
     * authentication status
     */
    /* @exclude */
    public static final String AUTH_STATUS = "AUTH_STATUS";
}
