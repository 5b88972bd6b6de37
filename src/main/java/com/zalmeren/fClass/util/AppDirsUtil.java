package com.zalmeren.fClass.util;

import com.zalmeren.fClass.MyApplication;

import java.io.File;

/**
 * The app's folders on the device's storage, made when first asked for.
 */
public class AppDirsUtil {
    private static String dir(String name) {
        File dir = new File(MyApplication.getInstance().getExternalFilesDir(null), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getDownloadsDir() {
        return dir("downloads");
    }

    /** Pictures the app makes, e.g. a lecture's rendered cover. */
    public static String getPicturesDir() {
        return dir("pictures");
    }

    public static String getErrorLogDir() {
        return dir("errorLog");
    }

    /** Pictures downloaded from the cloud to be cropped. */
    public static String getCropSourceDir() {
        return dir("cropSource");
    }
}
