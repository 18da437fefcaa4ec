/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase, whose native library
 * cannot load on the JVM. It runs over android.database.sqlite (Robolectric's SQLite) and stores
 * plain SQLite: it neither keys nor encrypts, and the password is not used. The hook's preKey and
 * postKey still run on each open, as in SQLCipher. Only the members that the code calls.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteQueryBuilder;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {

    public interface CursorFactory {
        Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query);
    }

    final android.database.sqlite.SQLiteDatabase mDatabase;

    private final CursorFactory mFactory;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database, CursorFactory factory) {
        mDatabase = database;
        mFactory = factory;
    }

    /**
     * SQLCipher loads its native library here; the stand-in's SQLite is Android's own, so there is
     * nothing to load.
     */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory) {
        return openOrCreateDatabase(path, password, factory, null);
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory,
            SQLiteDatabaseHook hook) {
        SQLiteDatabase db = new SQLiteDatabase(
                android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null), factory);
        try {
            if (hook != null) {
                hook.preKey(db);
                // SQLCipher keys the database here; the stand-in does not.
                hook.postKey(db);
            }
            // As SQLCipher does after keying: a file that is not a database fails here.
            db.rawExecSQL("select count(*) from sqlite_master;");
        } catch (RuntimeException e) {
            db.close();
            throw e;
        }
        return db;
    }

    /**
     * Runs any statement, those that return rows included, and drops its rows.
     */
    public void rawExecSQL(String sql) {
        android.database.Cursor cursor = mDatabase.rawQuery(sql, null);
        try {
            cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void execSQL(String sql) {
        mDatabase.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        // SQLCipher's cipher_migrate answers "0" when the database already opens in the current
        // format. The stand-in's only format is plain SQLite: a database whose schema reads is
        // current.
        if (sql.trim().matches("(?i)PRAGMA\\s+cipher_migrate\\s*;?")) {
            sql = "SELECT '0' FROM (SELECT count(*) FROM sqlite_master)";
        }
        return query(sql, selectionArgs, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return query(SQLiteQueryBuilder.buildQueryString(false, table, columns, selection, groupBy, having,
                orderBy, null), selectionArgs, table);
    }

    private Cursor query(String sql, String[] selectionArgs, String editTable) {
        SQLiteQuery query = new SQLiteQuery(sql, selectionArgs);
        if (mFactory != null) {
            // The factory always gets a null driver here, unlike SQLCipher, which passes its own
            // cursor driver.
            return mFactory.newCursor(this, null, editTable, query);
        }
        return new SQLiteCursor(this, null, editTable, query);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDatabase.insert(table, nullColumnHack, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDatabase.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        mDatabase.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDatabase.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDatabase.endTransaction();
    }

    public int getVersion() {
        return mDatabase.getVersion();
    }

    public void setVersion(int version) {
        mDatabase.setVersion(version);
    }

    public boolean isOpen() {
        return mDatabase.isOpen();
    }

    public void close() {
        mDatabase.close();
    }
}
