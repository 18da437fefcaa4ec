/*
 * Three-valued status that keeps NOT_APPLICABLE apart from DISABLED.
 */
package com.zalrenex.maas360.android.ipc.util;

public enum EnabledStatus {

    ENABLED,

    DISABLED,

    NOT_APPLICABLE
}
