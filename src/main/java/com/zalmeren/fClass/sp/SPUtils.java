/*
 * Static reads and writes of booleans and strings in one private SharedPreferences file, which is
 * reached through the application instance on each call. Writes use apply(), so they return before
 * the value reaches disk.
 */
package com.zalmeren.fClass.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalmeren.fClass.MyApplication;

/**
 * The app's plain settings, in one SharedPreferences file.
 */
public class SPUtils {
    private static final String FILE_NAME = "fclass_settings";

    /**
     * The preferences object is looked up again on every call rather than kept in a field, so
     * every helper depends on MyApplication.getInstance().
     */
    private static SharedPreferences sp() {
        return MyApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static boolean get(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static String get(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    /**
     * There is no matching int put here, so this returns defValue unless other code stored an int
     * under the key; a non-int value under the key makes getInt throw ClassCastException.
     */
    public static int get(String key, int defValue) {
        return sp().getInt(key, defValue);
    }
}
