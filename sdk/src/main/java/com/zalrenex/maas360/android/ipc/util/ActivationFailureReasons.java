/*
 * String codes naming why activation failed. Most values repeat their constant's name.
 */
package com.zalrenex.maas360.android.ipc.util;

public class ActivationFailureReasons {
    /* @exclude */
    public static final String MAAS_NOT_INSTALLED = "MAAS_NOT_INSTALLED";
    public static final String MAAS_NOT_ENROLLED = "MAAS_NOT_ENROLLED";
    public static final String MAAS_CONTAINER_BLOCKED = "MAAS_CONTAINER_BLOCKED";
    public static final String WORKPLACE_SDK_NOT_ENABLED = "WORKPLACE_SDK_NOT_ENABLED";
    public static final String UNABLE_TO_CONNECT = "UNABLE_TO_CONNECT";
    public static final String SDK_NOT_ACTIVATED = "SDK_NOT_ACTIVATED";
    public static final String UNKNOWN_ERROR = "UNKNOWN_ERROR";
    /**
     * ADMIN_ACTION through AUTH_FAILED, like MAAS_NOT_INSTALLED, share their text with
     * SelectiveWipeReasons constant names.
     */
    public static final String ADMIN_ACTION = "ADMIN_ACTION";
    public static final String WRONG_PIN = "WRONG_PIN";
    public static final String TIMEBOMB = "TIMEBOMB";
    public static final String MDM_OOC = "MDM_OOC";
    public static final String PERSONA_OOC = "PERSONA_OOC";
    public static final String DEACTIVATED_MAAS = "DEACTIVATED_MAAS";
    public static final String SHARED_DEVICE_SIGNED_OUT = "SHARED_DEVICE_SIGNED_OUT";
    public static final String INVALID_SDK_VERSION = "INVALID_SDK_VERSION";
    public static final String UNSUPPORTED_MAAS_VERSION = "UNSUPPORTED_MAAS_VERSION";
    public static final String AUTH_FAILED = "AUTH_FAILED";
    public static final String APP_NOT_WHITE_LISTED = "APP_NOT_WHITE_LISTED";
    public static final String CONNECTION_NOT_PERMITTED = "CONNECTION_NOT_PERMITTED";
    /**
     * This value and INIVALID_PARAMS are phrases with spaces rather than the constant's name, so
     * they can't be matched against enum names.
     */
    public static final String SDK_ALREADY_INITIALIZED = "SDK already initialized";
    public static final String INIVALID_PARAMS = "Invalid parameters";

    public static final String MAAS_NOT_OPERATIONAL = "MAAS_NOT_OPERATIONAL";
    public static final String APP_SIGNATURE_INVALID = "APP_SIGNATURE_INVALID";
    public static final String MALWARE_APPS_FOUND = "MALWARE_APPS_FOUND";
    public static final String DEVICE_PASSCODE_REQUIRED = "DEVICE_PASSCODE_REQUIRED";
    public static final String INSECURE_WIFI_FOUND = "INSECURE_WIFI_FOUND";
    

    public static final String LOCATION_PERMISSION_NOT_GRANTED = "LOCATION_PERMISSION_NOT_GRANTED";

}
