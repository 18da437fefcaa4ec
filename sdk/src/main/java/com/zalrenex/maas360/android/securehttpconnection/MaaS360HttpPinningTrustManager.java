/*
 * Decides whether a server's certificate chain is trusted during a TLS handshake. The host name
 * comes from CertPinningThreadContextSupport, which the connection code fills before the
 * handshake. Pinning applies when pinAllHosts is set or MaaS360CertPinningHelper reports the host
 * as pinnable. A pinned host is accepted only when its leaf certificate is a pinned certificate or
 * the chain ends in a trusted proxy certificate. Other hosts are accepted through alwaysTrustCert
 * or through the platform's default trust managers, and client checks and accepted issuers also
 * use those default managers.
 */
package com.zalrenex.maas360.android.securehttpconnection;

import android.text.TextUtils;

import com.zalrenex.maas360.util.Maas360Logger;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A {@link X509TrustManager} implementation which performs certificate pinning using the pinned certificates.
 */

public class MaaS360HttpPinningTrustManager implements X509TrustManager {

    private static final String LOG_TAG = MaaS360HttpPinningTrustManager.class.getSimpleName();

    /**
     * Whether to pin all requests or not.
     */
    private final boolean pinAllHosts;

    /**
     * Certificate that is always trusted for hosts that are not pinned.
     */
    private final X509Certificate alwaysTrustCert;

