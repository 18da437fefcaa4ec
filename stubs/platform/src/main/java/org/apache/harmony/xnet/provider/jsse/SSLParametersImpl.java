package org.apache.harmony.xnet.provider.jsse;

/**
 * Compile-only stand-in for the platform class org.apache.harmony.xnet.provider.jsse.SSLParametersImpl of
 * Android 4.0-4.3 (the TLS settings that a socket factory hands to each socket it makes). Kept off
 * the run-time classpath: on a device, and under Robolectric, the platform's own class is used.
 */
public class SSLParametersImpl implements Cloneable {

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
