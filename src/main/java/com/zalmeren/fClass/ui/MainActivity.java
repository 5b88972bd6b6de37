package com.zalmeren.fClass.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.MyJoinedCircles;
import com.zalmeren.fClass.helper.LoginHelper;
import com.zalmeren.fClass.ui.account.LoginActivity;
import com.zalmeren.fClass.ui.base.BaseActivity;

/**
 * The main screen, opened after login. On start it checks the stored login with the server; a
 * login that is no longer valid leads back to the login screen.
 */
public class MainActivity extends BaseActivity {
    private boolean mShowDiscoverFlag;
    private int mCircleId;
    private MyJoinedCircles mMyCircles;

    private final BroadcastReceiver mLoginStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!LoginHelper.ACTION_LOGIN.equals(intent.getAction())) {
                startActivity(new Intent(mContext, LoginActivity.class));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mShowDiscoverFlag = getIntent().getBooleanExtra("showDiscoverFlag", false);
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mMyCircles = (MyJoinedCircles) getIntent().getSerializableExtra("myCircles");

        registerReceiver(mLoginStateReceiver, LoginHelper.getLogInOutActionFilter());
        // Opened without a login in this run: the stored login's status is worked out first.
        if (!MyApplication.getInstance().mUserStatusChecked) {
            LoginHelper.prepareUser(this);
        }
        LoginHelper.checkStatusForUpdate(this, null);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mLoginStateReceiver);
        super.onDestroy();
    }
}
