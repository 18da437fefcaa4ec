/*
 * Starts the analytics SDK as soon as the application process is created, passing it an activation
 * key and a license key read from two public getters. Before that, attachBaseContext installs
 * MultiDex when isAppMultidex returns true. Subclasses can override the getters and isAppMultidex
 * to change what is passed or installed.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.appwrap;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.zalrenex.maas360.android.app.analytics.sdk.external.MaaS360AnalyticsSDK;

public class MaaS360AnalyticsSDKWrapApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MaaS360AnalyticsSDK.initialize(this, getAppActivationKey(), getAppLicenseKey());
    }

    public String getAppActivationKey() {
        return "asd";
    }

    public String getAppLicenseKey() {
        return "asd";
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex installation is skipped when no base context is supplied.
        if (base == null) {
            return;
        }
        if (isAppMultidex()) {
            MultiDex.install(this);
        }
    }

    public boolean isAppMultidex() {
        return false;
    }
}
