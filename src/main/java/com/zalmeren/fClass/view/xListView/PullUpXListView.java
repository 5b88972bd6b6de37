package com.zalmeren.fClass.view.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.R;

/**
 * 上拉加载更多的 ListView（没有下拉刷新）。
 * The load-more footer is the last item and is not selectable; the caller's own header views come
 * first. Pulling up at the end of the list, or a tap on the footer, calls onLoadMore; the caller
 * ends it with stopLoadMore.
 */
public class PullUpXListView extends ListView {
    /** How much of a finger move counts, so a pull feels heavy. */
    private static final float OFFSET_RATIO = 1.8f;

    private IXListViewListener mListViewListener;
    private float mLastY = -1;
    private final int mPullHeight;

    private View mFooterView;
    private TextView mFooterHintTv;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private boolean mIsFooterReady = false;
    private float mPullUpDistance = 0;

    public PullUpXListView(Context context) {
        this(context, null);
    }

    public PullUpXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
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
        // The footer goes in once, after the caller's headers, so that it stays the last item.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterHintTv.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (enable) {
            mFooterHintTv.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    /** There is no pull to refresh here; kept for the callers that end both. */
    public void stopRefresh() {
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHintTv.setText(R.string.xlistview_footer_hint_normal);
        }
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

    private void startLoadMore() {
        if (mEnablePullLoad && !mPullLoading) {
            mPullLoading = true;
            mFooterHintTv.setText(R.string.xlistview_header_hint_loading);
            if (mListViewListener != null) {
                mListViewListener.onLoadMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUpDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
                        && (mPullUpDistance > 0 || deltaY < 0)) {
                    mPullUpDistance = Math.max(0, mPullUpDistance - deltaY / OFFSET_RATIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 松手：上拉够远则加载更多
                mLastY = -1;
                if (mPullUpDistance > mPullHeight) {
                    startLoadMore();
                }
                mPullUpDistance = 0;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 加载更多的回调
     */
    public interface IXListViewListener {
        void onLoadMore();
    }
}
