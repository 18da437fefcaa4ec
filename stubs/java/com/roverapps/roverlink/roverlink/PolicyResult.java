package com.roverapps.roverlink.roverlink;

/**
 * Stand-in for RoverLink's PolicyResult (the maker's gateway tunnel library, which cannot be had):
 * the outcome of a policy check, either an error or the gateway's policies with its wipe and block
 * verdicts for the device.
 */
public class PolicyResult {

    private final PolicyError mError;

    private final PolicyContent mPolicies;

    private final boolean mWipe;

    private final boolean mBlocked;

    PolicyResult(PolicyError error, PolicyContent policies, boolean wipe, boolean blocked) {
        mError = error;
        mPolicies = policies;
        mWipe = wipe;
        mBlocked = blocked;
    }

    public PolicyError getError() {
        return mError;
    }

    public PolicyContent getPolicies() {
        return mPolicies;
    }

    public boolean shouldWipe() {
        return mWipe;
    }

    public boolean isBlocked() {
        return mBlocked;
    }

    /**
     * Why a policy check failed: the gateway's error code, or http_[status] or no_connection.
     */
    public static class PolicyError {

        private final String mCode;

        private final String mMessage;

        PolicyError(String code, String message) {
            mCode = code;
            mMessage = message;
        }

        public String getCode() {
            return mCode;
        }

        @Override
        public String toString() {
            return mCode + ": " + mMessage;
        }
    }
}
