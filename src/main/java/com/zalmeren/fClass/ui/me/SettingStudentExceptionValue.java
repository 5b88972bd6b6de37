/*
 * Shows a titled configuration screen whose only action is the back button; the title comes from
 * getTitleRes, which onCreate calls after setContentView.
 */
package com.zalmeren.fClass.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;

/**
 * 学生端配置，由关于页的隐藏选择打开（无参数）。代码中没有可修改的配置项，只有标题和返回。
 */
public class SettingStudentExceptionValue extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_exception_value);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(getTitleRes());
        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Hook for subclasses: SettingTeacherExceptionValue overrides it to reuse this layout with
     * another title.
     */
    protected int getTitleRes() {
        return R.string.me_student_config;
    }
}
