package com.zalrenex.maas360.android.securehttpconnection;

import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This class holds the server certificate details according to the type of
 * cert pinning: either certificates stored against the host name, or a list of
 * proxy certificates.
 */
public class RemoteHostCertDetail {
    private CertPinningType type;

    /**
     * Defaults to an empty map so a detail built with the proxy constructor never returns null
     * from getHostCertificatesMap.
     */
    private Map<String, List<X509Certificate>> hostCertificatesMap = Collections.emptyMap();

    /**
     * Defaults to an empty list so a detail built with the host map constructor never returns null
     * from getProxyCerts.
     */
    List<X509Certificate> proxyCerts = Collections.emptyList();

    /**
     * Only the host map is set here; the proxy list stays empty.
     */
    public RemoteHostCertDetail(CertPinningType type, Map<String, List<X509Certificate>> hostCertificatesMap) {
        this.type = type;
        this.hostCertificatesMap = hostCertificatesMap;
    }

    /**
     * Only the proxy list is set here; the host map stays empty.
     */
    public RemoteHostCertDetail(CertPinningType type, List<X509Certificate> proxyCerts) {
        this.type = type;
        this.proxyCerts = proxyCerts;
    }

    public CertPinningType getType() {
        return type;
    }

    public Map<String, List<X509Certificate>> getHostCertificatesMap() {
        return hostCertificatesMap;
    }

    public List<X509Certificate> getProxyCerts() {
        return proxyCerts;
    }
}
