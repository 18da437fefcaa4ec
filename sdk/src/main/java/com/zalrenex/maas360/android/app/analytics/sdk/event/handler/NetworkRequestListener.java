/*
 * Bridges the secure connection layer's socket callbacks into analytics: each read, write or new
 * socket becomes one download, upload or HTTP-request event queued through AnalyticsLogger,
 * stamped with the time of the callback.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.event.handler;

import com.zalrenex.maas360.android.app.analytics.sdk.internal.AnalyticsLogger;
import com.zalrenex.maas360.android.securehttpconnection.IMaaS360SocketListener;

public class NetworkRequestListener implements IMaaS360SocketListener {

    public NetworkRequestListener() {
    }

    // The reported time is replaced by the current system time in each callback.
    @Override
    public void onBytesRead(long epochTime, long bytesRead) {
        epochTime = System.currentTimeMillis();
        AnalyticsLogger.logNetworkDataDownload(epochTime, bytesRead);
    }

    @Override
    public void onBytesWrite(long epochTime, long bytesWrite) {
        epochTime = System.currentTimeMillis();
        AnalyticsLogger.logNetworkDataUpload(epochTime, bytesWrite);
    }

    /**
     * One event per callback, so the count reflects how often the socket layer reports a new
     * socket.
     */
    @Override
    public void onNewSocket(long epochTime) {
        epochTime = System.currentTimeMillis();
        AnalyticsLogger.logNetworkHttpCount(epochTime);
    }
}
