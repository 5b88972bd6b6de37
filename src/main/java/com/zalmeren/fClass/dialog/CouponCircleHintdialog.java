/*
 * Wraps a plain Dialog that shows hint text with one confirm button. The dialog and its views are
 * built in the constructor, so setContent and setListener work before showDialog. By default the
 * button only dismisses; setListener replaces that handler with one that dismisses and then
 * notifies the caller.
 */
package com.zalmeren.fClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.fClass.R;

public class CouponCircleHintdialog {

    private Activity mActivity;
    private Dialog dialog;
    private TextView mContentTv;
    private TextView mSureTv;


    public CouponCircleHintdialog(Activity mActivity) {
        this.mActivity = mActivity;
        init();
    }


    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        // Touching outside closes the dialog without calling the listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_coupon_circle_hint);
        mContentTv = dialog.findViewById(R.id.tv_hint_content);
        mSureTv = dialog.findViewById(R.id.tv_sure);

        mSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismisDialog();
            }
        });
    }

    public void setContent(String content) {
        mContentTv.setText(content);
    }


    public void showDialog() {
        dialog.show();
    }

    public void dismisDialog() {
        dialog.dismiss();
    }


    private OnClickListener mListener;

    public CouponCircleHintdialog setListener(OnClickListener listener) {
        this.mListener = listener;
        // Overwrites the click handler set in init. This one dismisses first and then calls
        // onSureClick.
        mSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onSureClick();
            }
        });
        // Returns this for chaining, e.g. new
        // CouponCircleHintdialog(activity).setListener(l).showDialog().
        return this;
    }

    public interface OnClickListener {
        void onSureClick();
    }
}
