package com.zalrenex.maas360.android.ipc.util;

/**
 *Enum defined for various Compliance status.
 */

public enum CompliantStatus {

    COMPLIANT,

    NOT_COMPLIANT,

    NOT_APPLICABLE
}
