package com.zalrenex.maas360.android.app.analytics.sdk.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;

import com.zalrenex.maas360.android.app.analytics.sdk.dao.model.EventModel;

import java.util.List;

/**
 * All the method of Event Dao will be declared in this interface.
 * 
 */
public interface IEventDao {

    /**
     * Table and column names are also used as cursor column names in reports, so renaming them
     * changes what the device agent receives.
     */
    static final String EVENT_TABLE = "event_table";

    // Columns of Event table.
    static final String EPOCH_TIME_COLUMN = "epoch_time";
    /**
     * Together with the epoch time column these make five named columns; the reported count below
     * is 6, so one more column, likely the row id, is included in reports.
     */
    static final String EVENT_NAME_COLUMN = "name";
    static final String COUNT_COLUMN = "count";
    static final String SUM_COLUMN = "sum";
    static final String SEGMENTATION_COLUMN = "segmentation";

    // Total number of columns to report in Event Table.
    static final int NO_OF_COLUMNS_RETURN_FROM_ANALYTICS_SDK_6050 = 6;

    /**
     * Method to insert event into Event table.
     * 
     * @param eventModel
     *            : EventModel
     * @return true: If the insertion is successful otherwise false.
     */
    boolean insertEvent(EventModel eventModel);

    /**
     * Method to fetch all events from last response time.
     * 
     * @param lastResponseTime
     *            : last response time in epoch format.
     * @return List<EventModel>.
     */
    List<EventModel> getAllEventsFromLastResponseTime(final String lastResponseTime);

    /**
     * Method to get the cursor to get data from database.
     * 
     * @param projection
     *            : String[]
     * @param selection
     *            : String
     * @param selectionArgs
     *            : String[]
     * @param groupBy
     *            : String
     * @param having
     *            : String
     * @param orderBy
     *            : String
     * @return Cursor
     */
    Cursor getEventCursorToReportData(final String[] projection, final String selection, final String[] selectionArgs,
            final String groupBy, final String having, final String orderBy);

    /**
     * Method to delete all events from last response time.
     * 
     * @param whereClause
     *            : String
     * @param whereArgs
     *            : String[]
     * 
     * @return int
     */
    int deleteAllEventBeforeLastResponseTime(final String whereClause, final String[] whereArgs);

    /**
     * To delete all data from event table.
     * 
     * @return boolean
     */
    boolean deleteAllData();

    /**
     * Method to get a merge cursor by combining actual cursor rows with dummy rows.
     * 
     * @param context
     *            : Context
     * @param projection
     *            : String[]
     * @param epochTime
     *            : epoch time
     * @param cursor
     *            : cursor with the actual rows
     * 
     * @return a merge cursor containing the actual and the dummy rows
     */
    MergeCursor getCursorWithDummyRow(Context context, final String[] projection, final long epochTime,
            final Cursor cursor);
}
