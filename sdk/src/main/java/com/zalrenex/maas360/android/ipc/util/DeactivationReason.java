/*
 * Four deactivation causes; SHARED_DEVICE_SIGNED_OUT is also an activation failure string.
 */
package com.zalrenex.maas360.android.ipc.util;

public enum DeactivationReason {
    REMOVED_MDM_CONTROL,
    CONTAINER_BLOCKED,
    SHARED_DEVICE_SIGNED_OUT,
    MAAS_UNINSTALLED
}
