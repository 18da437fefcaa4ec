/*
 * Declares the older platform TLS socket's constructors and SSLSocket overrides so that subclasses
 * such as OpenSSLSocketImplWrapper, whose constructor calls super(sslParameters), compile against
 * them. Every constructor and method here throws UnsupportedOperationException, so making a
 * wrapper throws too, unlike the platform class, which creates sockets and performs real TLS
 * handshakes.
 */
package org.apache.harmony.xnet.provider.jsse;

import java.io.IOException;
import java.net.InetAddress;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Compile-only stand-in for the platform class org.apache.harmony.xnet.provider.jsse.OpenSSLSocketImpl of
 * Android 4.0-4.3 (the platform's TLS socket): its constructors and the SSLSocket members, with the
 * shape they have there. Kept off the run-time classpath; nothing here runs, so every body throws,
 * as in an SDK stub jar.
 */
public class OpenSSLSocketImpl extends SSLSocket {

    protected OpenSSLSocketImpl(SSLParametersImpl sslParameters) throws IOException {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    protected OpenSSLSocketImpl(String host, int port, SSLParametersImpl sslParameters) throws IOException {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    protected OpenSSLSocketImpl(InetAddress address, int port, SSLParametersImpl sslParameters) throws IOException {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    protected OpenSSLSocketImpl(String host, int port, InetAddress clientAddress, int clientPort,
            SSLParametersImpl sslParameters) throws IOException {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    protected OpenSSLSocketImpl(InetAddress address, int port, InetAddress clientAddress, int clientPort,
            SSLParametersImpl sslParameters) throws IOException {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    @Override
    public String[] getSupportedCipherSuites() {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    @Override
    public String[] getEnabledCipherSuites() {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    @Override
    public void setEnabledCipherSuites(String[] suites) {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    @Override
    public String[] getSupportedProtocols() {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    @Override
    public String[] getEnabledProtocols() {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    @Override
    public void setEnabledProtocols(String[] protocols) {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    @Override
    public SSLSession getSession() {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    @Override
    public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    @Override
    public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    /**
     * Throws at once, while the platform socket negotiates TLS with the peer here.
     */
    @Override
    public void startHandshake() throws IOException {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    @Override
    public void setUseClientMode(boolean mode) {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    @Override
    public boolean getUseClientMode() {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    @Override
    public void setNeedClientAuth(boolean need) {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    @Override
    public boolean getNeedClientAuth() {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    @Override
    public void setWantClientAuth(boolean want) {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    @Override
    public boolean getWantClientAuth() {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    @Override
    public void setEnableSessionCreation(boolean flag) {
        throw new UnsupportedOperationException("compile-only stand-in");
    }

    @Override
    public boolean getEnableSessionCreation() {
        throw new UnsupportedOperationException("compile-only stand-in");
    }
}
