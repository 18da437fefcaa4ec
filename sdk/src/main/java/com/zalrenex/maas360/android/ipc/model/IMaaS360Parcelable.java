/*
 * Contract for models that turn themselves into bytes and back.
 */
package com.zalrenex.maas360.android.ipc.model;

public interface IMaaS360Parcelable {

    public byte[] writeToString();
    
    public void readFromString(byte[] modelBytes,int parcelableVersion) throws Exception;
    
}
