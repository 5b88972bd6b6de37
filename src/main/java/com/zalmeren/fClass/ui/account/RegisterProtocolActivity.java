/*
 * Shows the registration agreement screen, titled with the app name inside 《》, and closes it from
 * the back button.
 */
package com.zalmeren.fClass.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;

/**
 * 用户注册使用权责协议
 */
public class RegisterProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_protocol);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(
                "《" + getString(R.string.app_name) + "用户注册使用权责协议》");
        // The back button only finishes the screen; no result is set, so a caller sees
        // RESULT_CANCELED.
        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
