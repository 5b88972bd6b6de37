/*
 * A ViewPager whose touch paging can be switched off with setScrollble; while it is off, page
 * changes come only from calls made in code.
 */
package com.zalmeren.fClass.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose paging by swipe can be switched off.
 */
public class CanotSlidingViewpager extends ViewPager {
    private boolean mScrollble = true;

    public CanotSlidingViewpager(Context context) {
        super(context);
    }

    public CanotSlidingViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean scrollble) {
        mScrollble = scrollble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When off, the short-circuit never calls the pager. It then neither takes touches from
        // its children nor scrolls on a swipe.
        return mScrollble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollble && super.onTouchEvent(ev);
    }
}