    /**
     * alwaysTrustCert may be null; the non-pinned path then always falls through to the platform
     * checks.
     */
    public MaaS360HttpPinningTrustManager(X509Certificate alwaysTrustCert, boolean pinAllHosts) throws KeyStoreException {
        this.alwaysTrustCert = alwaysTrustCert;
        this.pinAllHosts = pinAllHosts;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            // The host was stored for the current thread by the code that opened the connection;
            // when it is empty it is not lowercased, and with pinAllHosts set the chain is still
            // pinned.
            String remoteHost = CertPinningThreadContextSupport.get();
            if (!TextUtils.isEmpty(remoteHost)) {
                remoteHost = remoteHost.toLowerCase();
                Maas360Logger.d(LOG_TAG, "CP : Checking server certificate for request host: ", remoteHost);
            }
            // Assertions are normally disabled at runtime, so the explicit checks that follow are
            // what reject a null or empty chain, with IllegalArgumentException rather than
            // CertificateException.
            assert (chain != null);
            if (chain == null) {
                Maas360Logger.e(LOG_TAG, "CP : X509Certificate array is null");
                throw new java.lang.IllegalArgumentException("X509Certificate array is null");
            }

            assert (chain.length > 0);
            if (!(chain.length > 0)) {
                Maas360Logger.e(LOG_TAG, "CP : X509Certificate is empty");
                throw new java.lang.IllegalArgumentException("X509Certificate is empty");
            }
            boolean shouldApplyCertPinning;

            MaaS360CertPinningHelper maaS360CertPinningHelper = MaaS360CertPinningHelper.getInstance();

            // If whole SDK is configured for using cert pinning OR this host is configured for cert pinning.
            shouldApplyCertPinning = pinAllHosts || maaS360CertPinningHelper.isPinnableRemoteHost(remoteHost);

            if (shouldApplyCertPinning) {
                boolean sslCertValid;
                List<X509Certificate> pinningCerts;
                if (pinAllHosts) {
                    // Validate cert for entire SDK.
                    pinningCerts = maaS360CertPinningHelper.getAllServerCerts();
                    // Only the leaf chain[0] is compared, by equals, with the pinned certificates;
                    // a matching intermediate or root is not enough unless the proxy chain check
                    // passes.
                    sslCertValid = pinningCerts.contains(chain[0]) ||
                            validateProxyCert(chain, maaS360CertPinningHelper);
                } else {
                    // Validate cert for this host.
                    pinningCerts = maaS360CertPinningHelper.getCertsForHost(remoteHost);
                    sslCertValid = pinningCerts.contains(chain[0]) ||
                            validateProxyCert(chain, maaS360CertPinningHelper);
                }

                if (sslCertValid) {
                    Maas360Logger.d(LOG_TAG, "CP : X509Certificate matching with pinned certificate");
                } else {
                    Maas360Logger.e(LOG_TAG, "CP : X509Certificate is not matching with pinned certificate for ", remoteHost);
                    Maas360Logger.e(LOG_TAG, "CP : X509Certificate: ", getCertDetails(chain[0]));
                    for (X509Certificate pinningCert : pinningCerts) {
                        Maas360Logger.e(LOG_TAG, "CP : Pinning Certificate: ", getCertDetails(pinningCert));
                    }
                    // The helper is told about the failure before the exception aborts the
                    // handshake.
                    maaS360CertPinningHelper.onCertPinningError(remoteHost);
                    throw new CertificateException("X509Certificate is not matching with pinned certificate");
                }
            } else {
                // If trusted certificate exists.
                if(alwaysTrustCert != null && alwaysTrustCert.equals(chain[0])) {
                    Maas360Logger.d(LOG_TAG, "CP : X509Certificate matching with always-trust certificate");
                } else {
                    // Perform usual TLS/SSL checks
                    try {
                        // Every default trust manager must accept the chain, and the first
                        // rejection propagates; the cast assumes the factory returns only
                        // X509TrustManager instances.
                        for (TrustManager trustManager : getTrustManagerFactory().getTrustManagers()) {
                            ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                        }
                        Maas360Logger.d(LOG_TAG, "CP : X509Certificate matching with usual SSL/TLS checks");
                    } catch (CertificateException e) {
                        Maas360Logger.e(LOG_TAG, "CP : X509Certificate is not matching with with usual SSL/TLS checks");
                        throw e;
                    }
                }
            }
        } finally {
            // The thread's host is cleared even when a check throws, so a later handshake on the
            // same thread does not reuse this host.
            CertPinningThreadContextSupport.remove();
        }
    }

    /**
     * This method returns true, if the last certificate in the certificate chain is matching with any of the inputted proxy certificate
     * and every certificate in the chain is signed by the certificate that follows it.
     * 
     * @param chain
     * @param maaS360CertPinningHelper
     * @return whether cert is proxy ssl cert
     */
    private boolean validateProxyCert(X509Certificate[] chain, MaaS360CertPinningHelper maaS360CertPinningHelper) {
        // The last certificate must itself be one of the configured proxy certificates. For a
        // chain [leaf, intermediate, proxyRoot], step 0 checks that the leaf's issuer is the
        // intermediate's subject, that the intermediate is a CA, and the leaf's signature; step 1
        // does the same for the intermediate against proxyRoot. A one-element chain skips the loop
        // and passes if that certificate is a proxy certificate.
        if (!maaS360CertPinningHelper.getSslProxyCerts().contains(chain[chain.length - 1])) {
            return false;
        }
        try {
            for (int i = 0; i < chain.length - 1; i++) {
                X509Certificate issuer = chain[i + 1];
                if (!chain[i].getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
                    return false;
                }
                // getBasicConstraints returns -1 for a certificate that is not a CA; the last
                // certificate is exempt because it was matched directly against the proxy set.
                if (i + 1 < chain.length - 1 && issuer.getBasicConstraints() < 0) {
                    return false;
                }
                // verify throws on a bad signature, which the catch below turns into false.
                chain[i].verify(issuer.getPublicKey());
            }
            return true;
        } catch (GeneralSecurityException e) {
            Maas360Logger.e(LOG_TAG, e, "CP : Proxy certificate chain verification failed");
            return false;
        }
    }

    /**
     * @return {@link TrustManagerFactory}
     * @throws CertificateException
     */
    private TrustManagerFactory getTrustManagerFactory() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust anchors; a new
            // factory is built on each call.
            tmf.init((KeyStore) null);
            return tmf;
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, e, "CP : Error initializing Trust Manager factory.");
            // Wrapping keeps the failure within the CertificateException signature of the callers.
            throw new CertificateException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        try {
            // Client chains get no pinning; they are checked only by the default managers.
            for (TrustManager trustManager : getTrustManagerFactory().getTrustManagers()) {
                ((X509TrustManager) trustManager).checkClientTrusted(chain, authType);
            }
        } catch (CertificateException e) {
            Maas360Logger.e(LOG_TAG, "CP : checkClientTrusted failed");
            throw e;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        List<X509Certificate> acceptedIssuers = new ArrayList<X509Certificate>();
        try {
            for (TrustManager trustManager : getTrustManagerFactory().getTrustManagers()) {
                // Issuers from all default managers are merged; if the factory fails, the array
                // returned is empty.
                acceptedIssuers.addAll(Arrays.asList(((X509TrustManager) trustManager).getAcceptedIssuers()));
            }
        } catch (CertificateException e) {
            Maas360Logger.e(LOG_TAG, e, "CP : getAcceptedIssuers failed");
        }

        return acceptedIssuers.toArray(new X509Certificate[acceptedIssuers.size()]);
    }

    /**
     * @param certificate
     * @return String representation of certificate details
     */
    private String getCertDetails(X509Certificate certificate) {
        StringBuilder builder = new StringBuilder();
        // The serial number is printed in hexadecimal for the pinning error log.
        builder.append("Serial Number: ").append(certificate.getSerialNumber().toString(16));
        builder.append(" Not Before: ").append(certificate.getNotBefore());
        builder.append(" Not After: ").append(certificate.getNotAfter());
        builder.append(" Subject: ").append(certificate.getSubjectDN());
        return builder.toString();
    }
}
