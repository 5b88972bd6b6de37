/*
 * Shows a fixed layout in a transparent-styled Dialog that can be closed by touching outside; the
 * dialog is built once in the constructor and afterwards only shown or dismissed.
 */
package com.zalmeren.fClass.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.zalmeren.fClass.R;

public class ForumRecordDialog {
    private Activity mActivity;
    private Dialog dialog;


    public ForumRecordDialog(Activity activity) {
        this.mActivity = activity;
        init();
    }


    private void init() {
        dialog = new Dialog(mActivity, R.style.transparent_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_forum_record);
        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        dialog.getWindow().setDimAmount(0f);
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
