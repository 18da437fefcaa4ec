package com.zalrenex.maas360.shadows;

import b.ce;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library ipcHelper (libipcHelper.so) behind b.ce: a() gives the key of
 * the shared-secret store, an AES-256 key derived from this process's own random secret.
 */
@Implements(value = ce.class, isInAndroidSdk = false)
public class ShadowCe {

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected static byte[] a() {
        return NativeSecret.derive(32, "ce.a");
    }
}
