package com.zalrenex.maas360.android.dlpsdk.worklight;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalrenex.maas360.android.dlpsdk.CopyPasteRestrictionChecker;
import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDK;
import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDKActivityUtils;
import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDKUtils;
import com.zalrenex.maas360.android.dlpsdk.MaaS360SystemServiceUtils;
import com.zalrenex.maas360.util.Maas360Logger;
import com.worklight.androidgap.WLDroidGap;

/**
 * <p>
 * <b>MaaS360DLPWLDroidGap</b> is a subclass of <b>WLDroidGap</b> provided by IBM WorkLight Platform.
 * <b>WLDroidGap</b> enables developers to create HTML 5 or hybrid application using the full range of WorkLight adapters and services.   
 * </p>
 * <p>
 * <b>MaaS360DLPWLDroidGap</b> should be used as the super class instead of <b>WLDroidGap</b> for HTML5 or hybrid WorkLight applications
 * that needs to be enforced auto Data Leakage Prevention capabilities. 
 * </p></br>
 * <p>MaaS360DLPWLDroidGap enforces the following in a WorkLight application based on the DLP policy set for the app.</p>
 * <ul>
 * 	<li>Restrict Copy paste for App</li>
 * 	<li>Restrict save / export to device local SDCard</li>
 * 	<li>Restrict screen shots of the application.</li>
 * 	<li>Restrict file open in integrated apps external to this application.</li>
 * </ul>
 * 
 * <p>To use MaaS360 DLP SDK capabilities with the app you need to replace the WLDroidGap subclass in your application 
 * with MaaS360DLPWLDroidGap.
 * <p>Replace the super class from com.worklight.androidgap.WLDroidGap to com.zalrenex.maas360.android.dlpsdk.worklight.MaaS360DLPWLDroidGap
 * in the project's main activity class.
 */
public class MaaS360DLPWLDroidGap extends WLDroidGap {

	private static final String loggerName = MaaS360DLPWLDroidGap.class.getSimpleName();
	/**
	 * Starts true so the first resume reports onAppForeground(). It is volatile because two
	 * separate callbacks write it.
	 */
	private volatile boolean mAppInBackground = true;
	private Application.ActivityLifecycleCallbacks mLifecycleCallbacks;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedBundleState) {
		super.onCreate(savedBundleState);
		Log.i(loggerName, "onCreate()");
		// Create Lifecycle callbacks for foreground and background calculation, unregistered in onDestroy
		super.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

			public void onActivityStopped(Activity activity) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			// Callbacks arrive for every activity of the application. The flag turns the first
			// resume of any activity after backgrounding into a single onAppForeground() call.
			public void onActivityResumed(Activity activity) {
				if (mAppInBackground) {
					mAppInBackground = false;
					onAppForeground();
				}

			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityDestroyed(Activity activity) {
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}
		});
	}

	/** {@inheritDoc} */
	@Override
	public void onDestroy() {
		// The callbacks live on the Application, which outlives this activity. Unregistering stops
		// them firing after destroy and stops the Application holding this activity.
		getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
		super.onDestroy();
	}

	/** {@inheritDoc} */
	@Override
	public Object getSystemService (String name) {

		/*
		 * Wrap ClipBoard manager to restrict or enforce cut copy / paste
		 */
		Object clipboardObj;
		Maas360Logger.i(loggerName, "Call to getSystemService() ", name);
		if (MaaS360DLPSDK.getInstance() != null
				&& MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictCopyPaste()) {
			try {
				// Every service name passes through here. A null result means no wrapping applies,
				// and the plain service is returned.
				clipboardObj = MaaS360SystemServiceUtils.handleCopyPasteRestriction(getApplicationContext(),
						super.getSystemService(name), CopyPasteRestrictionChecker.getInstance(), name);
				if (null != clipboardObj) {
					return clipboardObj;
				} else {
					return super.getSystemService(name);
				}
			} catch (Exception e) {
				// Both Exceptions and Errors fall back to the unwrapped service, so a failure in
				// the wrapper never keeps the app from getting the service.
				Maas360Logger.e(loggerName, e, "Exception in getSystemService()");
				return super.getSystemService(name);
			} catch (Error e) {
				Maas360Logger.e(loggerName, e, "Error in getSystemService()");
				return super.getSystemService(name);
			}
		} else {
			Maas360Logger.d(loggerName, "Auto enforce mode disabled. Returning super call");
			return super.getSystemService(name);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// TRIM_MEMORY_UI_HIDDEN arrives once all of the app's UI is hidden, and that is taken as
		// the move to background.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			mAppInBackground = true;
			onAppBackground();
		}
	}

	/**
	 * Called when an app goes to background from foreground
	 */
	protected void onAppBackground() {
		// IMPLEMENT APP CUSTOM LOGIC
	}

	/**
	 * Called when an app comes to at foreground
	 */
	protected void onAppForeground() {
		// IMPLEMENT APP CUSTOM LOGIC
	}
	
	/** {@inheritDoc} */
	@Override
	public void startActivities(Intent[] intents) {
		Intent[] filteredIntents;
		// Null or empty arrays skip filtering and go straight to the platform, which handles them
		// as usual.
		if (intents == null || intents.length == 0) {
			super.startActivities(intents);
			return;
		}
		filteredIntents = MaaS360DLPSDKActivityUtils.getInstance().filterIntents(this, intents);
		// A null result from the filter drops the launch: nothing is started and nothing is
		// reported.
		if (filteredIntents != null) {
			try {
				super.startActivities(filteredIntents);
			} catch (ActivityNotFoundException e) {
				// Callers never see ActivityNotFoundException from a filtered launch; this handler
				// runs in its place.
				MaaS360DLPSDKUtils.handleNoAppFoundForIntent(this);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void startActivities(Intent[] intents, Bundle opts) {
		Intent[] filteredIntents;
		if (intents == null || intents.length == 0) {
			super.startActivities(intents, opts);
			return;
		}
		// Same filtering, drop and no-activity handling as startActivities(Intent[]).
		filteredIntents = MaaS360DLPSDKActivityUtils.getInstance().filterIntents(this, intents);
		if (filteredIntents != null) {
			try {
				super.startActivities(filteredIntents, opts);
			} catch (ActivityNotFoundException e) {
				MaaS360DLPSDKUtils.handleNoAppFoundForIntent(this);
			}
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void startActivity(Intent intent) {
		Intent filteredIntent;
		if (intent == null) {
			super.startActivity(intent);
			return;
		}
		// Same filtering, drop and no-activity handling as startActivities(Intent[]), applied to a
		// single intent.
		filteredIntent = MaaS360DLPSDKActivityUtils.getInstance().filterIntent(this, intent);
		if (filteredIntent != null) {
			try {
				super.startActivity(filteredIntent);
			} catch (ActivityNotFoundException e) {
				MaaS360DLPSDKUtils.handleNoAppFoundForIntent(this);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void startActivity(Intent intent, Bundle opts) {
		Intent filteredIntent;
		if (intent == null) {
			super.startActivity(intent, opts);
			return;
		}
		// Same as startActivity(Intent), with opts passed through unchanged.
		filteredIntent = MaaS360DLPSDKActivityUtils.getInstance().filterIntent(this, intent);
		if (filteredIntent != null) {
			try {
				super.startActivity(filteredIntent, opts);
			} catch (ActivityNotFoundException e) {
				MaaS360DLPSDKUtils.handleNoAppFoundForIntent(this);
			}
		}
	}
}
