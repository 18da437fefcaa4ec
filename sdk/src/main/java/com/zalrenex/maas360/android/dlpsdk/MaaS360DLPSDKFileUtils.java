/*
 * Decides whether a file path is writable by every user on the device. isWorldWriteable treats any
 * path under the external storage directory as world-writable. For any other path it runs `ls -l`
 * through getFilePermissions and reads the resulting mode string. A null path, no output, a mode
 * of unexpected length or an IOException all yield false.
 */
package com.zalrenex.maas360.android.dlpsdk;

import android.os.Environment;

import com.zalrenex.maas360.util.Maas360Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import maas360.org.apache.commons.io.FilenameUtils;

public class MaaS360DLPSDKFileUtils {
    private static final String TAG = MaaS360DLPSDKFileUtils.class.getSimpleName();

    /**
     * Runs ls -l as a child process and returns the first space-separated token of the last stdout
     * line, or null if nothing is printed; exec failures surface as IOException.
     */
    public static String getFilePermissions(String absoluteFilePath) throws IOException {
        String permission = null;
        Process lsProcess = Runtime.getRuntime().exec(
                new String[] {"ls", "-l", absoluteFilePath});
        InputStream is = lsProcess.getInputStream();
        InputStreamReader isReader = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(isReader);
        String line = null;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                String[] parts = line.split(" ");
                // first string in the array will have file permissions
                permission = parts[0];
            }
        } finally {
            // Done in finally so the reader is closed and the child process ended even when
            // reading throws.
            bufferedReader.close();
            lsProcess.destroy();
        }

        return permission;
    }


    public static boolean isWorldWriteable(String absoluteFilePath) {
        if (absoluteFilePath == null) {
            Maas360Logger.e(TAG, "Path is null while checking if a file is " +
                    "world writeable. Please fix!!!");
            return false;
        }
        // Compares directory parts only, so any path whose directory starts with the external
        // storage directory's path counts.
        String externalDirectoryPath = FilenameUtils.getPath(Environment.getExternalStorageDirectory().getAbsolutePath());

        //If file is on external memory, it will always be world writeable
        if (FilenameUtils.getPath(absoluteFilePath).startsWith(externalDirectoryPath)) {
            return true;
        }


        try {
            String permission = getFilePermissions(absoluteFilePath);

            if (permission == null) {
                return false;
            }

            // Expects a ten-character mode such as "-rw-rw-rw-", where index 8 is the others-write
            // slot; "-rw-rw-r--" has '-' there, so it gives false.
            if (permission.length() != 10) {
                return false;
            }

            if (permission.charAt(8) != 'w') {
                return false;
            }

        } catch (IOException e) {
            Maas360Logger.e(TAG, e, "IOException while getting file permissions ");
            return false;
        }


        return true;
    }
}
