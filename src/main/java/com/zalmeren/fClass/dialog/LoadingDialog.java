/*
 * Wraps a non-cancelable Dialog, so neither the back key nor a touch outside closes it. The caller
 * updates its text through setPercent, checks it with isShowDialog and closes it with
 * dismissDialog.
 */
package com.zalmeren.fClass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zalmeren.fClass.R;

/**
 * Shows how far the resources have loaded, in percent.
 */
public class LoadingDialog {
    private final Dialog mDialog;
    private final TextView mPercentTv;

    public LoadingDialog(Context context) {
        mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.dialog_loading);
        mDialog.setCancelable(false);
        mPercentTv = mDialog.findViewById(R.id.tv_loading_percent);
    }

    public void showDialog() {
        mDialog.show();
    }

    public void setPercent(int percent) {
        // The number fills the placeholder of the record_loading_percent string, so a call with 45
        // shows that string formatted with 45.
        mPercentTv.setText(mDialog.getContext().getString(R.string.record_loading_percent, percent));
    }

    public boolean isShowDialog() {
        return mDialog.isShowing();
    }

    public void dismissDialog() {
        mDialog.dismiss();
    }
}
