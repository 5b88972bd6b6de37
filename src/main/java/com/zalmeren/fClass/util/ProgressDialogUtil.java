package com.zalmeren.fClass.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A kept progress dialog: made once, shown with a message while work runs, dismissed after.
 */
public class ProgressDialogUtil {

    public static ProgressDialog init(Context context, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }

    public static void show(ProgressDialog dialog, String message) {
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismiss(ProgressDialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
