/*
 * Base of the app's screens. onCreate loads the config, reads the stored access token and user id
 * through UserSp, looks the user up in UserDao, and adds the activity to the application's
 * activity list; onDestroy removes it again. Two helpers queue Volley requests with different
 * retry policies.
 */
package com.zalmeren.fClass.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.zalmeren.fClass.AppConfig;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.bean.User;
import com.zalmeren.fClass.db.dao.UserDao;
import com.zalmeren.fClass.sp.UserSp;

/**
 * Base of the app's screens: the config, the logged-in user and its token, and the request queue.
 */
public class BaseActivity extends FragmentActivity {
    /** Timeouts of the two kinds of request: short for logins and codes, default for the rest. */
    private static final int SHORT_TIMEOUT_MS = 10000;
    private static final int DEFAULT_TIMEOUT_MS = 20000;

    public Context mContext;
    public AppConfig mConfig;
    public String mAccessToken;
    public User mLoginUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mConfig = MyApplication.getInstance().getConfig();
        UserSp userSp = UserSp.getInstance(this);
        // The empty string stands for no stored token. Token and user are read once here, so a
        // screen that already exists does not see a later login or logout.
        mAccessToken = userSp.getAccessToken("");
        mLoginUser = UserDao.getInstance().getUserByUserId(userSp.getUserId(""));
        MyApplication.getInstance().getActivityList().add(this);
    }

    @Override
    protected void onDestroy() {
        // This removal must stay paired with the add in onCreate, or finished screens stay in the
        // application's list.
        MyApplication.getInstance().getActivityList().remove(this);
        super.onDestroy();
    }

    public void addShortRequest(Request<?> request) {
        // DefaultRetryPolicy takes (timeout, maxRetries, backoff): here a 10 s timeout and no
        // retry, so the request is sent once.
        request.setRetryPolicy(new DefaultRetryPolicy(SHORT_TIMEOUT_MS, 0, 1f));
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    public void addDefaultRequest(Request<?> request) {
        // This is a 20 s timeout with one retry; with backoff 1 the retry waits 20000 + 20000 × 1
        // = 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 1, 1f));
        MyApplication.getInstance().getRequestQueue().add(request);
    }
}
