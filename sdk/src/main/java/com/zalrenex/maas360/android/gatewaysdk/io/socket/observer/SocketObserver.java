package com.zalrenex.maas360.android.gatewaysdk.io.socket.observer;

import com.zalrenex.maas360.android.gatewaysdk.io.socket.channel.ChannelResponder;

import java.io.IOException;

/**
 * Receives the events of one socket. All calls are made on the event loop of the socket's
 * NIOService.
 */
public interface SocketObserver {

    /**
     * Called by the responder's constructor, before any other event.
     */
    void setResponder(ChannelResponder responder);

    /**
     * The connection is established; for an outgoing socket this comes from the event loop after
     * openSocket has returned.
     */
    void connectionOpened() throws IOException;

    /**
     * The TLS handshake started by beginHandshake() has finished.
     */
    void sslHandshakeCompleted();

    /**
     * The socket was closed; the exception is the cause, or null for an ordinary close.
     */
    void connectionClosed(Exception exception);

    /**
     * Bytes read from the socket, decrypted when TLS is on.
     */
    void packetReceived(byte[] packet) throws IOException;

    /**
     * More bytes wait to be written than the responder keeps queued without complaint.
     */
    void becameSaturated();

    /**
     * The queue that made the socket saturated has been written out.
     */
    void becameWritable();

    /**
     * The peer ended its side of the connection (a read gave -1).
     */
    void eofReached();

    /**
     * The socket was closed because it was idle too long.
     */
    void timedOut();
}
