package com.worklight.androidgap;

import android.app.Activity;

/**
 * Stand-in for Worklight's hybrid-app activity com.worklight.androidgap.WLDroidGap (not served by
 * the registry): a plain Activity, whose members are all that MaaS360DLPWLDroidGap calls.
 */
public class WLDroidGap extends Activity {
}
