package com.zalrenex.maas360.shadows;

import c.dp;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library utilsHelper (libutilsHelper.so) behind c.dp: the common keys,
 * the shared-secret key and b() are derived from this process's own random secret and the
 * call's inputs.
 */
@Implements(value = dp.class, isInAndroidSdk = false)
public class ShadowDp {

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected static byte[] ckfke() {
        return NativeSecret.derive(32, "ckfke");
    }

    @Implementation
    protected static byte[] ckfiv() {
        return NativeSecret.derive(16, "ckfiv");
    }

    @Implementation
    protected static byte[] shseke(byte[] publicKey, byte[] privateRegistrationKey,
            byte[] receivedPublicRegistrationKey) {
        int length = publicKey == null ? 32 : Math.min(32, publicKey.length);
        return NativeSecret.derive(length, "shseke", publicKey, privateRegistrationKey,
                receivedPublicRegistrationKey);
    }

    @Implementation
    protected static int b(Object context, int i) {
        return ByteBuffer.wrap(NativeSecret.derive(4, "b", ByteBuffer.allocate(4).putInt(i).array()))
                .getInt();
    }
}
