/*
 * Keeps the login session in a private SharedPreferences file: user id, telephone, WeChat ids,
 * access token and expiry, login type and name, and two flags. There is one getter and setter per
 * key, and each getter takes the value to return when the key is absent. getInstance builds a new
 * wrapper on every call, so the only state callers share is the file itself. clearLogin removes
 * the session keys in one edit.
 */
package com.zalmeren.fClass.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user's stored login: ids, token and its expiry, and how the user logged in.
 */
public class UserSp {
    private static final String FILE_NAME = "fclass_user";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_TELEPHONE = "telephone";
    private static final String KEY_WX_OPENID = "wxOpenid";
    private static final String KEY_WX_UNIONID = "wxUnionid";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_EXPIRES_IN = "expiresIn";
    private static final String KEY_LOGIN_TYPE = "loginType";
    private static final String KEY_LOGIN_NAME = "loginName";
    private static final String KEY_BIND_JUMP_TEL = "bindJumpTel";
    private static final String KEY_UPDATE = "update";

    private final SharedPreferences mSp;

    private UserSp(Context context) {
        // Taking the application context means the wrapper never holds on to an Activity that was
        // passed in.
        mSp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static UserSp getInstance(Context context) {
        // There is no caching: each call makes a new object, and all of them read and write the
        // same file.
        return new UserSp(context);
    }

    /**
     * apply() updates memory at once and writes to disk in the background, so a read straight
     * after a set sees the new value.
     */
    private void putString(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    public String getUserId(String defValue) {
        return mSp.getString(KEY_USER_ID, defValue);
    }

    public void setUserId(String value) {
        putString(KEY_USER_ID, value);
    }

    public String getTelephone(String defValue) {
        return mSp.getString(KEY_TELEPHONE, defValue);
    }

    public void setTelephone(String value) {
        putString(KEY_TELEPHONE, value);
    }

    public String getWxOpenid(String defValue) {
        return mSp.getString(KEY_WX_OPENID, defValue);
    }

    public void setWxOpenid(String value) {
        putString(KEY_WX_OPENID, value);
    }

    /**
     * The unionid is only written in this class; there is no getter for it, and clearLogin removes
     * it again.
     */
    public void setWxUnionid(String value) {
        putString(KEY_WX_UNIONID, value);
    }

    public String getAccessToken(String defValue) {
        return mSp.getString(KEY_ACCESS_TOKEN, defValue);
    }

    public void setAccessToken(String value) {
        putString(KEY_ACCESS_TOKEN, value);
    }

    public long getExpiresIn(long defValue) {
        return mSp.getLong(KEY_EXPIRES_IN, defValue);
    }

    /**
     * The expiry is stored with putLong, so it must be read with getLong; reading this key as
     * another type throws ClassCastException.
     */
    public void setExpiresIn(long value) {
        mSp.edit().putLong(KEY_EXPIRES_IN, value).apply();
    }

    public int getLoginType(int defValue) {
        return mSp.getInt(KEY_LOGIN_TYPE, defValue);
    }

    public void setLoginType(int value) {
        // The login type is stored as an int; getLoginType must read it with the same type.
        mSp.edit().putInt(KEY_LOGIN_TYPE, value).apply();
    }

    public String getLoginName(String defValue) {
        return mSp.getString(KEY_LOGIN_NAME, defValue);
    }

    public void setLoginName(String value) {
        putString(KEY_LOGIN_NAME, value);
    }

    public String getBindJumpTel(String defValue) {
        return mSp.getString(KEY_BIND_JUMP_TEL, defValue);
    }

    public void setBindJumpTel(String value) {
        putString(KEY_BIND_JUMP_TEL, value);
    }

    public boolean isUpdate(boolean defValue) {
        return mSp.getBoolean(KEY_UPDATE, defValue);
    }

    public void setUpdate(boolean value) {
        mSp.edit().putBoolean(KEY_UPDATE, value).apply();
    }

    /**
     * Clears the login on logout: ids, token and its expiry. The login name and login type stay for
     * the login screen to offer again; the telephone stays as LoginHelper.prepareUser's "phone
     * without user data".
     */
    public void clearLogin() {
        // One editor and one apply() make the five removals land together. bindJumpTel and the
        // update flag are also left in place.
        mSp.edit().remove(KEY_USER_ID).remove(KEY_WX_OPENID).remove(KEY_WX_UNIONID)
                .remove(KEY_ACCESS_TOKEN).remove(KEY_EXPIRES_IN).apply();
    }
}
