/*
 * Wraps the SQLCipher open helper so that every database it opens is unlocked with one password,
 * fixed when the helper is built. Subclasses supply schema creation and upgrade, and the getters
 * that take no password pass the stored one on.
 */
package com.zalrenex.maas360.android.dlpsdk.encrypt.database;

import android.content.Context;

import com.zalrenex.maas360.android.dlpsdk.encrypt.SDKKeyManager;
import com.zalrenex.maas360.android.sqlcipher.database.SQLiteOpenHelper;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Encrypted implementation of SQLiteOpenHelper.
 */
public abstract class MaaS360SQLiteOpenHelper extends SQLiteOpenHelper {

    private final String mPassword;

    /**
     * Shared by all instances so the native libraries load once per process, using the context of
     * the first constructor call.
     */
    private static boolean hasLoadedSqlCipherLibraries = false;

    public MaaS360SQLiteOpenHelper(final Context context, final String name,
            final SQLiteDatabase.CursorFactory factory, final int version)
            throws IllegalStateException {

        // Uses the encryption key from the SDK key manager singleton as the password.
        this(context, name, factory, version, SDKKeyManager.getInstance()
                .getEncryptionKey());

    }

    public MaaS360SQLiteOpenHelper(final Context context, final String name,
            final SQLiteDatabase.CursorFactory factory, final int version,
            final String password) {

        super(context, name, factory, version);

        if (!hasLoadedSqlCipherLibraries) {

            SQLiteDatabase.loadLibs(context);

            hasLoadedSqlCipherLibraries = true;
        }

        // Versions below 1 are refused: for example, 0 throws IllegalArgumentException, while 1 or
        // higher is accepted.
        if (version < 1) {

            throw new IllegalArgumentException("Version must be >= 1, was "
                    + version);
        }

        mPassword = password;
    }

    /**
     * Synchronized on the helper, as is the readable getter, so the two never run at the same time
     * on one instance.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {

        // will create the database if it does not exist
        return getWritableDatabase(this.mPassword);
    }

    public synchronized SQLiteDatabase getReadableDatabase() {

        // will create the database if it does not exist
        return getReadableDatabase(this.mPassword);

    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion);

}
