package com.zalrenex.openssl;

import android.text.TextUtils;

/** Static helpers to do CBC encryption or decryption with OpenSSL. */
public class MaaSCbcEncryption {
        
        /** 
         * Load the maascrypto library that has the crypto calls as native calls.
         */
        static {
                final String jniLibName="maascrypto";
                // The library loads only when the maas360CryptoLoadPath property is unset or
                // empty. When it is set, this class loads nothing, and calling a native method
                // before the library is loaded throws UnsatisfiedLinkError.
                if(TextUtils.isEmpty(System.getProperty("maas360CryptoLoadPath"))) {
            System.loadLibrary(jniLibName);
        }
        }
        
        /**
         * Perform OpenSSL encryption on the data passed.
         * All the byte arrays should be initialized appropriately with
         * required padding etc.
         * 
         * @param src - the byte array to encrypt.
         * @param srcoff - offset in the src byte array.
         * @param srclen - Length of data to be encrypted in the src from the offset.
         * @param key - the key byte array to use.
         * @param iv - an initialization vector.
         * @param dest - a byte array for the output data.
         */
    public static native void encrypt (byte[] src, int srcoff, int srclen, byte[] key, byte[] iv, byte[] dest);    

    /**
     * Perform OpenSSL decryption on the data passed.
         * All the byte arrays should be initialized appropriately with
         * required padding etc.
         * 
         * @param src - the byte array to decrypt.
         * @param srcoff - offset in the src byte array.
         * @param srclen - Length of data to be decrypted in the src from the offset.
         * @param key - the key byte array to use.
         * @param iv - an initialization vector.
         * @param dest - a byte array for the output data.
    */
    public static native void decrypt (byte[] src, int srcoff, int srclen, byte[] key, byte[] iv, byte[] dest);    
    
    /**
     * Perform OpenSSL encryption on the data passed.
     * All the byte arrays should be initialized appropriately with
     * required padding etc.
     * 
     * @param src - the byte array to encrypt.
     * @param srcoff - offset in the src byte array.
     * @param srclen - Length of data to be encrypted in the src from the offset.
     * @param key - the key byte array to use.
     * @param iv - an initialization vector.
     * @param dest - a byte array for the output data.
     */
    public static void doEncrypt(byte[] src, int srcoff, int srclen, byte[] key,
    		byte[] iv, byte[] dest) {
    	// Offset and length are passed to native code unchecked. Callers must keep srcoff + srclen
    	// within src and size dest for the padded output.
    	encrypt(src, srcoff, srclen, key, iv, dest);
    }
    
    /**
     * Perform OpenSSL encryption on the data passed.
     * All the byte arrays should be initialized appropriately with
     * required padding etc.
     * 
     * @param src - the byte array to encrypt.
     * @param key - the key byte array to use.
     * @param iv - an initialization vector.
     * @param dest - a byte array for the output data.
     */
    public static void doEncrypt(byte[] src, byte[] key, byte[] iv, byte[] dest) {
    	// Whole-array form with srcoff 0 and srclen src.length. A null src throws
    	// NullPointerException here, before native code runs.
    	encrypt(src, 0, src.length, key, iv, dest);
    }
    
    /**
     * Perform OpenSSL decryption on the data passed.
     * All the byte arrays should be initialized appropriately with
     * required padding etc.
     * 
     * @param src - the byte array to decrypt.
     * @param srcoff - offset in the src byte array.
     * @param srclen - Length of data to be decrypted in the src from the offset.
     * @param key - the key byte array to use.
     * @param iv - an initialization vector.
     * @param dest - a byte array for the output data.
     */
    public static void doDecrypt(byte[] src, int srcoff, int srclen, byte[] key,
    		byte[] iv, byte[] dest) {
    	// Offset and length reach native code unchecked. srcoff + srclen must stay within src, and
    	// dest must hold the decrypted output.
    	decrypt(src, srcoff, srclen, key, iv, dest);
    }
    
    /**
     * Perform OpenSSL decryption on the data passed.
     * All the byte arrays should be initialized appropriately with
     * required padding etc.
     * 
     * @param src - the byte array to decrypt.
     * @param key - the key byte array to use.
     * @param iv - an initialization vector.
     * @param dest - a byte array for the output data.
     */
    public static void doDecrypt(byte[] src, byte[] key, byte[] iv, byte[] dest) {
    	// Whole-array form with srcoff 0 and srclen src.length. A null src fails here with
    	// NullPointerException.
    	decrypt(src, 0, src.length, key, iv, dest);
    }
}
