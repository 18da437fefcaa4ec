/*
 * Exposes the SDK's event table to other installed packages through two commands parsed from the
 * URI. query serves PULL_APP_ANALYTICS_DATA with an event cursor, and delete serves
 * DELETE_ALL_EVENT_DATA_BEFORE_LAST_RESPONSE_TIME by passing the caller's selection to the event
 * DAO. Each query or delete first goes through processUriReceived, which throws unless
 * MaaS360AppUtils.isValidPackageInstalled accepts the calling package. Any other command or
 * operation throws UnsupportedOperationException.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zalrenex.maas360.android.app.analytics.sdk.AppAnalyticsSDKCommonConstants;
import com.zalrenex.maas360.android.app.analytics.sdk.dao.MaaS360AnalyticsSDKDbManager;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

public class AnalyticsSDKContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        AnalyticsSDKUriModel analyticsSDKUriModel =
                processUriReceived(uri);
        if (analyticsSDKUriModel != null) {
            String cmdReceived = analyticsSDKUriModel.getCmdReceived();
            if ("PULL_APP_ANALYTICS_DATA".equals(cmdReceived)) {
                // The two nulls fill the DAO arguments between selectionArgs and sortOrder, and
                // the DbManager is fetched by application context on each use.
                final Cursor eventCursor = MaaS360AnalyticsSDKDbManager
                        .getInstance(getContext().getApplicationContext())
                        .getEventDao()
                        .getEventCursorToReportData(projection, selection, selectionArgs, null,
                                null, sortOrder);
                // Callers at or above APP_ANALYTICS_SDK_VERSION_620_0 get the cursor with an extra
                // row built from FIRST_INITIALIZATION_TIME; older callers, or a null cursor, get
                // the DAO result as is, which may be null.
                if (analyticsSDKUriModel.getSdkVersion() >= AppAnalyticsSDKCommonConstants.APP_ANALYTICS_SDK_VERSION_620_0
                        && null != eventCursor) {
                    final long firstInitializationTime = MaaS360AnalyticsSDKDbManager
                            .getInstance(getContext().getApplicationContext()).getKetValueDao()
                            .getLongValue("FIRST_INITIALIZATION_TIME");
                    return MaaS360AnalyticsSDKDbManager
                            .getInstance(getContext().getApplicationContext()).getEventDao()
                            .getCursorWithDummyRow(getContext(), selectionArgs,
                                    firstInitializationTime, eventCursor);
                } else {
                    return eventCursor;
                }
            }
        }
        // Reached for a null model or for any other command.
        throw new UnsupportedOperationException("No external query");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("No Type Query Allowed");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external insert");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        AnalyticsSDKUriModel analyticsSDKUriModel =
                processUriReceived(uri);
        if (analyticsSDKUriModel != null) {
            String cmdReceived = analyticsSDKUriModel.getCmdReceived();
            if ("DELETE_ALL_EVENT_DATA_BEFORE_LAST_RESPONSE_TIME"
                    .equals(cmdReceived)) {
                // Returns the row count from the DAO, with selection and selectionArgs taken
                // straight from the caller.
                return MaaS360AnalyticsSDKDbManager
                        .getInstance(getContext().getApplicationContext()).getEventDao()
                        .deleteAllEventBeforeLastResponseTime(selection, selectionArgs);
            }
        }
        throw new UnsupportedOperationException("No external delete");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        throw new UnsupportedOperationException("No external update");
    }

    /**
     * Rejected callers get an exception, so query and delete never reach the database for them; a
     * null from processRequest leads to each method's own exception.
     */
    private AnalyticsSDKUriModel processUriReceived(Uri uri) {
        String callingPackageId = MaaS360AppUtils.getCallingAppPackageName(getContext());
        if (MaaS360AppUtils.isValidPackageInstalled(getContext(), callingPackageId)) {
            return AnalyticsSDKUriModel.processRequest(uri, callingPackageId);
        } else {
            throw new UnsupportedOperationException("Unsupported operation");
        }
    }
}
