/*
 * A sideways list that rebuilds its children on every layout from the scroll offset mCurrentX.
 * Touch goes through a GestureDetector: a drag moves the offset, a fling runs a Scroller that
 * computeScroll follows, and a tap becomes an item click. Each offset change ends in
 * requestLayout, and onLayout then adds only the items that show. Widths and bounds come from the
 * first shown child, so items are taken as equally wide.
 */
package com.zalmeren.fClass.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its items out in a row and scrolls sideways by touch and fling. It builds the
 * views of the items that show; mCurrentX is the scroll offset in pixels.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    protected ListAdapter mAdapter;
    protected int mCurrentX;
    /**
     * Adapter position of the first child; child i shows position mFirstPosition + i.
     */
    protected int mFirstPosition;
    private int mSelection;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    private OnScrollStateChangedListener mScrollListener;
    private OnScrollStateChangedListener.ScrollState mScrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;
    /** The items' views, kept until the data changes, so that what a caller set on them stays. */
    private final SparseArray<View> mItemViews = new SparseArray<>();
    /**
     * Any data change drops the kept views, so the next layout asks the adapter afresh.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mItemViews.clear();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mItemViews.clear();
            requestLayout();
        }
    };

    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
        }

        void onScrollStateChanged(ScrollState scrollState);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching stops a fling. Returning true lets the detector see the rest of the
                // gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                // With no down event, the drag counts as 0.
                onDrag(e1 == null ? 0 : (int) (e2.getX() - e1.getX()));
                // distanceX is the last x minus the new x, so moving the finger left by 30 px
                // raises the offset by 30.
                scrollToX(mCurrentX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
                // The velocity is negated because a leftward fling must raise the offset. The
                // fling is bounded to 0..maxX.
                mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, maxX(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // Only x is tested. The index maps to a position because children are
                        // added in order from mFirstPosition.
                        int position = mFirstPosition + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        break;
                    }
                }
                return true;
            }
        });
    }

    /** Called while a finger drags the row; dx is its move since it touched down. */
    protected void onDrag(int dx) {
    }

    /** The scroll offset may be kept within other bounds by a subclass. */
    protected int clampX(int x) {
        // Keeps the offset in 0..maxX by default.
        return Math.max(0, Math.min(x, maxX()));
    }

    protected void scrollToX(int x) {
        mCurrentX = clampX(x);
        // Children are placed in onLayout, so a new offset needs a layout pass.
        requestLayout();
    }

    private int itemWidth() {
        if (getChildCount() > 0) {
            return getChildAt(0).getWidth();
        }
        return 0;
    }

    private int maxX() {
        if (mAdapter == null) {
            return 0;
        }
        // For example, padding 0, 10 items 100 wide and a view 400 wide give 600. Before any child
        // is laid out the width is 0, so maxX is 0.
        return Math.max(0, getPaddingLeft() + mAdapter.getCount() * itemWidth() + getPaddingRight() - getWidth());
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        mScrollListener = listener;
    }

    private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
        if (state != mScrollState) {
            mScrollState = state;
            if (mScrollListener != null) {
                mScrollListener.onScrollStateChanged(state);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGesture.onTouchEvent(event);
        // A drag ends on up or cancel. A fling has already set FLING before the up arrives, so it
        // stays until computeScroll ends it.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && mScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
        return handled;
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame moves the offset and asks for the next frame.
        if (mScroller.computeScrollOffset()) {
            scrollToX(mScroller.getCurrX());
            postInvalidateOnAnimation();
        } else if (mScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every pass starts with no children and adds back only the items that show.
        removeAllViewsInLayout();
        if (mAdapter == null) {
            return;
        }
        int height = bottom - top;
        // Children start at the left padding, shifted left by the offset.
        int x = getPaddingLeft() - mCurrentX;
        mFirstPosition = 0;
        // The loop stops at the first item that starts at or past the right edge.
        for (int position = 0; position < mAdapter.getCount() && x < right - left; position++) {
            View child = mItemViews.get(position);
            if (child == null) {
                // Passed no view to reuse; the result is kept so that each position keeps its own
                // view.
                child = mAdapter.getView(position, null, this);
                mItemViews.put(position, child);
            }
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // A fixed positive width is exact; otherwise the item may take at most the list's
            // width. The height always fills the list.
            child.measure(params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            int width = child.getMeasuredWidth();
            // Items that end left of 0 are skipped. With an offset of 250 and items 100 wide,
            // positions 0 and 1 are skipped and mFirstPosition becomes 2.
            if (x + width <= 0) {
                mFirstPosition = position + 1;
                x += width;
                continue;
            }
            // addViewInLayout adds the child without asking for another layout.
            addViewInLayout(child, -1, params, true);
            child.layout(x, 0, x + width, height);
            x += width;
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter stops notifying this view, so only the current adapter's changes clear
        // the cache.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mItemViews.clear();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // A new adapter starts scrolled to the left edge.
        mCurrentX = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // The selection is a position, so it is turned into a child index. getChildAt returns null
        // when that position isn't shown.
        return getChildAt(mSelection - mFirstPosition);
    }

    @Override
    public void setSelection(int position) {
        mSelection = position;
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        // Children are only the shown items, so this is the last shown position.
        return mFirstPosition + getChildCount() - 1;
    }
}
