/*
 * A content provider that answers every query with whatever cursor a test stored in the shared
 * static field, ignoring the query's arguments; the writing methods change nothing and return null
 * or zero.
 */
package com.zalrenex.maas360.android.utilities;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** A test's content provider: every query answers the rows the test put in {@link #rows}. */
public class RowsProvider extends ContentProvider {

    /**
     * Null until a test sets it, so a query made before that returns a null cursor.
     */
    static MatrixCursor rows;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
