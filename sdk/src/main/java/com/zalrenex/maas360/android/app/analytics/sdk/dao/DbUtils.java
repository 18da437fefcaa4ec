/*
 * Builds the database encryption passphrase and caches it as a Base64 string. The key bytes come
 * from PBKDF2Util.generate256BitKey, fed with the device's ANDROID_ID and the text of the integer
 * that dp.b returns for the stored random number.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.dao;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import c.dp;

import com.zalrenex.maas360.android.utilities.PBKDF2Util;

class DbUtils {

    public static String TAG = DbUtils.class.toString();

    private static DbUtils instance;

    private String cachedRandomSecureSqlCipherKeyAID;

    public static DbUtils getInstance() {
        if (instance == null) {
            instance = new DbUtils();
        }
        return instance;
    }

    String getRandomSecureSqlCipherKeyUsingAndroidId(Context context, int randomNumber) {

        // Only the first call computes the key. Later calls return the cached string even when a
        // different context or number is passed, so the key stays fixed for the life of the
        // process.
        if (cachedRandomSecureSqlCipherKeyAID == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String randomNumberString = Integer.toString(dp.b(context, randomNumber));
            cachedRandomSecureSqlCipherKeyAID = Base64.encodeToString(PBKDF2Util.generate256BitKey(randomNumberString, androidId), Base64.DEFAULT);
        }

        return cachedRandomSecureSqlCipherKeyAID;
    }
}
