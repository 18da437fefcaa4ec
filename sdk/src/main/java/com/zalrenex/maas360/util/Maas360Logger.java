package com.zalrenex.maas360.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The SDK's logger. Messages at or above the log level go to android.util.Log and, once
 * startFileLogging has been called, through a MaaS360LogFileWriter to the rolling log files:
 * d/i/w/e to the main log, x to the X log. A level of 1000 switches logging off.
 */
public class Maas360Logger {

    /**
     * Volatile so a level set on one thread is seen by loggers on other threads without locking.
     * Starts at Log.INFO, so d() calls are dropped until the level is lowered.
     */
    private static volatile int sLogLevel = Log.INFO;

    private static MaaS360LogFileWriter sMainLogWriter;

    private static MaaS360LogFileWriter sXLogWriter;

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    /**
     * True only at VERBOSE or DEBUG; false once logging is switched off with 1000.
     */
    public static boolean isDebugEnabled() {
        return sLogLevel <= Log.DEBUG;
    }

    /**
     * Starts writing the log files, each through a writer on a thread of its own. The upgrade and
     * data logs are named for the callers' layout; no call writes to them.
     */
    public static synchronized void startFileLogging(String mainLogFile, String xLogFile,
            String upgradeLogFile, String dataLogFile) {
        // A second call first stops the writers of the earlier one before new writers replace
        // them.
        stopFileLogging();
        sMainLogWriter = startWriter(mainLogFile);
        sXLogWriter = startWriter(xLogFile);
    }

    private static MaaS360LogFileWriter startWriter(String logFile) {
        MaaS360LogFileWriter writer = new MaaS360LogFileWriter(logFile);
        Thread thread = new Thread(writer, "MaaS360LogFileWriter");
        // Daemon, so the writer thread alone does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
        return writer;
    }

    private static void stopFileLogging() {
        // Both writers are always set together in startFileLogging, so a non-null main writer
        // means the X writer is set too.
        if (sMainLogWriter != null) {
            sMainLogWriter.stopAndWaitForFlush();
            sXLogWriter.stopAndWaitForFlush();
        }
    }

    public static void d(String tag, String... msgs) {
        log(Log.DEBUG, tag, null, msgs);
    }

    public static void i(String tag, String... msgs) {
        log(Log.INFO, tag, null, msgs);
    }

    public static void w(String tag, String... msgs) {
        log(Log.WARN, tag, null, msgs);
    }

    public static void e(String tag, String... msgs) {
        log(Log.ERROR, tag, null, msgs);
    }

    public static void d(String tag, Throwable t, String... msgs) {
        log(Log.DEBUG, tag, t, msgs);
    }

    public static void i(String tag, Throwable t, String... msgs) {
        log(Log.INFO, tag, t, msgs);
    }

    public static void w(String tag, Throwable t, String... msgs) {
        log(Log.WARN, tag, t, msgs);
    }

    public static void e(String tag, Throwable t, String... msgs) {
        log(Log.ERROR, tag, t, msgs);
    }

    public static void e(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, t, msg);
    }

    /**
     * Logs to the X log
     */
    public static void x(String tag, String msg) {
        // X lines are always written as INFO, and only while the level is INFO or lower.
        // String.valueOf turns a null message into "null".
        if (sLogLevel <= Log.INFO) {
            Log.println(Log.INFO, tag, String.valueOf(msg));
            queue(sXLogWriter, Log.INFO, tag, String.valueOf(msg));
        }
    }

    public static String getExceptionString(Throwable t) {
        StringWriter writer = new StringWriter();
        // t must not be null.
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    private static void log(int level, String tag, Throwable t, String... msgs) {
        // Example: at a level of Log.WARN (5), d (3) and i (4) return here, while w and e are
        // logged.
        if (level < sLogLevel) {
            return;
        }
        StringBuilder message = new StringBuilder();
        // A null varargs array gives an empty message; null elements are appended as "null".
        if (msgs != null) {
            for (String msg : msgs) {
                message.append(msg);
            }
        }
        if (t != null) {
            message.append('\n').append(getExceptionString(t));
        }
        Log.println(level, tag, message.toString());
        queue(sMainLogWriter, level, tag, message.toString());
    }

    private static void queue(MaaS360LogFileWriter writer, int level, String tag, String message) {
        // Before startFileLogging the writer is null, and the line reaches android.util.Log only.
        if (writer != null) {
            // Example: Log.WARN (5) minus Log.VERBOSE (2) is index 3, 'W', so the queued line
            // reads "W/tag: message".
            writer.queueForLogging(LogMessage.getLogMessage(
                    "VDIWE".charAt(level - Log.VERBOSE) + "/" + tag + ": " + message));
        }
    }
}
