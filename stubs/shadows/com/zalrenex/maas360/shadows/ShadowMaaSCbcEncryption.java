package com.zalrenex.maas360.shadows;

import com.zalrenex.openssl.MaaSCbcEncryption;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library maascrypto (OpenSSL) behind MaaSCbcEncryption: AES in CBC mode
 * without padding on whole blocks, through javax.crypto, with the key and IV as given.
 */
@Implements(value = MaaSCbcEncryption.class, isInAndroidSdk = false)
public class ShadowMaaSCbcEncryption {

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected static void encrypt(byte[] src, int srcoff, int srclen, byte[] key, byte[] iv,
            byte[] dest) {
        run(Cipher.ENCRYPT_MODE, src, srcoff, srclen, key, iv, dest);
    }

    @Implementation
    protected static void decrypt(byte[] src, int srcoff, int srclen, byte[] key, byte[] iv,
            byte[] dest) {
        run(Cipher.DECRYPT_MODE, src, srcoff, srclen, key, iv, dest);
    }

    private static void run(int mode, byte[] src, int srcoff, int srclen, byte[] key, byte[] iv,
            byte[] dest) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            cipher.doFinal(src, srcoff, srclen, dest, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
