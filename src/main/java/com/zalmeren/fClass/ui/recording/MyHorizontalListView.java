package com.zalmeren.fClass.ui.recording;

import android.content.Context;
import android.util.AttributeSet;

import com.zalmeren.fClass.view.HorizontalListView;

/**
 * The row of page thumbnails: the selected one stands in the middle (the row has kong on either
 * side). While a page records the row can't be dragged back, only forward up to one step.
 */
public class MyHorizontalListView extends HorizontalListView {
    private int mItemWidth;
    private int mMargin;
    private int mDistance;
    private boolean mIsPlaying;
    private int mPlayingIndex;
    private boolean mIsStopScroll;
    private int mStopX;
    private int mMoveLength;

    public MyHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Item width, item count, the space either side, the item margin and the odd pixel. */
    public void setPara(int itemWidth, int count, int kong, int margin, int error) {
        mItemWidth = itemWidth;
        mMargin = margin;
        setPadding(kong, 0, kong + error, 0);
    }

    /** Whether page index is recording now. */
    public void setPlaying(boolean isPlaying, int index) {
        mIsPlaying = isPlaying;
        mPlayingIndex = index;
    }

    /** While stopped the row moves forward by at most moveLength from where it stands. */
    public void setmIsStopScroll(boolean isStop, int moveLength) {
        mIsStopScroll = isStop;
        mStopX = mCurrentX;
        mMoveLength = moveLength;
    }

    /** The last drag in pixels: negative when the finger went left (on to later pages). */
    public int getDistance() {
        return mDistance;
    }

    @Override
    protected void onDrag(int dx) {
        mDistance = dx;
    }

    @Override
    protected int clampX(int x) {
        x = super.clampX(x);
        if (mIsStopScroll || mIsPlaying) {
            int from = mIsStopScroll ? mStopX : mPlayingIndex * (mItemWidth + 2 * mMargin);
            x = Math.max(from, Math.min(x, from + (mIsStopScroll ? mMoveLength : mItemWidth + 2 * mMargin)));
        }
        return x;
    }

    /** Puts the item in the middle of the row. */
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        mCurrentX = Math.max(0, position * (mItemWidth + 2 * mMargin));
        requestLayout();
    }
}
