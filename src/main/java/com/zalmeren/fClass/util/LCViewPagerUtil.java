/*
 * Builds an endlessly looping image carousel on a ViewPager from a list of covers, with optional
 * indicator dots and timed auto-advance. initVps() creates one ImageView per cover plus a padding
 * page at each end: a copy of the last cover before the first, and of the first after the last. It
 * hands these to ImageViewPagerAdapter and opens on page 1. The page-change listener jumps without
 * animation from a padding page to the real page it copies, keeps the selected dot in step and
 * forwards events to the outside listener. A Handler runnable advances one page every delayTime
 * ms; touching the pager stops it and lifting the finger restarts it.
 */
package com.zalmeren.fClass.util;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.ImageViewPagerAdapter;
import com.zalmeren.fClass.bean.LectureCover;

import java.util.List;

public class LCViewPagerUtil {

    // 装ImageView数组
    private ImageView[] mImageViews;
    // 4.定义一个ViewPager
    private ViewPager viewPager;
    // 5.定义一个父Context引用
    private Context context;
    // 6.把自定义的底部切换的点组成的View添加到mViewPager中的LinearLayout组件中
    private LinearLayout dotlayout;
    // 7.装点的ImageView数组
    private ImageView[] dotViews;
    // 8.Viewpager适配器
    private ImageViewPagerAdapter mimageViewPagerAdapter;
    // 9.是否在循环定义
    private boolean isLoop;
    // 封面实体类集合
    private List<LectureCover> mCoverList;
    // 是否无限循环滚动
    private boolean mIsLoop;
    // 滑动切换页面和自身点击的两个接口
    private OnAdPageChangeListener onAdPageChangeListener;
    /**
     * Receives the cover's index in the list, not the pager position, along with the clicked view.
     */
    private OnAdItemClickListener onAdItemClickListener;

