/*
 * A stand-in for PictureSelector's picker screen (the library is not served): a screen without a
 * view that starts the system's picker (or camera), turns what comes back into LocalMedia files
 * and finishes.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.yalantis.ucrop.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PickActivity extends Activity {
    public static final String EXTRA_TYPE = "pick_type";
    public static final String EXTRA_MAX = "pick_max";
    public static final String EXTRA_CAMERA = "pick_camera";
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CAPTURE = 2;

    private File mPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            File dir = new File(getExternalFilesDir(null), "pictures");
            dir.mkdirs();
            mPhoto = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhoto)), REQUEST_CAPTURE);
        } else {
            boolean video = getIntent().getIntExtra(EXTRA_TYPE, FunctionOptions.TYPE_IMAGE) == FunctionOptions.TYPE_VIDEO;
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
                    .setType(video ? "video/*" : "image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX, 1) > 1), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<LocalMedia> media = new ArrayList<>();
        if (resultCode == RESULT_OK && requestCode == REQUEST_CAPTURE) {
            if (mPhoto.exists()) {
                media.add(new LocalMedia(mPhoto.getPath()));
                setResult(RESULT_OK, new Intent().putExtra("select_result", media));
            }
        } else if (resultCode == RESULT_OK && data != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            int max = getIntent().getIntExtra(EXTRA_MAX, 1);
            // The system picker may return more than max items; the stub keeps the first max and
            // silently drops the rest, whereas the library's own grid stops the user at the
            // maximum.
            for (Uri uri : uris.subList(0, Math.min(max, uris.size()))) {
                String path = pathOf(uri);
                if (path != null) media.add(new LocalMedia(path));
            }
            PictureConfig.getInstance().deliver(media);
        }
        finish();
    }

    /** A file URI's path; a content URI's file, else a copy of its content in the cache. */
    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = "pick_" + System.currentTimeMillis();
        try (Cursor c = getContentResolver().query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int data = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (data >= 0 && c.getString(data) != null && new File(c.getString(data)).exists()) {
                    return c.getString(data);
                }
                int display = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0 && c.getString(display) != null) name = c.getString(display);
            }
        }
        File copy = new File(getCacheDir(), name);
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return copy.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
