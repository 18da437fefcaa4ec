/*
 * Supplies pinning certificates to the secure HTTP connection helper through a lazily created
 * singleton. Each call reads the current gateway configuration and certificate lists from
 * MaaS360GatewaySDKImpl.INSTANCE and builds a fresh result. The result always holds exactly two
 * details: gateway certificates keyed by host, and proxy certificates. Pinning failures are only
 * logged.
 */
package com.zalrenex.maas360.android.gatewaysdk.sdk;

import android.text.TextUtils;

import com.zalrenex.maas360.android.gatewaysdk.sdk.impl.MaaS360GatewaySDKImpl;
import com.zalrenex.maas360.android.securehttpconnection.CertPinningType;
import com.zalrenex.maas360.android.securehttpconnection.MaaS360CertPinningHelperCallback;
import com.zalrenex.maas360.android.securehttpconnection.RemoteHostCertDetail;
import com.zalrenex.maas360.util.Maas360Logger;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GatewayCertPinningCallback implements MaaS360CertPinningHelperCallback {
    private static final String LOG_TAG = GatewayCertPinningCallback.class.getSimpleName();
    private static GatewayCertPinningCallback sInstance;

    private GatewayCertPinningCallback() {
    }

    /**
     * Double-checked creation, so only the first callers take the class lock.
     */
    public static GatewayCertPinningCallback getInstance() {
        if (sInstance == null) {
            synchronized (GatewayCertPinningCallback.class) {
                if (sInstance == null) {
                    sInstance = new GatewayCertPinningCallback();
                }
            }
        }
        return sInstance;
    }

    @Override
    public List<RemoteHostCertDetail> getRemoteHostCertsDetails() {
        Maas360Logger.i(LOG_TAG, "CP : Populating gateway pinning certs");
        Map<String, List<X509Certificate>> hostCertMap = new HashMap<String, List<X509Certificate>>();

        // When gateway pinning is off, the GATEWAY detail is still returned, but with an empty
        // host map.
        if (MaaS360GatewaySDKImpl.INSTANCE.isGatewayPinningEnabled()) {
            for (MaaS360GatewaySDK.GatewayConnectionInfo gatewayConnectionInfo : MaaS360GatewaySDKImpl.INSTANCE.getGatewayConfigsList()) {
                final String rawHost = gatewayConnectionInfo.uri.getHost();
                // Hosts are lowercased before use as keys, so configs whose hosts differ only in
                // case share one entry; a URI with no host is skipped.
                final String host = rawHost == null ? null : rawHost.toLowerCase();
                if (!TextUtils.isEmpty(host)) {
                    List<X509Certificate> gatewayPinningCerts = MaaS360GatewaySDKImpl.INSTANCE
                            .getGatewayPinningCerts();
                    // Every gateway host maps to the same gateway pinning list, and a later config
                    // with an equal host overwrites the earlier entry with that same list.
                    hostCertMap.put(host, gatewayPinningCerts);
                    Maas360Logger.i(LOG_TAG, "CP : Populating " + gatewayPinningCerts.size(), " cert(s) for: ", host);
                }
            }
        }

        // Create a list of RemoteHostCertDetail to return
        List<RemoteHostCertDetail> remoteHostCertDetails = new ArrayList<RemoteHostCertDetail>();
        remoteHostCertDetails.add(new RemoteHostCertDetail(CertPinningType.GATEWAY, hostCertMap));

        // Add proxy pinning as well.
        List<X509Certificate> proxyPinningCerts = MaaS360GatewaySDKImpl.INSTANCE.getProxyPinningCerts();
        // Proxy certificates are added whether or not gateway pinning is enabled.
        remoteHostCertDetails.add(new RemoteHostCertDetail(CertPinningType.SSL_PROXY, proxyPinningCerts));
        Maas360Logger.i(LOG_TAG, "CP : Populating " + proxyPinningCerts.size(), " cert(s) for proxy pinning");

        return remoteHostCertDetails;
    }

    @Override
    public void notifyErrorDetails(String hostname) {
        // A null hostname is logged as "Gateway".
        Maas360Logger.i(LOG_TAG, "CP : Request failed due to cert pinning for hostname : ", hostname == null ? "Gateway"
                : hostname);
    }
}
