/*
 * Feeds a ViewPager prebuilt page views from setViews and decodes each image page's file when the
 * page is instantiated, downsampled to about the size given by setPara. getItemPosition always
 * answers POSITION_NONE, so notifyDataSetChanged makes the pager rebuild every page from the
 * current lists.
 */
package com.zalmeren.fClass.ui.recording;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalmeren.fClass.bean.RecordSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the recording screen: each page's view, an image page showing its downloaded file
 * scaled to the page's size.
 */
public class MyPagerAdapter extends PagerAdapter {
    private final Context mContext;
    /**
     * Views and sources pair by index; a view past the end of the source list is added without
     * decoding.
     */
    private List<View> mViews = new ArrayList<>();
    private List<RecordSource> mSourceList = new ArrayList<>();
    private int mWidth;
    private int mHeight;
    private String mSavePath;

    public MyPagerAdapter(Context context) {
        mContext = context;
    }

    public void setViews(List<View> views) {
        mViews = views;
    }

    public void setPara(int width, int height, String savePath) {
        mWidth = width;
        mHeight = height;
        mSavePath = savePath;
    }

    public void setmSourceList(List<RecordSource> sourceList) {
        mSourceList = sourceList;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // A view still attached to an earlier container is detached first, since addView throws
        // for a child that already has a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view instanceof ImageView && position < mSourceList.size()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the picture's size. The sample size is then the smaller of
            // the width and height ratios to the page, at least 1. For example, a 2000x1500 file
            // on a 1000x500 page gives min(2, 3) = 2 and decodes at 1000x750. The max(1, …) guards
            // a page size of zero.
            options.inJustDecodeBounds = true;
            String path = mSourceList.get(position).getSourceurl();
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = Math.max(1, Math.min(options.outWidth / Math.max(1, mWidth), options.outHeight / Math.max(1, mHeight)));
            options.inJustDecodeBounds = false;
            ((ImageView) view).setImageBitmap(BitmapFactory.decodeFile(path, options));
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
