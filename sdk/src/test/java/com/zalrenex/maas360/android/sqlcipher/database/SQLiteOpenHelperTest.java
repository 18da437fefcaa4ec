/*
 * Exercises the encrypted open helper under Robolectric. Helper fixes the password and records
 * every onCreate and onUpgrade call as a string, so each test can assert which path an open took.
 * The first test opens a new name, checks the per-name migration flag, then reopens at a higher
 * version with a leftover migration file. The second brings a plain Android SQLite file to the
 * helper's version with upgradeDatabase. The third reads cursor metadata and reads a blob back
 * through SQLiteContentHelper as an asset file.
 */
package com.zalrenex.maas360.android.sqlcipher.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteOpenHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Routes the no-argument getters to the password overloads. Each new Helper starts with an
     * empty calls list, so it records only the opens made through it.
     */
    private static class Helper extends SQLiteOpenHelper {
        final List<String> calls = new ArrayList<>();

        Helper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public SQLiteDatabase getWritableDatabase() {
            return getWritableDatabase("password");
        }

        @Override
        public SQLiteDatabase getReadableDatabase() {
            return getReadableDatabase("password");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Recorded before the table is created, so the list shows "create" once for each fresh
            // database.
            calls.add("create");
            // The data column is the one the cursor test inserts into and reads back as a blob.
            db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, data BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Records only the version pair and leaves the schema alone, so tests compare strings
            // such as "upgrade 1 2".
            calls.add("upgrade " + oldVersion + " " + newVersion);
        }
    }

    @Test
    public void opensCreatesUpgradesAndRecordsTheCipherMigration() throws Exception {
        Helper helper = new Helper(context, "open.db", null, 1);
        // Closing straight away is enough, because onCreate runs during the open and the
        // assertions look only at calls and preferences.
        helper.getWritableDatabase().close();
        assertEquals(Arrays.asList("create"), helper.calls);
        // The preference key is the database name, and true marks that this file has been through
        // the cipher migration.
        assertTrue(context.getSharedPreferences("SQLCipher4X", Context.MODE_PRIVATE).getBoolean("open.db", false));

        // a leftover file of an aborted migration makes the next open migrate again, and is removed
        File migrated = new File(context.getDatabasePath("open.db") + "-migrated");
        assertTrue(migrated.createNewFile());
        // A new Helper at version 2 over the same file records only the upgrade, which shows
        // onCreate is skipped for an existing database.
        helper = new Helper(context, "open.db", null, 2);
        helper.getReadableDatabase().close();
        assertEquals(Arrays.asList("upgrade 1 2"), helper.calls);
        assertFalse(migrated.exists());
    }

    @Test
    public void upgradeDatabaseBringsAPlainDatabaseToTheHelpersVersion() {
        File path = context.getDatabasePath("plain.db");
        // openOrCreateDatabase needs the databases folder to exist before it can create the file.
        path.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase plain =
                android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null);
        // Version 1 is the old version that the helper's onUpgrade must report.
        plain.setVersion(1);
        plain.close();

        Helper helper = new Helper(context, "plain.db", null, 3);
        // The password is passed directly instead of through the overridden getters, and the calls
        // list shows onUpgrade ran from 1 to 3.
        helper.upgradeDatabase("password");
        assertEquals(Arrays.asList("upgrade 1 3"), helper.calls);
        // the stand-in does not encrypt: the file still opens as plain SQLite
        plain = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null);
        // The helper's version 3 was written to the file's user_version, which plain SQLite reads
        // back.
        assertEquals(3, plain.getVersion());
        plain.close();
    }

    @Test
    public void cursorsCarryTheirQueryAndExtrasAndBlobsReadAsFiles() throws Exception {
        // With SQLiteCursor::new as the factory, every query returns an SQLiteCursor, so the cast
        // below holds.
        Helper helper = new Helper(context, "cursor.db", SQLiteCursor::new, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("data", new byte[] {1, 2, 3});
        db.insert("t", null, values);

        SQLiteCursor cursor = (SQLiteCursor) db.query("t", new String[] {"data"}, null, null, null, null, null);
        // The query string is the SQL built from table and columns, prefixed with "SQLiteQuery: ".
        assertEquals("SQLiteQuery: SELECT data FROM t", cursor.getQueryString());
        assertEquals("t", cursor.getTableName());
        assertSame(Bundle.EMPTY, cursor.getExtras());
        cursor.close();

        // Reads the blob from the query's first row. The 3 stored bytes come back as a read of
        // exactly 3, and the buffer's fourth slot stays 0.
        AssetFileDescriptor file = SQLiteContentHelper.getBlobColumnAsAssetFile(db, "SELECT data FROM t", null);
        try (InputStream in = file.createInputStream()) {
            byte[] read = new byte[4];
            assertEquals(3, in.read(read));
            assertArrayEquals(new byte[] {1, 2, 3, 0}, read);
        }
        // A query naming a column the table lacks yields null instead of an exception.
        assertNull(SQLiteContentHelper.getBlobColumnAsAssetFile(db, "SELECT unknown FROM t", null));
        db.close();
    }
}
