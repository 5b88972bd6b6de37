/*
 * Wraps a plain Dialog whose six choice views all share one click handler. Callers set a title,
 * hide the choices they don't offer and set a listener before showing it. A tap closes the dialog
 * and then calls the listener method for that choice.
 */
package com.zalmeren.fClass.ui.createlive.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.fClass.R;

/**
 * A dialog that asks where a file comes from: camera, album, video, other file or the cloud. A
 * caller hides the choices it doesn't offer; every choice closes the dialog.
 */
public class ChooseTypeDialog implements View.OnClickListener {
    private final Dialog mDialog;
    private final TextView mTitleTv;
    private OnClickListener mListener;

    public ChooseTypeDialog(Context context) {
        mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.dialog_choose_type);
        mTitleTv = mDialog.findViewById(R.id.tv_choose_title);
        // All six views must be in the layout, since each is looked up and wired here.
        int[] ids = {R.id.tv_choose_take_photo, R.id.tv_choose_album, R.id.tv_choose_video,
                R.id.tv_choose_other_file, R.id.tv_choose_cloud, R.id.tv_choose_cancel};
        for (int id : ids) {
            mDialog.findViewById(id).setOnClickListener(this);
        }
    }

    public void setDialogTitle(String title) {
        mTitleTv.setText(title);
        mTitleTv.setVisibility(View.VISIBLE);
    }

    public void setChooseVideoViewGone() {
        // This only hides the view; while it is gone, no tap can reach the video callback.
        mDialog.findViewById(R.id.tv_choose_video).setVisibility(View.GONE);
    }

    public void setOtherFileViewGone() {
        mDialog.findViewById(R.id.tv_choose_other_file).setVisibility(View.GONE);
    }

    public void setChooseCloudViewGone() {
        mDialog.findViewById(R.id.tv_choose_cloud).setVisibility(View.GONE);
    }

    public void setListener(OnClickListener listener) {
        mListener = listener;
    }

    public void showDialog() {
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dismissed before dispatch, so a listener that opens another screen starts from a closed
        // dialog, and with no listener a tap only closes it.
        mDialog.dismiss();
        if (mListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_choose_take_photo) {
            mListener.onTakePhotoClick();
        } else if (id == R.id.tv_choose_album) {
            mListener.onChooseAlbumClick();
        } else if (id == R.id.tv_choose_video) {
            mListener.onChooseVideoClick();
        } else if (id == R.id.tv_choose_other_file) {
            mListener.onOtherFileClick();
        } else if (id == R.id.tv_choose_cloud) {
            mListener.onChooseCloudClick();
        } else {
            // The cancel view, and any other id, reaches onCancelClick.
            mListener.onCancelClick();
        }
    }

    public interface OnClickListener {
        void onChooseAlbumClick();

        void onTakePhotoClick();

        void onChooseVideoClick();

        void onOtherFileClick();

        void onCancelClick();

        void onChooseCloudClick();
    }
}
