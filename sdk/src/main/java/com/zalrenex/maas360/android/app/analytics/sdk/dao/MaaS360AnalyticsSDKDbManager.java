/*
 * Process-wide entry point to the SDK database. The first getInstance call builds one SQLiteHelper
 * from its context. The event DAO and the key/value DAO are each created on first request and
 * share that helper, so all their reads and writes go through the same encrypted database.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.dao;

import android.content.Context;

import com.zalrenex.maas360.android.app.analytics.sdk.dao.impl.EventDaoImpl;
import com.zalrenex.maas360.android.app.analytics.sdk.dao.impl.KeyValueDaoImpl;

public class MaaS360AnalyticsSDKDbManager {

    private static volatile MaaS360AnalyticsSDKDbManager instance;

    private static final Object DB_MANAGER = new Object();

    private IEventDao eventDao;

    private IKeyValueDao keyValueDao;

    private SQLiteHelper sqLiteHelper;

    public static MaaS360AnalyticsSDKDbManager getInstance(final Context context) {

        // Double-checked locking on the volatile field. The context is used only on the first
        // call, and contexts passed later are ignored.
        if (instance == null) {
            synchronized (DB_MANAGER) {
                if (instance == null) {
                    instance = new MaaS360AnalyticsSDKDbManager(context);
                }
            }
        }
        return instance;
    }

    private MaaS360AnalyticsSDKDbManager(Context context) {
        sqLiteHelper = new SQLiteHelper(context);
    }

    public IEventDao getEventDao() {
        if (eventDao == null) {
            eventDao = new EventDaoImpl(sqLiteHelper);
        }
        return eventDao;
    }

    public IKeyValueDao getKetValueDao() {
        if (keyValueDao == null) {
            keyValueDao = new KeyValueDaoImpl(sqLiteHelper);
        }
        return keyValueDao;
    }
}
