package com.roverapps.roverlink.roverlink;

import ch.boye.httpclientandroidlib.auth.AuthScope;
import ch.boye.httpclientandroidlib.auth.Credentials;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;

/**
 * Stand-in for RoverLink's RLHttpClient (the maker's gateway tunnel library, which cannot be had):
 * an HTTP client on the relocated Apache HttpClient (ch.boye.httpclientandroidlib) that answers
 * the gateway's authentication challenges with the credentials given.
 */
public class RLHttpClient extends DefaultHttpClient {

    public void setCredentials(Credentials credentials) {
        getCredentialsProvider().setCredentials(AuthScope.ANY, credentials);
    }
}
