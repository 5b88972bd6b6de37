/*
 * Lets a ViewPager's swipe paging be switched off. While the flag set by setScanScroll is false,
 * both touch hooks return false without calling the ViewPager's own handling, so drags neither
 * intercept nor move pages.
 */
package com.zalmeren.fClass.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off (setScanScroll(false)); its pages still change
 * through setCurrentItem.
 */
public class MyViewPager extends ViewPager {
    private boolean mScanScroll = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        mScanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScanScroll && super.onTouchEvent(ev);
    }
}
