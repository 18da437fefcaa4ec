/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteCursor: runs its query on the
 * stand-in's plain SQLite database (android.database.sqlite) and reads through Android's cursor.
 */
package net.sqlcipher.database;

import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

public class SQLiteCursor extends CursorWrapper implements Cursor {
    public SQLiteCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        // The driver and editTable are dropped here; SQLCipher's cursor keeps both.
        super(db.mDatabase.rawQuery(query.mSql, query.mBindArgs));
    }
}
