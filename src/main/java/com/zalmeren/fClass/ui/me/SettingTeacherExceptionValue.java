/*
 * Reuses the student configuration screen unchanged, swapping in the teacher title through
 * getTitleRes.
 */
package com.zalmeren.fClass.ui.me;

import com.zalmeren.fClass.R;

/**
 * 教师端配置，由关于页的隐藏选择打开（无参数）。代码中没有可修改的配置项，只有标题和返回。
 */
public class SettingTeacherExceptionValue extends SettingStudentExceptionValue {

    @Override
    protected int getTitleRes() {
        return R.string.me_teacher_config;
    }
}
