/*
 * Wraps a Dialog that has three buttons. onClick closes it, then calls one of the listener's three
 * methods chosen by the tapped view, and does nothing more when no listener is set.
 */
package com.zalmeren.fClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.zalmeren.fClass.R;

/**
 * Asks on leaving a new lecture whether to keep it as a draft: don't save (ok), save, or cancel.
 */
public class IsSaveDialog implements View.OnClickListener {
    private final Dialog mDialog;
    private OnClickListener mListener;

    /**
     * The dialog keeps Dialog's default cancelable setting, so the back key closes it without any
     * callback to the listener.
     */
    public IsSaveDialog(Activity activity) {
        mDialog = new Dialog(activity);
        mDialog.setContentView(R.layout.dialog_is_save);
        mDialog.findViewById(R.id.tv_is_save_ok).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_is_save_save).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_is_save_cancel).setOnClickListener(this);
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
        if (v.getId() == R.id.tv_is_save_ok) {
            mListener.onOkClick();
        } else if (v.getId() == R.id.tv_is_save_save) {
            mListener.onSaveClick();
        } else {
            mListener.onCancelClick();
        }
    }

    public interface OnClickListener {
        void onOkClick();

        void onCancelClick();

        void onSaveClick();
    }
}
