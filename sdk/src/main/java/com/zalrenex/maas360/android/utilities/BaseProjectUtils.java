/*
 * Reads startup key/value data from a content provider and applies a server-sent log level from
 * it. It also checks a marker file in app storage and probes whether BouncyCastle and a
 * two-argument ClipboardManager constructor are usable. The two probes keep their outcome in
 * static fields that start at NOT_CHECKED, so only the first call does the provider or reflection
 * lookups and later calls return the cached answer.
 */
package com.zalrenex.maas360.android.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.zalrenex.maas360.android.utilities.Constant.ApiAccessibilityState;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.File;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

public class BaseProjectUtils {

	private static final String loggerName = BaseProjectUtils.class.getSimpleName();

	/**
	 * Moves from NOT_CHECKED to ACCESSIBLE or INACCESSIBLE on the first clipboard probe and is
	 * never reset by this class.
	 */
	private static ApiAccessibilityState clipboardConstructorState = ApiAccessibilityState.NOT_CHECKED;

	/**
	 * Cached outcome of the BouncyCastle probe, with the same one-time transition as the clipboard
	 * state.
	 */
	private static ApiAccessibilityState bouncyCastleState = ApiAccessibilityState.NOT_CHECKED;

	/**
	 * Queries for the exposed startup data of the given type
	 * @param context Application context.
	 * @param startUpDataType Type of data
	 * @return startUp data
	 */
	public static Map<String, String> queryForAppStartUpData(Context context, String startUpDataType) {
		Uri startUpData = Uri.parse("content://" + "com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider" + "/"
				+ startUpDataType);
		Cursor startUpCursor = null;
		Map<String, String> startUpMap = new HashMap<String, String>();
		try {
			startUpCursor = context.getContentResolver().query(startUpData, null, null, null, null);
			// A null cursor or zero rows leaves the map empty, so an empty map means no data while
			// null means the query failed.
			if (startUpCursor != null && startUpCursor.getCount() > 0) {
				while (startUpCursor.moveToNext()) {
					String key = startUpCursor.getString(startUpCursor
							.getColumnIndex("START_UP_DATA_KEY"));
					String value = startUpCursor.getString(startUpCursor
							.getColumnIndex("START_UP_DATA_VALUE"));
					// A key repeated in a later row overwrites the earlier value.
					startUpMap.put(key, value);
				}
			}
			return startUpMap;
		} catch (Exception e) {
			Maas360Logger.e(loggerName, e, "Querying for start up data failed : ");
		} finally {
			if (startUpCursor != null) {
				startUpCursor.close();
			}
		}
		// Reached only after an exception; the finally block has already closed the cursor.
		return null;
	}

	public static boolean isSharedLibraryCopyDone(Context context) {
		// The marker's existence is the whole result; its contents are never read.
		File copiedLibsCompleteStatusFile = new File(context.getFilesDir(), "/copied_libs_complete");
		return copiedLibsCompleteStatusFile.exists();
	}

	public static void setLogLevel(Context context) {
		// Set the log level if sent from server.
		Map<String, String> startUpData = queryForAppStartUpData(context, "PIM_START_UP_DATA");
		// A failed provider query returns null and leaves the log level unchanged.
		if (startUpData != null) {
			String logLevel = startUpData.get("MAAS_APP_LOG_LEVEL");
			if (!TextUtils.isEmpty(logLevel)) {
				Maas360Logger.i(loggerName, "changing loglevel");
				// A non-numeric value makes parseInt throw NumberFormatException, which is not
				// caught here.
				Maas360Logger.setLogLevel(Integer.parseInt(logLevel));
			}
		}
	}
	
	/**
	 * Same rule as the Context overload, but it works on a map the caller already fetched; a null
	 * or empty map changes nothing.
	 */
	public static void setLogLevel(Map<String, String> startUpData) {
		if(startUpData != null && startUpData.size() > 0) {
			String logLevel = startUpData.get("MAAS_APP_LOG_LEVEL");
			if (!TextUtils.isEmpty(logLevel)) {
				Maas360Logger.i(loggerName, "changing loglevel");
				Maas360Logger.setLogLevel(Integer.parseInt(logLevel));
			}
		}
	}
	
	/**
	 * Checks whether the BouncyCastle security provider works properly, so that the caller can fallback to Android's built in
	 * If bouncy castle is not available, then this method returns TRUE
	 * @return shall Android's built in be used (DO NOT use BouncyCastle)
	 */
	public static boolean removeBouncyCastleProvider() {
		if (bouncyCastleState == ApiAccessibilityState.INACCESSIBLE) {
			return true;
		} else if (bouncyCastleState == ApiAccessibilityState.ACCESSIBLE) {
			return false;
		} else {
			// All five lookups must succeed with the "BC" provider; any exception, such as a
			// missing provider or algorithm, marks it INACCESSIBLE.
			try {
				KeyPairGenerator.getInstance("RSA", "BC");
				KeyFactory.getInstance("RSA", "BC");
				Signature.getInstance("SHA1withRSA", "BC");
				CertificateFactory.getInstance("X.509", "BC");
				KeyStore.getInstance("PKCS12", "BC");
				
				bouncyCastleState = ApiAccessibilityState.ACCESSIBLE;

				Maas360Logger.i(loggerName, "BouncyCastle checks successful, will use");
			} catch (Exception e) {
				Maas360Logger.e(loggerName, "Failed to access BouncyCastle, will fallback to Android default: " + e.getMessage());

				bouncyCastleState = ApiAccessibilityState.INACCESSIBLE;
			}
			
			// The sense is inverted: true means BouncyCastle failed and should not be used.
			return bouncyCastleState == ApiAccessibilityState.INACCESSIBLE;
		}
	}

	/**
	 * Check whether android.content.ClipboardManager(context context, Handler handle) is supported
	 */
	public static boolean isClipboardConstructorAccessible(Context context) {
		if (clipboardConstructorState == ApiAccessibilityState.INACCESSIBLE) {
			return false;
		} else if (clipboardConstructorState == ApiAccessibilityState.ACCESSIBLE) {
			return true;
		} else {
			// Class.forName fails if the class is absent, and getDeclaredConstructor fails if no
			// (Context, Handler) constructor exists. Catching Throwable also covers Errors raised
			// during the reflective lookup.
			try {
				Class<?> clazz = Class.forName("android.content.ClipboardManager");
				clazz.getDeclaredConstructor(new Class[] {
					Context.class, Handler.class
				});
	
				//	No issues faced
				clipboardConstructorState = ApiAccessibilityState.ACCESSIBLE;

				Maas360Logger.i(loggerName, "Clipboard constructor accessible, legacy clipboard restrictions available");
			} catch (Throwable t) {
				Maas360Logger.e(loggerName, "Clipboard constructor inaccessible, legacy clipboard restrictions not available: " + t.getMessage());
				
				clipboardConstructorState = ApiAccessibilityState.INACCESSIBLE;
			}
			
			// True only when both the class and the constructor were found on this first check.
			return clipboardConstructorState == ApiAccessibilityState.ACCESSIBLE;
		}
	}
}
