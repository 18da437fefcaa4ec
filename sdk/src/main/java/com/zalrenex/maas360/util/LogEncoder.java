package com.zalrenex.maas360.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LogEncoder {

    private static final String TAG = LogEncoder.class.getSimpleName();

    /**
     * The seed includes Build.DEVICE, so the derived key differs between device names.
     */
    private static final String KEY = "<KEY_SEED>" + Build.DEVICE;

    /**
     * encrypt and decrypt act only while both this and sIsAppSupportingEncryption are true.
     */
    private static boolean sEncryptionEnabled = true;

    public static boolean sIsAppSupportingEncryption = false;

    /**
     * Static fields initialize in textual order, so this must stay below KEY; moved above it, the
     * key seed would still be null.
     */
    private static final SecretKeySpec SECRET_KEY_SPEC = getSecuritySpec();

    static final byte[] ivByte = { 0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01, 0x00,
            0x01, 0x00, 0x01, 0x00, 0x01, 0x00 };

    /**
     * The IV must be 16 bytes to match the block size of the AES key.
     */
    private static final IvParameterSpec IV = new IvParameterSpec(ivByte);

    /**
     * Built at class load from the character codes in the array.
     */
    static final String S_TRANSFORMATION = getStringFromArray(new Integer[] { 65, 69, 83, 47, 67,
            66, 67, 47, 80, 75, 67, 83, 53, 80, 65, 68, 68, 73, 78, 71 }); 

    /**
     * Encrypts the message and returns it Base64 encoded, or returns it unchanged
     * when encryption is not active.
     */
    public static String encrypt(String message) {
        if (sEncryptionEnabled && sIsAppSupportingEncryption) {
            byte[] messageBytes;
            try {
                
                messageBytes = message.getBytes("UTF-8");
                // Pads with zero bytes up to a multiple of 16, for example 20 bytes becomes 32.
                if (messageBytes.length % 16 != 0) {
                    byte[] temp = message.getBytes();
                    messageBytes = new byte[temp.length + (16 - messageBytes.length % 16)];
                    System.arraycopy(temp, 0, messageBytes, 0,
                            temp.length);
                }

                Cipher cipher = Cipher.getInstance(S_TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, SECRET_KEY_SPEC, IV);
                byte[] encryptedData = cipher.doFinal(messageBytes);
                return Base64.encodeToString(encryptedData, Base64.NO_WRAP);

            } catch (Exception e) {
                Maas360Logger.e(TAG, e, "exception while encrypting data");
                // On failure this returns null, whereas decrypt returns its input unchanged.
                return null;
            }
        }

        return message;
    }

    /**
     * This method builds a string from the character values in the array
     *
     * @param intArray contain array whose elements are required
     * @return string
     */
    public static String getStringFromArray(Integer[] intArray) {
        StringBuilder string = new StringBuilder();
        for (Integer in : intArray) {
            // Character.toChars turns code points above 0xFFFF into two chars, and a null element
            // throws when unboxed.
            string.append(Character.toChars(in));
        }
        return string.toString();
    }
    
    
    /**
     * Method computes the hash of the given string with the given algorithm
     */
    public static byte[] getHash(String message, String algorithm) {
        try {
            byte[] messageBytes = message.getBytes("UTF-8");
            MessageDigest digest;
            digest = MessageDigest.getInstance(algorithm);
            return digest.digest(messageBytes);
        } catch (Exception e) {
            Maas360Logger.e(TAG, e);
        }
        return null;
    }
    
   
    public static boolean isEncryptionEnabled() {
        return sEncryptionEnabled;
    }

    public static void setEncryptionEnabled(boolean encryptionEnabled) {
        LogEncoder.sEncryptionEnabled  = encryptionEnabled;
    }


    /**
     * Decrypts a Base64 encoded log line; returns the input unchanged when
     * encryption is not active or decryption fails.
     */
    public synchronized static String decrypt(String log) {
        if (sEncryptionEnabled && sIsAppSupportingEncryption) {
            try {
                Cipher cipher = Cipher.getInstance(S_TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, SECRET_KEY_SPEC, IV);
                byte[] encryptedData = Base64.decode(log.getBytes(), Base64.NO_WRAP);
                byte[] decryptedData = cipher.doFinal(encryptedData);
                // Every trailing zero byte is stripped, including any that belonged to the message
                // itself.
                decryptedData = removeTrailingNulls(decryptedData);
                return new String(decryptedData, "UTF-8");
            } catch (Exception e) {
                return log;
            }
        }
        return log;
    }

    /**
     * Strips the zero bytes added as padding before encryption.
     */
    public static byte[] removeTrailingNulls(byte[] decryptedData) {
        try {
            int i = decryptedData.length;
            // An all-zero array gives an empty result.
            while (i > 0 && decryptedData[i - 1] == 0) {
                --i;
            }
            byte[] result = new byte[i];
            System.arraycopy(decryptedData, 0, result, 0, i);
            return result;
        } catch (Exception e) {
            Maas360Logger.e(TAG, "Error while removing trailing space");
        }
        return null;
    }

    /**
     * Derives a 128-bit AES key from the first 16 bytes of the SHA-256 hash of the key seed.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static SecretKeySpec getSecuritySpec() {
        byte[] secretKeyHashed = getHash(KEY, "SHA-256");
        secretKeyHashed = Arrays.copyOf(secretKeyHashed, 16);
        return new SecretKeySpec(secretKeyHashed, "AES");
    }
}
