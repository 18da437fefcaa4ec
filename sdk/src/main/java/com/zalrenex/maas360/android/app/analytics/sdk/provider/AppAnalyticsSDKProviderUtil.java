package com.zalrenex.maas360.android.app.analytics.sdk.provider;

import android.content.ContentResolver;
import android.net.Uri;

import com.zalrenex.maas360.android.app.analytics.sdk.AppAnalyticsSDKCommonConstants;

public class AppAnalyticsSDKProviderUtil {

    public static Uri createAnalyticsSDKProviderUri(final String packageId, final String cmd) {
        return createProviderUri(
                getAppAnalyticsSDKAuthorityName(packageId),
                AppAnalyticsSDKCommonConstants.CURRENT_APP_ANALYTICS_SDK_VERSION,
                cmd);
    }

    public static Uri createMaaS360AnalyticsSDKProviderUri(final String cmd) {
        return createProviderUri("com.zalrenex.maas360.android.control.dao.provider.analyticssdkprovider",
                6690,
                cmd);
    }

    private static Uri createProviderUri(final String authorityName,
            final int sdkVersion, final String cmd) {
        /*
         * URI Format
         * content://<authority>/<sdkVersion>/<cmd>
         */
        final Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(ContentResolver.SCHEME_CONTENT);
        uriBuilder.authority(authorityName);
        // The version must be appended before the command, since the parser reads segment 0 as the
        // version and segment 1 as the command.
        uriBuilder.appendPath(String.valueOf(sdkVersion));
        uriBuilder.appendPath(cmd);
        return uriBuilder.build();
    }

    /**
     * For packageId a.b the authority is a.b.app.analytics.sdk.provider.
     */
    private static String getAppAnalyticsSDKAuthorityName(final String packageId) {
        return new StringBuilder().
                append(packageId).append(".").
                append("app.analytics.sdk.provider").
                toString();
    }

}
