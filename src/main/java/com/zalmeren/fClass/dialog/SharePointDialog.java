/*
 * Like PointDialog, it shows a message with ok and cancel buttons, closes on either tap and then
 * tells the listener. On OK it also passes the decor view of the activity's window, the root view
 * of its screen.
 */
package com.zalmeren.fClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.fClass.R;

/**
 * A point to confirm before sharing; OK hands on a view of the screen to show the share window
 * at.
 */
public class SharePointDialog implements View.OnClickListener {
    /**
     * Kept only to reach the activity's window for the view handed on OK.
     */
    private final Activity mActivity;
    private final Dialog mDialog;
    private final TextView mContentTv;
    private OnClickListener mListener;

    public SharePointDialog(Activity activity) {
        mActivity = activity;
        mDialog = new Dialog(activity);
        mDialog.setContentView(R.layout.dialog_point);
        mContentTv = mDialog.findViewById(R.id.tv_point_content);
        mDialog.findViewById(R.id.tv_point_ok).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_point_cancel).setOnClickListener(this);
    }

    public void setContent(String content) {
        mContentTv.setText(content);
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
        if (v.getId() == R.id.tv_point_ok) {
            // The decor view belongs to the activity rather than to the dismissed dialog, so it is
            // still attached when the listener shows the share window at it.
            mListener.onOkClick(mActivity.getWindow().getDecorView());
        } else {
            mListener.onCancelClick();
        }
    }

    public interface OnClickListener {
        void onOkClick(View v);

        void onCancelClick();
    }
}
