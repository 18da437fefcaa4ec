package com.zalrenex.maas360.android.utilities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.zalrenex.maas360.util.Maas360Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Thread implementation that allows access to handler to submit Messages. As
 * long as this thread is active, the handler can be used to receive messages.
 */
public abstract class BaseHandlerThread extends HandlerThread {

	private static final String TAG = BaseHandlerThread.class.getSimpleName();

	protected Handler mHandler;
	private String mThreadName;
	
	/**
	 * Flag to indicate whether Thread is transient and should die once Action
	 * is processed
	 */
	protected boolean isTransient;
	
	/**
	 * Holds messages sent before the looper is ready; they are flushed once the handler exists.
	 */
	private List<DelayedMessage> mEnqueuedMessages = new LinkedList<BaseHandlerThread.DelayedMessage>();
	
	public BaseHandlerThread(String name) {
		super(name);
		mThreadName = name;
	}
	
	@Override
	protected synchronized void onLooperPrepared() {
		Maas360Logger.d(TAG, "Thread " + mThreadName + " ready");
		// The handler must exist before the flush, because sendMessage only posts directly when
		// mHandler is non-null, and would otherwise enqueue the messages again. Both hold this
		// thread's lock, as sendMessage does, so no message is enqueued between them.
		initHandler();
		processEnqueuedMessages();
	}

	private void initHandler() {
		mHandler = new Handler(getLooper()) {
			public void handleMessage(Message msg) {
				// Every message must carry its action string in obj; a message without one is
				// logged and dropped.
				String action = (String) msg.obj;
				if (TextUtils.isEmpty(action)) {
					Maas360Logger.e(TAG, "No action received");
					return;
				}
				deliverMessage(msg, action);
			};
		};
	}

	/**
	 * Processes the message, common functionalities like handling complete and
	 * other event will be made part of this method. Client should override this
	 * method.
	 * 
	 * @param msg
	 *            Message to be process
	 * @param action
	 *            Action O the message.
	 */
	protected void deliverMessage(Message msg, String action) {
		onMessageReceived(msg, action);
		onMessageCompleted();
	}

	/**
	 * To be implemented by sub classes in which the Message defined action will
	 * be implemented
	 * 
	 * @param msg
	 * @param action
	 */
	protected abstract void onMessageReceived(Message msg, String action);

	/**
	 * Quits the thread safely once a message is processed, if the thread is
	 * transient.
	 */
	protected void onMessageCompleted() {
		// Below API 18 a transient thread does not quit here at all, even though quitSafely itself
		// falls back to quit.
		if (isTransient && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			quitSafely();
		}
	}

	/**
	 * Checking whether the Handler is available, if available then enqueues the
	 * message otherwise it will be queued in to mEnqueuedMessages
	 * 
	 * @param message
	 */
	protected synchronized void sendMessage(Message message, long delayMillis) {
		if (mHandler != null) {
			mHandler.sendMessageDelayed(message, delayMillis);
		} else {
			enqueueMessage(message, delayMillis);
		}
	}
	
	/**
	 * Flush enqueued messages for processing. 
	 */
	private void processEnqueuedMessages() {
		int numMessages = mEnqueuedMessages.size();
		Maas360Logger.d(mThreadName, "Processing messages " + numMessages);
		if(mEnqueuedMessages.size()==0)
			return;
		// The count is read once before the loop; the list is cleared afterwards, so each message
		// is delivered only once.
		for (int i = 0; i < numMessages; i++) {
			DelayedMessage delayedMessage = mEnqueuedMessages.get(i);
			sendMessage(delayedMessage.getMessage(), delayedMessage.getDelayTime());
		}
		mEnqueuedMessages.clear();
	}

	/**
	 * Enqueue the received messages
	 * @param message
	 * @param delay
	 */
	protected void enqueueMessage(Message message, long delay) {
		// A copy is kept, so the caller may recycle or reuse its Message after this call.
		Message messageToEnqueue = new Message();
		messageToEnqueue.copyFrom(message);
		Maas360Logger.i(TAG, "Message enqueued for " + mThreadName);
		mEnqueuedMessages.add(new DelayedMessage(messageToEnqueue, delay));
	}

	@Override
	public boolean quitSafely() {
		Maas360Logger.i(TAG, "Quitting safely : " + mThreadName);
		// quitSafely exists only from API 18; on older releases plain quit is used, which drops
		// any pending messages.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return super.quitSafely();
		} else {
			return super.quit();
		}
	}
	
	/**
	 * Wrapper class to hold the messages and their delay time for <b>enqueued
	 * messages</b>
	 */
	private class DelayedMessage {
		private Message msg;
		private long delayTime;

		public DelayedMessage(Message message, long delay) {
			this.msg = message;
			this.delayTime = delay;
		}

		public long getDelayTime() {
			return delayTime;
		}

		public Message getMessage() {
			return msg;
		}
	}
	
	/**************** Throttling Implementation goes below this ****************************************/
	private Map<String, Long> trackedActions = new HashMap<String, Long>();

	private Map<String, Long> lastExecutedTime = new HashMap<String, Long>();

	private static final String ENQUEUED_ACTION_CURRENT_TIME = "enqueuedActionCurrentTime";

	/**
	 * Checks whether the given action is executed recently. If yes, then
	 * throttles the message so that it is reported after some time.
	 * <p> This will throttle the action, so that it will be executed after some delay.The frequent requests will be ignored</p>
	 * 
	 * @param action
	 *            Action to be executed
	 * @param bundleToEnqueue
	 *            Bundle to enqueue, can deliver some information with action
	 * @param thresholdIntervalInMillis
	 *            Interval to check for execution.
	 * @return Returns whether the action is getting executed (if true then action will not get executed)
	 */
	protected boolean isActionQueued(String action, Bundle bundleToEnqueue, long thresholdIntervalInMillis) {
		Maas360Logger.d(TAG, "checking whether the action need to be throttled");
		long currentTime = System.currentTimeMillis();

		long lastCreateInterval = 0;
		if (lastExecutedTime.containsKey(action)) {
			lastCreateInterval = currentTime - lastExecutedTime.get(action);
		}

		// An interval of exactly 0 ms, meaning a run in the same millisecond, is treated like a
		// first run and is not throttled.
		if ((lastCreateInterval != 0) && (lastCreateInterval <= thresholdIntervalInMillis)) {
			Maas360Logger.d(TAG, action, ": enqueued");
			// Report is done recently, so wait and execute the report.
			long calculatedDelay = thresholdIntervalInMillis - lastCreateInterval;

			if (bundleToEnqueue == null) {
				bundleToEnqueue = new Bundle();
			}

			// The current time
			bundleToEnqueue.putLong(ENQUEUED_ACTION_CURRENT_TIME, currentTime);

			// We are enqueuing this action to application manager
			trackedActions.put(action, currentTime);
			HandlerThreadUtils.enqueueMessage(action, getClass().getSimpleName(), bundleToEnqueue, calculatedDelay);
			return true;
		} else if (trackedActions.containsKey(action)
				&& (bundleToEnqueue == null || bundleToEnqueue.getLong(ENQUEUED_ACTION_CURRENT_TIME) != trackedActions
						.get(action))) {
			// Repeated attempts to enqueue the action (except for the case, which is being dequeued).
			Maas360Logger.d(TAG, action, " : already enqueued, so ignored");
			return true;
		} else {
			// Can be executed
			Maas360Logger.d(TAG, action, " : can be executed");
			lastExecutedTime.put(action, currentTime);
			// This will be executed, so remove from the queue.
			trackedActions.remove(action);
			return false;
		}
	}
}
