package com.zalrenex.maas360.shadows;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the secret that the vendor's native libraries hold: drawn once per process with
 * SecureRandom. The native stand-ins derive their results from it and from the call's inputs
 * (HMAC-SHA256), never from a fixed value.
 */
final class NativeSecret {

    private static final byte[] SECRET = new byte[32];

    static {
        new SecureRandom().nextBytes(SECRET);
    }

    private NativeSecret() {
    }

    /** HMAC-SHA256 of the label and the inputs under the process's secret, cut to length bytes. */
    static byte[] derive(int length, String label, byte[]... inputs) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            mac.update(label.getBytes("UTF-8"));
            for (byte[] input : inputs) {
                mac.update(new byte[] {0});
                if (input != null) {
                    mac.update(input);
                }
            }
            byte[] result = new byte[length];
            System.arraycopy(mac.doFinal(), 0, result, 0, length);
            return result;
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
