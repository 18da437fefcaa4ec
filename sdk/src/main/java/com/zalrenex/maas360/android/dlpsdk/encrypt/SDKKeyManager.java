/*
 * Holds the Base64 key and IV as one process-wide instance and builds EncryptionInfo values from
 * them for the stream classes. initialize must run before getInstance, which throws otherwise;
 * later initialize calls return the existing instance and ignore their arguments until cleanUp
 * clears both strings and the instance.
 */
package com.zalrenex.maas360.android.dlpsdk.encrypt;

import android.text.TextUtils;

import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.secure.EncryptionInfo;

public class SDKKeyManager {
    private static final String LOG_TAG = SDKKeyManager.class.getSimpleName();

    private String mEncodedEncKey;
    private String mEncodedIv;

    private SDKKeyManager(String encodedEncKey, String encodedIv) {
        this.mEncodedEncKey = encodedEncKey;
        this.mEncodedIv = encodedIv;
    }

    /**
     * volatile so the unlocked null checks see a fully built instance under double-checked
     * locking.
     */
    private static volatile SDKKeyManager sharedInstance;

    private static final Object KEYMANAGER_SERVICE_LOCK = new Object();

    public static final String KEY_EMPTY_MAAS_OLD_MESSAGE = "Encryption Key is not available. Maas could be older than 5.25 or SDK is not activated.";

    public static final String SDK_NOT_ACTIVATED_MESSAGE = "SDK is not activated. Make sure SDK is activated before using this API";

    public static SDKKeyManager initialize(String encodedEncKey, String encodedIv) {
        // Initialize the static instance of SDKKeyManager.
        if (sharedInstance == null) {
            synchronized (KEYMANAGER_SERVICE_LOCK) {
                // Checked again under the lock so two racing calls create one instance; the first
                // values win.
                if (sharedInstance == null) {
                    sharedInstance = new SDKKeyManager(encodedEncKey, encodedIv);
                }
            }
        }
        return sharedInstance;
    }

    public static SDKKeyManager getInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException(SDK_NOT_ACTIVATED_MESSAGE);
        }

        return sharedInstance;
    }

    public static void cleanUp() {
        synchronized (KEYMANAGER_SERVICE_LOCK) {
            if (sharedInstance == null) {
                Maas360Logger.w(LOG_TAG, "SDKKeyManager already cleaned up.");
            } else {
                // Clearing the strings makes any reference still held elsewhere throw from
                // getEncryptionKey.
                sharedInstance.mEncodedEncKey = null;
                sharedInstance.mEncodedIv = null;
                sharedInstance = null;
            }
        }
    }

    public String getEncryptionKey() {
        // A null or empty key throws instead of building an EncryptionInfo with no key.
        if (TextUtils.isEmpty(mEncodedEncKey)) {
            throw new IllegalStateException(KEY_EMPTY_MAAS_OLD_MESSAGE);
        }
        return mEncodedEncKey;
    }

    public String getInitializationVector() {
        // Unlike the key, the IV is returned as is without an emptiness check.
        return mEncodedIv;
    }

    /**
     * Padding 0 and AES_256_CBC_PCKS7, which the one-argument MaaS360SecureOutputStream
     * constructor uses; a reader needs the padding recorded at write time.
     */
    public EncryptionInfo getEncryptionInfo() {
        return new EncryptionInfo(getEncryptionKey(), 0, EncryptionInfo.EncryptionAlgo.AES_256_CBC_PCKS7,
                getInitializationVector());
    }

    public EncryptionInfo getEncryptionInfo(EncryptionInfo.EncryptionAlgo algo) {
        return new EncryptionInfo(getEncryptionKey(), 0, algo, getInitializationVector());
    }

    /**
     * MaaS360SecureInputStream passes here the padding recorded when the data was written.
     */
    public EncryptionInfo getEncryptionInfo(int padding) {
        return new EncryptionInfo(getEncryptionKey(), padding, EncryptionInfo.EncryptionAlgo.AES_256_CBC_PCKS7,
                getInitializationVector());
    }

    public EncryptionInfo getEncryptionInfo(int padding, EncryptionInfo.EncryptionAlgo algo) {
        return new EncryptionInfo(getEncryptionKey(), padding, algo, getInitializationVector());
    }
}
