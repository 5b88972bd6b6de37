/*
 * Tracks the app user's login state. It derives a status code from stored preferences (UserSp),
 * the local user table (UserDao) and the token expiry, and records successful logins from the
 * verification-code, wx-openid and account-name flows. It also rechecks the stored login against
 * the server. Each login method validates the server result, saves the user row and then copies
 * the fields into UserSp, so the database and the preferences change together. The status lives in
 * MyApplication.mUserStatus and mUserStatusChecked. prepareUser or a set*LoginUser call must write
 * it before checkStatusForUpdate runs, because that method branches on it. Outcomes go out as
 * broadcasts whose actions getLogInOutActionFilter collects for receivers.
 */
package com.zalmeren.fClass.helper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.bean.LoginAuto;
import com.zalmeren.fClass.bean.LoginRegisterResult;
import com.zalmeren.fClass.bean.User;
import com.zalmeren.fClass.db.dao.UserDao;
import com.zalmeren.fClass.sp.UserSp;
import com.zalmeren.fClass.ui.MainActivity;
import com.zalmeren.fClass.util.DeviceInfoUtil;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static and the class holds no state of its own; everything it reads or writes
 * lives in UserSp, UserDao or the MyApplication singleton.
 */
public class LoginHelper {
    /**
     * A matching broadcast method below sends each action, and getLogInOutActionFilter registers
     * all six.
     */
    public static final String ACTION_LOGIN = "com.zalmeren.fClass.action.login";
    public static final String ACTION_LOGOUT = "com.zalmeren.fClass.action.logout";
    public static final String ACTION_CONFLICT = "com.zalmeren.fClass.action.conflict";
    public static final String ACTION_NEED_UPDATE = "com.zalmeren.fClass.action.need_update";
    public static final String ACTION_LOGIN_GIVE_UP = "com.zalmeren.fClass.action.login_give_up";
    public static final String ACTION_ALTER_ACCOUNT = "com.zalmeren.fClass.action.alter_account";
    /**
     * Values stored in MyApplication.mUserStatus. prepareUser can produce 0, 1, 2, 3 or 5, the
     * set*LoginUser methods write 6, and checkStatusForUpdate can move the status to 0, 1, 2, 4 or
     * 6.
     */
    public static final int STATUS_NO_USER = 0; // 无用户数据
    public static final int STATUS_USER_SIMPLE_TELPHONE = 1; // 有手机号码没有用户数据 userid 为空
    public static final int STATUS_USER_TOKEN_OVERDUE = 2; // token 过期
    public static final int STATUS_USER_NO_UPDATE = 3; //  待更新
    public static final int STATUS_USER_TOKEN_CHANGE = 4; //  token 改变
    public static final int STATUS_USER_FULL = 5; // user Token 正常
    public static final int STATUS_USER_VALIDATION = 6; //  user Token 正常
    public static final int STATUS_THIRD_LOGIN = 7; //  第三方登录
    /**
     * Login type recorded in both the User row and UserSp by the matching set*LoginUser method.
     */
    public static final int LOGIN_TYPE_CODE = 1; //  验证码登录
    public static final int LOGIN_TYPE_ACCOUNT = 2;
    public static final int LOGIN_TYPE_WX = 3;

