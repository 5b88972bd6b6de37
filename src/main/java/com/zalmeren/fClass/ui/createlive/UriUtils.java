package com.zalmeren.fClass.ui.createlive;

import android.content.Context;
import android.net.Uri;

import com.zalmeren.fClass.util.CameraUtil;

/**
 * The file path behind a picked file's URI.
 */
public class UriUtils {
    public static String getPath(Context context, Uri uri) {
        return uri == null ? null : CameraUtil.getImagePathFromUri(context, uri);
    }
}
