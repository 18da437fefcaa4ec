/*
 * Wraps an opaque configuration byte array, copying it on construction and on readFromString, and
 * compares instances by array content with a hash built from that same content.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.util.Arrays;

import maas360.org.apache.commons.lang3.builder.HashCodeBuilder;

public class MaaS360AppConfig implements IMaaS360Parcelable {

    private byte[] mConfigPayload;

    public MaaS360AppConfig() {}

    /**
     * A null payload throws NullPointerException at payload.length; the copy keeps later changes
     * to the caller's array out of this object.
     */
    public MaaS360AppConfig(byte[] payload) {
        mConfigPayload = new byte[payload.length];
        System.arraycopy(payload, 0, mConfigPayload, 0, payload.length);
    }

    public byte[] getConfig() {
        return mConfigPayload;
    }

    @Override
    public byte[] writeToString() {
        // Returns the stored array itself, not a copy, and null on a no-argument instance.
        return mConfigPayload;
    }

    @Override
    public void readFromString(byte[] payload, int sdkVersion) throws Exception {
        // sdkVersion is not consulted; every payload is copied as is.
        mConfigPayload = new byte[payload.length];
        System.arraycopy(payload, 0, mConfigPayload, 0, payload.length);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || !(other instanceof MaaS360AppConfig)) {
            return false;
        }

        MaaS360AppConfig otherConfig = (MaaS360AppConfig) other;
        return Arrays.equals(mConfigPayload, otherConfig.mConfigPayload);
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(17, 31);
        builder.append(mConfigPayload);
        return builder.toHashCode();
    }
}
