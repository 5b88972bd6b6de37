/*
 * Offers three choices in a dialog and reports the chosen kind to a single listener as 1 or 2,
 * while cancel reports nothing. Because it subclasses Dialog, callers show it by calling show()
 * directly.
 */
package com.zalmeren.fClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.zalmeren.fClass.R;

/**
 * What a forum post quotes: a lecture (type 1) or a topic (type 2), or cancel.
 */
public class ForumChooseDialog extends Dialog implements View.OnClickListener {
    private OnClickListener mListener;

    public ForumChooseDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_forum_choose);
        findViewById(R.id.tv_choose_lecture).setOnClickListener(this);
        findViewById(R.id.tv_choose_theme).setOnClickListener(this);
        findViewById(R.id.tv_choose_cancel).setOnClickListener(this);
    }

    public void setListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Closing first means the dialog is gone even if the listener opens another screen. Any
        // tapped view other than lecture or cancel maps to 2.
        dismiss();
        if (mListener != null && v.getId() != R.id.tv_choose_cancel) {
            mListener.onChooseType(v.getId() == R.id.tv_choose_lecture ? 1 : 2);
        }
    }

    public interface OnClickListener {
        void onChooseType(int type);
    }
}
