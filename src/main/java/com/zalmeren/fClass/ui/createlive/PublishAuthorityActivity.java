/*
 * Lets the user pick one of three publish ranges (public, half public or private) and returns the
 * choice as the "range" extra. At start, the incoming "range" extra marks the matching icon. Each
 * row tap calls select, which highlights one icon, clears the other two and stores the matching
 * string in mRange. The confirm button, the back arrow and the back key all end in sureRange,
 * which sets result code 3 and finishes. Only the confirm button refuses an empty range.
 */
package com.zalmeren.fClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.ToastUtil;

public class PublishAuthorityActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the result code, not a request code, so callers see 3 instead of RESULT_OK.
     */
    private final int REQUEST_CODE_PUBLISH_AUTORITY = 3;
    private TextView mTitleTv;

    private ImageView mPublicIv;
    private ImageView mPrivateIv;
    private ImageView mHalfPublicIv;
    /**
     * Holds one of the living_* strings, or whatever came in the extra, including null.
     */
    private String mRange;

    private final int SELECT_FLAG_PUBLIC = 1;
    private final int SELECT_FLAG_HALF_PUBLIC = 2;
    private final int SELECT_FLAG_PRIVATE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_authority);
        mRange = getIntent().getStringExtra("range");
        initView();
    }

    private void initView() {
        mTitleTv = findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(getString(R.string.authority_setting));
        mPublicIv = findViewById(R.id.iv_public_all);
        mPrivateIv = findViewById(R.id.iv_private_circle);
        mHalfPublicIv=findViewById(R.id.iv_half_public_all);
        // Only the icon that matches the incoming range is set. A value that matches none leaves
        // all three icons as the layout draws them.
        if (!TextUtils.isEmpty(mRange)) {
            if (mRange.equals(getString(R.string.living_public))) {
                mPublicIv.setBackgroundResource(R.drawable.public_or_private);
            } else if (mRange.equals(getString(R.string.living_private))) {
                mPrivateIv.setBackgroundResource(R.drawable.public_or_private);
            } else if (mRange.equals(getString(R.string.living_half_public))) {
                mHalfPublicIv.setBackgroundResource(R.drawable.public_or_private);
            }

        }

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.ll_public_publish).setOnClickListener(this);
        findViewById(R.id.ll_half_public_publish).setOnClickListener(this);
        findViewById(R.id.ll_private_publish).setOnClickListener(this);
        findViewById(R.id.btn_sure_publish_authority).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_public_publish:
                select(SELECT_FLAG_PUBLIC);
                break;
            case R.id.ll_half_public_publish:
                select(SELECT_FLAG_HALF_PUBLIC);
                break;
            case R.id.ll_private_publish:
                select(SELECT_FLAG_PRIVATE);
                break;
            case R.id.btn_sure_publish_authority:
                // An empty or null range shows a toast and keeps the screen open.
                if(TextUtils.isEmpty(mRange)){
                    ToastUtil.showToast(this,getString(R.string.no_publish_authority));
                    break;
                }
                sureRange();
                break;
            case R.id.lv_img_btn_left:
                // The back arrow returns the current range even when it is empty.
                sureRange();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // sureRange sets the result and calls finish before the default back handling runs.
        sureRange();
        super.onBackPressed();
    }

    /**
     * Any flag other than public or half public selects private.
     */
    private void select(int flag) {
        if (flag == SELECT_FLAG_PUBLIC) {
            mPublicIv.setBackgroundResource(R.drawable.public_or_private);
            mPrivateIv.setBackgroundResource(R.drawable.range_not_select);
            mHalfPublicIv.setBackgroundResource(R.drawable.range_not_select);
            mRange = getString(R.string.living_public);
        } else if(flag==SELECT_FLAG_HALF_PUBLIC) {
            mHalfPublicIv.setBackgroundResource(R.drawable.public_or_private);
            mPublicIv.setBackgroundResource(R.drawable.range_not_select);
            mPrivateIv.setBackgroundResource(R.drawable.range_not_select);
            mRange = getString(R.string.living_half_public);
        }
        else {
            mPrivateIv.setBackgroundResource(R.drawable.public_or_private);
            mPublicIv.setBackgroundResource(R.drawable.range_not_select);
            mHalfPublicIv.setBackgroundResource(R.drawable.range_not_select);
            mRange = getString(R.string.living_private);
        }
    }

    private void sureRange() {
        Intent intent = new Intent();
        // mRange can still be null here when nothing was passed in and nothing was chosen.
        intent.putExtra("range", mRange);
        setResult(REQUEST_CODE_PUBLISH_AUTORITY, intent);
        finish();
    }
}