    public interface OnAdItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnAdPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPexels);

        /**
         * Receives the raw pager position, which counts the padding pages, so position 1 is the
         * first cover.
         */
        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public LCViewPagerUtil(Context context, ViewPager viewPager, LinearLayout dotlayout,
                           int dotsize, int dotoffset, List<LectureCover> coverList, boolean isLoop) {
        this.context = context;
        this.viewPager = viewPager;
        this.dotlayout = dotlayout;
        // Only this constructor sets dot size and margin; the other leaves dotlayout null, so no
        // dots are built.
        this.dotsize = dotsize;
        this.dotoffset = dotoffset;
        this.mCoverList = coverList;
        this.mIsLoop = isLoop;
        // 静默下也进行初始化数据

        if (mCoverList != null && mCoverList.size() > 0) {
            // An empty or null list builds nothing here; pages appear only once setCoverList() or
            // initVps() runs.
            initVps();
        }
    }

    public LCViewPagerUtil(Context context, ViewPager viewPager, List<LectureCover> coverList,
                           boolean isLoop) {
        this.context = context;
        this.viewPager = viewPager;
        this.mCoverList = coverList;
        this.mIsLoop = isLoop;
        // 静默下也进行初始化数据

        if (mCoverList != null && mCoverList.size() > 0) {
            initVps();
        }
    }

    /**
     * 设置AdPageChangeListener
     */
    public void setOnAdPageChangeListener(OnAdPageChangeListener onAdPageChangeListener) {
        this.onAdPageChangeListener = onAdPageChangeListener;
    }

    /**
     * 设置OnAdItemClickListener
     */
    public void setOnAdItemClickListener(OnAdItemClickListener onAdItemClickListener) {
        this.onAdItemClickListener = onAdItemClickListener;
    }

    /**
     * 初始化数组图片数据
     *
     */
    private void initAdimgs(List<LectureCover> coverList) {
        // 初始化图片数据

        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // With 3 covers the array holds 5 pages: 0 and 4 are padding, 1 to 3 are the covers.
        int beannum = coverList.size();
        // 需要无限循环滚动广告，所以实际的图片应为当前图片+前尾各加一张图片
        mImageViews = new ImageView[beannum + 2];
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(mParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageViews[i] = imageView;
        }
        setImg(mImageViews.length, coverList);
    }

    /**
     * 更新PagerAdapter数据源
     */
    public void setCoverList(List<LectureCover> coverList) {
        this.mCoverList = coverList;
        // Rebuilds every page, the dots and the adapter, and restarts the timer.
        this.initVps();
    }

    /**
     * 添加图片资源
     *
     */
    private void setImg(int pageCount, List<LectureCover> coverList) {
        // 添加图片资源
        // 添加头尾各一张图片

        // The pager holds the two padding pages even with no covers, and the loop steps by them.
        imgsize = pageCount;
        // With no covers the two padding pages stay blank.
        if (coverList.size() > 0) {
            for (int i = 0; i < pageCount; i++) {

                final int index = i;
                // Cover i goes to page i + 1, leaving page 0 and the last page for the copies set
                // below.
                if (i < pageCount - 2) {
                    // A cover without a URL shows its local drawable resId instead of loading an
                    // image.
                    if (TextUtils.isEmpty(coverList.get(i).getUrl())) {
                        mImageViews[i + 1].setImageResource(coverList.get(i)
                                .getResId());
                    } else {
                        ImageLoader.getInstance().displayImage(
                                StringUtils.getFullUrl((coverList.get(i)).getUrl()),
                                mImageViews[i + 1]);
                    }

                    mImageViews[i + 1].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onAdItemClickListener != null) {
                                // index is a final copy of i, so each listener reports its own
                                // cover index.
                                onAdItemClickListener.onItemClick(mImageViews[index + 1], index);
                            }
                        }
                    });
                }
            }

            // 第一张图为原数组最后一张图
            if (TextUtils.isEmpty(coverList.get(coverList.size() - 1).getUrl())) {
                // The padding copies get no click listener.
                mImageViews[0].setImageResource(coverList.get(coverList.size() - 1).getResId());
            } else {
                ImageLoader.getInstance()
                        .displayImage(StringUtils.getFullUrl(coverList.get(coverList.size() - 1).getUrl()),
                                 mImageViews[0]);
            }
            // 最后一张图为原数组第一张图

            if (TextUtils.isEmpty(coverList.get(0).getUrl())) {
                mImageViews[pageCount - 1].setImageResource(coverList.get(0).getResId());
            } else {
                ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(coverList.get(0).getUrl()),
                        mImageViews[pageCount - 1]);
            }
        }

    }

    /**
     * 初始化ViewPager及其他View
     *
     */
    public void initVps() {
        // 1.初始化图片数组
        initAdimgs(mCoverList);
        // 2.初始化点
        initDots(mCoverList.size());
        // 3.适配器设置数据源
        mimageViewPagerAdapter = new ImageViewPagerAdapter(context, mImageViews);
        // 4.viewPage设置适配器
        viewPager.setAdapter(mimageViewPagerAdapter);
        // 5.viewPager设置OffscreenPageLimit
        viewPager.setOffscreenPageLimit(mImageViews.length);
        // Stopping first makes start post afresh, since start does nothing while isLoop is already
        // true; the delay then counts from this rebuild.
        stopLoopViewPager();
        // 6.viewPage启动定时,开始自动轮播广告条
        startLoopViewPager();
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // isLoop is forced before each call because stop acts only when it is true and
                // start only when it is false, so down and move always cancel the timer and up and
                // cancel always repost it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isLoop = true;
                        stopLoopViewPager();
                        break;
                    case MotionEvent.ACTION_UP:
                        isLoop = false;
                        startLoopViewPager();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isLoop = true;
                        stopLoopViewPager();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        isLoop = false;
                        startLoopViewPager();
                        break;
                }
                // Returning false lets the ViewPager still handle the touch as a swipe.
                return false;
            }
        });
        // viewpager滑动监听事件
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // 页面发生改变，并且在最后或者最前的时候，无动画，置换位置
                if (isRight && state != ViewPager.SCROLL_STATE_DRAGGING) {
                    if (lastPosition == 0) {
                        viewPager.setCurrentItem(imgsize - 2, false);
                    } else if (lastPosition == imgsize - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }

                // 通知外部监听
                if (onAdPageChangeListener != null) {
                    onAdPageChangeListener.onPageScrollStateChanged(state);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 向左滑动到头尾时，无动画，置换位置
                if (isRight == false && positionOffset < 0.01) {
                    if (position == 0) {
                        viewPager.setCurrentItem(imgsize - 2, false);
                    } else if (position == imgsize - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }

                // 通知外部监听
                if (onAdPageChangeListener != null) {
                    onAdPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeping autoIndex equal to the shown page lets the timer continue from wherever
                // a swipe or jump left off.
                autoIndex = position;
                // 这里的数值和实际有0、1的差距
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
                // 设置被点击状态dot的背景色
                // 这里的数值和实际有0、1的差距 应减一处理

                if (position == 0) {
                    currentIndex = imgsize - 2;
                } else if (position == imgsize - 1) {
                    currentIndex = 1;
                } else {

                    currentIndex = position;
                }

                if (dotViews != null) {
                    for (int i = 0; i < dotViews.length; i++) {
                        if (i == currentIndex - 1) {
                            dotViews[i].setSelected(true);
                        } else {
                            dotViews[i].setSelected(false);
                        }
                    }
                }

                // 通知外部监听
                if (onAdPageChangeListener != null) {
                    onAdPageChangeListener.onPageSelected(position);
                }

            }
        });
        // 7.默认加载第一张图片
        viewPager.setCurrentItem(1);
    }

    /**
     * 初始化点
     *
     */
    public void initDots(int beannum) {
        // A null layout, as with the second constructor, skips dots entirely and leaves dotViews
        // null.
        if (dotlayout != null) {
            // 底部导航点布局加载
            // 布局参数，使点的大小和外边距可控
            dotlayout.removeAllViews();
            // Size and margin are given in dp and converted to pixels for this screen.
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(
                    context, dotsize), DisplayUtil.dip2px(context, dotsize));
            dotParams.setMargins(DisplayUtil.dip2px(context, dotoffset), 0,
                    DisplayUtil.dip2px(context, dotoffset), 0);
            dotViews = new ImageView[beannum];
            for (int i = 0; i < beannum; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(dotParams);
                imageView.setImageResource(R.drawable.iv_tab_press);
                // The first dot starts selected to match the opening page 1.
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

    /**
     * 移除轮播图，在页面销毁时进行调用
     */
    public void stopHandler() {
        handler.removeCallbacks(runnable);
    }

    /**
     * True when the last page change went to a higher page or came off the last padding page; read
     * by the scroll callbacks to pick when a padding page is swapped.
     */
    private boolean isRight = true;
    /**
     * Page shown before the current onPageSelected call; starts at 1, the first real page.
     */
    private int lastPosition = 1;
    /**
     * 自动轮播到下一个广告
     */
    private int autoIndex = 1;

    /**
     * 当前ViewPager中的页面
     */
    private int currentIndex = 0;

    /**
     * 轮播延时
     */
    private int delayTime = 5000;

    /**
     * 广告条图片总数（包含虚拟的首尾图片）
     */
    private int imgsize = 0;

    /**
     * 点的大小（DIP）
     */
    private int dotsize = 8;

    /**
     * 点的左右外边距
     */
    private int dotoffset = 4;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds this
     * object.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        public void run() {

            // While the pager has no child views the runnable does not repost itself, so
            // auto-advance halts until it is posted again.
            if (viewPager.getChildCount() > 0) {
                // Each run schedules the next one before changing page, giving a steady delayTime
                // rhythm.
                handler.postDelayed(this, delayTime);
                // The modulo keeps the page in range. Example with imgsize 5: autoIndex goes 3 to
                // 4, showing the copy of cover 0, then the jump back sets autoIndex to 1 through
                // onPageSelected.
                autoIndex++;
                // 实现自动切换
                // 这里的数值和实际有0、1的差距
                viewPager.setCurrentItem(autoIndex % imgsize, true);
            }
        }
    };

    /**
     * 打开定时器 isLoop默认为false
     */
    private void startLoopViewPager() {
        // mIsLoop turns auto-advance on at all; isLoop keeps the runnable from being posted twice.
        if (mIsLoop && !isLoop && viewPager != null) {
            handler.postDelayed(runnable, delayTime);
            isLoop = true;
        }
    }

    /**
     * 停止定时器
     */
    private void stopLoopViewPager() {
        if (isLoop && viewPager != null) {
            handler.removeCallbacks(runnable);
            isLoop = false;
        }
    }

}
