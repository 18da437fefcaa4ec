/*
 * An SSLSocketFactory that delegates every call to the factory given at construction. Cipher-suite
 * queries return that factory's lists as they are. Each of the six createSocket overloads makes
 * the socket there and hands it through the base class's disableTLS1Dot0 before returning it.
 * Callers given this factory therefore get sockets through that one method, whichever overload
 * they use.
 */
package com.zalrenex.maas360.android.securehttpconnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

/**
 * The socket factory for URL connections: every socket comes from the given factory and goes through
 * disableTLS1Dot0.
 */
public class MaaS360SSLSocketFactory extends AbstractMaaS360SSLSocketFactory {

    public MaaS360SSLSocketFactory(SSLSocketFactory defaultSSLSocketFactory) {
        super(defaultSSLSocketFactory, null);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mDefaultSSLSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDefaultSSLSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // An unconnected socket goes through disableTLS1Dot0 as well, before the caller connects
        // it.
        return disableTLS1Dot0(mDefaultSSLSocketFactory.createSocket());
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an existing socket; autoClose decides whether closing the TLS socket
        // also closes that one.
        return disableTLS1Dot0(mDefaultSSLSocketFactory.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return disableTLS1Dot0(mDefaultSSLSocketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException,
            UnknownHostException {
        return disableTLS1Dot0(mDefaultSSLSocketFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return disableTLS1Dot0(mDefaultSSLSocketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return disableTLS1Dot0(mDefaultSSLSocketFactory.createSocket(address, port, localAddress, localPort));
    }
}
