/*
 * Pages a fixed array of prebuilt ImageViews. The pager adds a page's view to its container when
 * the page is created and removes it when it is destroyed, and the view itself serves as the
 * page's key object.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The pages of a picture pager (LCViewPagerUtil): one ImageView each.
 */
public class ImageViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private ImageView[] mImageViews;

    public ImageViewPagerAdapter(Context context, ImageView[] imageViews) {
        mContext = context;
        mImageViews = imageViews;
    }

    @Override
    public int getCount() {
        return mImageViews.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the view, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, and adding one that is still attached throws
        // IllegalStateException. destroyItem's removal is what lets a page be shown again.
        container.addView(mImageViews[position]);
        return mImageViews[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
