package com.zalrenex.maas360.android.utilities;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Shared by the tests: other apps on the device, registered on Robolectric's package manager. */
public final class InstalledApps {

    private InstalledApps() {
    }

    /** Adds the exported activity packageName/.Main of the package, handling the filter's intents. */
    public static void addActivity(String packageName, IntentFilter filter) {
        // Every call registers on the package manager of the single test application.
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo info = packageManager.addActivityIfNotPresent(component);
        // addActivityIfNotPresent returns the entry; it is written back with the exported flag so
        // queries see it. The filter is attached after the activity is registered.
        info.exported = true;
        packageManager.addOrUpdateActivity(info);
        packageManager.addIntentFilterForActivity(component, filter);
    }
}
