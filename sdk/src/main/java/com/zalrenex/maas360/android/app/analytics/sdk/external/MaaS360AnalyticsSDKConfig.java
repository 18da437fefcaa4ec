/*
 * Holds three on-off switches, all true by default, that EventHandler reads to decide whether to
 * install the crash handler, the activity lifecycle callbacks and the SSL socket wrapper.
 * unregisterEventHandlers reads the same switches again, so a collector is removed only if its
 * switch is still true at that time.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.external;

public class MaaS360AnalyticsSDKConfig {

    private boolean allowCrashesToCollect;

    private boolean allowSessionDetailsToCollect;

    private boolean allowNetworkDetailToCollect;

    public MaaS360AnalyticsSDKConfig() {
        this.allowCrashesToCollect = true;
        this.allowSessionDetailsToCollect = true;
        this.allowNetworkDetailToCollect = true;
    }

    public boolean isAllowCrashesToCollect() {
        return allowCrashesToCollect;
    }

    public void setAllowCrashesToCollect(boolean allowCrashesToCollect) {
        this.allowCrashesToCollect = allowCrashesToCollect;
    }

    public boolean isAllowSessionDetailsToCollect() {
        return allowSessionDetailsToCollect;
    }

    public void setAllowSessionDetailsToCollect(boolean allowSessionDetailsToCollect) {
        this.allowSessionDetailsToCollect = allowSessionDetailsToCollect;
    }

    public boolean isAllowNetworkDetailToCollect() {
        return allowNetworkDetailToCollect;
    }

    public void setAllowNetworkDetailToCollect(boolean allowNetworkDetailToCollect) {
        this.allowNetworkDetailToCollect = allowNetworkDetailToCollect;
    }
}
