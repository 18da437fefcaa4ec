package com.zalrenex.maas360.android.securehttpconnection;

/**
 * Implemented by socket types that report their own creation to the intercepted socket listener.
 */
public interface IMaaS360OpenSSLSocketImpl {
    
    /**
     * Callback the Socket Listener which we intercept.
     */
    void onNewSocketNotifySocketListener();
}
