/*
 * Shows the result page after a learning circle is created, filling the logo, name and optional
 * admin-application text from the launching Intent's extras. Its buttons open the new circle,
 * start creating a live lecture, close the page, or open a WeChat share window for an invitation.
 * For the invitation, a worker thread reads network time and posts it to mHandler, which sets the
 * share data with a seven-day deadline and shows the window. mWxShareWindow is created only on the
 * invite tap, so the handler's code relies on that tap coming first.
 */
package com.zalmeren.fClass.ui.createcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.createlive.CreateLiveActivity;
import com.zalmeren.fClass.ui.home.WxShareWindow;
import com.zalmeren.fClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.fClass.util.DateFormatUtil;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.view.CircleImageView;

public class CreateCircleSuccessActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitleTv;
    private TextView mIntoCircleTv;
    private CircleImageView mCircleLogoCiv;
    private TextView mCircleNameTv;
    private TextView mCircleApplyTv;
    private TextView mOfficialTv;
    private TextView mInviteTv;
    private TextView mCreateTv;

    private int mType;
    private int mCircleId;
    private String mCircleName;
    private String mIcon;
    private String mFatherCircleName;

    private WxShareWindow mWxShareWindow;

    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on the main thread, where the popup may be touched. Code 2 matches the message
     * posted by showWxShareWindow.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // The page may have been left while the time was read; its window is gone then
                    if (isFinishing()) {
                        break;
                    }
                    // invitation stays valid for seven days from the network time
                    long deadline = (long) msg.obj + 7 * 24 * 3600 * 1000;
                    // The sharer's display name comes from getUserName, and the icon path is
                    // turned into a full URL, as for the logo in initView.
                    mWxShareWindow.setShareCircleInvite(mCircleName, mLoginUser.getUserId(),
                            getUserName(), StringUtils.getFullUrl(mIcon), String.valueOf(mCircleId),
                            deadline, mAccessToken);
                    // The popup is anchored to the invite button and placed at the bottom centre
                    // of the screen.
                    if (mInviteTv != null) {
                        mWxShareWindow.showAtLocation(mInviteTv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_success);
        // Missing int extras default to 0, so any type other than the sub-circle constant leaves
        // the apply text as the layout sets it.
        mType = getIntent().getIntExtra("type", 0);
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mCircleName = getIntent().getStringExtra("circleName");
        mIcon = getIntent().getStringExtra("icon");
        mFatherCircleName = getIntent().getStringExtra("fatherCircleName");
        initView();
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mTitleTv = findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.publish_circle);

        mIntoCircleTv = findViewById(R.id.tv_into_circle);
        mIntoCircleTv.setOnClickListener(this);
        mCircleLogoCiv = findViewById(R.id.civ_circle_logo);
        mCircleNameTv = findViewById(R.id.tv_circle_name);
        mCircleApplyTv = findViewById(R.id.tv_circle_apply);
        mOfficialTv = findViewById(R.id.tv_official);
        // Lets link spans in the official text respond to taps.
        mOfficialTv.setMovementMethod(LinkMovementMethod.getInstance());
        mInviteTv = findViewById(R.id.tv_invite_join);
        mInviteTv.setOnClickListener(this);
        mCreateTv = findViewById(R.id.tv_create_lecture);
        mCreateTv.setOnClickListener(this);

        // Only a sub-circle gets the administrator-application line, which formats the parent
        // circle's name into the string resource.
        if (mType == RelevanceCircleActivity.TYPE_SON_CLASS) {
            mCircleApplyTv.setVisibility(View.VISIBLE);
            mCircleApplyTv.setText(String.format(getString(R.string.apply_for_administrator), mFatherCircleName));
        }

        ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(mIcon), mCircleLogoCiv,
                MyApplication.mCircleDefaultLogoOptions);
        mCircleNameTv.setText(mCircleName);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two forward actions finish this page, so Back from the next screen skips the
            // success page.
            case R.id.tv_into_circle:
                startActivity(new Intent(this, LearningCircleDetailActivity.class)
                        .putExtra("circleId", mCircleId));
                finish();
                break;
            case R.id.tv_invite_join:
                showWxShareWindow();
                break;
            case R.id.tv_create_lecture:
                startActivity(new Intent(this, CreateLiveActivity.class));
                finish();
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    private void showWxShareWindow() {
        // A new window is built on each tap, replacing any earlier one, with share type 2 and the
        // code button enabled before its data arrives.
        mWxShareWindow = new WxShareWindow(this, this);
        mWxShareWindow.setShareType(2);
        mWxShareWindow.showCodeBtn();
        // The time is fetched off the main thread and handed back as message 2, whose obj must
        // hold a long timestamp in milliseconds for the deadline sum.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = DateFormatUtil.getNetTime();
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private String getUserName() {
        // Uses the nickname when the real name is null or empty.
        return TextUtils.isEmpty(mLoginUser.getName()) ? mLoginUser
                .getNickName() : mLoginUser.getName();
    }
}
