/*
 * Shows the app name and version, dials the contact number shown on screen, and offers a hidden
 * configuration menu. The icon's touch listener counts touch events; when a second one follows the
 * first within one second, a dialog opens. Picking its first item starts
 * SettingStudentExceptionValue, and any other item starts SettingTeacherExceptionValue.
 */
package com.zalmeren.fClass.ui.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.DeviceInfoUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mBackLeftLl;
    private TextView mActionbarTitleTv;
    private TextView mPhoneTv;
    private RelativeLayout mPhoneRl;

    /**
     * Touch counter state for the hidden gesture; all three are reset after every second event.
     */
    private long mClickTime = 0;
    private long mFirstTime = 0;
    private int mCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initView();

        TextView versionTv = findViewById(R.id.version_tv);
        String appName = getString(R.string.app_name);
        String currentVersion = DeviceInfoUtil.getVersionName(mContext);
        versionTv.setText(appName + " " + currentVersion);
        ImageView appIconIv = findViewById(R.id.iv_app);
        appIconIv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every MotionEvent delivered to the icon, not each tap, increments the count.
                mCount++;
                if (mCount == 1) {
                    mFirstTime = System.currentTimeMillis();
                } else if (mCount == 2) {
                    mClickTime = System.currentTimeMillis();
                    // For example, events at 0 ms and 800 ms open the dialog; at 0 ms and 1200 ms
                    // they do not, and counting restarts.
                    if (mClickTime - mFirstTime < 1000) {
                        showDialog();
                    }
                    //重置
                    mCount = 0;
                    mFirstTime = 0;
                    mClickTime = 0;
                }
                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });
    }

    private void initView() {
        mBackLeftLl = findViewById(R.id.lv_img_btn_left);
        mBackLeftLl.setOnClickListener(this);
        mActionbarTitleTv = findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTv.setText(R.string.about_us);
        mPhoneTv = findViewById(R.id.tv_call_me);
        mPhoneRl = findViewById(R.id.rl_call_me);
        mPhoneRl.setOnClickListener(this);
    }

    private void showDialog() {
        String[] states = {"学生端", "教师端"};
        // Item 0 is preselected; choosing an item opens the matching settings screen and closes
        // the dialog.
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("请选择要修改的配置")
                .setSingleChoiceItems(states, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    startActivity(new Intent(AboutActivity.this, SettingStudentExceptionValue.class));
                                } else {
                                    startActivity(new Intent(AboutActivity.this, SettingTeacherExceptionValue.class));
                                }
                                dialog.cancel();
                            }
                        }).create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_call_me:
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number prefilled, so no call
                // permission is needed; the number is whatever text the layout puts in mPhoneTv.
                Uri data = Uri.parse("tel:" + mPhoneTv.getText().toString());
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
        }

    }

}
