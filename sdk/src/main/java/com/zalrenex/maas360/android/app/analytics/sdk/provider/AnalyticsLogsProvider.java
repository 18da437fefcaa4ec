/*
 * Content provider that lets verified MaaS360 packages list and read the SDK's log files in the
 * app's logs directory. query answers only the logfilenamelist command, with a one-row cursor of
 * names. openFile returns a descriptor for one named file: when log encryption is supported it
 * streams the file through a pipe with decoded lines, otherwise it opens the file read-only. Both
 * calls first check the caller's package and return null when it is not accepted; insert, delete,
 * update and getType return fixed null or zero values.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalrenex.maas360.android.app.analytics.sdk.internal.AnalyticsLogControllerUtils;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.util.LogEncoder;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

public class AnalyticsLogsProvider extends ContentProvider {
    private static final String LOG_TAG = AnalyticsLogsProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull final Uri uri, @Nullable final String[] projection,
            @Nullable final String selection, @Nullable final String[] selectionArgs,
            @Nullable final String sortOrder) {
        Cursor cursor = null;
        // Verify caller app first
        if (!callingPackageVerified()) {
            Maas360Logger.w(LOG_TAG, "Calling App is not MaaS App");
            return null;
        }
        try {
            final List<String> pathSegments = uri.getPathSegments();
            if (pathSegments == null || pathSegments.isEmpty()) {
                // This exception is caught below, so a caller with an empty path just gets null.
                throw new UnsupportedOperationException("Unknown URI: " + uri);
            }
            final String command = pathSegments.get(0);
            // Any other first segment also yields a null cursor.
            if ("logfilenamelist".equals(command)) {
                cursor = getLogFileNameList();
            }
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, "Exception occured while querying file names");
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull final Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull final Uri uri, @Nullable final ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull final Uri uri, @Nullable final String selection,
            @Nullable final String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull final Uri uri, @Nullable final ContentValues values,
            @Nullable final String selection, @Nullable final String[] selectionArgs) {
        return 0;
    }

    /**
     * The requested mode is not consulted; each path below gives a read-only descriptor or the
     * read end of a pipe.
     */
    public ParcelFileDescriptor openFile(final Uri uri, final String mode)
            throws FileNotFoundException {
        // Verify caller app first
        if (!callingPackageVerified()) {
            Maas360Logger.w(LOG_TAG, "openFile : Calling App is not MaaS App");
            return null;
        }
        final String logDirectoryPath = getContext().getFilesDir().getParentFile().getAbsolutePath()
                + File.separator + "logs" + File.separator;
        final List<String> pathSegments = uri.getPathSegments();
        if (pathSegments != null && !pathSegments.isEmpty()) {
            // Only plain file names inside the logs directory are served
            final String fileName = new File(pathSegments.get(0)).getName();
            // For example, a segment decoded as ../x becomes x, so the file opened is logs/x.
            return getParcelFileDescriptor(uri, logDirectoryPath + fileName);
        } else {
            Maas360Logger.e(LOG_TAG, "Unknown URI " + uri);
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
    }

    private ParcelFileDescriptor getParcelFileDescriptor(Uri uri, String filePath) throws
            FileNotFoundException {
        final File file = new File(filePath);
        ParcelFileDescriptor pfd;
        if (!file.exists()) {
            Maas360Logger.e(LOG_TAG, "File does not exist");
            throw new FileNotFoundException("Could not find file for URI: " + uri);
        }
        // Refreshes LogEncoder.sIsAppSupportingEncryption just before it is read.
        AnalyticsLogControllerUtils.checkForLogEncryption();
        if (LogEncoder.sIsAppSupportingEncryption) {
            try {
                // pipe[0] goes to the caller and pipe[1] is filled by TransferThread, so the
                // caller reads decoded lines while the copy runs.
                final ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
                pfd = pipe[0];
                final ParcelFileDescriptor writePfd = pipe[1];
                final InputStream is = new FileInputStream(file);
                final OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(writePfd);
                new TransferThread(is, out).start();
            } catch (final IOException ex) {
                Maas360Logger.i(LOG_TAG, ex, "IO exception while sending log");
                // If the pipe cannot be set up, the raw file is served read-only without decoding.
                pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception ex) {
                Maas360Logger.i(LOG_TAG, ex, "exception while sending log");
                pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            }
        } else {
            pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        return pfd;
    }


    /**
     * Returns a single row holding the names of the files in the logs
     * directory, each prefixed with a comma.
     */
    private Cursor getLogFileNameList() {
        final String logDirectoryPath = getContext().getFilesDir().getParentFile().getAbsolutePath()
                + File.separator + "logs" + File.separator;
        File directory = new File(logDirectoryPath);
        final File[] listFile = directory.listFiles();
        // The first column holds the literal fileNames and the second holds the list; 2 is only
        // the initial row capacity.
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"filenamelist", "fileNames"}, 2);
        StringBuilder stringName = new StringBuilder();
        if (listFile != null) {
            for (File f : listFile ) {
                // For example, files a.log and b.log give ,a.log,b.log, and an empty or unreadable
                // directory gives an empty string.
                stringName = stringName.append(",").append(f.getName());
            }
        }
        matrixCursor.addRow(new Object[]{"fileNames", stringName.toString()});
        return matrixCursor;
    }

    /**
     * Accepts the caller only when MaaS360AppUtils reports its package as a MaaS360 app; a
     * rejected name is logged.
     */
    private boolean callingPackageVerified() {
        boolean result = false;
        String callingAppPackageName = MaaS360AppUtils.getCallingAppPackageName(getContext());
        if (MaaS360AppUtils.MaaS360AppPackageNames.isMaaS360App(callingAppPackageName)) {
            result = true;
        } else {
            Maas360Logger.w(LOG_TAG, " Calling app package name is ", callingAppPackageName);
        }
        return result;
    }

    /**
     * Copies a log file into the write end of a pipe line by line, decoding each line; it owns
     * both streams and closes them when done.
     */
    private static class TransferThread extends Thread {
        private final InputStream in;
        private final OutputStream out;

        TransferThread(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        @Override
        public void run() {
            try {
                // This local reader shadows the field, and closing it in finally also closes the
                // underlying file stream.
                final BufferedReader in = new BufferedReader(new InputStreamReader(this.in));
                String readLine = null;
                while ((readLine = in.readLine()) != null) {
                    readLine = getDecodedText(readLine);
                    // Every line, the last included, is written with CRLF, and getBytes uses the
                    // platform default charset.
                    out.write((readLine + "\r\n").getBytes());
                }
            } catch (final IOException ex) {
                Maas360Logger.i(LOG_TAG, ex, "IO exception while reading IO stream");
            } finally {
                try {
                    out.flush();
                } catch (IOException ignore) {
                }
                try {
                    in.close();
                } catch (IOException ignore) {
                }
                try {
                    // Closing the write end is what lets the reader on the other end of the pipe
                    // see end of stream.
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }

        private String getDecodedText(String aLine) {
            if (aLine.contains("|")) {
                // The text after the first " | " is trimmed, decrypted and put back: for prefix |
                // X, X is replaced by its decryption, and replace swaps every occurrence of X in
                // the line.
                int firstPipeIndex = aLine.indexOf(" | ");
                // Lines that cannot be decoded are returned unchanged
                try {
                    String strToBeConverted = aLine.substring(firstPipeIndex + 3).trim();
                    String convertedString = LogEncoder.decrypt(strToBeConverted);
                    aLine = aLine.replace(strToBeConverted, convertedString);
                } catch (Exception e) {
                }
            }
            return aLine;
        }
    }

}
