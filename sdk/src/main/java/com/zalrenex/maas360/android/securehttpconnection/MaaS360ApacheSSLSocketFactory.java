/*
 * Socket factory for the Apache-style HTTP client that, on devices older than Lollipop, restricts
 * every socket from createSocket to TLSv1.1 and TLSv1.2. Both createSocket overloads pass the
 * parent's socket through one private step, which leaves sockets on newer devices, and sockets
 * that are not SSL, as they are.
 */
package com.zalrenex.maas360.android.securehttpconnection;

import android.os.Build;

import ch.boye.httpclientandroidlib.conn.ssl.SSLSocketFactory;
import ch.boye.httpclientandroidlib.conn.ssl.TrustStrategy;
import ch.boye.httpclientandroidlib.conn.ssl.X509HostnameVerifier;
import ch.boye.httpclientandroidlib.params.HttpParams;

import com.zalrenex.maas360.util.Maas360Logger;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Since we use HTTPAndroidLib for Apache Connection, we extend {@link SSLSocketFactory}
 * so that TLS1.0 is disabled on every socket it creates.
 */
public class MaaS360ApacheSSLSocketFactory extends SSLSocketFactory {
    
    private static final String TAG = MaaS360ApacheSSLSocketFactory.class.getSimpleName();
    
    public MaaS360ApacheSSLSocketFactory(
            SSLContext sslContext, 
            X509HostnameVerifier hostnameVerifier) {
        // Trust and host name checks come entirely from the given context and verifier.
        super(sslContext, hostnameVerifier);
    }

    public MaaS360ApacheSSLSocketFactory(TrustStrategy trustStrategy, 
            X509HostnameVerifier hostnameVerifier) 
                    throws NoSuchAlgorithmException, KeyManagementException, 
                                                    KeyStoreException, UnrecoverableKeyException {
        // Builds its SSL context from the trust strategy; the checked exceptions come from that
        // setup in the parent.
        super(trustStrategy, hostnameVerifier);
    }
    
    @Override
    public Socket createSocket() throws IOException {
        return disableTLS1Dot0(super.createSocket());
    }
    
    @Override
    public Socket createSocket(HttpParams params) throws IOException {
        return disableTLS1Dot0(super.createSocket(params));
    }
    
    /**
     * A failure to set the protocols is logged and swallowed, so the caller still gets the socket,
     * with its default protocols, instead of an exception.
     */
    private Socket disableTLS1Dot0(Socket socket) {
        if ( socket != null && socket instanceof SSLSocket ) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                SSLSocket sslSocket = (SSLSocket) socket;
                try {
                    sslSocket.setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"}); 
                } 
                catch (Exception e) {
                    Maas360Logger.e(TAG, e, "Exception in setting enabled protocols on socket");
                }
            } 
        }
        return socket;
    }
}
