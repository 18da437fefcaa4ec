/*
 * Rewrites each file in the SDK log directory: every file is copied to a prefixed name, the
 * original is deleted, and the copy is renamed back, so each ends up as a newly created file. The
 * directory is first made readable and traversable by its owner. Full success is stored as a
 * PERMISSION_MARKED flag in the app's private preferences and signalled to RollingLogFile through
 * sFilePermissionStatus. checkForLogEncryption separately switches on the global LogEncoder flag.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrenex.maas360.util.LogEncoder;
import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360.util.RollingLogFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AnalyticsLogControllerUtils {

    private static final String LOG_TAG = AnalyticsLogControllerUtils.class.getSimpleName();

    public static final String ANALYTICS_SDK_LOGS = "MaaS360SDK.log";

    public static final String ANALYTICS_SDK_X_LOGS = "MaaS360SDK_X.log";

    public static final String ANALYTICS_SDK_UPGRADE_LOGS = "MaaS360SDK_upgrade.log";

    public static final String ANALYTICS_SDK_DATA_LOGS = "MaaS360SDK_data_logs.log";

    public static final String LOG_DIR_NAME = "logs";

    private static final String PERMISSION_MARKED = "PERMISSION_MARKED";

    public static void resetLogFilePermissions(String logsDir, Context context) {
        // The preferences file is named after the package and opened in private mode; the flag
        // survives restarts, so the rewrite runs on each call until it succeeds once.
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        boolean permissionMarked = false;
        if (sharedPref != null) {
            permissionMarked = sharedPref.getBoolean(PERMISSION_MARKED, false);
        }

        Maas360Logger.d(LOG_TAG, " is permission marked  " + permissionMarked);

        if (!permissionMarked) {
            Maas360Logger.i(LOG_TAG, "changing permissions");
            boolean result = true;
            File logsFolder = new File(logsDir);
            logsFolder.setReadable(true, true);
            logsFolder.setExecutable(true, true);
            // The result is false once any file failed, so the marker stays unset and all are retried.
            for (File file : logsFolder.listFiles()) {
                result &= AnalyticsLogControllerUtils.reCreateFiles(file);
            }

            if (result) {
                // 1 is set both after a full success and when the flag was already stored, so
                // RollingLogFile sees the same state either way; after a partial failure it is
                // left unchanged.
                RollingLogFile.sFilePermissionStatus = 1;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(PERMISSION_MARKED, true);
                // commit writes synchronously, so the marker is stored before this method returns.
                editor.commit();
            }
        } else if (permissionMarked) {
            RollingLogFile.sFilePermissionStatus = 1;
        }

    }

    /**
     * Example: logs/MaaS360SDK.log is copied to logs/MaaS360Log_MaaS360SDK.log, the source is
     * deleted, and the copy is renamed back to logs/MaaS360SDK.log; returns true only if copy,
     * delete and rename all succeed.
     */
    private static boolean reCreateFiles(File old) {
        String name = old.getName();
        String newName = "MaaS360Log_" + name;
        File file = new File(old.getAbsolutePath().replace(name, newName));
        file.setReadable(true, true);
        boolean result = false;
        try {
            result = copyFile(old, file);
            if (result) {
                result = file.renameTo(old);
            }

        } catch (Exception e) {
            result = false;
            Maas360Logger.e(LOG_TAG, e, " Exception while recreating log files ");
        }
        return result;
    }

    private static boolean copyFile(File from, File to) {

        InputStream is = null;
        OutputStream os = null;
        boolean result;
        try {
            if (to.exists()) {
                Maas360Logger.i(LOG_TAG, "deleting new file is it exists");
                to.delete();
            }

            is = new FileInputStream(from);
            os = new FileOutputStream(to);
            copyFile(is, os);
            os.flush();

            // Streams are closed before the source is deleted; the finally block closes them
            // again, which has no effect on an already closed stream.
            os.close();
            is.close();

            // The result is whether the source was deleted; if deletion fails, reCreateFiles skips
            // the rename and the copy stays under the prefixed name.
            result = from.delete();

        } catch (Exception e) {
            result = false;
            Maas360Logger.e(LOG_TAG, e, " Exception while recreating log files ");
        } finally {
            try {
                if (os != null) {
                    os.close();
                }

                if (is != null) {
                    is.close();
                }

            } catch (IOException e) {
                Maas360Logger.e(LOG_TAG, e, " Exception while closing streams ");
            }
        }
        return result;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the count actually read so a
     * short last chunk adds no stale bytes.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Enables log encryption if the app has not already enabled it.
     */
    public static void checkForLogEncryption() {

        // The flag is global and only ever set to true here, so calling this again, or after the
        // app enabled it, changes nothing.
        if (!LogEncoder.sIsAppSupportingEncryption) {
            Maas360Logger.i(LOG_TAG, "Enabling Log encryption for Analytics");
            LogEncoder.sIsAppSupportingEncryption = true;
        }
    }

}
