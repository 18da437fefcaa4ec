package com.stericson.RootTools;

import java.io.File;

/**
 * Stand-in for Stericson's RootTools library (not served by the registry): only
 * isRootAvailable(), which the DLP SDK's rooted-device check calls.
 */
public class RootTools {

    /**
     * Root is taken to be available when an {@code su} binary is found in a folder of the PATH.
     */
    public static boolean isRootAvailable() {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String folder : path.split(File.pathSeparator)) {
            if (!folder.isEmpty() && new File(folder, "su").isFile()) {
                return true;
            }
        }
        return false;
    }
}
