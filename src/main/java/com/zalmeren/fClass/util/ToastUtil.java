package com.zalmeren.fClass.util;

import android.content.Context;
import android.widget.Toast;

import com.zalmeren.fClass.R;

/**
 * Short messages to the user.
 */
public class ToastUtil {
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongPeriodToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showLongPeriodToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** The server could not be reached. */
    public static void showErrorNet(Context context) {
        showToast(context, R.string.error_net);
    }

    /** The server's reply could not be read. */
    public static void showErrorData(Context context) {
        showToast(context, R.string.error_data);
    }
}
