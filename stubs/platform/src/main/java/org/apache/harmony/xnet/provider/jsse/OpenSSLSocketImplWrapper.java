package org.apache.harmony.xnet.provider.jsse;

import java.io.IOException;
import java.net.Socket;

/**
 * Compile-only stand-in for the platform class org.apache.harmony.xnet.provider.jsse.OpenSSLSocketImplWrapper
 * of Android 4.0-4.3 (TLS layered over a connected socket): its constructor, with the shape it has
 * there. Kept off the run-time classpath; nothing here runs.
 */
public class OpenSSLSocketImplWrapper extends OpenSSLSocketImpl {

    protected OpenSSLSocketImplWrapper(Socket socket, String host, int port, boolean autoClose,
            SSLParametersImpl sslParameters) throws IOException {
        super(sslParameters);
    }
}
