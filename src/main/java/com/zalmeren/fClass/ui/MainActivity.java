/*
 * Hosts three tab fragments in one container. It switches tabs by hiding the current fragment and
 * showing or creating the chosen one under a fixed tag, and the three tab TextViews' selected
 * state follows the switch. onCreate reads three intent extras, shows the course tab, registers a
 * receiver for LoginHelper's login and logout actions, and calls LoginHelper to check the stored
 * user. Any broadcast other than ACTION_LOGIN sends the user to LoginActivity and closes this
 * screen. Activity results that this activity started are passed to every tab.
 */
package com.zalmeren.fClass.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.MyJoinedCircles;
import com.zalmeren.fClass.helper.LoginHelper;
import com.zalmeren.fClass.ui.account.LoginActivity;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.home.zdview.CloudFragment;
import com.zalmeren.fClass.ui.home.zdview.MyCourseFragment;
import com.zalmeren.fClass.ui.home.zdview.ZdMeFragment;

/**
 * The main screen, opened after login: the tabs "我的课程", "我" and "云端课件" over a bottom tab bar. On start
 * it checks the stored login with the server; a login that is no longer valid leads back to the
 * login screen.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG_COURSE = "tab_course";
    private static final String TAG_ME = "tab_me";
    private static final String TAG_CLOUD = "tab_cloud";

    private boolean mShowDiscoverFlag;
    private int mCircleId;
    private MyJoinedCircles mMyCircles;

    private TextView mCourseTabTv, mMeTabTv, mCloudTabTv;
    /**
     * Tag of the visible tab. It is null until the first showTab, which then has nothing to hide.
     */
    private String mCurrentTag;

    private final BroadcastReceiver mLoginStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action other than ACTION_LOGIN that the filter lets through counts as the
            // login ending, so the screen is replaced by LoginActivity.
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
        // getSerializableExtra returns null when the extra is absent, so mMyCircles may be null.
        mMyCircles = (MyJoinedCircles) getIntent().getSerializableExtra("myCircles");

        mCourseTabTv = findViewById(R.id.tv_tab_course);
        mMeTabTv = findViewById(R.id.tv_tab_me);
        mCourseTabTv.setOnClickListener(this);
        mMeTabTv.setOnClickListener(this);
        mCloudTabTv = findViewById(R.id.tv_tab_cloud);
        mCloudTabTv.setOnClickListener(this);
        // The course tab is shown before the login checks run; mCurrentTag is still null here, so
        // no fragment is hidden.
        showTab(TAG_COURSE);

        registerReceiver(mLoginStateReceiver, LoginHelper.getLogInOutActionFilter());
        // Opened without a login in this run: the stored login's status is worked out first.
        if (!MyApplication.getInstance().mUserStatusChecked) {
            LoginHelper.prepareUser(this);
        }
        // This runs on every creation, whatever mUserStatusChecked says.
        LoginHelper.checkStatusForUpdate(this, null);
    }

    /**
     * Shows the tab's fragment (created the first time) and hides the others.
     */
    private void showTab(String tag) {
        // A tap on the tab already shown returns early, so no empty transaction is made.
        if (tag.equals(mCurrentTag)) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment current = mCurrentTag == null ? null : getSupportFragmentManager().findFragmentByTag(mCurrentTag);
        if (current != null) {
            transaction.hide(current);
        }
        // Fragments are looked up by tag, so a fragment restored by the fragment manager is reused
        // instead of a second one being added. Any tag other than course or cloud creates
        // ZdMeFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = TAG_COURSE.equals(tag) ? new MyCourseFragment() : TAG_CLOUD.equals(tag) ? new CloudFragment() : new ZdMeFragment();
            transaction.add(R.id.fl_main_content, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        // commitNow applies the transaction synchronously, so the next findFragmentByTag already
        // sees the added fragment. With commit() a quick second tap could add a duplicate.
        transaction.commitNow();
        mCurrentTag = tag;
        mCourseTabTv.setSelected(TAG_COURSE.equals(tag));
        mMeTabTv.setSelected(TAG_ME.equals(tag));
        mCloudTabTv.setSelected(TAG_CLOUD.equals(tag));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_course:
                showTab(TAG_COURSE);
                break;
            case R.id.tv_tab_me:
                showTab(TAG_ME);
                break;
            case R.id.tv_tab_cloud:
                showTab(TAG_CLOUD);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of requests a fragment started itself go back to that fragment (super does it);
        // requests started through this activity go on to every tab.
        super.onActivityResult(requestCode, resultCode, data);
        // A request started by a fragment has that fragment's index in the upper 16 bits of
        // requestCode. For example, 0x10005 >> 16 = 1 is left to super, while 5 >> 16 = 0 goes to
        // every fragment.
        if ((requestCode >> 16) == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // This matches the registration in onCreate; unregistering a receiver that is not
        // registered throws, so the two must stay paired.
        unregisterReceiver(mLoginStateReceiver);
        super.onDestroy();
    }
}
