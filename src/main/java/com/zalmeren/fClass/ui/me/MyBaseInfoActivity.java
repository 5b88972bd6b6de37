/*
 * Shows the logged-in user's profile as read-only text: onCreate sets up the action bar with a
 * back button that only finishes the screen, then copies five fields of the BaseActivity's
 * mLoginUser into their TextViews through setInfo.
 */
package com.zalmeren.fClass.ui.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;

/**
 * 我的基本信息：登录用户的姓名、昵称、账号、手机号和单位（CreateLiveActivity 在用户没有手机号时打开）
 */
public class MyBaseInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_base_info);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.me_base_info);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each value is read once here, so changes made to mLoginUser while this screen is open do
        // not show until it is opened again.
        setInfo(R.id.tv_name, mLoginUser.getName());
        setInfo(R.id.tv_nick_name, mLoginUser.getNickName());
        setInfo(R.id.tv_login_name, mLoginUser.getLoginName());
        setInfo(R.id.tv_telephone, mLoginUser.getTelephone());
        setInfo(R.id.tv_organization, mLoginUser.getOrganization());
    }

    // 空值显示“未填写”
    private void setInfo(int id, String value) {
        ((TextView) findViewById(id)).setText(TextUtils.isEmpty(value) ? getString(R.string.me_not_filled) : value);
    }
}
