/*
 * Keeps the remote host name of the current request in a per-thread slot, so later code on the
 * same thread can read it with get() without it being passed along. Each set overload stores only
 * the host part and leaves the slot unchanged on null or empty input. Callers must call remove()
 * when done, because a reused thread would otherwise keep the old host.
 */
package com.zalrenex.maas360.android.securehttpconnection;

import android.text.TextUtils;

import ch.boye.httpclientandroidlib.HttpHost;
import ch.boye.httpclientandroidlib.client.methods.HttpUriRequest;

import com.zalrenex.maas360.util.Maas360Logger;

import java.net.URL;

/**
 * Enables Remote Host from where the request is sent to be known
 * by the  {@link MaaS360HttpsURLConnection} or {@link MaaS360ApacheSSLSocketFactory}.
 */
public final class CertPinningThreadContextSupport {
    
    private static final ThreadLocal<String> REMOTE_HOST_THREAD_LOCAL = new ThreadLocal<String>();
    private static final String LOG_TAG = CertPinningThreadContextSupport.class.getSimpleName();
    
    public static void set(final URL remoteUrl) {
        if ( remoteUrl != null) {
            Maas360Logger.d(LOG_TAG, "CP : Remote Host is ", remoteUrl.getHost());
            REMOTE_HOST_THREAD_LOCAL.set(remoteUrl.getHost());
        }
    }
    
    public static void set(final String remoteHost) {
        if ( !TextUtils.isEmpty(remoteHost)  ) {
            Maas360Logger.d(LOG_TAG, "CP : Remote Host is ", remoteHost);
            REMOTE_HOST_THREAD_LOCAL.set(remoteHost);
        }
    }
    
    public static void set(final HttpHost httpHost) {
        if ( httpHost != null && httpHost.getHostName() != null  ) {
            Maas360Logger.d(LOG_TAG, "CP : Remote Host is ", httpHost.getHostName());
            REMOTE_HOST_THREAD_LOCAL.set(httpHost.getHostName());
        }
    }
    
    public static void set(final HttpUriRequest httpUriRequest) {
        if ( httpUriRequest != null && httpUriRequest.getURI() != null) {
            Maas360Logger.d( LOG_TAG, "CP : Remote URL is ", httpUriRequest.getURI().toString());
            String remoteHost = httpUriRequest.getURI().getHost();
            // A relative URI has no host, so null is stored here and get() then returns null.
            REMOTE_HOST_THREAD_LOCAL.set(remoteHost);
        }
    }
   
    public static String get() {
        return REMOTE_HOST_THREAD_LOCAL.get();
    }
    
    /**
     * Clears only the calling thread's value.
     */
    public static void remove() {
        REMOTE_HOST_THREAD_LOCAL.remove();
    }
}
