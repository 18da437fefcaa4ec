/*
 * Static helpers for the inter-process messaging layer. They encrypt and decrypt serialized
 * objects with AES under a caller-supplied key and carry the result as Base64 text, convert flat
 * string maps to and from JSON, build and read broadcast intents that carry an Event as its
 * ordinal, and sort Event and AuthenticationStatus values into retry, force-authenticate, blocking
 * and wipe decisions. writeToParcel feeds the encryption helpers, and the reading side reverses it
 * with decryptParcelData using the same key bytes. The class holds no mutable state, so its
 * methods can be called in any order.
 */
package com.zalrenex.maas360.android.ipc.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.util.Maas360Logger;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Tag passed to every Maas360Logger call in this class.
     */
    private static final String loggerName = Utils.class.getSimpleName();

    public static final String MAAS360_BROADCAST_ACTION  =  "MAAS360_BROADCAST_ACTION";
    
    public static final String MAAS360_REMOTE_BROADCAST_ACTION  =  "com.zalrenex.maas360sdk.ipc.service.REMOTE_MAAS_INTENT";
    
    /**
     * Kept private, so the event extra is written only by the intent builders below and read back
     * only by getEvent, which keeps both sides on the same key.
     */
    private static final String MAAS360_BROADCAST_EVENT  =  "MAAS360_BROADCAST_EVENT";

    public static final String SPECIFIC_PACKAGE_EXTRA = "SPECIFIC_PACKAGE_EXTRA";
    
    /**
     * Version numbers in ascending order; the MIN_ constants alias some of them as thresholds, and
     * IPC_LIB_VERSION points at the highest one listed, 669.
     */
    public static final int IPC_LIB_VERSION_500 = 500;
    public static final int IPC_LIB_VERSION_510 = 510;
    public static final int IPC_LIB_VERSION_515 = 515;
    public static final int IPC_LIB_VERSION_521 = 521;
    public static final int IPC_LIB_VERSION_525 = 525;
    public static final int MIN_PIN_BASED_ENCRYPTION_IPC_LIB_VERSION = IPC_LIB_VERSION_525;
    public static final int IPC_LIB_VERSION_530 = 530;
    public static final int MIN_ANALYTICS_IPC_LIB_VERSION = IPC_LIB_VERSION_530;
    public static final int IPC_LIB_VERSION_532 = 532;
    public static final int IPC_LIB_VERSION_535 = 535;
    public static final int IPC_LIB_VERSION_555 = 555;
    public static final int IPC_LIB_VERSION_565 = 565;
    public static final int IPC_LIB_VERSION_575 = 575;
    public static final int IPC_LIB_VERSION_585 = 585;
    public static final int IPC_LIB_VERSION_595 = 595;
    public static final int IPC_LIB_VERSION_605 = 605;
    public static final int IPC_LIB_VERSION_610 = 610;
    public static final int IPC_LIB_VERSION_620 = 620;
    public static final int IPC_LIB_VERSION_629 = 629;
    public static final int IPC_LIB_VERSION_630 = 630;
    public static final int IPC_LIB_VERSION_639 = 639;
    public static final int IPC_LIB_VERSION_640 = 640;
    public static final int IPC_LIB_VERSION_649 = 649;
    public static final int IPC_LIB_VERSION_650 = 650;
    public static final int IPC_LIB_VERSION_659 = 659;
    public static final int IPC_LIB_VERSION_660 = 660;
    public static final int IPC_LIB_VERSION_669 = 669;
    
    public static final int MIN_DIAGNOSTICS_LOG_DISABLE_IPC_LIB_VERSION = IPC_LIB_VERSION_532;
    public static final int IPC_LIB_VERSION = IPC_LIB_VERSION_669;
    public static final String IPC_LIB_VERSION_KEY = "IPC_LIB_VERSION";

    public static final String MAAS360_SDK_VERSION = "MAAS360_SDK_VERSION";
    
    /**
     * The String key becomes bytes through getBytes() in the platform default charset, so the
     * decrypting side must produce identical bytes; decryptParcelData(String, ...) does the same
     * conversion.
     */
    public static String encryptParcelData(String encKey, byte[] payloadToEncrypt) {
        return encryptParcelData(encKey.getBytes(), payloadToEncrypt);
    }
    
    /**
     * "AES" with no mode or padding takes the provider's default transformation, and the key bytes
     * are used as given, so their length must be a valid AES key size (16, 24 or 32 bytes) or init
     * throws.
     */
    @SuppressLint("GetInstance")
    public static String encryptParcelData(byte[] encKey, byte[] payloadToEncrypt) {
        try {
            SecretKey secretKey = new SecretKeySpec(encKey, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encPayload = cipher.doFinal(payloadToEncrypt);
            // Base64.DEFAULT wraps lines and ends with a newline; decryptParcelData decodes with
            // the same flag.
            return Base64.encodeToString(encPayload, Base64.DEFAULT);
        }catch(Exception e) {
            // Every failure, including a bad key length, is logged and turned into null rather
            // than thrown, so callers must check the result.
            Maas360Logger.e(loggerName,e,"Error in encryption");
        }
        return null;
    }
    
   
    /**
     * Mirrors encryptParcelData. A BadPaddingException, typically from a wrong key or altered
     * ciphertext, is logged and rethrown so callers can tell it apart, while any other failure,
     * such as malformed Base64 or a bad key size, returns null.
     */
    @SuppressLint("GetInstance")
    public static byte[] decryptParcelData(byte[] encKey, String encryptedPayload) throws BadPaddingException {
        try {            
            SecretKey secretKey = new SecretKeySpec(encKey, "AES");
            byte[] encBytes = Base64.decode(encryptedPayload, Base64.DEFAULT); 
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return cipher.doFinal(encBytes);
        }catch(BadPaddingException e) {
            Maas360Logger.e(loggerName, e, "Data corrupted");
            throw e;
        }catch(Exception e) {
            Maas360Logger.e(loggerName, e, "Error in decryption");
        }
        return null;
    }

    public static byte[] decryptParcelData(String decKey, String encryptedPayload) throws BadPaddingException {
        return decryptParcelData(decKey.getBytes(), encryptedPayload);
    }
        
    /**
     * Returns null for a null object or a null or empty key. Otherwise it returns two elements:
     * index 0 is the encrypted class name and index 1 the encrypted writeToString payload, and
     * either one is null if its encryption failed. The reader must use the same order and key.
     */
    public static String[] writeToParcel(String encryptionKey,IMaaS360Parcelable parcelableObject) {
        if(null == parcelableObject || TextUtils.isEmpty(encryptionKey))
            return null;
        
        String encryptedPayload = encryptParcelData(encryptionKey, parcelableObject.writeToString());
        String encryptedClassName = encryptParcelData(encryptionKey, parcelableObject.getClass().getName().getBytes());
        return new String[]{encryptedClassName,encryptedPayload};        
    }
    
    
    /**
     * Copies each top-level key into the map, and getString turns non-string values into text, so
     * {"a":1} gives a -> "1". When the text cannot be parsed, the error is logged and the map
     * comes back empty instead of null.
     */
    public static Map<String, String> getMapFromJsonString(String stringMap) {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject jObject;
        try {
            jObject = new JSONObject(stringMap);
            Iterator<?> keys = jObject.keys();
            while( keys.hasNext() ){
                String key = (String) keys.next();
                String value = jObject.getString(key);
                map.put(key, value);
            }
            
        } catch (JSONException e) {
            Maas360Logger.e(loggerName, "Corrupted data. " + stringMap);
        }
        return map;
    }
    
    /**
     * Returns null, not "{}", when the conversion throws.
     */
    public static String getJsonStringFromMap(Map<String, String> map) {
        String jsonString = null;
        try {
            jsonString = new JSONObject(map).toString();
        } catch (Exception e) {
            Maas360Logger.e(loggerName, e, "Corrupted data " + map);
        }
        return jsonString;
    }
    
    
    /**
     * Null or empty input gives "" in both directions. Otherwise bytes use the default charset,
     * encoded output carries DEFAULT line breaks, and malformed input to decode makes
     * Base64.decode throw, since nothing here catches it.
     */
    public static String getBase64EncodedOrDecodedString(String text, boolean isEncoding){
        if(TextUtils.isEmpty(text))
            return "";
        
        return isEncoding ? new String(Base64.encode(text.getBytes(), Base64.DEFAULT)) : new String(Base64.decode(text.getBytes(), Base64.DEFAULT));
    
    }

    /**
     * Builds an 8-character lowercase hex string. A 32-bit random value prints as up to 8 hex
     * digits with leading zeros dropped, so each loop pass appends one digit taken from a 4-bit
     * value (0 to 15 is always one hex digit). For example, 0x00ab12cd prints as "ab12cd", six
     * characters, and two digits are appended. Hex characters are single bytes, so the byte length
     * equals the character count.
     */
    public static String getRandom64BitKey() {
        SecureRandom random = new SecureRandom();
        String randomKey = new BigInteger(4 * 8,random).toString(16);
        if (randomKey.getBytes().length < 8) {
            while (randomKey.getBytes().length < 8) {
                randomKey = randomKey.concat(new BigInteger(4, random).toString(16));
            }
        }
        return randomKey;
    }
    
    /**
     * The event travels as its ordinal, so sender and receiver must share the same Event constant
     * order, and reordering the enum breaks decoding.
     */
    public static Intent getBroadcastIntent(Event event){
        Intent intent = new Intent();
        intent.setAction(Utils.MAAS360_BROADCAST_ACTION);
        intent.putExtra(Utils.MAAS360_BROADCAST_EVENT,event.ordinal());
        return intent;
    }
    
    /**
     * The target package is only recorded as an extra, and the intent's own package is not set, so
     * receivers have to compare it themselves.
     */
    public static Intent getBroadcastIntent(Event event, String packageName){
        Intent intent = new Intent();
        intent.setAction(Utils.MAAS360_BROADCAST_ACTION);
        intent.putExtra(Utils.MAAS360_BROADCAST_EVENT,event.ordinal());
        intent.putExtra(Utils.SPECIFIC_PACKAGE_EXTRA, packageName);
        return intent;
    }
    
    public static Intent getRemoteBroadcastIntent(Event event){
        Intent intent = new Intent();
        intent.setAction(Utils.MAAS360_REMOTE_BROADCAST_ACTION);
        intent.putExtra(Utils.MAAS360_BROADCAST_EVENT,event.ordinal());
        return intent;
    }
    
    /**
     * args is copied first so that the event extra written afterwards replaces any same-named key
     * in the bundle.
     */
    public static Intent getRemoteBroadcastIntent(Event event,Bundle args){
        Intent intent = new Intent();
        intent.putExtras(args);
        intent.setAction(Utils.MAAS360_REMOTE_BROADCAST_ACTION);
        intent.putExtra(Utils.MAAS360_BROADCAST_EVENT,event.ordinal());
        return intent;
    }
    
    /**
     * Returns null for any action other than the two known ones, or when the ordinal is missing
     * (the default of -1) or out of range, such as an ordinal from a sender whose Event enum is
     * longer.
     */
    public static Event getEvent(Intent broadcastIntent){
        if(!MAAS360_BROADCAST_ACTION.equals(broadcastIntent.getAction())
         && !MAAS360_REMOTE_BROADCAST_ACTION.equals(broadcastIntent.getAction())){
            Maas360Logger.e(loggerName, "Received unknown action ",broadcastIntent.getAction());
            return null;
        }
        
        int eventExtra = broadcastIntent.getIntExtra(MAAS360_BROADCAST_EVENT, -1);
        if(eventExtra < 0 || eventExtra >= Event.values().length){
            Maas360Logger.e(loggerName, "Received unknown event extra " + eventExtra);
            return null;
        }
        
        return Event.values()[eventExtra];
    }
    
    /**
     * A null status matches none of the comparisons and yields false.
     */
    public static boolean shouldRetrySDKActivation(AuthenticationStatus status) {
        return (status == AuthenticationStatus.MAAS_NOT_INITIALIZED ||
                status == AuthenticationStatus.UNABLE_TO_CONNECT_MAAS ||
                status == AuthenticationStatus.SDK_NOT_ACTIVATED ||
                status == AuthenticationStatus.UNKNOWN_ERROR ||
                status == AuthenticationStatus.APP_SIGNATURE_VALIDATION_PENDING);
    }
    
    public static boolean isAWipeEvent(Event event) {
        // Each of these three events is treated as one that calls for a wipe.
        return (event == Event.REMOVE_MDM_CONTROL || event == Event.SELECTIVE_WIPE_STATUS_CHANGE
                || event == Event.SHARED_DEVICE_LOGIN_STATUS_CHANGE);
    }

    /**
     * All three statuses also appear in shouldWipeOnAuthStatus, so a blocking status is always a
     * wiping one.
     */
    public static boolean isBlockingAuthStatus(AuthenticationStatus authStatus) {
        return (authStatus == AuthenticationStatus.MAAS_NOT_ENROLLED || authStatus == AuthenticationStatus.SHARED_USER_NOT_SIGNED_IN || authStatus == AuthenticationStatus.MAAS_CONTAINER_BLOCKED);        
    }

    public static boolean shouldForceAuthenticateSDK(Event event) {
        return null != event && (Event.POLICY_CHANGE == event || Event.FORCE_AUTHENTICATION == event);
    }

    /**
     * Both statuses are also in shouldRetrySDKActivation, so this is the narrower retry set.
     */
    public static boolean shouldRetryForceAuthentication(AuthenticationStatus authStatus) {
        return authStatus == AuthenticationStatus.MAAS_NOT_INITIALIZED || authStatus == AuthenticationStatus.UNABLE_TO_CONNECT_MAAS;
    }

    public static boolean shouldWipeOnAuthStatus(AuthenticationStatus authStatus) {
        // Unlike the other predicates, where null gives false, a missing status counts as grounds
        // to wipe.
        if(null == authStatus) {
            return true;
        }

        return (authStatus == AuthenticationStatus.AUTHENTICATION_FAILED
                || authStatus == AuthenticationStatus.MAAS_CONTAINER_BLOCKED
                || authStatus == AuthenticationStatus.MAAS_NOT_INSTALLED
                || authStatus == AuthenticationStatus.MAAS_NOT_ENROLLED
                || authStatus == AuthenticationStatus.SHARED_USER_NOT_SIGNED_IN
                || authStatus == AuthenticationStatus.WORKPLACE_SDK_INTEGRATION_NOT_ENABLED
                || authStatus == AuthenticationStatus.UNSUPPORTED_MAAS_VERSION
                || authStatus == AuthenticationStatus.APP_SIGNATURE_INVALID);
    }
}
