package com.android.org.conscrypt;

/**
 * Compile-only stand-in for the platform class com.android.org.conscrypt.SSLParametersImpl of
 * Android 4.4-8.0 (the TLS settings that a socket factory hands to each socket it makes). Kept off
 * the run-time classpath: on a device, and under Robolectric, the platform's own class is used.
 */
public class SSLParametersImpl implements Cloneable {

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
