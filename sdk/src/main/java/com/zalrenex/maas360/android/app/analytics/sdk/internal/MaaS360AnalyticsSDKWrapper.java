/*
 * Holds the single analytics SDK instance and moves it through a numeric state machine that
 * decides when events are collected. initialize checks its arguments, builds the instance and
 * enters state 0. State 0 moves to 5, and 5 moves to 15 or 10 depending on whether first-time
 * initialization has been recorded. States 10 and 15 run an InitializationProcess on the AsyncTask
 * thread pool, and 15 and 20 start the UpdatePersistentDataThread and register event handlers.
 * States 35, 40, 45 and unknown values stop that thread, and 35 and unknown values also delete
 * stored data. Other classes in the package reach the instance through getInstance and push events
 * into the queue returned by getPersistDataBlockingQueue.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.internal;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalrenex.maas360.android.app.analytics.sdk.dao.MaaS360AnalyticsSDKDbManager;
import com.zalrenex.maas360.android.app.analytics.sdk.dao.model.EventModel;
import com.zalrenex.maas360.android.app.analytics.sdk.event.collector.EventCollectorUtils;
import com.zalrenex.maas360.android.app.analytics.sdk.external.MaaS360AnalyticsSDKConfig;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.File;
import java.util.concurrent.BlockingQueue;

public class MaaS360AnalyticsSDKWrapper {

	private static final String LOG_TAG = MaaS360AnalyticsSDKWrapper.class.getSimpleName();
	private Context context;
	private String developerKey;
	private String licenseKey;
	private MaaS360AnalyticsSDKDbManager dbManager;
	/**
	 * Created but never started here; startDbEntryEventsThread sees it is not alive and replaces
	 * it with a new thread, since a Java thread can be started only once.
	 */
	private UpdatePersistentDataThread dbEntryEventsThread = new UpdatePersistentDataThread();
	private EventHandler eventHandler;
	/**
	 * Last state passed to analyticsSDKStateManager; volatile because initialize reads it under
	 * the class lock while analyticsSDKStateManager writes it under the instance lock.
	 */
	private volatile int analyticSDKState;
	/**
	 * Null until the first call to initialize that passes its checks, and getInstance throws until
	 * then; each later call that passes the checks replaces it.
	 */
	private static volatile MaaS360AnalyticsSDKWrapper instance;

	private boolean isWithWorkplace;

	/*
	 * Flag to detect, if First Time Initialization is Completed or not
	 */
	private boolean firstTimeInitializationCompleted;

	private MaaS360AnalyticsSDKWrapper() {
	}

	private MaaS360AnalyticsSDKWrapper(final Context context,
			final String developerKey, final String licenseKey,
			MaaS360AnalyticsSDKConfig maaS360AnalyticsSDKConfig,
			final boolean isWithWorkplace) {
		this();
		// Keeping only the application context stops this static instance from holding a
		// short-lived context for the life of the process.
		this.context = context.getApplicationContext();
		this.developerKey = developerKey;
		this.licenseKey = licenseKey;
		this.eventHandler = new EventHandler(this.context,
				maaS360AnalyticsSDKConfig);
		this.dbManager = MaaS360AnalyticsSDKDbManager
				.getInstance(this.context);
		this.isWithWorkplace = isWithWorkplace;

		// File logging is set up only when isWithWorkplace is false, in a logs directory under the
		// parent of getFilesDir().
		if (!isWithWorkplace) {
			// Initializing Logging part
			final String logDirectoryPath = context.getFilesDir().getParentFile().getAbsolutePath()
					+ File.separator + "logs" + File.separator;
			final File logDirectory = new File(logDirectoryPath);
			// The result of mkdirs is ignored; it returns false both on failure and when the
			// directory already exists.
			logDirectory.mkdirs();
			AnalyticsLogControllerUtils.checkForLogEncryption();
			AnalyticsLogControllerUtils.resetLogFilePermissions(logDirectoryPath,
					context);
			Maas360Logger.startFileLogging(logDirectoryPath
					+ "MaaS360SDK.log", logDirectoryPath
					+ "MaaS360SDK_X.log",
					logDirectoryPath + "MaaS360SDK_upgrade.log",
					logDirectoryPath + "MaaS360SDK_data_logs.log");
		}
	}

	public synchronized static void initialize(final Context context,
			final String developerKey, final String licenseKey,
			final MaaS360AnalyticsSDKConfig maaS360AnalyticsSDKConfig,
			final boolean isWithWorkplace) {
		// A repeat call is ignored while the state is 10, 15, 20 or 25; in any other state,
		// including 35 to 45, a new instance replaces the current one.
		if (instance != null) {
			if (instance.isFTIInProgress()) {
				Maas360Logger
						.e(LOG_TAG,
								"MaaS360AnalyticsSDK first time initialization is in progress,"
										+ " Subsequent calls to initialize() are ignored");
				return;
			}
			if (instance.isAnalyticsSDKAlreadyCollectingData()) {
				Maas360Logger
						.e(LOG_TAG,
								"MaaS360AnalyticsSDK already initialized and collecting data."
										+ " Subsequent calls to initialize() are ignored.");
				return;
			}
		}
		Maas360Logger.i(LOG_TAG,
				"Initializing MaaS360AnalyticsSDK, Version no. 6690");
		// The argument checks come after the existing-instance checks, so a call with a null
		// context while collecting is logged as ignored rather than as invalid.
		if (context == null) {
			Maas360Logger.w(LOG_TAG,
					"MaaS360AnalyticsSDK cant be initialized, context is null");
			return;
		}

		if (context.getApplicationContext() == null) {
			Maas360Logger
					.w(LOG_TAG,
							"MaaS360AnalyticsSDK cant be initialized,"
									+ " application context is null");
			return;
		}

		if (TextUtils.isEmpty(developerKey)) {
			Maas360Logger
					.w(LOG_TAG,
							"MaaS360AnalyticsSDK cant be initialized, developer key is empty / null");
			return;
		}

		if (TextUtils.isEmpty(licenseKey)) {
			Maas360Logger
					.w(LOG_TAG,
							"MaaS360AnalyticsSDK cant be initialized, license key is empty / null");
			return;
		}

		instance = new MaaS360AnalyticsSDKWrapper(context, developerKey,
				licenseKey, maaS360AnalyticsSDKConfig, isWithWorkplace);
		instance.analyticsSDKStateManager(0);
	}

	private synchronized void startDbEntryEventsThread(final int state) {
		// Restarts only when the current thread has finished; while it is still running this call
		// does nothing and handlers are not registered again.
		if (dbEntryEventsThread == null || !dbEntryEventsThread.isAlive()) {
			Maas360Logger.i(LOG_TAG, "Starting DB Entry Events Thread: " + state);
			// Events left in the old queue are discarded, and the new thread brings its own empty
			// queue.
			dbEntryEventsThread.getBlockingQueue().clear();
			dbEntryEventsThread = new UpdatePersistentDataThread();
			dbEntryEventsThread.start();
			// Handlers are registered after the consumer thread is running, so events they enqueue
			// have a reader.
			this.eventHandler.registerEventHandlers();
		}
	}

	private synchronized void processStopCollectingDataRequest(
			final int collectorNotAvailableState, final boolean deleteAllData) {
		// The thread is stopped and its queue cleared before the tables are wiped.
		stopDbEntryEventsThread(collectorNotAvailableState);
		if (deleteAllData) {
			deleteAllData(collectorNotAvailableState);
		}
	}

	private synchronized void processStartCollectingDataRequest(final int state) {
		startDbEntryEventsThread(state);
	}

	private synchronized void stopDbEntryEventsThread(
			final int collectorNotAvailableState) {
		if (dbEntryEventsThread != null && dbEntryEventsThread.isAlive()) {
			Maas360Logger.i(LOG_TAG, "Stopping DB Entry Events Thread: "
					+ collectorNotAvailableState);
			// Handlers are unregistered first so that no new events reach the queue being cleared;
			// the thread reads the stop flag only at the top of its loop.
			this.eventHandler.unregisterEventHandlers();
			dbEntryEventsThread.setStopUpdatePersistentDataThread(true);
			dbEntryEventsThread.getBlockingQueue().clear();
		}
	}

	/**
	 * Throws instead of returning null, so callers such as UpdatePersistentDataThread can stop
	 * when no instance exists.
	 */
	static MaaS360AnalyticsSDKWrapper getInstance() throws IllegalAccessException {
		if (instance != null) {
			return instance;
		} else {
			throw new IllegalAccessException(
					"MaaS360 Analytics SDK not Initialized");
		}
	}

	private void startInitializationConditionCheckProcess(final int state) {
		Maas360Logger.i(LOG_TAG, "Starting Initialization Condition Check Process: " + state);
		// The task receives the FTI flag by value, as last read in state 5.
		InitializationProcess initializationProcess = new InitializationProcess(
				context, this.firstTimeInitializationCompleted, developerKey,
				licenseKey, isWithWorkplace);
		initializationProcess.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	MaaS360AnalyticsSDKDbManager getMaaS360AnalyticsSDKDbManager() {
		return dbManager;
	}
	
	/**
	 * Returns the queue of the current consumer thread; a restart replaces both thread and queue,
	 * so callers should fetch it each time rather than keep it.
	 */
	BlockingQueue<EventModel> getPersistDataBlockingQueue() {
		return this.dbEntryEventsThread
				.getBlockingQueue();
	}

	/**
	 * Responsible for analyzing the state of the current system and take action
	 * based on whether the components that the SDK needs is present or not and
	 * initiate based on it
	 */
	synchronized void analyticsSDKStateManager(final int state) {
		try {
			Maas360Logger.i(LOG_TAG, "State: " + state);
			// The state is stored before dispatch, so nested calls overwrite it: state 0 passes
			// through 5 and ends as 10 or 15.
			this.analyticSDKState = state;
			switch (state) {
			// The nested calls re-enter this synchronized method, which the instance's reentrant
			// monitor allows.
			case 0:
				analyticsSDKStateManager(5);
				break;
			case 5:
				processCheckIsFTICompletedState();
				break;
			case 10:
				startInitializationConditionCheckProcess(10);
				break;
			case 15:
				processStartCollectingDataRequest(15);
				startInitializationConditionCheckProcess(15);
				break;
			case 20:
				processStartCollectingDataRequest(20);
				break;
			// States 25 and 30 only record the state.
			case 25:
				break;
			case 30:
				break;
			case 35:
				processStopCollectingDataRequest(35, true);
				break;
			case 40:
				processStopCollectingDataRequest(40, false);
				break;
			case 45:
				processStopCollectingDataRequest(45, false);
				break;
			default:
				processStopCollectingDataRequest(-1, true);
				break;
			}
		} catch (final Exception e) {
			// Any exception is logged and swallowed, and analyticSDKState keeps the value set
			// above.
			Maas360Logger.e(LOG_TAG, e, "Exception while Analyzing state");
		}
	}

	private void processCheckIsFTICompletedState() {
		// This also updates the flag that later InitializationProcess tasks receive.
		this.firstTimeInitializationCompleted = InternalUtils
				.isFirstTimeInitializationCompleted();
		if (this.firstTimeInitializationCompleted) {
			final long firstInitializationTime = InternalUtils
					.getFirstInitializationTime();
			Maas360Logger
					.i(LOG_TAG,
							"MaaS360AnalyticsSDK can start collecting data immediately,"
									+ " since first time initialization has been ",
							"completed: ",
							EventCollectorUtils
									.printEpochTimeInGMT(firstInitializationTime));
			analyticsSDKStateManager(15);
		} else {
			Maas360Logger
					.i(LOG_TAG,
							"MaaS360AnalyticsSDK cant start collecting data, since first time initialization has not completed");
			analyticsSDKStateManager(10);
		}
	}

	private boolean isAnalyticsSDKAlreadyCollectingData() {
		// Only these three states count as collecting; state 10 is tested separately by
		// isFTIInProgress.
		return analyticSDKState == 15
				|| analyticSDKState == 20
				|| analyticSDKState == 25;
	}

	private void deleteAllData(final int state) {
		Maas360Logger.i(LOG_TAG, "Deleting All Data: " + state);
		// Clears both the event table and the key-value store.
		dbManager.getEventDao().deleteAllData();
		dbManager.getKetValueDao().deleteAllData();
	}

	private boolean isFTIInProgress() {
		return analyticSDKState == 10;
	}
}
