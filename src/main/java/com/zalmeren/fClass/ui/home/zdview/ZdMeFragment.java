/*
 * Shows the logged-in user's account name and display name under a "me" title, with an action bar
 * button that opens SettingActivity. Everything is filled once in initView when the view is
 * created, from UserSp and the host BaseActivity's mLoginUser.
 */
package com.zalmeren.fClass.ui.home.zdview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.sp.UserSp;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.base.EasyFragment;
import com.zalmeren.fClass.ui.me.SettingActivity;

public class ZdMeFragment extends EasyFragment implements View.OnClickListener {
    private TextView mJobNumTv, mNameTv;

    private BaseActivity mBaseActivity;

    /**
     * Set to this fragment when its view is created; getInstance returns null before that.
     */
    private static ZdMeFragment INSTANCE = null;

    public static ZdMeFragment getInstance() {
        return INSTANCE;
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_zd_me;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {
        if (createView) {
            INSTANCE = this;
            // The host must be a BaseActivity, since getUserName reads its mLoginUser.
            mBaseActivity = (BaseActivity) getActivity();

            initView();
        }
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setVisibility(View.INVISIBLE);
        TextView title = (TextView)findViewById(R.id.tv_actionbar_title);
        title.setText(R.string.me);
        ImageView rightIv = (ImageView) findViewById(R.id.iv_actionbar_right);
        rightIv.setBackgroundResource(R.drawable.me_setting);
        rightIv.setVisibility(View.VISIBLE);
        // The click listener sits on lv_img_share_right, not on the icon view set up above.
        findViewById(R.id.lv_img_share_right).setOnClickListener(this);

        mJobNumTv = (TextView) findViewById(R.id.tv_user_job_num);
        mNameTv = (TextView) findViewById(R.id.tv_user_name);

        // The logged-in user's account is shown only when it has one; otherwise the view keeps its
        // layout text.
        if (!TextUtils.isEmpty(UserSp.getInstance(getActivity()).getLoginName(""))) {
            mJobNumTv.setText(UserSp.getInstance(getActivity()).getLoginName(""));
        }

        mNameTv.setText(getUserName());
    }

    /**
     * Prefers the real name and falls back to the nickname when the name is null or empty: name ""
     * with nickname "abc" gives "abc".
     */
    private String getUserName() {
        return TextUtils.isEmpty(mBaseActivity.mLoginUser.getName()) ? mBaseActivity.mLoginUser.getNickName() : mBaseActivity.mLoginUser.getName();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_share_right:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            default:break;
        }
    }
}
