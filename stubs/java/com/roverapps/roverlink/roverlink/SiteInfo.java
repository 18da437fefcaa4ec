package com.roverapps.roverlink.roverlink;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.util.Properties;

/**
 * Stand-in for RoverLink's SiteInfo (the maker's gateway tunnel library, which cannot be had): the
 * site info that a gateway sends for an access code, Serializable so that it can travel in an
 * Intent extra.
 *
 * Format of the body (Content-Type {@link #classMimeType}): lines of key=value as read by
 * java.util.Properties; the key "gateway" holds the gateway's absolute URI, to which the policy
 * requests and the tunnel go. Other keys are ignored.
 */
public class SiteInfo implements Serializable {

    public static final String classMimeType = "application/x-roverlink-siteinfo";

    private static final String KEY_GATEWAY = "gateway";

    private final URI mGatewayUri;

    public SiteInfo(InputStream body) throws IOException {
        Properties properties = new Properties();
        properties.load(body);
        String gateway = properties.getProperty(KEY_GATEWAY);
        if (gateway == null || !URI.create(gateway).isAbsolute()) {
            throw new IOException("Site info names no gateway URI");
        }
        mGatewayUri = URI.create(gateway);
    }

    URI getGatewayUri() {
        return mGatewayUri;
    }
}
