package com.zalrenex.maas360.shadows;

import com.zalrenex.openssl.MaaSEcbEncryption;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library maascrypto (OpenSSL) behind MaaSEcbEncryption: AES in ECB mode
 * without padding on whole blocks, through javax.crypto, with the key as given.
 */
@Implements(value = MaaSEcbEncryption.class, isInAndroidSdk = false)
public class ShadowMaaSEcbEncryption {

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected static void encrypt(byte[] src, int srcoff, int srclen, byte[] key, byte[] dest) {
        run(Cipher.ENCRYPT_MODE, src, srcoff, srclen, key, dest);
    }

    @Implementation
    protected static void decrypt(byte[] src, int srcoff, int srclen, byte[] key, byte[] dest) {
        run(Cipher.DECRYPT_MODE, src, srcoff, srclen, key, dest);
    }

    private static void run(int mode, byte[] src, int srcoff, int srclen, byte[] key, byte[] dest) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            cipher.doFinal(src, srcoff, srclen, dest, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
