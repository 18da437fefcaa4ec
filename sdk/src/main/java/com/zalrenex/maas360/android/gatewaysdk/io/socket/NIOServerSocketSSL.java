package com.zalrenex.maas360.android.gatewaysdk.io.socket;

import javax.net.ssl.SSLContext;

/**
 * A server socket that also exposes the SSLContext its accepted connections are built from.
 */
public interface NIOServerSocketSSL extends NIOServerSocket {

    /**
     * Get the SSL Context for this SSL server socket
     */
    public SSLContext getSSLContext();
}
