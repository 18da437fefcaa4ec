/*
 * A base Application that keeps a static reference to itself, tracks foreground and background
 * transitions, replaces clipboard services through MaaS360SystemServiceUtils, and filters intents
 * started from the application context. The shared mAppInBackground flag is cleared by a lifecycle
 * callback on the first resumed activity after a background period, which fires onAppForeground.
 * The flag is set again when onTrimMemory reports TRIM_MEMORY_UI_HIDDEN, which fires
 * onAppBackground. When isWrappedApplicaion is true, start calls skip filtering. Filtered-out
 * launches are dropped, and ActivityNotFoundException is handed to
 * MaaS360DLPSDKUtils.handleNoAppFoundForIntent.
 */
package com.zalrenex.maas360.android.dlpsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.util.Maas360Logger;

/**
 * This class defines secure application  implementation. To create MaaS360 secure application,
 * override this class with default constructor. So, the instance of MaaS360SecureApplication can be obtained 
 * through {@link MaaS360SecureApplication#getApplication()} method among the application. 
 * 
 * In your application which extends MaaS360SecureApplication, override {@link MaaS360SecureApplication#onAppForeground()}
 * and {@link MaaS360SecureApplication#onAppBackground()} methods to handle the application foreground and background
 * notifications.
 * To check whether the application is in foreground {@link MaaS360SecureApplication#isAppInForeground()} API should be used.  
 */
public class MaaS360SecureApplication extends Application {

    /**
     * Assigned in both the constructor and onCreate, so getApplication returns the latest
     * constructed instance even before onCreate runs.
     */
    private static MaaS360SecureApplication sharedInstance;
    private static final String loggerName = MaaS360SecureApplication.class.getSimpleName();
    /**
     * Starts true so the very first resumed activity fires onAppForeground. It is volatile so that
     * a write is visible to other threads that read it.
     */
    private volatile boolean mAppInBackground = true;
    /**
     * Subclasses set this to true to make both startActivity and startActivities go straight to
     * super. getSystemService ignores it.
     */
    protected boolean isWrappedApplicaion = false; 
    
    public MaaS360SecureApplication() {
        sharedInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(loggerName, "onCreate()");
        sharedInstance = this;
        // The utility's own lifecycle callbacks are registered before the foreground tracker
        // below. Both are attached to this application.
        MaaS360AppUtils.registerActivityLifeCycleCallbacks(sharedInstance);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            
            @Override
            public void onActivityStopped(Activity activity) {
                
            }
            
            @Override
            public void onActivityStarted(Activity activity) {
                
            }
            
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                
            }
            
            @Override
            public void onActivityResumed(Activity activity) {
                // Only a transition from background fires the hook. For example, resuming A fires
                // onAppForeground, resuming B does nothing, a UI_HIDDEN trim fires
                // onAppBackground, and resuming A again fires onAppForeground.
                if (mAppInBackground) {
                    mAppInBackground = false;
                    onAppForeground();
                }
            }
            
            @Override
            public void onActivityPaused(Activity activity) {
            }
            
