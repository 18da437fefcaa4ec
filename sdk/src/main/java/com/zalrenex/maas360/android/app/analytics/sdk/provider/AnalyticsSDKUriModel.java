/*
 * Turns a content URI whose path is <sdkVersion>/<cmd> into a model holding the parsed version
 * number and command string. processRequest is the only place the private fields are filled. It
 * checks the segment count and a minimum version, and returns null for any rejected or malformed
 * request, so callers need only a null check.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.provider;

import android.net.Uri;

import com.zalrenex.maas360.android.app.analytics.sdk.AppAnalyticsSDKCommonConstants;
import com.zalrenex.maas360.util.Maas360Logger;

import java.util.List;

public class AnalyticsSDKUriModel {
    private static final String LOG_TAG = AnalyticsSDKUriModel.class.getSimpleName();
    /**
     * These stay at 0 and null unless processRequest sets them.
     */
    private int sdkVersion = 0;
    private String cmdReceived = null;

    public int getSdkVersion() {
        return sdkVersion;
    }

    public String getCmdReceived() {
        return cmdReceived;
    }

    public static AnalyticsSDKUriModel processRequest(final Uri receivedUri,
            final String callingPackageName) {
        try {
            Maas360Logger.d(LOG_TAG, "Query requested with uri: ", receivedUri.toString(),
                    ", PackageName: ", callingPackageName);
            final List<String> pathSegment = receivedUri.getPathSegments();
            // The exception thrown here is caught by the catch below, so an empty path also ends
            // in a null return.
            if (pathSegment == null || pathSegment.isEmpty()) {
                Maas360Logger.w(LOG_TAG, "Path received is not in proper format");
                throw new UnsupportedOperationException("Unknown URI: " + receivedUri);
            } else if (pathSegment.size() != 2) {
                Maas360Logger.w(LOG_TAG,
                        "Uri Path size received is not proper, received size: " + pathSegment.size());
                return null;
            } else {
                // A non-numeric first segment makes Integer.valueOf throw, and the catch turns
                // that into null; for the path /6690/start the version is 6690 and the command is
                // start.
                final int localSDKVersion = Integer.valueOf(pathSegment.get(0));
                if (localSDKVersion < AppAnalyticsSDKCommonConstants.APP_ANALYTICS_SDK_VERSION_605_0) {
                    Maas360Logger.w(LOG_TAG,
                            "SDK Version received is not valid, received version: "
                                    + localSDKVersion);
                    return null;
                }

                final AnalyticsSDKUriModel analyticsSDKUriModel = new AnalyticsSDKUriModel();
                analyticsSDKUriModel.sdkVersion = localSDKVersion;
                analyticsSDKUriModel.cmdReceived = pathSegment.get(1);

                Maas360Logger.i(LOG_TAG, "PackageName: ", callingPackageName,
                        ", Sdkversion: " + localSDKVersion + ", " + "cmdReceived: ",
                        pathSegment.get(1));
                return analyticsSDKUriModel;
            }
        } catch (Exception e) {
            Maas360Logger
                    .e(LOG_TAG, e, "Exception while processing uri request");
            return null;
        }
    }
}
