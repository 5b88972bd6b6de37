/*
 * Shows a list of drawable resource IDs as swipeable ImageView pages in a ViewPager, with optional
 * indicator dots and an optional timed auto-advance. Either constructor, or setCoverList, calls
 * initVps, which builds the page views, the dots and the adapter, then attaches the touch and
 * page-change listeners. A Handler re-posts one Runnable every delayTime ms to move to the next
 * page. Touching the pager cancels that Runnable and releasing it schedules it again. Each page
 * selection updates the shared autoIndex, the dot states and the optional OnAdPageChangeListener.
 */
package com.zalmeren.fClass.util;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.ImageViewPagerAdapter;

import java.util.List;

public class StartViewPagerUtil {

    private OnAdItemClickListener onAdItemClickListener;
    private ViewPager             viewPager;
    private ImageViewPagerAdapter mimageViewPagerAdapter;
    private List<Integer>         mCoverList;

    /**
     * Swipe direction, worked out in onPageSelected from lastPosition and the new position.
     */
    private boolean isRight          = true;
    private int     lastPosition     = 1;
    /**
     * Counter that the auto-advance Runnable increments. onPageSelected resets it to the shown
     * page, so auto-advance carries on from wherever the user swiped to.
     */
    private int     autoIndex        = 1;
    private int     currentIndex     = 0;
    private int     delayTime        = 5000;
    private int     imgsize          = 0;

    private ImageView[]       dotViews;
    private Context           context;
    private LinearLayout      dotlayout;
    private ImageView[]       mImageViews;
    private OnAdPageChangeListener onAdPageChangeListener;
    /**
     * Whether the Runnable is currently scheduled. mIsLoop is the constructor option that allows
     * auto-advance at all.
     */
    private boolean isLoop  = false;
    private int     dotsize = 8;
    private int     dotoffset = 4;
    private boolean mIsLoop;

    /**
     * Nothing is built if the list is null or empty. dotsize and dotoffset are passed through
     * DisplayUtil.dip2px to give each dot's size and side margins.
     */
    public StartViewPagerUtil(Context context, ViewPager viewPager, LinearLayout dotlayout, int dotsize, int dotoffset, List<Integer> coverList, boolean isLoop) {
        this.context = context;
        this.viewPager = viewPager;
        this.dotlayout = dotlayout;
        this.dotsize = dotsize;
        this.dotoffset = dotoffset;
        mCoverList = coverList;
        this.mIsLoop = isLoop;
        if (mCoverList != null && mCoverList.size() > 0) {
            initVps();
        }
    }

    /**
     * Leaves dotlayout null, so initDots builds no dots and dotViews stays null.
     */
    public StartViewPagerUtil(Context context, ViewPager viewPager, List<Integer> coverList, boolean isLoop) {
        this.context = context;
        this.viewPager = viewPager;
        mCoverList = coverList;
        this.mIsLoop = isLoop;
        if (mCoverList != null && mCoverList.size() > 0) {
            initVps();
        }
    }

    public void setOnAdPageChangeListener(OnAdPageChangeListener onAdPageChangeListener) {
        this.onAdPageChangeListener = onAdPageChangeListener;
    }

    public void setOnAdItemClickListener(OnAdItemClickListener onAdItemClickListener) {
        this.onAdItemClickListener = onAdItemClickListener;
    }


    /**
     * Makes one full-size FIT_XY ImageView per cover, so page i shows cover i.
     */
    private void initAdimgs(List<Integer> coverList) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int length = coverList.size();

