/*
 * Shows either the phone or the PC upload guide section, chosen by the "type" argument. When the
 * view is created, it reads the type, defaulting to PHONE_GUIDE, and makes one section visible and
 * the other gone.
 */
package com.zalmeren.fClass.ui.createlive;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.EasyFragment;

/**
 * 上传课件的指引页
 */

public class UploadGuideFragment extends EasyFragment {

    public static final int PHONE_GUIDE = 1; //手机指引
    public static final int PC_GUIDE = 2;//电脑指引

    private int mType;//上传文件来源

    private LinearLayout mGuidePhoneLl; //手机端指引
    private LinearLayout mGuidePcLl; //电脑端指引

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_upload_guide;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {
        if (createView) {
            // Arguments must be non-null, as UploadGuideActivity ensures. A missing key falls back
            // to the phone guide.
            mType = getArguments().getInt("type", PHONE_GUIDE);
            initView();
        }
    }

    private void initView() {
        mGuidePhoneLl = (LinearLayout) findViewById(R.id.ll_guide_phone);
        mGuidePcLl = (LinearLayout) findViewById(R.id.ll_guide_pc);
        // A type other than the two constants leaves both sections as the layout declares them.
        if (mType == PHONE_GUIDE) {
            mGuidePhoneLl.setVisibility(View.VISIBLE);
            mGuidePcLl.setVisibility(View.GONE);
        } else if (mType == PC_GUIDE) {
            mGuidePhoneLl.setVisibility(View.GONE);
            mGuidePcLl.setVisibility(View.VISIBLE);
        }
    }
}
