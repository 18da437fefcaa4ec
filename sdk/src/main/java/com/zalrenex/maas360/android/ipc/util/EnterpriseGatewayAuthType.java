package com.zalrenex.maas360.android.ipc.util;

/**
 * Contains different possible types of authentication required from enterprise
 * gateway.
 */
public enum EnterpriseGatewayAuthType {
    
    /**
     * Keep constant order stable if ordinals are stored.
     */
    GLD, AD, LDAP
}
