/*
 * Settings menu: one click listener, the activity itself, dispatches by view id to the account,
 * password, question and about screens, to logout, and to the back button. The bound login name is
 * read from UserSp on create and again when AccountAddActivity returns RESULT_OK. Logout clears
 * the stored login, re-prepares the user, broadcasts and closes.
 */
package com.zalmeren.fClass.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.helper.LoginHelper;
import com.zalmeren.fClass.sp.UserSp;
import com.zalmeren.fClass.ui.base.BaseActivity;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that ties AccountAddActivity's result back to onActivityResult.
     */
    private static final int REQUEST_ACCOUNT_ADD = 1;

    private TextView mAccountTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.setting);
        findViewById(R.id.rl_account).setOnClickListener(this);
        findViewById(R.id.rl_modify_password).setOnClickListener(this);
        findViewById(R.id.rl_question).setOnClickListener(this);
        findViewById(R.id.rl_about).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);

        mAccountTv = findViewById(R.id.tv_setting_account);
        // Reads UserSp rather than mLoginUser, so the text follows what the account screen saved.
        showLoginName();
    }

    // 已绑定的登录名
    private void showLoginName() {
        mAccountTv.setText(UserSp.getInstance(mContext).getLoginName(""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_account:
                // Started for a result so that a successful bind can refresh the shown name; the
                // other entries are started plainly.
                startActivityForResult(new Intent(mContext, AccountAddActivity.class), REQUEST_ACCOUNT_ADD);
                break;
            case R.id.rl_modify_password:
                startActivity(new Intent(mContext, ModifyPasswordActivity.class));
                break;
            case R.id.rl_question:
                startActivity(new Intent(mContext, QuestionActivity.class));
                break;
            case R.id.rl_about:
                startActivity(new Intent(mContext, AboutActivity.class));
                break;
            case R.id.tv_logout:
                logout();
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 绑定成功后显示新的登录名
        if (requestCode == REQUEST_ACCOUNT_ADD && resultCode == RESULT_OK) {
            showLoginName();
        }
    }

    /**
     * 退出登录：清除保存的登录信息，发出退出广播。MainActivity 收到广播后回到登录页，
     * 所以这里不再打开登录页（否则会有两个登录页）。
     */
    private void logout() {
        // The stored login is cleared before the two LoginHelper calls, so both of them run
        // against the logged-out state.
        UserSp.getInstance(mContext).clearLogin();
        // 重新判断用户状态（此时为未登录）
        LoginHelper.prepareUser(mContext);
        LoginHelper.broadcastLogout(mContext);
        finish();
    }
}
