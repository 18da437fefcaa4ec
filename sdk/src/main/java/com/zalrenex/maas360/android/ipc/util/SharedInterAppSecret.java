package com.zalrenex.maas360.android.ipc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import b.ce;

import com.zalrenex.maas360.util.Maas360Logger;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;

/**
 * This util class provides APIs for reading and writing shared secret between integrating applications.
 * It also persists the information. APIs are not thread safe.
 *
 */
public class SharedInterAppSecret {
    
    private static final String TAG = SharedInterAppSecret.class.getSimpleName();
    
    /**
     * The key used internally by the SDK to store the shared secret.
     */
    private static final String PREF_KEY = "MaaS360SDKInterAppSecret";
    
    /**
     * If the secret provided by application is to be used as shared secret for all applications
     */
    private static final String SDK_SHARED_KEY = "maas360_sdk_key";
    
    /**
     * A stored value that cannot be decrypted makes this throw BadPaddingException, and nothing is
     * written. Otherwise the whole map is read, changed and written back as one encrypted JSON
     * string.
     */
    public static void setSharedSecret(Context context, String packagename, String secret) throws BadPaddingException{
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        Map<String, String> secretMap; 
        String sharedSecretPref = settings.getString(PREF_KEY, null);
        if (TextUtils.isEmpty(sharedSecretPref)) {
            Maas360Logger.i(TAG, "Set call. Empty key map in SDK, set new key.");
            secretMap = new HashMap<String, String>();
        } else {
            byte[] sharedSecretByteArray;
            try {
                sharedSecretByteArray = Utils.decryptParcelData(ce.a(), sharedSecretPref);
            } catch (BadPaddingException e) {
                Maas360Logger.e(TAG, "Corrupted data.");
                throw e;
            }
            secretMap = Utils.getMapFromJsonString(new String(sharedSecretByteArray));
        }
        
        // Remove entry from map corresponding to previously saved packagename
        if (!TextUtils.isEmpty(packagename)) {
            // Once the shared key is set, the per-package entry is dropped, and lookups use the
            // shared key.
            secretMap.remove(packagename);
        }
        
        secretMap.put(SDK_SHARED_KEY, secret);
        String jsonString = Utils.getJsonStringFromMap(secretMap);
        String encryptedJsonString = Utils.encryptParcelData(ce.a(), jsonString.getBytes());
        editor.putString(PREF_KEY, encryptedJsonString);
        // commit writes synchronously, so the secret is stored before this method returns.
        editor.commit();
    }
    
    public static void deleteAll(Context context){
        Maas360Logger.i(TAG, "Deleting all keys from SDK.");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(PREF_KEY);
        editor.commit();
        
    }
    
    /**
     * Returns null if nothing is stored or the stored value cannot be decrypted. The shared key is
     * preferred, and the packagename entry is used only when the shared key is empty.
     */
    public static String getSharedSecret(Context context, String packagename){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String sharedSecretPref = settings.getString(PREF_KEY, null);
        if(TextUtils.isEmpty(sharedSecretPref)){
            Maas360Logger.i(TAG, "Get call. Empty shared secret");
            return null;
        }
        byte[] sharedSecretByteArray;
        try {
            sharedSecretByteArray = Utils.decryptParcelData(ce.a(), sharedSecretPref);
        } catch (BadPaddingException e) {
            Maas360Logger.e(TAG, "Corrupted data.");
            return null;
        }
        Map<String, String> secretMap =  Utils.getMapFromJsonString(new String(sharedSecretByteArray));
        String secretString = secretMap.get(SDK_SHARED_KEY);
        if(TextUtils.isEmpty(secretString)){
            if(!TextUtils.isEmpty(packagename)){
                // No general key stored, fall back to the application specific one
                secretString = secretMap.get(packagename);
            }
        }
        return secretString;
    }
}