            @Override
            public void onActivityDestroyed(Activity activity) {
                
            }
            
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                
            }
        });
    }

    /**
     * Returns true if application is in foreground else false.
     * @return true if application is in foreground
     */
    public boolean isAppInForeground() {
        // The answer comes from MaaS360AppUtils, not from mAppInBackground or the two hooks.
        return MaaS360AppUtils.isAppInForeground(sharedInstance);
    }

    @Override
    public Object getSystemService(String name) {
        Maas360Logger.d(loggerName, new String[]{"Call to getSystemService() ", name});
        try {
            // The result is non-null only for the clipboard or "clipboardEx" service names while
            // copy-paste auto-enforcement is on. In every other case, including its own failure,
            // it returns null and the plain service is returned below.
            Object clipboardObj = MaaS360SystemServiceUtils.
                    handleCopyPasteRestriction(
                            getApplicationContext(), 
                            super.getSystemService(name), 
                            CopyPasteRestrictionChecker.getInstance(), 
                            name
                            );
            if (null != clipboardObj) { 
                return clipboardObj;
            }
            
            Object object = super.getSystemService(name);
            
            // If super returns null, getClass throws NullPointerException. The catch below then
            // repeats the super lookup and returns that value.
            Maas360Logger.d(loggerName, new String[]{"Returning ", object.getClass().getCanonicalName()});
            
            return object;
           
        } catch(Exception e) {
            Maas360Logger.e(loggerName, e, new String[]{"Exception in getSystemService()"});
            return super.getSystemService(name);
        } catch (Error e) {
            Maas360Logger.e(loggerName, e, new String[]{"Error in getSystemService()"});
            // Errors take the same fallback as exceptions: a plain super lookup.
            return super.getSystemService(name);
        }
    }

    /**
     * Returns secure application instance.
     * @return secure application instance
     */
    public static MaaS360SecureApplication getApplication() {
        // Null until some instance has been constructed.
        return sharedInstance;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Other trim levels are ignored. Unlike the foreground path, this does not test the flag,
        // so onAppBackground fires each time this level arrives.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            mAppInBackground = true;
            onAppBackground();
        }
    }

    @Override
    public void startActivities(Intent[] intents) {
        if (isWrappedApplicaion) {
            super.startActivities(intents);
        } else {
            // Unlike the activity version, null or empty arrays are passed to filterIntents here
            // too.
            Intent[] filteredIntents = MaaS360DLPSDKActivityUtils.getInstance().filterIntents(this, intents);
            if (filteredIntents != null) {
                try {
                    super.startActivities(filteredIntents);
                } catch (ActivityNotFoundException ex) {
                    // Only ActivityNotFoundException is caught. Any other exception from super
                    // reaches the caller.
                    MaaS360DLPSDKUtils.handleNoAppFoundForIntent(this);
                }
            }
        }
    }

    @TargetApi(16)
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        if (isWrappedApplicaion) {
            super.startActivities(intents, options);
        } else {
            Intent[] filteredIntents = MaaS360DLPSDKActivityUtils.getInstance().filterIntents(this, intents);
            if (filteredIntents != null) {
                try {
                    super.startActivities(filteredIntents, options);
                } catch (ActivityNotFoundException ex) { 
                    MaaS360DLPSDKUtils.handleNoAppFoundForIntent(this);
                }
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Wrapped apps and null intents go to super without filtering or the
        // ActivityNotFoundException handler.
        if (isWrappedApplicaion || intent == null) {
            super.startActivity(intent);
        } else{
            final Intent filteredIntent = MaaS360DLPSDKActivityUtils.getInstance().filterIntent(this, intent);
            // A null filtered intent drops the launch silently.
            if (filteredIntent != null) {
                try {
                    super.startActivity(filteredIntent);
                } catch (ActivityNotFoundException ex) {
                    MaaS360DLPSDKUtils.handleNoAppFoundForIntent(this);
                }
            }
            
        }
    }

    @TargetApi(16)
    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (isWrappedApplicaion || intent == null) {
            super.startActivity(intent, options);
        } else{
            final Intent filteredIntent = MaaS360DLPSDKActivityUtils.getInstance().filterIntent(this, intent);
            if (filteredIntent != null) {
                try {
                    super.startActivity(filteredIntent, options);
                } catch (ActivityNotFoundException ex) {
                    // Same handling as the single-argument variant, with the options bundle passed
                    // through unchanged.
                    MaaS360DLPSDKUtils.handleNoAppFoundForIntent(this);
                }
            }
        }
    }
    /**
     * Your application should override this method to handle the application going in foreground.
     */
    protected void onAppForeground() {
        
    }
    
    /**
     * Your application should override this method to handle the application going in background.
     */
    protected void onAppBackground() {
    
    }
    
    public boolean isWrappedApp() {
        return isWrappedApplicaion;
    }
    
    public int getDefaultProxy() {
        // This class always returns -1. Subclasses may override it.
        return -1;
    }
        
}
