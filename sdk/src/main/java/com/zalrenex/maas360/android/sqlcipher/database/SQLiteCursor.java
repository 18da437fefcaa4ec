/*
 * Extends the SQLCipher cursor to carry a replaceable Bundle of extras and a stack trace captured
 * when the cursor is built; subclasses read the trace, edit table and query back through protected
 * getters.
 */
package com.zalrenex.maas360.android.sqlcipher.database;

import android.os.Bundle;

import net.sqlcipher.database.DatabaseObjectNotClosedException;
import net.sqlcipher.database.SQLiteCursorDriver;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQuery;

/**
 * A SQLite cursor that supports extras and stack traces.
 */
public class SQLiteCursor extends net.sqlcipher.database.SQLiteCursor {
    private Throwable mStackTrace;
    private String mEditTable;
    private SQLiteQuery mQuery;
    /**
     * Starts as the empty Bundle, so getExtras returns non-null until setExtras stores null.
     */
    private Bundle mExtras = Bundle.EMPTY;

    public SQLiteCursor(SQLiteDatabase db, SQLiteCursorDriver driver,
            String editTable, SQLiteQuery query) {
        super(db, driver, editTable, query);
        // Captured in the constructor, so the trace shows where the cursor was created.
        mStackTrace = new DatabaseObjectNotClosedException().fillInStackTrace();
        mQuery = query;
        mEditTable = editTable;
    }

    public void setExtras(Bundle extras) {
        mExtras = extras;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    protected StackTraceElement[] getStackTrace() {
        return (mStackTrace != null) ? mStackTrace.getStackTrace() : null;
    }

    protected String getTableName() {
        return mEditTable;
    }

    protected String getQueryString() {
        return mQuery.toString();
    }
}
