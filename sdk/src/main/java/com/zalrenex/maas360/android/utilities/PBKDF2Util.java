package com.zalrenex.maas360.android.utilities;

import com.zalrenex.maas360.util.Maas360Logger;

import java.math.BigInteger;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Random;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helps to generate keys using PBKDF2 algo as well as to use the generated keys to create specs which can be used
 * with AES (for example) algos.
 * Public API returns arbitrary keys that have been generated using (PasswordBased key generation algo) PBKD algo.
 */
public class PBKDF2Util {

    public static final int KEY_LENGTH_256 = 256;
    public static final int KEY_LENGTH_128 = 128;
    public static final int KEY_LENGTH_64 = 64;
    public static final int KEY_LENGTH_32 = 32;
    public static final String PBKDF_2_WITH_HMAC_SHA_1 = "PBKDF2WithHmacSHA1";
    public static String TAG = PBKDF2Util.class.toString();
    private static final int ITERATION_COUNT = 1024;

    // Placeholder: fill in the 32 fallback key bytes.
    private static final byte[] fallBack256EncKey = new byte[32];

    // Placeholder: fill in the 16 fallback key bytes.
    private static final byte[] fallBack128EncKey = new byte[16];

    // Placeholder: fill in the 32 salt bytes.
    private static final byte[] salt = new byte[32];


    // Busy loop for a pseudo-random number of iterations before returning a time and random based string.
    private static String getRandomDelayedString() {
        // Bounds of the busy-loop multiplier; the loop runs about randomNum*1000 times.
        int minimum = 1;
        int maximum = 9;

        Random rd = new SecureRandom();

        int n = maximum - minimum + 1;
        // nextInt() may be negative and Java's % keeps the sign, so i is in -8..8 and randomNum in
        // -7..9; a value of 0 or below skips the loop.
        int i = rd.nextInt() % n;
        int randomNum =  minimum + i;

        long tempValue = 0;
        for(i=0;i<randomNum*1000;i++){
            // tempValue is never read, so this loop only spends time.
            tempValue = (tempValue+i) % 2147483647;
        }

        // The result feeds generateKey as a salt string, for example 1700000000000 + (-5) gives
        // "1699999999995".
        return Long.toString(System.currentTimeMillis() + rd.nextInt());
    }

    /**
     * Generates 32bit key using PBKDF2 protocol
     * @return a random 32bit key
     */
    public static byte[] generate32BitKey(){
        return generateKey(PBKDF_2_WITH_HMAC_SHA_1, KEY_LENGTH_32,
                true);
    }

    /**
     * Generates 64bit key using PBKDF2 protocol
     * @return a random 64bit key
     */
    public static byte[] generate64BitKey(){
        return generateKey(PBKDF_2_WITH_HMAC_SHA_1, KEY_LENGTH_64,
                true);
    }

    /**
     * Generates 128bit key using PBKDF2 protocol
     * @return a random 128bit key
     */
    public static byte[] generate128BitKey(){
        return generateKey(PBKDF_2_WITH_HMAC_SHA_1, KEY_LENGTH_128,
                true);
    }

    public static byte[] generate128BitKey(String password, String salt){
        return generateKey(password, salt, PBKDF_2_WITH_HMAC_SHA_1, KEY_LENGTH_128,
                true);
    }

    /**
     * Generates 256bit key using PBKDF2 protocol
     * @return a random 256bit key
     */
    public static byte[] generate256BitKey(){
        return generateKey(PBKDF_2_WITH_HMAC_SHA_1, KEY_LENGTH_256,
                true);
    }

    /**
     * Generates 256bit key using PBKDF2 protocol from the given password and salt.
     * @param password
     * @param salt
     * @return
     */
    public static byte[] generate256BitKey(String password, String salt){
        return generateKey(password, salt, PBKDF_2_WITH_HMAC_SHA_1, KEY_LENGTH_256,
                true);
    }

    /**
     * Generates keys using PBDKF2 algo -the bit string you get from this can be used everywhere you see (more
     * like hear) encryption keys being used, HMACs etc. (such as AESKeySpec, DESKeySpec, HMACKeySpec)
     * @param algorithm Supported algos vary depending on ver of android. Eg: PBKDF2WithHmacSHA1.
     * @param keyLength int - wanted key length in bits.
     * @param allowFallbackKey whether the predefined fallback key is returned for 128/256 bit lengths when
     * generation fails
     * @return byte array of the requested size, or null if generation fails and no fallback key applies.
     */
    public static byte[] generateKey(String algorithm, int keyLength, boolean allowFallbackKey){
        // 130 random bits written in base 32 give a password of at most 26 characters.
        String password = new BigInteger(130, new SecureRandom()).toString(32);
        String salt  = getRandomDelayedString();
        return generateKey(password, salt, algorithm, keyLength,
                allowFallbackKey);
    }



    private static byte[] generateKey(String password, String salt, String algorithm, int keyLength,
                                      boolean allowFallbackKey){
        byte[] key = null;
        try {
            // The salt string is turned into bytes with the platform default charset, so the same
            // salt string yields the same key only under the same charset.
            KeySpec ks = new PBEKeySpec(password.toCharArray(), salt.getBytes(), ITERATION_COUNT, keyLength);
            SecretKeyFactory f = SecretKeyFactory.getInstance(algorithm);
            SecretKey s = f.generateSecret(ks);
            key = s.getEncoded();
        } catch (Exception e){
            // Any failure falls through to the fallback key handling below.
            Maas360Logger.e(TAG, e, "Unexpected error");
        }

        // The fallback applies only to 256 and 128 bit lengths; 32 and 64 bit requests that fail
        // return null even when allowFallbackKey is true.
        if(key==null && allowFallbackKey)
        {
            // The static array itself is returned, so a caller that changes it changes the
            // fallback for every later call.
            if(keyLength==KEY_LENGTH_256)
                key = fallBack256EncKey;
            else if(keyLength==KEY_LENGTH_128)
                key = fallBack128EncKey;
        }

        return key;
    }


    /**
     * Helper function to generate a 256bit key using PBKDF 2 from the encryptionKey passed in as input.
     * @param encryptionKey the input password encryption key.
     * @return a 256 bit encryption key.
     * @throws Exception any exception that is caught during the process of key generation.
     */
    public static Key get256BitEncryptionKey(String encryptionKey) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance(PBKDF_2_WITH_HMAC_SHA_1);
        // Uses the class-level salt and 25000 iterations, not ITERATION_COUNT, so the result
        // depends only on encryptionKey and is repeatable across calls.
        KeySpec spec = new PBEKeySpec(encryptionKey.toCharArray(), salt, 25000, KEY_LENGTH_256);

        SecretKey secretKey = factory.generateSecret(spec);
        // The PBKDF2 output is wrapped as an AES key of 256 bits.
        return new SecretKeySpec(secretKey.getEncoded(), "AES");
    }
}
