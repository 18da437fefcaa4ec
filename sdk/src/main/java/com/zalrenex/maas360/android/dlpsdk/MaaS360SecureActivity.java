/*
 * An Activity base class that routes its lifecycle events, system-service lookups and every
 * outgoing start request through the MaaS360DLPSDKActivityUtils singleton. Each start variant
 * passes a non-null intent, or a non-empty intent array, to filterIntent or filterIntents and
 * starts only what comes back. A null result silently drops the launch. Null intents and null or
 * empty arrays skip filtering and go straight to the framework. onCreate, onResume and onNewIntent
 * call super first and then notify the utility, so the SDK hook always sees an activity the
 * framework has already processed.
 */
package com.zalrenex.maas360.android.dlpsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 *  Application should use this class instead of {@link Activity}. Implementation
 * routes activity lifecycle events, system services and outgoing intents through
 * the MaaS360 DLP SDK so its restrictions are applied.
 */
public class MaaS360SecureActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the utility gets an activity the framework has already
        // initialised.
        MaaS360DLPSDKActivityUtils.getInstance().onCreate(this);       
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, not only the first, so the utility sees each return of this
        // activity to the foreground.
        MaaS360DLPSDKActivityUtils.getInstance().onResume(this);
    }
    
    @Override
    public Object getSystemService(String name) {
        Object systemService = super.getSystemService(name);
        // The framework's service is fetched first and handed to the utility, which may return
        // that object, a replacement, or null.
        systemService = MaaS360DLPSDKActivityUtils.getInstance().getSystemService(systemService, this, name);
        
        if (systemService == null) {
            // If the custom implementation fails, use the default
            return super.getSystemService(name);
        } else {
            return systemService;
        }
    }
    
    @Override
    public void startActivities(Intent[] intents) {
        // Only non-empty arrays are filtered. Null or empty arrays pass to super unchanged, so the
        // framework's own handling of such input applies.
        if (intents != null && intents.length != 0) {
            Intent[] filteredIntents = MaaS360DLPSDKActivityUtils.getInstance().filterIntents(this, intents);
            // A null from filterIntents cancels the whole batch. Nothing starts and the caller
            // gets no error.
            if (filteredIntents != null) {
                super.startActivities(filteredIntents);
            }
        } else {
            super.startActivities(intents);
        }
    }

    /**
     * The annotation only tells lint that this options overload exists from API 16. Nothing here
     * checks the running version.
     */
    @TargetApi(16)
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        if (intents != null && intents.length != 0) {
            Intent[] filteredIntents = MaaS360DLPSDKActivityUtils.getInstance().filterIntents(this, intents);
            if (filteredIntents != null) {
                super.startActivities(filteredIntents, options);
            }
        } else {
            super.startActivities(intents, options);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // A null intent bypasses the filter, so filterIntent is never called with null.
        if (intent == null) {
            super.startActivity(intent);
            return;
        }
        final Intent filteredIntent = MaaS360DLPSDKActivityUtils.getInstance().filterIntent(this, intent);
        // A null filtered intent means the launch is suppressed without any exception or callback.
        if (filteredIntent != null) {
            super.startActivity(filteredIntent);
        }
    }

    @TargetApi(16)
    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (intent == null) {
            super.startActivity(intent, options);
            return;
        }
        final Intent filteredIntent = MaaS360DLPSDKActivityUtils.getInstance().filterIntent(this, intent);
        if (filteredIntent != null) {
            super.startActivity(filteredIntent, options);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (intent == null) {
            super.startActivityForResult(intent, requestCode);
            return;
        }
        final Intent filteredIntent = MaaS360DLPSDKActivityUtils.getInstance().filterIntent(this, intent);
        // When the filter drops the intent, nothing is launched for this requestCode.
        if (filteredIntent != null) {
            super.startActivityForResult(filteredIntent, requestCode);
        }
    }

    @TargetApi(16)
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (intent == null) {
            super.startActivityForResult(intent, requestCode, options);
            return;
        }
        final Intent filteredIntent = MaaS360DLPSDKActivityUtils.getInstance().filterIntent(this, intent);
        if (filteredIntent != null) {
            super.startActivityForResult(filteredIntent, requestCode, options);
        }
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        if (intent == null) {
            super.startActivityFromChild(child, intent, requestCode);
            return;
        }
        // The filter receives this activity, not the child, so restrictions are judged against the
        // hosting activity.
        final Intent filteredIntent = MaaS360DLPSDKActivityUtils.getInstance().filterIntent(this, intent);
        if (filteredIntent != null) {
            super.startActivityFromChild(child, filteredIntent, requestCode);
        }
    }

    @TargetApi(16)
    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        if (intent == null) {
            super.startActivityFromChild(child, intent, requestCode, options);
            return;
        }
        final Intent filteredIntent = MaaS360DLPSDKActivityUtils.getInstance().filterIntent(this, intent);
        if (filteredIntent != null) {
            super.startActivityFromChild(child, filteredIntent, requestCode, options);
        }
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (intent == null) {
            super.startActivityFromFragment(fragment, intent, requestCode);
            return;
        }
        // The filter also receives the hosting activity here rather than the fragment.
        final Intent filteredIntent = MaaS360DLPSDKActivityUtils.getInstance().filterIntent(this, intent);
        if (filteredIntent != null) {
            super.startActivityFromFragment(fragment, filteredIntent, requestCode);
        }
    }
    
    @TargetApi(16)
    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        if (intent == null) {
            super.startActivityFromFragment(fragment, intent, requestCode, options);
            return;
        }
        final Intent filteredIntent = MaaS360DLPSDKActivityUtils.getInstance().filterIntent(this, intent);
        if (filteredIntent != null) {
            super.startActivityFromFragment(fragment, filteredIntent, requestCode, options);
        }
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        if (intent == null) {
            return super.startActivityIfNeeded(intent, requestCode);
        }
        final Intent filteredIntent = MaaS360DLPSDKActivityUtils.getInstance().filterIntent(this, intent);
        // A filtered-out intent reports false, the same value super gives when it chooses not to
        // start, so callers cannot tell the two cases apart.
        if (filteredIntent != null) {
            return super.startActivityIfNeeded(filteredIntent, requestCode);
        } else {
            return false;
        }
    }

    @TargetApi(16)
    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        if (intent == null) {
            return super.startActivityIfNeeded(intent, requestCode, options);
        }
        final Intent filteredIntent = MaaS360DLPSDKActivityUtils.getInstance().filterIntent(this, intent);
        if (filteredIntent != null) {
            // The result is the same as for the two-argument variant: super's answer for a kept
            // intent, false for a dropped one.
            return super.startActivityIfNeeded(filteredIntent, requestCode, options);
        } else {
            return false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The utility takes the intent first and the activity second, which is the reverse of the
        // filter calls above. It runs after super has delivered the new intent.
        MaaS360DLPSDKActivityUtils.getInstance().onNewIntent(intent,this);        
    }
}
