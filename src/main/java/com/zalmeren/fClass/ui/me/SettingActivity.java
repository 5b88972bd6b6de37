package com.zalmeren.fClass.ui.me;

import com.zalmeren.fClass.ui.base.BaseActivity;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {
}
