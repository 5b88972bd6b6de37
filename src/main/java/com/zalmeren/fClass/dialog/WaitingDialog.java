package com.zalmeren.fClass.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.zalmeren.fClass.R;

/**
 * A "please wait" dialog that the user can't cancel.
 */
public class WaitingDialog extends Dialog {
    public WaitingDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_waiting);
        setCancelable(false);
    }
}
