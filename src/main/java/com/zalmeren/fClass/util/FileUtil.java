package com.zalmeren.fClass.util;

import android.text.TextUtils;

import java.io.File;

/**
 * Files on the device.
 */
public class FileUtil {
    /** Deletes the file at the path, if there is one. */
    public static void delFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }
}
