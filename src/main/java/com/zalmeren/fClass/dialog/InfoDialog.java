/*
 * Wraps a non-cancelable Dialog that has two buttons. onClick closes the dialog, then forwards the
 * tap to the listener set by setListener, and showDialog displays it.
 */
package com.zalmeren.fClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.zalmeren.fClass.R;

/**
 * Tells a user without a phone number to complete the base info first: go there, or cancel.
 */
public class InfoDialog implements View.OnClickListener {
    private final Dialog mDialog;
    private OnClickListener mListener;

    public InfoDialog(Activity activity) {
        mDialog = new Dialog(activity);
        mDialog.setContentView(R.layout.dialog_info);
        // With cancel turned off, the back key does not close it, so one of the two buttons is the
        // only way out and a callback follows whenever a listener is set.
        mDialog.setCancelable(false);
        mDialog.findViewById(R.id.tv_info_ok).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_info_cancel).setOnClickListener(this);
    }

    public void setListener(OnClickListener listener) {
        mListener = listener;
    }

    public void showDialog() {
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        mDialog.dismiss();
        if (mListener == null) {
            return;
        }
        if (v.getId() == R.id.tv_info_ok) {
            mListener.onOkClick();
        } else {
            mListener.onCancelClick();
        }
    }

    public interface OnClickListener {
        void onOkClick();

        void onCancelClick();
    }
}
