package com.zalmeren.fClass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmeren.fClass.R;

/**
 * The upload of the recorded pages: how many are uploaded, and the percent of the one under way.
 * The back key asks the listener instead of closing.
 */
public class RecordUploadDialog {
    private final Dialog mDialog;
    private final TextView mCountTv;
    private final ProgressBar mOneProgress;
    private RecordUploadListener mListener;

    public RecordUploadDialog(Context context) {
        mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.dialog_record_upload);
        mDialog.setCanceledOnTouchOutside(false);
        mCountTv = mDialog.findViewById(R.id.tv_upload_count);
        mOneProgress = mDialog.findViewById(R.id.pb_upload_one);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mListener != null) {
                    mListener.onBackListener();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    public void setRecordUploadListener(RecordUploadListener listener) {
        mListener = listener;
    }

    public void showDialog() {
        mDialog.show();
    }

    /** done of toUpload files are uploaded; recordedTotal pages are recorded in all. */
    public void setData(int done, int toUpload, int recordedTotal) {
        mCountTv.setText(mDialog.getContext().getString(R.string.record_upload_count, done, toUpload, recordedTotal));
        mOneProgress.setProgress(0);
    }

    public void setOnePercent(int percent) {
        mOneProgress.setProgress(percent);
    }

    public void dismissDialog() {
        mDialog.dismiss();
    }

    public interface RecordUploadListener {
        void onBackListener();
    }
}
