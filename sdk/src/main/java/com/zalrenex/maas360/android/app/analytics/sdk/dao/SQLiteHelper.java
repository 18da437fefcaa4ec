/*
 * Opens the encrypted database with a key tied to this device and this install, and creates the
 * schema on first open. The constructor loads the SQLCipher native libraries once per process,
 * reads or creates an eight-digit number in private preferences, and has DbUtils turn that number
 * into a passphrase. The overridden getters then pass the passphrase on every open. Because the
 * number is kept, the same key is derived on each launch and the existing file stays readable.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrenex.maas360.android.sqlcipher.database.SQLiteOpenHelper;
import com.zalrenex.maas360.util.Maas360Logger;

import java.security.SecureRandom;
import java.util.Random;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Database helper for creating and updating database.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = SQLiteHelper.class.getSimpleName();

    private static boolean hasLoadedSqlCipherLibraries = false;

    private final String randomSecureDBKeyAndroidId;

    private static final String PREFS_NAME = "dbUtils";
    private static final String sRandomPref = "randomNumber";

    SQLiteHelper(Context context) {
        super(context, DatabaseConstants.DATABASE_NAME, null, DatabaseConstants.CURRENT_DATABASE_VERSION);
        // A static flag, so loadLibs runs only once per process even if several helpers are built.
        if (!hasLoadedSqlCipherLibraries) {
            //Loading the SQLCipher Libraries
            SQLiteDatabase.loadLibs(context);
            hasLoadedSqlCipherLibraries = true;
        }

        // The random number is generated once and kept in preferences, so the DB key stays the same
        SharedPreferences upgradePref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        int randomNumber =  upgradePref.getInt(sRandomPref, 0);
        // generateRandomNumber never returns 0, since its range is 10000000 to 99999999, so a 0
        // from preferences means the value is missing.
        if(randomNumber == 0)
        {
            randomNumber = generateRandomNumber(8);
            SharedPreferences.Editor upgradePrefEditor = upgradePref.edit();
            upgradePrefEditor.putInt(sRandomPref, randomNumber);
            // commit writes synchronously, so the number is saved before it is used to derive the
            // key.
            upgradePrefEditor.commit();
        }

        randomSecureDBKeyAndroidId = DbUtils.getInstance().getRandomSecureSqlCipherKeyUsingAndroidId(context, randomNumber);
    }


    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase(randomSecureDBKeyAndroidId);
    }

    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase(randomSecureDBKeyAndroidId);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If the database is not open, the early return skips setTransactionSuccessful and the
        // finally block ends the transaction without it, which rolls back. Exceptions are logged
        // and not rethrown.
        try {
            db.beginTransaction();
            if (db.isOpen()) {
                db.execSQL(DatabaseConstants.V1_CREATE_EVENT_TABLE);
                db.execSQL(DatabaseConstants.V1_CREATE_KEY_VALUE_TABLE);
            } else {
                Maas360Logger.e(LOG_TAG, "Database not open");
                return;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /*
         * Generate a random eight-digit number
         *
         * @param int length (not used)
         *
         * @return int
        */
    public static int generateRandomNumber(int length){
        Random rnd = new SecureRandom();
        // nextInt(90000000) yields 0 to 89999999, so the result runs from 10000000 to 99999999 and
        // always has eight digits.
        int number = 10000000 + rnd.nextInt(90000000);
        return number;
    }
}