    /**
     * A receiver registered with this filter gets every login-state change and must tell them
     * apart by intent action.
     */
    public static IntentFilter getLogInOutActionFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LoginHelper.ACTION_LOGIN);
        intentFilter.addAction(LoginHelper.ACTION_LOGOUT);
        intentFilter.addAction(LoginHelper.ACTION_CONFLICT);
        intentFilter.addAction(LoginHelper.ACTION_NEED_UPDATE);
        intentFilter.addAction(LoginHelper.ACTION_LOGIN_GIVE_UP);
        intentFilter.addAction(LoginHelper.ACTION_ALTER_ACCOUNT);
        return intentFilter;
    }

    /**
     * The intent is sent through the application instance with no extras, so the passed context is
     * not read; the same holds for every broadcast method below.
     */
    public static void broadcastLogin(Context context) {
        Intent intent = new Intent(LoginHelper.ACTION_LOGIN);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    public static void broadcastLogout(Context context) {
        Intent intent = new Intent(LoginHelper.ACTION_LOGOUT);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    public static void broadcastLoginGiveUp(Context context) {
        Intent intent = new Intent(LoginHelper.ACTION_LOGIN_GIVE_UP);
        MyApplication.getInstance().sendBroadcast(intent);
    }
    public static void broadcastConflict(Context context) {
        Intent intent = new Intent(LoginHelper.ACTION_CONFLICT);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    public static void broadcastNeedUpdate(Context context) {
        Intent intent = new Intent(LoginHelper.ACTION_NEED_UPDATE);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    public static void broadcastAlterAccount(Context context) {
        Intent intent = new Intent(LoginHelper.ACTION_ALTER_ACCOUNT);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * 预判断状态
     * @param context 上下文
     * @return 用户状态
     */
    public static int prepareUser(Context context) {
        // Decides the status offline, with no network call. Example: userId "u1", empty phone, a
        // stored wx openid, a valid user row, an unexpired token and an update flag of false give
        // STATUS_USER_NO_UPDATE. With an empty userId only the phone matters: no phone gives
        // NO_USER, a phone gives SIMPLE_TELPHONE.
        String userId = UserSp.getInstance(context).getUserId("");
        boolean idEmpty = TextUtils.isEmpty(userId);
        boolean phoneEmpty = TextUtils.isEmpty(UserSp.getInstance(context).getTelephone(null));
        boolean wxNull = TextUtils.isEmpty(UserSp.getInstance(context).getWxOpenid(null));
        int status;
        if (idEmpty) {
            // userId 为空
            if (phoneEmpty) {
                status = STATUS_NO_USER;
            } else {
                status = STATUS_USER_SIMPLE_TELPHONE;
            }
        } else {
            // With a stored user id but neither a phone nor an openid in preferences, the state
            // counts as no user even if a database row exists.
            if (phoneEmpty && wxNull) {
                status = STATUS_NO_USER;
            } else {
                // The lookup may return null; isUserValidation returns false for null, so this
                // path falls to NO_USER.
                User user = UserDao.getInstance().getUserByUserId(userId);
                if (!isUserValidation(user)) {
                    status = STATUS_NO_USER;
                } else {
                    if (isTokenValidation()) {
                        // The default is true, so a missing update flag counts as up to date and
                        // yields STATUS_USER_FULL.
                        boolean isUpdate = UserSp.getInstance(context).isUpdate(true);
                        if (isUpdate) {
                            status = STATUS_USER_FULL;
                        } else {
                            // 版本不符
                            status = STATUS_USER_NO_UPDATE;
                        }


                    } else {
                        // token 过期
                        status = STATUS_USER_TOKEN_OVERDUE;
                    }

                }
            }

        }
        // Only mUserStatus is written here; mUserStatusChecked is left for checkStatusForUpdate or
        // a login method to set.
        MyApplication.getInstance().mUserStatus = status;
        return status;
    }

    /**
     * 检查 user 数据有效性
     * @param user 由登录活注册返回的，由userid 导出的 数据内容
     * @return 数据有效性
     */
    public static boolean isUserValidation(User user) {
        // A user passes only with a non-null object, a non-empty userId, a non-empty nickname, and
        // at least one of telephone, openid or loginName. For example, a user with an id and
        // nickname but only a loginName passes, while the same user without a nickname fails.
        return user != null &&
                !TextUtils.isEmpty(user.getUserId())
                && (!TextUtils.isEmpty(user.getTelephone())
                || !TextUtils.isEmpty(user.getOpenid())
                || !TextUtils.isEmpty(user.getLoginName()))
                && !(TextUtils.isEmpty(user.getNickName()));
    }

    /**
     * 检查 Token，过期时间
     * @return token 可用
     */
    public static boolean isTokenValidation() {
        // The expiry is an epoch time in milliseconds. Its default of 0 makes a never-saved expiry
        // count as expired, and a token whose expiry equals the current time still counts as
        // valid.
        return !TextUtils.isEmpty(getAccessToken()) && getExpiresIn() >= System.currentTimeMillis();
    }

    /***********************************************************************************************
     * 验证码登录全过程
     * @param context
     * @param telphone
     * @param vcLogin
     * @return
     */

    public static boolean setLoginUser(Context context, String telphone, ObjectResult<LoginRegisterResult> vcLogin) {
        // Each of the three guards (null result, result code other than 1, null data) returns
        // false before anything is stored.
        if (vcLogin == null) {
            return false;
        }
        if (vcLogin.getResultCode() != 1) {
            return false;
        }
        if (vcLogin.getData() == null) {
            return false;
        }
        User user = new User();
        // The telephone comes from the caller rather than the response, because this flow starts
        // from the number the user typed.
        user.setTelephone(telphone);
        user.setPassword(vcLogin.getData().getPassword());
        user.setUserId(vcLogin.getData().getUserId());
        user.setNickName(vcLogin.getData().getNickName());
        user.setOpenid(vcLogin.getData().getOpenid());
        user.setLoginType(LOGIN_TYPE_CODE);

        // Validation runs before any save, so an incomplete response leaves both the database and
        // the preferences untouched.
        if (!isUserValidation(user)) {
            return false;
        }

        //计算过期时间
        long expiresIn = vcLogin.getData().getExpires_in() * 1000L + System.currentTimeMillis();

        // Offline time is copied only when the response includes a login block; otherwise the User
        // keeps its default.
        if (vcLogin.getData().getLogin() != null) {
            user.setOfflineTime(vcLogin.getData().getLogin().getOfflineTime());
        }

        // The row is saved before the preferences; if the save fails, UserSp still describes the
        // previous login.
        boolean saveLogin = UserDao.getInstance().saveUserLogin(user);
        if (!saveLogin) {
            return false;
        }
        //设置用户基本信息
        UserSp.getInstance(MyApplication.getInstance()).setTelephone(telphone);
        UserSp.getInstance(MyApplication.getInstance()).setWxOpenid(vcLogin.getData().getOpenid());
        UserSp.getInstance(MyApplication.getInstance()).setWxUnionid(vcLogin.getData().getUnionid());
        //设置用户信息
        UserSp.getInstance(MyApplication.getInstance()).setUserId(vcLogin.getData().getUserId());
        //设置accesstoken
        UserSp.getInstance(MyApplication.getInstance()).setAccessToken(vcLogin.getData().getAccess_token());
        //设置过期时间
        UserSp.getInstance(MyApplication.getInstance()).setExpiresIn(expiresIn);
        //设置登陆方式
        UserSp.getInstance(MyApplication.getInstance()).setLoginType(LOGIN_TYPE_CODE);
        // Marking the status checked and VALIDATION lets checkStatusForUpdate broadcast login
        // right away without asking the server.
        MyApplication.getInstance().mUserStatusChecked = true;
        MyApplication.getInstance().mUserStatus = LoginHelper.STATUS_USER_VALIDATION;
        return true;

    }

    /**
     * Follows the same steps as setLoginUser, but the openid and unionid come from the arguments
     * and the telephone from the response.
     */
    public static boolean setWxLoginUser(String openid, String unionid, ObjectResult<LoginRegisterResult> wxLogin) {
        if (wxLogin == null) {
            return false;
        }
        if (wxLogin.getResultCode() != 1) {
            return false;
        }
        if (wxLogin.getData() == null) {
            return false;
        }
        User user = new User();
        user.setOpenid(openid);
        user.setTelephone(wxLogin.getData().getTelephone());
        user.setUserId(wxLogin.getData().getUserId());
        user.setPassword(wxLogin.getData().getPassword());
        user.setNickName(wxLogin.getData().getNickName());
        user.setLoginType(LoginHelper.LOGIN_TYPE_WX);

        // The openid argument alone satisfies the contact-field rule, so a wx login needs no
        // telephone in the response.
        if (!isUserValidation(user)) {
            return false;
        }

        //计算过期时间
        long expiresIn = wxLogin.getData().getExpires_in() * 1000L + System.currentTimeMillis();

        if (wxLogin.getData().getLogin() != null) {
            user.setOfflineTime(wxLogin.getData().getLogin().getOfflineTime());
        }

        // As in the other flows, a failed database save returns false before preferences change.
        boolean saveLogin = UserDao.getInstance().saveUserLogin(user);
        if (!saveLogin) {
            return false;
        }
        //设置用户基本信息
        UserSp.getInstance(MyApplication.getInstance()).setTelephone(wxLogin.getData().getTelephone());
        //设置用户信息
        UserSp.getInstance(MyApplication.getInstance()).setUserId(wxLogin.getData().getUserId());
        //设置微信信息及accesstoken
        UserSp.getInstance(MyApplication.getInstance()).setWxOpenid(openid);
        // Unlike the code and account flows, the unionid is taken from the caller, not from the
        // response data.
        UserSp.getInstance(MyApplication.getInstance()).setWxUnionid(unionid);
        UserSp.getInstance(MyApplication.getInstance()).setAccessToken(wxLogin.getData().getAccess_token());
        //设置过期时间
        UserSp.getInstance(MyApplication.getInstance()).setExpiresIn(expiresIn);
        //设置登陆方式
        UserSp.getInstance(MyApplication.getInstance()).setLoginType(LoginHelper.LOGIN_TYPE_WX);
        MyApplication.getInstance().mUserStatusChecked = true;
        MyApplication.getInstance().mUserStatus = LoginHelper.STATUS_USER_VALIDATION;
        return true;
    }

    /**
     * Same sequence as the other login flows; the loginName argument is stored in both the User
     * row and UserSp.
     */
    public static boolean setAccountLoginUser(String loginName, String password,ObjectResult<LoginRegisterResult> accountLogin) {
        if (accountLogin == null) {
            return false;
        }
        if (accountLogin.getResultCode() != 1) {
            return false;
        }
        if (accountLogin.getData() == null) {
            return false;
        }
        User user = new User();
        user.setTelephone(accountLogin.getData().getTelephone());
        user.setUserId(accountLogin.getData().getUserId());
        user.setPassword(accountLogin.getData().getPassword());
        user.setNickName(accountLogin.getData().getNickName());
        user.setLoginName(loginName);
        user.setOpenid(accountLogin.getData().getOpenid());
        user.setLoginType(LoginHelper.LOGIN_TYPE_ACCOUNT);

        // The loginName set just above meets the contact-field rule even when the response has no
        // telephone or openid.
        if (!isUserValidation(user)) {
            return false;
        }

        //计算过期时间
        long expiresIn = accountLogin.getData().getExpires_in() * 1000L + System.currentTimeMillis();

        if (accountLogin.getData().getLogin() != null) {
            user.setOfflineTime(accountLogin.getData().getLogin().getOfflineTime());
        }

        boolean saveLogin = UserDao.getInstance().saveUserLogin(user);
        if (!saveLogin) {
            return false;
        }
        //设置用户基本信息
        UserSp.getInstance(MyApplication.getInstance()).setTelephone(accountLogin.getData().getTelephone());
        //设置用户信息
        UserSp.getInstance(MyApplication.getInstance()).setUserId(accountLogin.getData().getUserId());
        UserSp.getInstance(MyApplication.getInstance()).setAccessToken(accountLogin.getData().getAccess_token());
        //设置过期时间
        UserSp.getInstance(MyApplication.getInstance()).setExpiresIn(expiresIn);
        //设置微信信息、登录名及登陆方式
        UserSp.getInstance(MyApplication.getInstance()).setWxOpenid(accountLogin.getData().getOpenid());
        UserSp.getInstance(MyApplication.getInstance()).setWxUnionid(accountLogin.getData().getUnionid());
        // Only this flow writes a login name into preferences.
        UserSp.getInstance(MyApplication.getInstance()).setLoginName(loginName);
        // The login type here is LOGIN_TYPE_ACCOUNT, which tells this flow apart from the code and
        // wx flows in UserSp.
        UserSp.getInstance(MyApplication.getInstance()).setLoginType(LoginHelper.LOGIN_TYPE_ACCOUNT);
        MyApplication.getInstance().mUserStatusChecked = true;
        MyApplication.getInstance().mUserStatus = LoginHelper.STATUS_USER_VALIDATION;
        return true;
    }

    /**
     * 登陆全范围调用的获取即时user
     * @param vcLogin 在 validation code 登陆界面，调用获注册
     * @return 用户数据
     */
    public static User getUser(ObjectResult<LoginRegisterResult> vcLogin) {
        // Builds a temporary User from the response and saves nothing. It expects vcLogin and its
        // data to be non-null. No openid, login name or login type is set, so the result passes
        // isUserValidation only when the response carries a telephone.
        User user = new User();
        user.setTelephone(vcLogin.getData().getTelephone());
        user.setUserId(vcLogin.getData().getUserId());
        user.setPassword(vcLogin.getData().getPassword());
        user.setNickName(vcLogin.getData().getNickName());
        return user;
    }

    public static String getLoginUserId() {
        // Returns an empty string when no id is stored; prepareUser treats that as no user.
        return UserSp.getInstance(MyApplication.getInstance()).getUserId("");
    }

    public static String getLoginUserNickname() {
        // Expects a saved row for the current user id; the nickname is read from the database, not
        // from preferences.
        return UserDao.getInstance().getUserByUserId(getLoginUserId()).getNickName();
    }

    /**
     * Returns an empty string when no openid is stored.
     */
    public static String getWxOpenId() { return UserSp.getInstance(MyApplication.getInstance()).getWxOpenid(""); }

    public static String getLoginUserTelephone() {
        return UserSp.getInstance(MyApplication.getInstance()).getTelephone("");
    }

    public static long getUserOfflineTime() {
        // Like the nickname lookup, this reads the database row for the stored user id, filled by
        // the offline time a login saved.
        return UserDao.getInstance().getUserByUserId(getLoginUserId()).getOfflineTime();
    }

    public static String getAccessToken() {
        // Returns an empty string when no token is stored, which makes isTokenValidation false.
        return UserSp.getInstance(MyApplication.getInstance()).getAccessToken("");
    }

    public static long getExpiresIn() {
        // Returns 0 when no expiry is stored, which isTokenValidation treats as already expired.
        return UserSp.getInstance(MyApplication.getInstance()).getExpiresIn(0L);
    }

    /***********************************************************************************************
     * 仅仅更新用户状态检测、适用于登陆后的其他操作
     * @param activity MainActivity
     */
    public static void checkStatusForUpdate(final MainActivity activity, final OnCheckListener listener) {
        // Captured once and final, so the response callback compares against the status from
        // before the request and not any later change.
        final int status = MyApplication.getInstance().mUserStatus;
        Log.e("LoginHelper", ".....status " + status);
        // An already-validated session broadcasts login at once; the listener is not called on
        // this path.
        if (status == LoginHelper.STATUS_USER_VALIDATION) {
            // 1 简单检测，状态检测通过，已经登陆
            MyApplication.getInstance().mUserStatusChecked = true;
            LoginHelper.broadcastLogin(activity);
            return;
        }
        // The status is known to be logged out, so the check ends with neither a broadcast nor a
        // listener callback.
        if (status == LoginHelper.STATUS_NO_USER || status == LoginHelper.STATUS_USER_SIMPLE_TELPHONE) {
            // 2 简单检测，未登陆
            MyApplication.getInstance().mUserStatusChecked = true;
            return;
        }
        // 3 此刻，有登陆权限，又有用户操作，即 user != null
        // 重新 从数据库导出，作为后台请求的参数
        User user = UserDao.getInstance().getUserByUserId(UserSp.getInstance(MyApplication.getInstance()).getUserId(""));
        if (!LoginHelper.isUserValidation(user)) {
            // For an incomplete record the status drops to NO_USER when both telephone and openid
            // are empty, otherwise to SIMPLE_TELPHONE. mUserStatusChecked stays as it was, and
            // nothing is broadcast or reported to the listener.
            boolean telInValid = TextUtils.isEmpty(user.getTelephone());
            boolean openidInvaild = TextUtils.isEmpty(user.getOpenid());
            if (telInValid && openidInvaild) {
                MyApplication.getInstance().mUserStatus = LoginHelper.STATUS_NO_USER;
            } else {
                MyApplication.getInstance().mUserStatus = LoginHelper.STATUS_USER_SIMPLE_TELPHONE;
            }

        } else {
            // 用户数据完整，移交服务器检测,不论 token 有效与否
            if (status == LoginHelper.STATUS_USER_TOKEN_CHANGE) {
                MyApplication.getInstance().mUserStatusChecked = true;
                LoginHelper.broadcastNeedUpdate(activity);
                return;
            }
            //服务器检测
            Map<String, String> params = new HashMap<>();
            // Sent even when empty or expired, since the server decides whether the token still
            // exists.
            params.put("access_token", LoginHelper.getAccessToken());
            params.put("userId", user.getUserId());
            params.put("serial", DeviceInfoUtil.getDeviceId(activity));
            params.put("model", DeviceInfoUtil.getModel());
            params.put("osVersion", DeviceInfoUtil.getOsVersion());
            params.put("clientVersion", DeviceInfoUtil.getVersionName(activity));
            double latitude = MyApplication.getInstance().getBdLocationHelper().getLatitude();
            double longitude = MyApplication.getInstance().getBdLocationHelper().getLongitude();
            // A coordinate of exactly 0 is treated as unknown and left out of the request rather
            // than sent as 0.
            if (latitude != 0) {
                params.put("latitude", String.valueOf(latitude));
            }
            if (longitude != 0) {
                params.put("longitude", String.valueOf(longitude));
            }
            params.put("appId", String.valueOf(2L));
            StringJsonObjectRequest<LoginAuto> request = new StringJsonObjectRequest<>(
                    MyApplication.getInstance().getConfig().USER_LOGIN_AUTO,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors leave mUserStatus and mUserStatusChecked unchanged;
                            // only the listener hears about the failure.
                            Log.d("wang", "检查token错误");

                            if (listener != null) {
                                listener.onCheckFailed();
                            }
                        }
                    },
                    new StringJsonObjectRequest.Listener<LoginAuto>() {
                        @Override
                        public void onResponse(ObjectResult<LoginAuto> result) {
                            // A result the default parser rejects, or one without data, reports
                            // failure and leaves the status unchanged.
                            boolean success = Result.defaultParser(activity, result, false);
                            if (!success || result.getData() == null) {
                                if (listener != null) {
                                    listener.onCheckFailed();
                                }
                                return;
                            }
                            // The check counts as done once the server has answered with data,
                            // whatever the answer says.
                            MyApplication.getInstance().mUserStatusChecked = true;
                            int tokenExists = result.getData().getTokenExists();
                            int serialStatus = result.getData().getSerialStatus();
                            Log.e("LoginHelper", "tokenExists" + tokenExists);
                            Log.e("LoginHelper", "serialStatus" + serialStatus);
                            // Example traces: serialStatus 2 with tokenExists 1 and a starting
                            // status of FULL becomes VALIDATION. serialStatus 2 with tokenExists 0
                            // and FULL becomes TOKEN_OVERDUE. Any other serialStatus, say 1,
                            // becomes TOKEN_CHANGE. A starting status other than FULL, such as
                            // NO_UPDATE, is left as it is when serialStatus is 2.
                            if (serialStatus == 2) {
                                if (tokenExists == 1) {
                                    if (status == LoginHelper.STATUS_USER_FULL) {
                                        MyApplication.getInstance().mUserStatus = LoginHelper.STATUS_USER_VALIDATION;
                                    }
                                } else {
                                    if (status == LoginHelper.STATUS_USER_FULL) {
                                        MyApplication.getInstance().mUserStatus = LoginHelper.STATUS_USER_TOKEN_OVERDUE;
                                    }
                                }
                            } else {
                                MyApplication.getInstance().mUserStatus = LoginHelper.STATUS_USER_TOKEN_CHANGE;
                            }
                            // Every final status except VALIDATION only triggers the need-update
                            // broadcast. onCheckSuccess and the login broadcast happen together,
                            // and only for VALIDATION.
                            if (MyApplication.getInstance().mUserStatus != LoginHelper.STATUS_USER_VALIDATION) {
                                LoginHelper.broadcastNeedUpdate(activity);
                            } else {
                                if (listener != null) {
                                    listener.onCheckSuccess();
                                }
                                LoginHelper.broadcastLogin(activity);
                            }

                        }
                    }, LoginAuto.class,
                    params
            );
            // The tag groups this request so a Volley queue can cancel it by tag.
            request.setTag("checkStatus");
            activity.addDefaultRequest(request);
        }
    }

    /**
     * The callbacks fire only on the server path. onCheckFailed covers network errors, rejected
     * results and missing data, and onCheckSuccess fires only when the final status is VALIDATION.
     */
    public interface OnCheckListener {
        void onCheckSuccess();

        void onCheckFailed();
    }
}
