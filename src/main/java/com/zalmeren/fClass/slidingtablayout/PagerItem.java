package com.zalmeren.fClass.slidingtablayout;

import android.support.v4.app.Fragment;

/**
 * A page of a tabbed pager: its tab's title and its fragment.
 */
public class PagerItem {
    private final String mTitle;
    private final Fragment mFragment;

    public PagerItem(String title, Fragment fragment) {
        mTitle = title;
        mFragment = fragment;
    }

    public String getTitle() {
        return mTitle;
    }

    public Fragment getFragment() {
        return mFragment;
    }
}
