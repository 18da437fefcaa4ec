/*
 * Applies a three-character permission string such as "775" to a file, using only its last digit
 * to decide whether each of read, write and execute goes to everyone or to the owner alone. The
 * digit is tested against the FLAG bit masks, and the owner always gets all three permissions. It
 * returns true only when all three File calls report success, and false on malformed input or any
 * exception.
 */
package com.zalrenex.maas360.android.utilities;

import android.annotation.SuppressLint;

import com.zalrenex.maas360.util.Maas360Logger;

import java.io.File;

public class FilePermissionUtils {

    public static int FLAG_EXECUTABLE = 0x0001;
    public static int FLAG_WRITEABLE = 0x0002;
    public static int FLAG_READABLE = 0x0004;

    private static final String loggerName = FilePermissionUtils.class
            .getSimpleName();

    @SuppressLint({ "SetWorldReadable", "SetWorldWritable" })
    public static boolean setFilePermissions(String permission, String path) {
        boolean bRet = false;
        boolean setReadable =  false;
        boolean setWriteable = false;
        boolean setExecutable = false;

        // Null or any length other than 3 goes straight to the invalid-permission log and returns
        // false.
        if (permission != null && permission.length() == 3) {
            int worldPerm;
            File file = new File(path);
            try {
                // For "775" the substring is "5", which is 4|1, so read and execute go to everyone
                // and write stays owner-only; a non-digit such as "77x" fails here and returns
                // false.
                worldPerm = Integer.parseInt(permission.substring(2, 3));
            } catch (NumberFormatException e) {
                Maas360Logger.e(loggerName, e, "NumberFormatException for" + permission + " set for file at path: " + path);
                return false;
            }
            Maas360Logger.d(loggerName, "Setting permissions for file: ", path);
            try {
                if ((worldPerm & FLAG_READABLE) == FLAG_READABLE) {
                    setReadable = file.setReadable(true, false);
                }else{
                    setReadable = file.setReadable(true, true);
                }
                Maas360Logger.d(loggerName, "setReadable for file executed with status " + setReadable);
                
                if ((worldPerm & FLAG_WRITEABLE) == FLAG_WRITEABLE) {
                    setWriteable = file.setWritable(true, false);
                }else{
                    setWriteable = file.setWritable(true, true);
                }
                Maas360Logger.d(loggerName, "setWritable for file executed with status " + setWriteable);

                if ((worldPerm & FLAG_EXECUTABLE) == FLAG_EXECUTABLE) {
                    setExecutable = file.setExecutable(true, false);
                }else{
                    setExecutable = file.setExecutable(true, true);
                }
                Maas360Logger.d(loggerName, "setExecutable for file executed with status " + setExecutable);
                // All three setters must succeed; one false result makes the whole call false even
                // though the others were applied.
                bRet = setReadable && setWriteable && setExecutable;
            }catch (Exception e) {
                Maas360Logger.e(loggerName, e, "Error setting file permissions for file :" + path);
            }

            if(bRet){
                Maas360Logger.d(loggerName, "Permission successfully set.");
            }
          return bRet;   
        }
        Maas360Logger.e(loggerName, "Invalid permission: ", permission, " set for file at path: ", path);
        return false;
    }
}
