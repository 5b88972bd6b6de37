package com.zalmeren.fClass.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zalmeren.fClass.sp.SPUtils;

import java.util.UUID;

/**
 * What the server is told about this device and this app.
 */
public class DeviceInfoUtil {
    private static final String KEY_DEVICE_ID = "device_id";

    /** The device's id; where the system has none, one made once and kept. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = SPUtils.get(KEY_DEVICE_ID, "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                SPUtils.put(KEY_DEVICE_ID, id);
            }
        }
        return id;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
