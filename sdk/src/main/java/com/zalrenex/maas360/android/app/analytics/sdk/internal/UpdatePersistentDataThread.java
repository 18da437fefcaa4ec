/*
 * Consumer thread that moves queued events into the database. Each loop looks up the wrapper
 * instance, blocks on take() until an event arrives, and inserts it through the wrapper's event
 * DAO. The loop ends when the wrapper sets the stop flag, when the thread is interrupted (the
 * wrapper is then told to stop collecting), or when no wrapper instance exists.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.internal;

import com.zalrenex.maas360.android.app.analytics.sdk.dao.model.EventModel;
import com.zalrenex.maas360.util.Maas360Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

class UpdatePersistentDataThread extends Thread {

	private static final String LOG_TAG = UpdatePersistentDataThread.class
			.getSimpleName();

	/**
	 * volatile so that a stop set from the wrapper's thread is seen here; it is checked only
	 * before each take(), not while the thread is blocked.
	 */
	private volatile boolean stopUpdatePersistentDataThread;

	/**
	 * Events waiting to be written to the database by this thread.
	 */
	private BlockingQueue<EventModel> blockingQueue = new LinkedBlockingQueue<>();

	@Override
	public void run() {
		while (!this.stopUpdatePersistentDataThread) {
			MaaS360AnalyticsSDKWrapper maaS360AnalyticsSDKWrapper = null;
			try {
				maaS360AnalyticsSDKWrapper = MaaS360AnalyticsSDKWrapper
						.getInstance();
				final EventModel event = blockingQueue.take();
				maaS360AnalyticsSDKWrapper.getMaaS360AnalyticsSDKDbManager()
						.getEventDao().insertEvent(event);
			} catch (final InterruptedException e) {
				Maas360Logger.e(LOG_TAG, e,
						"Exception while getting data from queue");
				stopUpdatePersistentDataThread = true;
				maaS360AnalyticsSDKWrapper
						.analyticsSDKStateManager(InternalConstants.THREAD_INTERRUPTED_STOP_COLLECTING_DATA);
			} catch (final IllegalAccessException e) {
				Maas360Logger.e(LOG_TAG, e,
						"MaaS360 Analytics SDK not Initialized while getting event data from Queue");
				stopUpdatePersistentDataThread = true;
			}
		}
	}

	void setStopUpdatePersistentDataThread(
			final boolean stopAnalyticsDbHandlerThread) {
		Maas360Logger.i(LOG_TAG, "Stop Update Persistent Data Thread?: "
				+ stopAnalyticsDbHandlerThread);
		this.stopUpdatePersistentDataThread = stopAnalyticsDbHandlerThread;
	}

	BlockingQueue<EventModel> getBlockingQueue() {
		return blockingQueue;
	}
}
