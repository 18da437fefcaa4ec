package com.zalrenex.maas360.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import maas360.org.apache.commons.lang3.time.FastDateFormat;

/**
 * A log file that rolls over its contents when a maximum size is reached
 */
public class RollingLogFile {

	/**
	 * FastDateFormat instances are thread-safe, so one shared formatter serves every log file;
	 * Locale.US keeps the timestamp digits and layout the same on any device.
	 */
	private static final FastDateFormat sDateFormatter = FastDateFormat.getInstance("MM-dd-yyyy HH:mm:ss.SSS", Locale.US);

	private static final byte[] SEPARATOR = " | ".getBytes();

	private static final byte[] NEW_LINE = "\r\n".getBytes();

	/** Maximum size of the log file before rolling over */
	private static final long MAX_LOG_SIZE = 2 * 1024 * 1024;

	/** Number of log files to keep, including the current one */
	private static int sLogFileCount = 4;
	/**
	 * Upper bound for setMaxLogFileCount, and the number of indexes deleteLogFile clears, so files
	 * above this index are never removed there.
	 */
	public static final int MAX_ROLLING_LOG_FILE_COUNT = 8;

	/** File to which log will be written */
	private String mBaseFileName;

	/** Current stream */
	private FileOutputStream mCurrentFileStream;

	private static final String loggerName = "RollingLogFile";

	/**
	 * Set when the stream cannot be opened, so later open() calls return at once instead of
	 * retrying on every message; only close() clears it.
	 */
	private boolean mFailedOpen;

	public static final int DEFAULT = 0;
	public static final int NON_WORLD_READABLE = 1;
	public static final int WORLD_READABLE = 2;

	/**
	 * DEFAULT and NON_WORLD_READABLE give owner-only read; WORLD_READABLE lets everyone read the
	 * directory and a newly created file. Existing files keep their permissions.
	 */
	public static int sFilePermissionStatus = DEFAULT;

	public RollingLogFile(String baseFileName) {
		mBaseFileName = baseFileName;
	}

	/**
	 * Open this log file for writing
	 */
	@SuppressLint("SetWorldReadable")
	public void open() {
		if(mFailedOpen)
			return;
		File base = new File(mBaseFileName);
		boolean isFileAvailable = base.exists();
		if(!isFileAvailable) {
			File parentFile = base.getParentFile();
			parentFile.mkdirs();
			try {
				if (sFilePermissionStatus == DEFAULT
						|| sFilePermissionStatus == NON_WORLD_READABLE) {
					parentFile.setReadable(true, true);
					parentFile.setExecutable(true, true);
					base.createNewFile();
					base.setReadable(true, true);
				} else {
					parentFile.setReadable(true, false);
					parentFile.setExecutable(true, false);
					base.createNewFile();
					base.setReadable(true, false);
				}
			} catch (IOException e) {
			}
		}
		// Only a file that existed before this call is checked, so a freshly created one is never
		// rolled. Rolling closes the stream, shifts the files, then reopens, which recreates the
		// base file.
		if (isFileAvailable && base.length() > MAX_LOG_SIZE) {
			Log.d("RollingLogFile", "Log file exceeds maximum size");
			close();
			renameLogs();
			open();
		} else if (mCurrentFileStream == null) {
			try {				
				mCurrentFileStream = new FileOutputStream(mBaseFileName, true);
			} catch (FileNotFoundException e) {
				Log.e("RollingLogFile", "Could not open log file " + e.getMessage());
				mFailedOpen = true;
				mCurrentFileStream = null;
			}
		}

	}

	/**
	 * Name of the log file with the given index; index 0 is the base file itself
	 */
	public static String getFileNameForIndex(String basename, int index) {
		// Example: "app.log" with index 0 stays "app.log"; index 2 gives "app.log.2".
		return basename + ((index > 0) ? ("." + String.valueOf(index)) : "");
	}


	/**
	 * Move each log file to the one before it. Delete the oldest associated log file
	 */
	private void renameLogs() {
		// last log file is #<sLogFileCount -1>		

		File oldest = new File(getFileNameForIndex(mBaseFileName, sLogFileCount - 1));
		oldest.delete();

		// Runs from the highest index down so each rename moves into a name already vacated;
		// ascending order would overwrite newer files. With a count of 4: .3 is deleted, then .2
		// goes to .3, .1 to .2, base to .1.
		for (int i = sLogFileCount - 2; i >= 0; --i) {
			File chunk = new File(getFileNameForIndex(mBaseFileName, i));
			boolean renameSuccess = chunk.renameTo(new File(getFileNameForIndex(mBaseFileName, (i + 1))));

			// If the base file cannot be moved, it is deleted or emptied so the reopened log
			// starts small instead of rolling again on every write.
			if (!renameSuccess && (i == 0)) {
				// try to delete, and if that fails, try to truncate
				boolean deleteSuccess = chunk.delete();
				if (!deleteSuccess) {

					try {
						PrintWriter printWriter = new PrintWriter(chunk);

						// Write to output stream
						printWriter.write("");

						// Close output stream
						printWriter.close();

					} catch (Exception e) {
					}
				}
			}

		}
		
	}

	/**
	 * Close this log file
	 */
	public void close() {
		Log.d("RollingLogFile", "close()");
		if (mCurrentFileStream != null) {
			try {
				mCurrentFileStream.close();
			} catch (IOException e) {
				Log.e("RollingLogFile", "Error closing file", e);

			}
		}

		// Clearing the failure flag lets the next open() try again.
		mFailedOpen = false;
		mCurrentFileStream = null;
	}

	/**
	 * Write a log message
	 * 
	 * @param logMessage
	 *            Time and contents of the log message
	 */
	public void log(LogMessage logMessage) {
		// make sure we have an open file first
		open();

		if (mCurrentFileStream != null) {
			try {
				// A timestamp failure is swallowed so the message itself is still written.
				try {
					mCurrentFileStream.write(sDateFormatter.format(logMessage.getLogTime()).getBytes());

				} catch (Exception e) {				
				}				

				mCurrentFileStream.write(SEPARATOR);
				mCurrentFileStream.write(LogEncoder.encrypt(new String(logMessage.getMessage(), "UTF-8")).getBytes());
				mCurrentFileStream.write(NEW_LINE);
				mCurrentFileStream.flush();

			} catch (IOException e) {
				Log.e("RollingLogFile", "Failed writing log message", e);
				// Closing drops the stream so the next log() reopens the file.
				close();
			}
		}
	}

	public void deleteLogFile() {
		close();
		for (int i = 0; i < MAX_ROLLING_LOG_FILE_COUNT; ++i) {
			File chunk = new File(getFileNameForIndex(mBaseFileName, i));
			chunk.delete();
		}
		Log.i("RollingLogFile", "Deleted log files : " + mBaseFileName);
	}

	public static void setMaxLogFileCount(int logFileCount) {
		// No lower bound: a count of 0 or less makes renameLogs delete a file with a negative
		// index and skip the rename loop.
		if (logFileCount <= MAX_ROLLING_LOG_FILE_COUNT) {
			sLogFileCount = logFileCount;
		} else {
			throw new IllegalArgumentException("Log File Count cannot be more than " + MAX_ROLLING_LOG_FILE_COUNT);
		}
	}

	public static int getLogFileCount() {
		return sLogFileCount;
	}

    /**
     *  Sets the log file count without checking it against MAX_ROLLING_LOG_FILE_COUNT.
     */
    public static void setLogFileCount(int logFileCount) {
        RollingLogFile.sLogFileCount = logFileCount;
    }
}
