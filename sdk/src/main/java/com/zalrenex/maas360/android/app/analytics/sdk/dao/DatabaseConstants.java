/*
 * Holds the database file name, the schema version and the CREATE statements that SQLiteHelper
 * runs on a new database: an event table with an autoincrementing id, time, name, count, sum and
 * optional segmentation, and a key/value table keyed by text.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.dao;

public interface DatabaseConstants {

    // Database Info
    public static final String DATABASE_NAME = "maas360_app_analytics_sdk.db";
    /**
     * SQLiteHelper passes this as the open-helper version. Because onUpgrade is empty, raising it
     * would run no migration.
     */
    static final int CURRENT_DATABASE_VERSION = 1;

    // create table
    static final String V1_CREATE_EVENT_TABLE =
            "CREATE TABLE IF NOT EXISTS event_table ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "epoch_time INT NOT NULL, " +
                    "name TEXT NOT NULL, " +
                    "count INT DEFAULT 0, " +
                    "sum REAL DEFAULT 0, " +
                    "segmentation TEXT " +
                    " );";

    static final String V1_CREATE_KEY_VALUE_TABLE =
            "CREATE TABLE IF NOT EXISTS key_value_table ( " +
                    "key Text PRIMARY KEY, " +
                    "value Text " +
                    " );";
}
