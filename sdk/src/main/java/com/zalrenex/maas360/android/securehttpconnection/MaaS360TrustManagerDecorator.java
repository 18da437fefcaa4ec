/*
 * Server chains go first to the TrustStrategy, and only when it declines does the wrapped trust
 * manager check them. Client checks and the accepted issuers come straight from the wrapped
 * manager.
 */
package com.zalrenex.maas360.android.securehttpconnection;

import ch.boye.httpclientandroidlib.conn.ssl.TrustStrategy;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * An {@link X509TrustManager} that accepts a server chain the {@link TrustStrategy} trusts and otherwise asks the
 * wrapped trust manager.
 */
public class MaaS360TrustManagerDecorator implements X509TrustManager {

    private final X509TrustManager trustManager;

    private final TrustStrategy trustStrategy;

    public MaaS360TrustManagerDecorator(X509TrustManager trustManager, TrustStrategy trustStrategy) {
        this.trustManager = trustManager;
        this.trustStrategy = trustStrategy;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A true from isTrusted returns with no check by the wrapped manager. A false leaves the
        // decision, and any CertificateException, to it.
        if (!trustStrategy.isTrusted(chain, authType)) {
            trustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return trustManager.getAcceptedIssuers();
    }
}
