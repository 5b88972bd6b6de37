/*
 * Shows coupon usage details for one coupon template in two swipeable tabs, a chart and a table,
 * each a CouponDetailsFragment set up through its argument bundle. onCreate reads the template id,
 * circle name and circle logo from the launching intent before initView runs, because both the
 * fragment arguments and the share popup use them. The list mTab is the single source for the
 * pager's pages and the tab titles. The action bar's right-hand area is reused as a share button
 * that opens a share popup for the template.
 */
package com.zalmeren.fClass.ui.pay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.slidingtablayout.PagerItem;
import com.zalmeren.fClass.slidingtablayout.view.OrderSlidingTabLayout;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.home.WxShareWindow;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券使用详情
 */
public class CouponDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pager position and tab index both index this list, so the chart is page 0 and the table is
     * page 1.
     */
    private List<PagerItem> mTab = new ArrayList<>();

    private MyViewPager mDetailsVp;
    private OrderSlidingTabLayout mTabLayout;
    private CouponDetailsFragment mStatisFragment, mTableFragment;

    /**
     * Stays 0 when the intent has no "templetId" extra.
     */
    private int mTempletId;

    private String mCircleName, mCircleLogo;

    private WxShareWindow mWxShareWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_details);
        // Read before initView, because the argument bundles built there copy mTempletId.
        mTempletId = getIntent().getIntExtra("templetId", 0);
        mCircleName = getIntent().getStringExtra("circleName");
        mCircleLogo = getIntent().getStringExtra("circleLogo");
        initView();
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        TextView titleTv = findViewById(R.id.tv_actionbar_title);
        titleTv.setText(R.string.coupon_details);
        RelativeLayout shareRl = findViewById(R.id.rl_check_state);
        shareRl.setVisibility(View.VISIBLE);
        shareRl.setOnClickListener(this);
        TextView shareTv = findViewById(R.id.tv_check_state);
        shareTv.setText(R.string.coupon_share);
        mDetailsVp = findViewById(R.id.vp_details);
        mTabLayout = findViewById(R.id.stb_details_tabbar);

        mStatisFragment = new CouponDetailsFragment();
        mTab.add(new PagerItem("图表", mStatisFragment));
        Bundle chartBundle = new Bundle();
        // Type 2 makes the fragment load the chart WebView, and type 1 (set below) makes it build
        // the paged list.
        chartBundle.putInt("type", 2);
        chartBundle.putInt("templetId", mTempletId);
        mStatisFragment.setArguments(chartBundle);

        mTableFragment = new CouponDetailsFragment();
        mTab.add(new PagerItem("表格", mTableFragment));
        Bundle tableBundle = new Bundle();
        tableBundle.putInt("type", 1);
        tableBundle.putInt("templetId", mTempletId);
        mTableFragment.setArguments(tableBundle);

        mDetailsVp.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mDetailsVp);
    }

    /**
     * 图表/表格 Adapter
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter implements OrderSlidingTabLayout.TabItemName {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Pages come straight from mTab, so adding a PagerItem there is enough to add a tab.
         */
        @Override
        public Fragment getItem(int position) {
            return mTab.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return mTab.size();
        }

        /**
         * Supplies tab titles to OrderSlidingTabLayout through its TabItemName interface, using
         * the same index as getItem.
         */
        @Override
        public String getTabName(int position) {
            return mTab.get(position).getTitle();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            // rl_check_state is the action bar area that initView makes visible and relabels as
            // the share button.
            case R.id.rl_check_state: {
                showWxShareWindow(v);
            }
            break;
        }
    }

    private void showWxShareWindow(View v) {
        // A new popup is built on every tap and replaces the one in mWxShareWindow.
        mWxShareWindow = new WxShareWindow(this, this);
        mWxShareWindow.setShareType(5);
        // The stored logo path goes through StringUtils.getFullUrl before it is passed to the
        // share window.
        mWxShareWindow.setShareNewCoupon(mCircleName, StringUtils.getFullUrl(mCircleLogo), mTempletId);
        mWxShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
