/*
 * Stores and reads string settings in key_value_table through the shared SQLiteHelper. The typed
 * getters are built on getStringValue, which returns an empty string when the key is absent or the
 * read fails. getBoolValue maps that empty string to its default, and getLongValue maps it to
 * Long.MIN_VALUE. Writes run in a transaction, and failures are logged and reported as false.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zalrenex.maas360.android.app.analytics.sdk.dao.IKeyValueDao;
import com.zalrenex.maas360.android.app.analytics.sdk.dao.SQLiteHelper;
import com.zalrenex.maas360.util.Maas360Logger;

import net.sqlcipher.database.SQLiteDatabase;

public class KeyValueDaoImpl implements IKeyValueDao {

    private static final String LOG_TAG = KeyValueDaoImpl.class.getSimpleName();

    private final SQLiteHelper sqLiteHelper;

    public KeyValueDaoImpl(final SQLiteHelper sqLiteHelper) {
        this.sqLiteHelper = sqLiteHelper;
    }

    @Override
    public boolean insertKeyValue(String key, String value) {

        Maas360Logger.d(LOG_TAG, "insertKeyValue, key: " , key , ", value: ", value);

        long rowId = -1;
        SQLiteDatabase db = null;
        try {
            db = sqLiteHelper.getWritableDatabase();
            if( db != null) {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put("key", key);
                values.put("value", value);

                rowId = db.insert("key_value_table", null, values);

                if(rowId == -1) {
                    Maas360Logger.w(LOG_TAG, "key value couldn't be added, key: " , key);
                }

                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while inserting key value, key: " , key);
        } finally {
            if(db != null) {
                db.endTransaction();
            }
        }

        return rowId > -1;
    }

    @Override
    public boolean deleteAllData() {
        Maas360Logger.w(LOG_TAG, "Deleting all data");
        int noOfRowsDeleted = 0;
        SQLiteDatabase db = null;
        try {
            db = sqLiteHelper.getWritableDatabase();
            if( db != null) {
                db.beginTransaction();
                noOfRowsDeleted = db.delete("key_value_table", null, null);
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, "Exception while deleting all key value data");
        } finally {
            if(db != null) {
                db.endTransaction();
            }
        }
        return noOfRowsDeleted > 0;
    }

    /**
     * Returns "" when the database is null, the query gives no cursor, no row matches or an
     * exception occurs. Only the first matching row is read. A stored SQL NULL comes back from
     * getString as null rather than "".
     */
    public String getStringValue(String key) {
        String value = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
            if(db == null) {
                return value;
            }

            cursor = db.query("key_value_table",
                    new String[]{"value"}, "key = ?", new String[]{key},
                    null, null, null);

            if(cursor == null) {
                Maas360Logger.d(LOG_TAG, "Couldn't get value, since cursor is null, key: ", key);
                return value;
            }

            if(cursor.moveToNext()) {
                value = cursor.getString(0);
            } else {
                Maas360Logger.d(LOG_TAG, "Couldn't get value, since cursor doesn't have any row, key: ", key);
            }

        } catch (final Exception e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while getting string value for key: ", key);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    @Override
    public boolean getBoolValue(final String key, final boolean defaultValue) {
        boolean value = defaultValue;
        String result = getStringValue(key);
        if (!TextUtils.isEmpty(result)) {
            value = Boolean.valueOf(result);
        }

        return value;
    }

    @Override
    public long getLongValue(final String key) {
        long value = Long.MIN_VALUE;
        try {
            String result = getStringValue(key);
            if (!TextUtils.isEmpty(result)) {
                value = Long.valueOf(result);
            }
        } catch (final Exception e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while querying long value");
        }
        return value;
    }
}
