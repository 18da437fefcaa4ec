package com.zalrenex.maas360.util;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Manages access to the RollingLogFile. Enqueues messages to be logged, and
 * writes them to the logfile via a single thread.
 */
public class MaaS360LogFileWriter implements Runnable {

    private static final String ANDROID_LOG_TAG = MaaS360LogFileWriter.class.getSimpleName();

    private final RollingLogFile mRollingLogFile;

    /**
     * run holds this lock for its whole life, which is how stopAndWaitForFlush waits for it to
     * finish.
     */
    private final ReentrantLock mLock = new ReentrantLock();

    /**
     * With capacity 100, put blocks callers while the queue is full.
     */
    private final LinkedBlockingQueue<LogMessage> mMessageQueue = new LinkedBlockingQueue<LogMessage>(
            100);

    private volatile boolean mIsActive;

    public static final String LOG_CLOSE_MARKER = "LOG_CLOSE_MARKER";

    /**
     * Markers are matched only by log time, so any message with time -1 or -2 is handled as a
     * marker.
     */
    public static final LogMessage CLOSE_MARKER = new LogMessage(-1, LOG_CLOSE_MARKER);

    public static final String LOG_FLUSH_MARKER = "LOG_FLUSH_MARKER";

    public static final LogMessage FLUSH_MARKER = new LogMessage(-2, LOG_FLUSH_MARKER);

    public MaaS360LogFileWriter(String logFileBasePath) {
        mRollingLogFile = new RollingLogFile(logFileBasePath);
    }

    @Override
    public void run() {
        // If stopAndWaitForFlush takes the lock before run does, it returns without waiting.
        mLock.lock();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mIsActive = true;
        LogMessage logMessage = null;

        while (mIsActive) {
            try {
                logMessage = mMessageQueue.take();
                // The close marker deletes the log files but does not stop the thread.
                if (logMessage.getLogTime() == CLOSE_MARKER.getLogTime()) {
                    clearLogFiles();
                    continue;
                } else if (logMessage.getLogTime() == FLUSH_MARKER.getLogTime()) {
                    // The flush marker only wakes take() so the loop re-reads mIsActive.
                    continue;
                }
            } catch (InterruptedException e) {
                Log.e(ANDROID_LOG_TAG, "Unexpected interruption", e);
                logMessage = null;
            }
            if (null != logMessage) {
                mRollingLogFile.log(logMessage);
            }
        }
        // After a stop, messages still queued are written before the file is closed.
        while ((logMessage = mMessageQueue.poll()) != null) {
            if (logMessage.getLogTime() == CLOSE_MARKER.getLogTime()) {
                clearLogFiles();
                continue;
            } else if (logMessage.getLogTime() == FLUSH_MARKER.getLogTime()) {
                continue;
            }
            mRollingLogFile.log(logMessage);
        }
        mRollingLogFile.close();
        mLock.unlock();
    }

    public void queueForLogging(LogMessage msg) {
        final boolean currentThreadInterrupted = Thread.currentThread().isInterrupted();
        if (currentThreadInterrupted) {
            // Clear interrupted status so we can enter an "interruptable" queue
            // state
            Thread.interrupted();
        }
        // Nothing is queued while logging is switched off
        if (Maas360Logger.getLogLevel() == 1000) {
            return;
        }
        try {
            mMessageQueue.put(msg);
        } catch (InterruptedException e) {
            Log.e(ANDROID_LOG_TAG, "Unexpected interruption", e);
        }
        if (currentThreadInterrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Signal to stop the thread as soon as possible
     */
    public void stop() {
        // This does not wake a take() that is waiting; the thread exits after the next queued item
        // arrives.
        mIsActive = false;
    }

    /**
     * Signal to stop the thread as soon as possible, and wait for any pending
     * writes to log the message
     */
    public void stopAndWaitForFlush() {
        mIsActive = false;
        try {
            // This may block until the writer drains the queue, if the queue is full.
            mMessageQueue.put(FLUSH_MARKER);
        } catch (InterruptedException e) {
            Log.e(ANDROID_LOG_TAG, "Unexpected interruption", e);
        }
        // Taking the lock waits until run has drained the queue and closed the file.
        mLock.lock();
        mLock.unlock();
    }

    /**
     * clear logs in log file
     */
    public void clearLogs() {
        try {
            mMessageQueue.put(CLOSE_MARKER);
        } catch (InterruptedException e) {
            Log.e(ANDROID_LOG_TAG, "Unexpected interruption", e);
        }
    }

    /**
     * Clear log files
     */
    public void clearLogFiles() {
        mRollingLogFile.deleteLogFile();
    }
}
