/*
 * Holds one user's registration details: access code, optional domain, username, password and base
 * URL. They are set once in the constructor and only read afterwards.
 */
package com.zalrenex.maas360.android.rover.services;

import android.text.TextUtils;

import java.util.Arrays;

public class RoverCredentials {

    private String accessCode;
    private String username;
    private String domain;
    private String password;
    private String baseURL;


    public RoverCredentials(String accessCode, String domain, String username, String password, String baseURL) {
        this.username = username;
        this.domain = domain;
        this.accessCode = accessCode;
        this.password = password;
        this.baseURL = baseURL;
    }

    /**
     * True only when the access code, the combined username and the password are all non-empty.
     * Domain and base URL are not checked, so an empty domain still passes.
     */
    public boolean isComplete () {
        if ( ! (TextUtils.isEmpty(getAccessCode())
                ||
                (TextUtils.isEmpty(getFullUsername()))
                ||
                TextUtils.isEmpty(getPassword()))) {
            return true;
        }
        return false;
    }
    public String getAccessCode() {
        return accessCode;
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }


    public String getPassword() {
        return password;
    }

    public String getBaseUrl() {
        return baseURL;
    }

    /**
     * Joins the domain and username with a backslash only when both are non-empty; for example,
     * "corp" and "jo" give corp\jo. Otherwise it returns the username as is, which may be null or
     * empty.
     */
    public String getFullUsername() {
        if (!TextUtils.isEmpty(domain) &&
                !TextUtils.isEmpty(username)) {
            return domain + "\\" + username;
        } else {
            return username;
        }
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines the domain, the password characters, the username and the access code in that
        // order, with multiplier 31. Null fields add 0, and the base URL is left out.
        result = prime * result + ((domain == null) ? 0 : domain.hashCode());
        result = prime * result + ((password == null) ? 0 : Arrays.hashCode(password.toCharArray()));
        result = prime * result + ((username == null) ? 0 : username.hashCode());
        result = prime * result + ((accessCode == null) ? 0 : accessCode.hashCode());
        return result;
    }

}
