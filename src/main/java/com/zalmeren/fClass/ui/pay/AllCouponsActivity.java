/*
 * Shows the user's own coupons on three swipeable tabs: unused, used and expired. Each tab is a
 * CouponUseStateFragment that gets its category as an int under the "useType" argument. initView
 * builds the three fragments and their titles into mTab before the pager adapter is set, because
 * the adapter reads mTab for pages, page count and tab titles. The back button closes the screen,
 * and the "get more coupons" link opens CouponCenterActivity.
 */
package com.zalmeren.fClass.ui.pay;

import android.content.Intent;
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

/**
 * 我的优惠劵界面
 */
public class AllCouponsActivity extends BaseActivity implements View.OnClickListener{

    private OrderSlidingTabLayout mTabLayout;       //头部item
    private ViewPager mViewPager;                   //fragment页面管理容器
    private CouponUseStateFragment mUnusedFragment;
    private CouponUseStateFragment mAlreadyUseFragment;
    private CouponUseStateFragment mOverdueFragment;
    /**
     * The order of entries sets both page order and tab order, so index 0 is the unused tab, 1 the
     * used tab and 2 the expired tab.
     */
    private List<PagerItem> mTab = new ArrayList<>(); //所有fragment页面集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_coupons);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.coupon);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mViewPager = findViewById(R.id.vp_all_coupon);
        mTabLayout = findViewById(R.id.stb_coupon_tabbar);
        //未使用
        mUnusedFragment = new CouponUseStateFragment();
        mTab.add(new PagerItem("未使用", mUnusedFragment));
        Bundle unUsedBundle = new Bundle();
        unUsedBundle.putInt("useType", CouponUseStateFragment.TYPE_UNUSED);
        // The argument is set right after the fragment is created, before the pager adds it, so
        // the fragment carries its category from its first attach.
        mUnusedFragment.setArguments(unUsedBundle);
        //已使用
        mAlreadyUseFragment = new CouponUseStateFragment();
        mTab.add(new PagerItem("已使用", mAlreadyUseFragment));
        Bundle useBundle = new Bundle();
        useBundle.putInt("useType", CouponUseStateFragment.TYPE_ALREADY_USE);
        mAlreadyUseFragment.setArguments(useBundle);
        //已过期
        mOverdueFragment = new CouponUseStateFragment();
        mTab.add(new PagerItem("已过期", mOverdueFragment));
        Bundle overdueBundle = new Bundle();
        overdueBundle.putInt("useType", CouponUseStateFragment.TYPE_OVERDUE);
        mOverdueFragment.setArguments(overdueBundle);
        //设置适配器
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // Linked after setAdapter, so the pager already has its adapter when the tab bar is bound
        // to it.
        mTabLayout.setViewPager(mViewPager);
        //领取更多优惠券
        findViewById(R.id.tv_get_more_coupons).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_get_more_coupons: //领取更多优惠券
                startActivity(new Intent(this, CouponCenterActivity.class));
                break;
            case R.id.lv_img_btn_left: //返回
                finish();
                break;
        }
    }

    /**
     * Serves the prebuilt fragments from mTab by position, and also implements
     * OrderSlidingTabLayout.TabItemName to supply each tab's title.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter implements OrderSlidingTabLayout.TabItemName{

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment for a position is not already
            // in the FragmentManager, and the stored instance is returned then.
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
