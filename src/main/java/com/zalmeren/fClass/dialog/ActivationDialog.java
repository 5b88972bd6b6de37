/*
 * Shows a dialog saying a redeem code was activated and naming the item it granted. setContent
 * builds the message from a kind label and the item name, and showDialog displays it. Either
 * button closes the dialog. Only the go-bought button also calls the listener, and only when one
 * is set.
 */
package com.zalmeren.fClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.fClass.R;

/**
 * Tells that a redeem code was activated, and what it gave; "go and see" opens the bought item.
 */
public class ActivationDialog implements View.OnClickListener {
    private final Activity mActivity;
    private final Dialog mDialog;
    private final TextView mContentTv;
    private OnClickListener mListener;

    public ActivationDialog(Activity activity) {
        mActivity = activity;
        mDialog = new Dialog(activity);
        mDialog.setContentView(R.layout.dialog_activation);
        mContentTv = mDialog.findViewById(R.id.tv_activation_content);
        mDialog.findViewById(R.id.tv_go_bought).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_activation_close).setOnClickListener(this);
    }

    /**
     * @param itemType 1 lecture, 2 topic, 3 circle
     */
    public void setContent(String name, int itemType) {
        String[] kinds = mActivity.getResources().getStringArray(R.array.bought_item_kinds);
        // itemType counts from 1 into the kinds array: type 2 picks kinds[1]. A value of 0, a
        // negative one or one past the end gives an empty kind instead of throwing.
        String kind = itemType >= 1 && itemType <= kinds.length ? kinds[itemType - 1] : "";
        mContentTv.setText(mActivity.getString(R.string.activation_success, kind, name));
    }

    public void setListener(OnClickListener listener) {
        mListener = listener;
    }

    public void showDialog() {
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, whichever button was tapped, so the dialog is gone before the listener
        // opens anything.
        mDialog.dismiss();
        if (v.getId() == R.id.tv_go_bought && mListener != null) {
            mListener.onGoBoughtClick();
        }
    }

    public interface OnClickListener {
        void onGoBoughtClick();
    }
}
