package com.zalrenex.maas360.android.securehttpconnection;

/**
 * Callers pass the byte count of one read or write.
 */
public interface IMaaS360CountStreamer {

    /**
     * Notify the listener involved in observing the value of socket read / write counter.
     * 
     * @param bytesStreamed - Actual number of bytes read / write.
     */
    void notifySocketListener(long bytesStreamed);
}
