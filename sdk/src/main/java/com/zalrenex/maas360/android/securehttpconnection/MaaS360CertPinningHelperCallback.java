package com.zalrenex.maas360.android.securehttpconnection;

import java.util.List;

/**
 * Supplies the host certificate details to pin against, and receives the host name when an error
 * occurs.
 */
public interface MaaS360CertPinningHelperCallback {
    
    List<RemoteHostCertDetail> getRemoteHostCertsDetails();
    
    /**
     * MaaS360 Cert Pinning library makes callback to error details
     * to interested party.
     */
    void notifyErrorDetails(String remoteHostName);
    
}
