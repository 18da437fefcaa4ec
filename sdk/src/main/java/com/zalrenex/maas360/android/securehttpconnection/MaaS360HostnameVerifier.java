package com.zalrenex.maas360.android.securehttpconnection;

import ch.boye.httpclientandroidlib.conn.ssl.AbstractVerifier;

import javax.net.ssl.SSLException;

/**
 * Host name verifier that accepts a certificate whose only common name is localhost
 * (as used by the MEG); every other certificate gets the regular host name check.
 */
public class MaaS360HostnameVerifier extends AbstractVerifier {
    
    private final static String MEG_CNAME = "localhost";
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
        
        // Only a certificate with exactly one common name equal to localhost skips the host check.
        // A null array or several names fall through.
        if(cns != null && cns.length == 1 && MEG_CNAME.equals(cns[0])) {
            return;
        }
        // false selects non-strict subdomain matching for wildcard names.
        super.verify(host, cns, subjectAlts, false);
    }
}
