package com.zalrenex.maas360.android.utilities;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zalrenex.maas360.util.LogMessage;
import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360.util.RollingLogFile;

import maas360.org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Stack;

public class LogCollectionUtils {

    private static final String TAG = LogCollectionUtils.class.getSimpleName();
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS");
    /**
     * Writes the provided throwable and the stack traces of all threads
     * to the crash log file in the app's logs directory.
     *
     * @param t the crashed thread
     * @param ex the uncaught exception
     * @param ctx context used to locate the logs directory
     */
    public static synchronized void logCrashStackTraces(Thread t, Throwable ex, Context ctx) {
        // Logs go in a "logs" folder next to the files directory inside the app's data directory.
        String logBasePath = ctx.getFilesDir().getParentFile().getAbsolutePath() + File.separator + "logs"  + File.separator;
        String absoluteLogFilePath = logBasePath + "crash_stack_traces.txt";
        logCrashStackTraces(t, ex, absoluteLogFilePath);
    }

    /**
     * Writes the provided throwable and the stack traces of all threads
     * to the given log file.
     *
     * @param t the crashed thread
     * @param ex the uncaught exception
     * @param absoluteLogFilePath path of the crash log file
     */
    public static synchronized void logCrashStackTraces(Thread t, Throwable ex, String absoluteLogFilePath) {
        Maas360Logger.i(TAG, "start collecting crash");
        try{
            // Crash entries are passed to RollingLogFile, while running traces below overwrite
            // their file through a FileWriter.
            RollingLogFile crashFile = new RollingLogFile(absoluteLogFilePath);
            StringBuffer sb = new StringBuffer();
            sb.append("-------------------------------------------\n");
            sb.append("CRASH AT: ").append(sDateFormat.format(new Date())).append("\n");
            sb.append("THREAD: ").append(t.getName()).append("\n\n");
            sb.append("UNCAUGHT EXCEPTION: ").append(ex.toString()).append("\n");
            sb.append(Maas360Logger.getExceptionString(ex)).append("\n\n");
            sb.append("STACK TRACES:\n\n");

            // The crashed thread is marked CRASHED in the dump of all threads; a null result from
            // a failed dump is skipped.
            String stackTraces = getStackTraces(t);
            if (!TextUtils.isEmpty(stackTraces)) {
                sb.append(stackTraces);
            }

            crashFile.log(LogMessage.getLogMessage(sb.toString()));
            crashFile.close();

            Maas360Logger.i(TAG, "finish collecting crash");
        }catch(Exception e){
            Maas360Logger.e(TAG, e, "Failed to save crash stack trace");
        }
    }

    private static String getStackTraces(Thread t) {
        try {
            StringBuffer sb = new StringBuffer();
            Map<Thread, StackTraceElement[]> stackTraceMap = Thread.getAllStackTraces();
            // Each thread gets a header with name, priority, id, state, group and flags, then its
            // frames, then a blank line.
            if (stackTraceMap != null) {
                for (Map.Entry<Thread, StackTraceElement[]> entry : stackTraceMap.entrySet()) {
                    Thread thread = entry.getKey();
                    StackTraceElement[] traces = entry.getValue();
                    if (thread != null) {
                        sb.append("\"").append(thread.getName()).append("\"").append(" prio=").append(thread.getPriority())
                        .append(" tid=").append(thread.getId()).append(" ").append(thread.getState())
                        .append(t != null && t == thread ? " CRASHED\n" : "\n")
                        .append(" | group=").append(thread.getThreadGroup()).append("\n")
                        .append(" | alive=").append(thread.isAlive()).append(" interrupted=")
                        .append(thread.isInterrupted()).append("\n");
                    }
                    if(traces != null) {
                        for (StackTraceElement traceElement : traces)
                            sb.append("at ").append(traceElement.toString()).append("\n");
                    }
                    sb.append("\n");
                }
            }
            return sb.toString();
        } catch (Exception e) {
            Maas360Logger.e(TAG, e);
        }

        // Null signals that the dump failed; callers check for it with TextUtils.isEmpty.
        return null;
    }
    /**
     * Gets the stack trace of all the running threads
     *
     * @param context app context
     */
    public static synchronized boolean logCurrentRunningThreads(Context context) {
        return logCurrentRunningThreads(context, null);
    }

    /**
     * Gets the stack trace of all the running threads with option to dump a list of running activities
     *
     * @param context app context
     * @param activityStack the current activity stack, may be null
     */
    public static synchronized boolean logCurrentRunningThreads(Context context, Stack<WeakReference<Activity>> activityStack) {
        FileWriter runningThreadsFileWriter = null;
        try {
            Maas360Logger.i(TAG, "start collecting running traces");
            String logBasePath = context.getFilesDir().getParentFile().getAbsolutePath() + File.separator + "logs"  + File.separator;
            File runningThreadsFile = new File(logBasePath, "running_stack_traces.txt");
            runningThreadsFile.getParentFile().mkdirs();
            // FileWriter without append truncates the file, so only the latest dump is kept. An
            // exception before close closes the writer in the catch.
            runningThreadsFileWriter = new FileWriter(runningThreadsFile);
            StringBuffer sb = new StringBuffer();


            //dump activity stack if there exist entries
            if(activityStack != null && !activityStack.isEmpty()) {
                sb.append("-------------------------------------------\n");
                sb.append("RUNNING ACTIVITIES: \n\n");
                // The activity names are listed under the header in stack order. Cleared
                // references are skipped.
                for(WeakReference<Activity> activityWeakReference : activityStack){
                    if(activityWeakReference.get() != null)
                        sb.append(activityWeakReference.get().toString()+"\n");
                }

            }

            sb.append("-------------------------------------------\n");
            sb.append("TRACES AT: ").append(sDateFormat.format(new Date())).append("\n");
            sb.append("RUNNING TRACES:\n\n");
            String stackTraces = getStackTraces(null);
            if (!TextUtils.isEmpty(stackTraces)) {
                sb.append(stackTraces);
            }


            runningThreadsFileWriter.write(sb.toString());
            runningThreadsFileWriter.flush();
            runningThreadsFileWriter.close();
            // World read and execute, owner write; the result of this call is ignored.
            FilePermissionUtils.setFilePermissions("775", runningThreadsFile.getAbsolutePath());

            Maas360Logger.i(TAG, "finish collecting running traces");
            return true;
        } catch (Exception e) {
            Maas360Logger.e(TAG, e, "Failed to save running stack trace");
            IOUtils.closeQuietly(runningThreadsFileWriter);
            return false;
        }
    }

}
