/*
 * Shows two upload-guide tabs, phone and PC. Each tab is an UploadGuideFragment that an int "type"
 * argument tells which guide to show. initView fills mTab in tab order and sets each fragment's
 * arguments. It then installs ViewPagerAdapter, which reads fragments and tab titles from mTab,
 * and binds the sliding tab layout to the pager.
 */
package com.zalmeren.fClass.ui.createlive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.slidingtablayout.PagerItem;
import com.zalmeren.fClass.slidingtablayout.view.OrderSlidingTabLayout;
import com.zalmeren.fClass.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class UploadGuideActivity extends BaseActivity {

    private ViewPager mViewPager;
    private OrderSlidingTabLayout mTabLayout;
    private UploadGuideFragment mPhoneGuideFragment;
    private UploadGuideFragment mPcGuideFragment;

    /**
     * Position 0 is the phone guide and position 1 the PC guide. The adapter takes its count and
     * titles from this list.
     */
    private List<PagerItem> mTab = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_guide);
        initView();
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.tv_actionbar_title);
        titleTv.setText(getString(R.string.doc_guide));
        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mViewPager = findViewById(R.id.vp_guide);
        mTabLayout = findViewById(R.id.stb_guide_tabbar);
        mPhoneGuideFragment = new UploadGuideFragment();
        mTab.add(new PagerItem(getString(R.string.use_phone_upload), mPhoneGuideFragment));
        Bundle phoneBundle = new Bundle();
        // Arguments are attached before the adapter is installed, while the fragment is not yet
        // added to any FragmentManager.
        phoneBundle.putInt("type", UploadGuideFragment.PHONE_GUIDE);
        mPhoneGuideFragment.setArguments(phoneBundle);
        mPcGuideFragment = new UploadGuideFragment();
        mTab.add(new PagerItem(getString(R.string.use_pc_upload), mPcGuideFragment));
        Bundle pcBundle = new Bundle();
        pcBundle.putInt("type", UploadGuideFragment.PC_GUIDE);
        mPcGuideFragment.setArguments(pcBundle);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);
    }

    /**
     * getItem returns the instances already built in initView instead of creating new ones.
     * FragmentPagerAdapter calls it only when the manager holds no fragment for that position.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter implements OrderSlidingTabLayout.TabItemName {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mTab.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return mTab.size();
        }

        @Override
        public String getTabName(int position) {
            return mTab.get(position).getTitle();
        }
    }

}
