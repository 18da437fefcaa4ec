/*
 * Reads and writes rows of event_table through the shared SQLiteHelper. Writes run inside a
 * transaction that is ended in a finally block. Each method catches exceptions, logs them and
 * reports failure through its return value (false, 0, an empty list or null) instead of throwing.
 * Reporting code can fetch a raw cursor built from query parts it chooses, put a synthetic row in
 * front of it with getCursorWithDummyRow, and later delete the rows it has sent.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.MatrixCursor;
import android.database.MergeCursor;

import com.zalrenex.maas360.android.app.analytics.sdk.dao.IEventDao;
import com.zalrenex.maas360.android.app.analytics.sdk.dao.SQLiteHelper;
import com.zalrenex.maas360.android.app.analytics.sdk.dao.model.EventModel;
import com.zalrenex.maas360.util.Maas360Logger;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class EventDaoImpl implements IEventDao {

    private static final String LOG_TAG = EventDaoImpl.class.getSimpleName();

    private final SQLiteHelper sqLiteHelper;

    public EventDaoImpl(final SQLiteHelper sqLiteHelper) {
        this.sqLiteHelper = sqLiteHelper;
    }

    @Override
    public boolean insertEvent(EventModel event) {
        // Stays -1 when the database is null or an exception occurs, so the method then returns
        // false. insert itself also returns -1 when the row cannot be written.
        long rowId = -1;
        SQLiteDatabase db = null;
        try {
            db = sqLiteHelper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                // No field is checked beforehand. A null name breaks the NOT NULL column, so
                // insert yields -1 and the method returns false.
                values.put("epoch_time", event.getEpochTime());
                values.put("name", event.getEventName());
                values.put("count", event.getCount());
                values.put("sum", event.getSum());
                values.put("segmentation", event.getSegmentation());

                // The primary key is not specified; SQLite auto increments the _id column.
                rowId = db.insert("event_table", null, values);

                if(rowId == -1) {
                    Maas360Logger.w(LOG_TAG, "Event data couldn't be added: ", event.toString());
                }

                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while inserting event data: ", event.toString());
        } finally {
            if(db != null) {
                db.endTransaction();
            }
        }

        return rowId > -1;
    }

    /**
     * Returns the events whose epoch_time is at or after the given value, as one EventModel per
     * row. The list is empty when the database is null, no row matches or the query fails. An
     * opened cursor is closed in the finally block.
     */
    public List<EventModel> getAllEventsFromLastResponseTime(String lastResponseTime) {

        Cursor cursor = null;
        List<EventModel> eventModelList = new ArrayList<>();
        try {
            SQLiteDatabase db = sqLiteHelper.getReadableDatabase();

            if(db == null) {
                return eventModelList;
            }

            String selection = "epoch_time >= ?";
            // The time is bound as a query argument rather than joined into the SQL text. For
            // example, "1000" matches rows with epoch_time 1000 or greater.
            String [] selectionArgs = {lastResponseTime};

            cursor = db.query("event_table", null, selection, selectionArgs, null, null, null);

            if(cursor != null) {
                Maas360Logger.d(LOG_TAG, "getAllEventsFromLastResponseTime, cursor size: ", String.valueOf(cursor.getCount()));

                while (cursor.moveToNext()) {
                    // Columns are looked up by name, so their order in the table does not matter
                    // here.
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    long epochTime = cursor.getLong(cursor.getColumnIndex("epoch_time"));
                    String eventName = cursor.getString(cursor.getColumnIndex("name"));
                    int count = cursor.getInt(cursor.getColumnIndex("count"));
                    long sum = cursor.getLong(cursor.getColumnIndex("sum"));
                    String segmentation = cursor.getString(cursor.getColumnIndex("segmentation"));
                    EventModel eventModel = new EventModel(id, epochTime, eventName, count, sum, segmentation);
                    eventModelList.add(eventModel);
                }
            } else {
                Maas360Logger.w(LOG_TAG, "Couldn't get all events from last response time, since cursor is null, last response time: ", lastResponseTime);
            }
        } catch (final Exception e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while getting All Events from last response time, lastResponseTime" , lastResponseTime);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return eventModelList;
    }

    @Override
    public Cursor getEventCursorToReportData(String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
            if(db != null) {
                cursor = db.query("event_table", projection, selection, selectionArgs, groupBy, having, orderBy);
            }
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, "Exception while getting events cursor to report data");
        }
        return cursor;
    }

    @Override
    public int deleteAllEventBeforeLastResponseTime(String selection, String[] selectionArgs) {
        SQLiteDatabase db = null;
        int noOfRowsDeleted = 0;
        try {
            db = sqLiteHelper.getWritableDatabase();
            if(db != null) {
                db.beginTransaction();
                noOfRowsDeleted = db.delete("event_table", selection, selectionArgs);
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, "Exception while deleting All event before last response time");
        } finally {
            if(db != null) {
                db.endTransaction();
            }
        }
        return noOfRowsDeleted;
    }

    @Override
    public boolean deleteAllData() {
        Maas360Logger.i(LOG_TAG, "Deleting all data");
        int noOfRowsDeleted = 0;
        SQLiteDatabase db = null;
        try {
            db = sqLiteHelper.getWritableDatabase();
            if( db != null) {
                db.beginTransaction();
                noOfRowsDeleted = db.delete("event_table", null, null);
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

    @Override
    public MergeCursor getCursorWithDummyRow(Context context, String[] selectionArgs, long firstInitializationTime, android.database.Cursor eventCursor) {

        MergeCursor mergeCursor = null;
        MatrixCursor matrixCursor = null;

        try {
            String startEpochTime = selectionArgs[1];
            String endEpochTime = selectionArgs[2];

            // Format: packageName + firstInitializationTime + startEpochTime + endEpochTime
            final String dummyValue = context.getPackageName() + firstInitializationTime + startEpochTime + endEpochTime;

            matrixCursor = new MatrixCursor(eventCursor.getColumnNames());
            // Every column of the dummy row except segmentation stays null.
            Object[] dummyRow = new Object[eventCursor.getColumnCount()];
            // If eventCursor has no segmentation column, getColumnIndex returns -1, the assignment
            // throws, and the method returns null.
            dummyRow[eventCursor.getColumnIndex("segmentation")] = dummyValue;
            matrixCursor.addRow(dummyRow);

            // The dummy row comes first, followed by all event rows. Closing the MergeCursor also
            // closes eventCursor.
            mergeCursor = new MergeCursor(new android.database.Cursor[] { matrixCursor, eventCursor });
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, "Exception while getting matrix cursor to report data");
        }

        // Null on any failure. In that case eventCursor is still open and the caller has to close
        // it.
        return mergeCursor;

    }
}
