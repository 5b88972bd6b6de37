/*
 * Shows a titled publish-success screen whose back arrow just finishes it.
 */
package com.zalmeren.fClass.ui.createlive;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;

/**
 * 发布成功
 */

public class PublishSuccessActivity extends BaseActivity {

    private LinearLayout mReturnLl;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_success);
        initView();
    }

    private void initView() {
        // The view with id lv_img_btn_left is assigned to a LinearLayout field, so in this layout
        // it must be a LinearLayout.
        mReturnLl = findViewById(R.id.lv_img_btn_left);
        mReturnLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle = findViewById(R.id.tv_actionbar_title);
        mTitle.setText(getResources().getString(R.string.publish_lecture));
    }
}