        mImageViews = new ImageView[length];
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(params);

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageViews[i] = imageView;
        }
        setImg(length, coverList);
    }

    /**
     * Rebuilds every page, dot and listener. The list must not be null, because initVps reads its
     * size directly.
     */
    public void setCoverList(List<Integer> coverList) {
        this.mCoverList = coverList;
        initVps();
    }

    /**
     * Sets imgsize, which the Runnable uses as the modulus for wrapping.
     */
    private void setImg(int length, List<Integer> coverList) {
        if (coverList.size() > 0) {
            imgsize = length;
            for (int i = 0; i < length; i++) {
                // Only views 1 to length-2 are filled here, and only they get click listeners. For
                // 5 covers, views 1, 2 and 3 report positions 0, 1 and 2, and views 0 and 4 are
                // not clickable.
                if (i < length - 2) {
                    final int index = i;

                    mImageViews[i + 1].setImageResource(coverList.get(i + 1));
                    mImageViews[i + 1].setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (onAdItemClickListener != null) {
                                onAdItemClickListener.onItemClick(mImageViews[(index + 1)], index);
                            }
                        }
                    });
                }
            }
            // Fills the first and last views, which the loop above skips. With a single cover,
            // both lines set view 0.
            mImageViews[0].setImageResource(mCoverList.get(0));
            mImageViews[(mCoverList.size() - 1)].setImageResource(mCoverList.get(mCoverList.size() - 1));
        }
    }

    public void initVps() {
        initAdimgs(this.mCoverList);
        initDots(mCoverList.size());
        mimageViewPagerAdapter = new ImageViewPagerAdapter(context, this.mImageViews);

        viewPager.setAdapter(mimageViewPagerAdapter);
        // 设置缓存的页面数量
        viewPager.setOffscreenPageLimit(mImageViews.length);
        // Stopping before starting means a rebuild replaces any pending Runnable instead of adding
        // a second chain.
        stopLoopViewPager();
        startLoopViewPager();
        // 设置点击事件监听器，当ViewPager点击时调用
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Setting the flag first makes stopLoopViewPager always remove the
                        // callback. On release, clearing it lets startLoopViewPager schedule
                        // again, but only when mIsLoop is true.
                        isLoop = true;
                        stopLoopViewPager();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isLoop = false;
                        startLoopViewPager();
                        break;
                }
                // Returning false leaves the event to the ViewPager, so swiping still works.
                return false;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                //state ==1的时候表示正在滑动，state==2的时候表示滑动完毕了，state==0的时候表示什么都没做，就是停在那
                Log.e("mjnonPageScrollStateChanged", "" + state);
                if (onAdPageChangeListener != null) {
                    onAdPageChangeListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onAdPageChangeListener != null) {
                    onAdPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("mjnonPageSelected", "" + position);
                autoIndex = position;
                // Moving from the last page to page 0 counts as right. Moving from page 0 to the
                // last page counts as left. For example, with imgsize 4, going from 3 to 0 sets
                // isRight true and going from 0 to 3 sets it false.
                if (lastPosition < position && lastPosition != 0) {
                    isRight = true;
                } else if (lastPosition == imgsize - 1) {
                    isRight = true;
                }

                if (lastPosition > position && lastPosition != imgsize - 1) {
                    isRight = false;
                } else if (lastPosition == 0) {
                    isRight = false;
                }
                lastPosition = position;
                currentIndex = position;
                // There is one dot per cover, so the dot index equals the page index. There are
                // none when no dot layout was given.
                for (int i = 0; dotViews != null && i < dotViews.length; i++) {
                    if (i == currentIndex) {
                        dotViews[i].setSelected(true);
                    } else {
                        dotViews[i].setSelected(false);
                    }
                }
                if (onAdPageChangeListener != null) {
                    onAdPageChangeListener.onPageSelected(position);
                }
            }
        });
        // Matches the dot initDots already marked selected.
        viewPager.setCurrentItem(0);
    }

    public void initDots(int length) {
        if (dotlayout != null) {
            // Clearing the old dots first means a rebuild through setCoverList does not append a
            // second row.
            dotlayout.removeAllViews();
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, dotsize), DisplayUtil.dip2px(context, dotsize));
            mParams.setMargins(DisplayUtil.dip2px(context, dotoffset), 0, DisplayUtil.dip2px(context, dotoffset), 0);
            dotViews = new ImageView[length];
            for (int i = 0; i < dotViews.length; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(mParams);
                imageView.setImageResource(R.drawable.iv_tab_press_green2b);
                // Each dot uses the same drawable. Only the selected state marks the current page,
                // and it starts on page 0.
                if (i == 0) {
                    imageView.setSelected(true);
                } else {
                    imageView.setSelected(false);
                }
                dotViews[i] = imageView;
                dotlayout.addView(imageView);
            }
        }
    }


    public interface OnAdItemClickListener {
        void onItemClick(View v, int pos);
    }

    public interface OnAdPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Created with no Looper argument, so it uses the Looper of the thread that builds this
     * object. Field initializers run before the constructor body, so the handler already exists
     * when the constructor calls initVps.
     */
    Handler   handler = new Handler();
    Runnable  runnable  = new Runnable() {
        public void run() {
            // When the pager has no child views, the Runnable does not re-post itself, so
            // auto-advance stops.
            if (viewPager.getChildCount() > 0) {
                handler.postDelayed(this, delayTime);
                autoIndex = autoIndex + 1;
                // Wraps around to the first page. For example, with imgsize 4 and autoIndex 3,
                // autoIndex becomes 4 and 4 % 4 selects page 0 with a smooth scroll.
                viewPager.setCurrentItem(autoIndex % imgsize, true);
            }
        }
    };

    /**
     * Leaves isLoop unchanged, so startLoopViewPager will not schedule again until the touch
     * handler clears the flag on the next release.
     */
    public void stopHandler()
    {
        handler.removeCallbacks(runnable);
    }

    private void startLoopViewPager() {
        // The isLoop guard stops a second Runnable chain from being posted, which would advance
        // pages twice per interval.
        if (mIsLoop && !isLoop && viewPager != null) {
            handler.postDelayed(runnable, delayTime);
            isLoop = true;
        }
    }

    private void stopLoopViewPager() {
        if (isLoop && viewPager != null) {
            handler.removeCallbacks(runnable);
            isLoop = false;
        }
    }

}
