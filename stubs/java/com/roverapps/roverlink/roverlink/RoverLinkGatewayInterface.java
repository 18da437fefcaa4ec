package com.roverapps.roverlink.roverlink;

import ch.boye.httpclientandroidlib.auth.Credentials;

import java.net.URI;

/**
 * Stand-in for RoverLink's RoverLinkGatewayInterface (the maker's gateway tunnel library, which
 * cannot be had): the gateway that the tunnel goes to, from its site info, and the user's
 * credentials for it.
 */
public class RoverLinkGatewayInterface {

    private SiteInfo mSiteInfo;

    private Credentials mGatewayCredentials;

    public void setSiteinfo(SiteInfo siteInfo) {
        mSiteInfo = siteInfo;
    }

    public void setGatewayCredentials(Credentials credentials) {
        mGatewayCredentials = credentials;
    }

    public URI getCurrentUri() {
        return mSiteInfo.getGatewayUri();
    }
}
