package com.zalrenex.maas360.android.gatewaysdk.io.socket;

import java.net.Socket;

/**
 * Wrap a SocketChannel or SSLSocketChannel.
 */
public interface NIOSocket extends NIOAbstractSocket{

    /**
     * Outcome that write() reports for the data it was handed.
     */
    enum WriteState {
        FLUSHED, QUEUED, SATURATED
    };

    WriteState write(byte[] data);

    void closeAfterWrite();

    void lingerCloseAfterWrite();

    /**
     * The unit of timeout is whatever the implementation compares it against.
     */
    boolean isTimedOut(long timeout);

    /**
     * Queue a Runnable for execution in the Service queue
     */
    void queue(Runnable runnable);

    /**
     * Get the underlying socket
     */
    Socket socket();


}
