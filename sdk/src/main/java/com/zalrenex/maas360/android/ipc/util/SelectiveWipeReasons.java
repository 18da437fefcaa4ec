/*
 * Wipe reasons; all but MDM_OOC_ROOTED share their names with ActivationFailureReasons strings.
 */
package com.zalrenex.maas360.android.ipc.util;

public enum SelectiveWipeReasons {
    ADMIN_ACTION,
    MDM_OOC,
    PERSONA_OOC,
    TIMEBOMB,
    WRONG_PIN,
    MAAS_NOT_INSTALLED,
    DEACTIVATED_MAAS,
    AUTH_FAILED,
    SHARED_DEVICE_SIGNED_OUT,
    UNSUPPORTED_MAAS_VERSION,
    INVALID_SDK_VERSION,
    MDM_OOC_ROOTED
}
