/*
 * Declares the gateway SDK's public contract: which app is making requests, starting and stopping
 * the local proxy, and switching proxying of requests to the gateway on and off. It also covers
 * storing and looking up per-gateway connection settings, matching a host name to gateways, and
 * client and pinning certificates. Failures are reported through three listener callbacks that a
 * client registers with setters and can read back. GatewayConnectionInfo is a plain mutable holder
 * with public fields and no validation.
 */
package com.zalrenex.maas360.android.gatewaysdk.sdk;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public interface MaaS360GatewaySDK {
    public enum RequestorApp {
        BROWSER, APPSDK, DOCSAPP
    };

    /**
     * This provides the details about the Enterprise Gateway Instance. The clients using this will also
     * get all the required details to talk to the Enterprise Gateway.
     */
    public static class GatewayConnectionInfo {
        public static enum AccessMethod {
            RELAY, GATEWAY
        };

        /**
         * GatewayCertPinningCallback keys gateway pinning certificates by this URI's host,
         * lowercased, and skips a config whose URI has no host.
         */
        public URI uri;
        public String identifier;
        public AccessMethod accessMethod;
        /**
         * Compiled java.util.regex patterns, so callers build them once with Pattern.compile
         * rather than passing raw strings.
         */
        public List<Pattern> allowedHostPatterns;
        public List<Pattern> blockedHostPatterns;
        public List<String> sslTrustedSites;
        public String rlAuthToken;
        public String gwAuthToken;
        public String guid;
        public byte[] encKey;
        public byte[] initVector;
        public String deviceId;
        public boolean isGatewayFileShare;
        public boolean isGatewayAuthCert;
        public boolean isDeviceCertUsedForAuth;
        /**
         * Each instance starts its own counter at 0; AtomicLong lets several threads update it
         * without a lock.
         */
        public AtomicLong counter = new AtomicLong(0);
    }

    public static interface GatewaySSLFailureListener {
        /**
         * certErrorCode is a plain int; this interface defines no values for it.
         */
        public void handleSSLFailure(String hostName, int certErrorCode);
    }

    public static interface GatewayAuthFailureListener {
        public void handleAuthFailure(String gatewayIdentifier, int httpStatusCode);
    }

    public interface WebSiteAuthFailureListener {
        /**
         * Carries the gateway guid, the HTTP status, the requested host, the auth type, the realm
         * and a sub-code in one call.
         */
        public void handleWebSiteAuthFailure(String gatewayGuid, int httpStatusCode, String requestHost, String authType, String realm,
                int subErrorCode);
    }

    public RequestorApp getRequestorApp();

    public void setRequestorApp(RequestorApp requestorApp);

    public int getProxyPort();

    public int startProxy(int port) throws Exception;

    public void stopProxy();

    public void startRequestProxyToGateway();

    public void stopRequestProxyToGateway();

    public boolean shouldProxyRequestsToGateway();

    public void setAuthFailureListener(GatewayAuthFailureListener gatewayAuthFailureListener);

    public GatewayAuthFailureListener getAuthFailureListener();

    public void setSSLFailureListener(GatewaySSLFailureListener gatewaySSLFailureListener);

    public GatewaySSLFailureListener getSSLFailureListener();

    /**
     * Two overloads: this one looks up a single config by identifier, the no-argument one returns
     * every config.
     */
    public GatewayConnectionInfo getProxyConnectionParams(String identifier);

    /**
     * Replaces or merges configs as the implementation decides; a list is passed so several
     * gateways can be set in one call.
     */
    public void setProxyConnectionParams(List<GatewayConnectionInfo> params);

    public void removeProxyConnectionParams(List<String> gatewaysToBeRemoved);

    public Collection<GatewayConnectionInfo> getProxyConnectionParams();

    /**
     * Returns one gateway that matches hostName, while getMatchingGateways returns every match.
     */
    public GatewayConnectionInfo getMatchingGateway(String hostName);

    public List<GatewayConnectionInfo> getMatchingGateways(String hostName);

    public X509Certificate getSSLCertificate() throws Exception;

    public void setClientCertificate(String certBase64);

    public void setClientCertificatePwd(String password);

    public void setProxyPinningCerts(List<X509Certificate> certList);

    public List<X509Certificate> getProxyPinningCerts();

    public List<X509Certificate> getGatewayPinningCerts();

    public void setGatewayPinningCerts(List<X509Certificate> gatewayPinningCerts);

    public void setGatewayPinningEnabled(boolean enabled);

    public boolean isGatewayPinningEnabled();

    public WebSiteAuthFailureListener getWebSiteAuthFailureListener();

    public void setWebsiteAuthFailureListener(WebSiteAuthFailureListener webSiteAuthFailureListener);

    /**
     * Returns the configs as a List; GatewayCertPinningCallback iterates it to build its
     * host-to-certificate map.
     */
    public List<GatewayConnectionInfo> getGatewayConfigsList();
}
