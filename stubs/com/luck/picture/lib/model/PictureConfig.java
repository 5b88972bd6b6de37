/*
 * A stand-in for PictureSelector's PictureConfig (the library is not served): openPhoto hands the
 * pick to the system's picker and turns its result into LocalMedia for the callback;
 * startOpenCamera takes a photo with the system's camera and returns it to the activity under
 * request code 6 as "select_result". Both run through com.luck.picture.lib.PickActivity.
 */
package com.luck.picture.lib.model;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.PickActivity;
import com.yalantis.ucrop.entity.LocalMedia;

import java.util.List;

public class PictureConfig {
    /** The request code under which startOpenCamera's photo comes back. */
    public static final int REQUEST_CAMERA = 6;
    private static final PictureConfig INSTANCE = new PictureConfig();

    private FunctionOptions mOptions = new FunctionOptions();
    private OnSelectResultCallback mCallback;

    public static PictureConfig getInstance() {
        return INSTANCE;
    }

    public PictureConfig init(FunctionOptions options) {
        mOptions = options;
        return this;
    }

    public void openPhoto(Activity activity, OnSelectResultCallback callback) {
        mCallback = callback;
        activity.startActivity(new Intent(activity, PickActivity.class)
                .putExtra(PickActivity.EXTRA_TYPE, mOptions.type)
                .putExtra(PickActivity.EXTRA_MAX, mOptions.maxSelectNum));
    }

    public void startOpenCamera(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PickActivity.class)
                .putExtra(PickActivity.EXTRA_CAMERA, true), REQUEST_CAMERA);
    }

    /** Hands the picked items to the callback of the last openPhoto: one item alone if one was asked for. */
    public void deliver(List<LocalMedia> media) {
        OnSelectResultCallback callback = mCallback;
        mCallback = null;
        if (callback == null || media.isEmpty()) {
            return;
        }
        if (mOptions.maxSelectNum == 1) {
            callback.onSelectSuccess(media.get(0));
        } else {
            callback.onSelectSuccess(media);
        }
    }

    public interface OnSelectResultCallback {
        void onSelectSuccess(List<LocalMedia> resultList);

        void onSelectSuccess(LocalMedia media);
    }
}
