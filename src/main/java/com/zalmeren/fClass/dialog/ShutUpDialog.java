/*
 * Shows an undimmed notice dialog that touches outside do not close. Its confirm view has no click
 * handler until setListener installs one, which dismisses the dialog and then calls onSureClick;
 * dismisDialog closes it directly.
 */
package com.zalmeren.fClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.fClass.R;

public class ShutUpDialog {
    private Activity mActivity;
    private Dialog dialog;
    private OnClickListener mListener;

    private TextView mSureTv;


    public ShutUpDialog(Activity activity) {
        this.mActivity = activity;
        init();
    }


    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        // Outside taps are ignored, so closing takes the confirm view once setListener has run,
        // dismisDialog, or a cancel by the dialog's default back handling.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setDimAmount(0f);
        dialog.setContentView(R.layout.dialog_shut_up);
        mSureTv = dialog.findViewById(R.id.tv_shut_up_sure);

    }

    public void showDialog() {
        dialog.show();
    }

    public void dismisDialog() {
        dialog.dismiss();
    }

    public ShutUpDialog setListener(OnClickListener listener) {
        mListener = listener;
        mSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback runs, so the dialog is already closing when
                // onSureClick executes.
                dialog.dismiss();
                mListener.onSureClick();
            }
        });
        return this;
    }

    public interface OnClickListener {
            void onSureClick();
        }
}
