/*
 * Adds pull-down refresh and pull-up load-more to a ListView by tracking raw touch positions
 * across events in mLastY. Downward moves at the top grow the header's inner view by a damped
 * amount and consume the event; upward moves at the last row add up in mPullUpDistance. On
 * release, the header height and that tally are compared with mHeaderHeight to call onRefresh or
 * onLoadMore. mPullRefreshing and mPullLoading then block repeats until the caller calls
 * stopRefresh or stopLoadMore. The footer is added only by the first setAdapter, so it comes after
 * any header added before that call.
 */
package com.zalmeren.fClass.view.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * The refresh header is list position 0 and the load-more footer the last one; neither is
 * selectable. Pulling the header down past its height and letting go calls onRefresh; pulling up
 * at the end of the list, or a tap on the footer, calls onLoadMore. The caller ends both with
 * stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {
    /** How much of a finger move is applied to the header, so a pull feels heavy. */
    private static final float OFFSET_RATIO = 1.8f;

    private IXListViewListener mListViewListener;
    /**
     * -1 means there is no previous position; the next event sets it, so that event's delta is 0.
     */
    private float mLastY = -1;

    private View mHeaderView, mHeaderContent;
    private TextView mHeaderHintTv, mHeaderTimeTv;
    /**
     * 60 dp in pixels, e.g. 120 px at density 2; it is the threshold both for starting a refresh
     * and for a pull-up load.
     */
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private View mFooterView;
    private TextView mFooterHintTv;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private boolean mIsFooterReady = false;
    /**
     * Damped upward pull gathered while the last row shows; it is reset on each down and after
     * each release.
     */
    private float mPullUpDistance = 0;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderHintTv = mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTimeTv = mHeaderView.findViewById(R.id.xlistview_header_time);
        setHeaderVisibleHeight(0);
        // Added in the constructor, before any header a caller can add, so it is position 0; null
        // data and false keep it unselectable.
        addHeaderView(mHeaderView, null, false);

        mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
        mFooterHintTv = mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterHintTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooterHintTv.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, after the header, so that it stays the last item.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterHintTv.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (enable) {
            mFooterHintTv.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    public void stopRefresh() {
        // With no refresh running, the guard makes this call do nothing, so the header's height
        // and text are left as they are.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderVisibleHeight(0);
            mHeaderHintTv.setText(R.string.xlistview_header_hint_normal);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHintTv.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTimeTv.setText(getContext().getString(R.string.xlistview_header_last_time, time));
    }

    /** Shows this text in the footer, e.g. that there is no more data. */
    public void resetFooterContent(String content) {
        mFooterHintTv.setText(content);
    }

    public void hideFooterHint() {
        mFooterHintTv.setVisibility(View.GONE);
    }

    public void showFooterHint() {
        mFooterHintTv.setVisibility(View.VISIBLE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    private void setHeaderVisibleHeight(int height) {
        // The list measures a row of height 0 as wrap_content, so the header row wraps an inner
        // view whose height is set.
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        // Negative heights from an upward drag are clamped to 0, e.g. 20 + (int)(-90 / 1.8) = -30
        // becomes 0.
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
    }

    private int getHeaderVisibleHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void startLoadMore() {
        // A footer tap and a pull-up release both pass through this check, so no load starts
        // during a refresh or while another load runs.
        if (mEnablePullLoad && !mPullLoading && !mPullRefreshing) {
            mPullLoading = true;
            mFooterHintTv.setText(R.string.xlistview_header_hint_loading);
            if (mListViewListener != null) {
                mListViewListener.onLoadMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUpDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // Applies the move damped by 1.8 and truncated: a 90 px drag down adds 50 px,
                    // and a 90 px drag up removes 50 px.
                    setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RATIO));
                    mHeaderHintTv.setText(getHeaderVisibleHeight() > mHeaderHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    // Keeps the list scrolled to the header while it grows; returning true skips
                    // the ListView's own scrolling for this move.
                    setSelection(0);
                    return true;
                }
                if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
                        && (mPullUpDistance > 0 || deltaY < 0)) {
                    // Upward moves have a negative delta, so subtracting it grows the tally (a -90
                    // px move adds 50); downward moves shrink it, never below 0.
                    mPullUpDistance = Math.max(0, mPullUpDistance - deltaY / OFFSET_RATIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 松手：越过头部高度则刷新，上拉够远则加载更多
                mLastY = -1;
                // Skipped while a refresh runs, so the header stays at mHeaderHeight until
                // stopRefresh.
                if (!mPullRefreshing && getHeaderVisibleHeight() > 0) {
                    // With mHeaderHeight 120, a header at 130 starts a refresh and snaps back to
                    // 120, and a header at 100 collapses to 0.
                    if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderHeight) {
                        mPullRefreshing = true;
                        setHeaderVisibleHeight(mHeaderHeight);
                        mHeaderHintTv.setText(R.string.xlistview_header_hint_loading);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else {
                        setHeaderVisibleHeight(0);
                    }
                }
                // At density 2 the tally must pass 120, which takes more than 216 px of upward
                // finger travel at the end of the list.
                if (mPullUpDistance > mHeaderHeight) {
                    startLoadMore();
                }
                mPullUpDistance = 0;
                break;
            default:
                break;
        }
        // Every event except a consumed header move still reaches the ListView, so normal
        // scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    /**
     * 刷新与加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
