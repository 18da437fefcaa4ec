package com.zalrenex.maas360.android.utilities;

/**
 * This enum is used to identify all the possible network types.
 */
public enum NetworkType {
    /**
     * No internet connection present.
     */
    NONE,

    /**
     * WiFi is used as a default connection , or primary connection.
     */
    WIFI,

    /**
     * Mobile data connection is used as default or primary connection.
     */
    MOBILE,

    /**
     * Active data connection is roaming network.
     */
    MOBILE_ROAMING,

    /**
     * eth type of data connection is in use.
     */
    ETHERNET,
    
    /**
     * Other network type
     */
    OTHER;
}
