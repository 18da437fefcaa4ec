/*
 * Kinds of pinned certificate sets that the pinning helper sorts host entries by.
 */
package com.zalrenex.maas360.android.securehttpconnection;

public enum CertPinningType
{
    MAAS_SERVERS, 
    GATEWAY,
    WORKPLACE_APPS,
    SSL_PROXY,
    OTHER;
}
