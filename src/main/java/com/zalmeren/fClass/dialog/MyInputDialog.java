package com.zalmeren.fClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmeren.fClass.R;

/**
 * A dialog with a title and one line to type in. OK hands the text to the listener and leaves the
 * dialog open (the caller hides it when the text was taken); cancel tells the listener.
 */
public class MyInputDialog implements View.OnClickListener {
    private final Dialog mDialog;
    private final EditText mContentEt;
    private onClickListener mListener;

    public MyInputDialog(Activity activity, String title) {
        mDialog = new Dialog(activity);
        mDialog.setContentView(R.layout.dialog_my_input);
        ((TextView) mDialog.findViewById(R.id.tv_input_title)).setText(title);
        mContentEt = mDialog.findViewById(R.id.et_input_content);
        mDialog.findViewById(R.id.tv_input_ok).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_input_cancel).setOnClickListener(this);
    }

    public void setContent(String content) {
        mContentEt.setText(content);
        mContentEt.setSelection(mContentEt.length());
    }

    public void setListener(onClickListener listener) {
        mListener = listener;
    }

    public void showDialog() {
        mDialog.show();
    }

    public void hideDialog() {
        mDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            mDialog.dismiss();
        } else if (v.getId() == R.id.tv_input_ok) {
            mListener.onOkClick(mContentEt.getText().toString());
        } else {
            mListener.onCancelClick();
        }
    }

    public interface onClickListener {
        void onOkClick(String content);

        void onCancelClick();
    }
}
