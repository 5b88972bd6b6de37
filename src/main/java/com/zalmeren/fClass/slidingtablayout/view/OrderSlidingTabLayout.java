/*
 * setViewPager builds one equal-width TextView tab per adapter page and makes each tab's click
 * show its page. A page change listener keeps the tabs' selected state in step with the pager, and
 * the selected flag on each child is what the tab styling can react to.
 */
package com.zalmeren.fClass.slidingtablayout.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page, named by the pager's adapter (TabItemName). A tap
 * on a tab shows its page; the tab of the shown page is selected.
 */
public class OrderSlidingTabLayout extends LinearLayout {
    private ViewPager mViewPager;

    public OrderSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Clears the tabs from an earlier call, so the row matches the current adapter.
        removeAllViews();
        // The adapter must be set before this call and must implement TabItemName, or the cast or
        // the count below fails.
        TabItemName names = (TabItemName) viewPager.getAdapter();
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(names.getTabName(i));
            tab.setGravity(Gravity.CENTER);
            // The size is in sp, the unit that setTextSize uses by default.
            tab.setTextSize(15);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the row evenly, so four pages give each tab a
            // quarter of it.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // The page already showing gets no onPageSelected call, so its tab is marked here.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // One child is selected when the position is in range, and an out-of-range position
            // clears them all.
            getChildAt(i).setSelected(i == position);
        }
    }

    public interface TabItemName {
        String getTabName(int position);
    }
}
