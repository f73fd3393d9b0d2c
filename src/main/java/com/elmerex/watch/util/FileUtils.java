/*
 * True only when external storage is mounted with read and write access.
 */
package com.elmerex.watch.util;

import android.os.Environment;

public class FileUtils {

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
