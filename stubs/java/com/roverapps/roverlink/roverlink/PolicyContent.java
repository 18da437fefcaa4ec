package com.roverapps.roverlink.roverlink;

import java.util.Properties;

/**
 * Stand-in for RoverLink's PolicyContent (the maker's gateway tunnel library, which cannot be had):
 * the policies that a gateway sent, by key (see {@link PolicyReader} for the format).
 */
public class PolicyContent {

    private final Properties mPolicies;

    PolicyContent(Properties policies) {
        mPolicies = policies;
    }

    /**
     * The policy's value as an int, or defaultValue when the policy is absent or not a number.
     */
    public int getIntPolicy(String key, int defaultValue) {
        try {
            return Integer.parseInt(mPolicies.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
