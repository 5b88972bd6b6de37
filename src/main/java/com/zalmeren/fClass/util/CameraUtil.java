package com.zalmeren.fClass.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Photos through the device's camera, gallery and crop apps: each call starts the other app for a
 * result under the caller's request code.
 */
public class CameraUtil {
    public static final int MEDIA_TYPE_IMAGE = 1;

    /** A file URI for a new picture (type 1) of the user, in the app's pictures folder. */
    public static Uri getOutputMediaFileUri(Context context, int type, String userId) {
        File dir = new File(context.getExternalFilesDir(null), "pictures");
        dir.mkdirs();
        String suffix = type == MEDIA_TYPE_IMAGE ? ".jpg" : ".mp4";
        return Uri.fromFile(new File(dir, userId + "_" + System.currentTimeMillis() + suffix));
    }

    /** Opens the camera, which saves the photo to the given URI. */
    public static void captureImage(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the gallery to pick one image; the result's data is its URI. */
    public static void pickImageSimple(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** The file path of a picked image: a file URI's path, or the media store's DATA column. */
    public static String getImagePathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Opens the crop app on the source at the aspect ratio and output size; it writes to output. */
    public static void cropImage(Activity activity, Uri source, Uri output, int requestCode,
                                 int aspectX, int aspectY, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", "JPEG");
        activity.startActivityForResult(intent, requestCode);
    }
}
