/*
 * Shows coupon usage for one template in one of two modes chosen by the "type" argument. Type 1
 * builds a paged, sortable list filled by JSON requests, and type 2 loads a statistics page into a
 * WebView with the access token and template id in its query string. In list mode getCoupons is
 * the only loader: sort taps and pull-to-refresh reset the page to 1 and set mIsDownUpdate so the
 * next response replaces the list, while load-more appends the next page. mIsLoadingData and
 * mLoadRequest track the request in flight, and pull gestures wait one second on mLoadHandler,
 * whose posts onDestroy removes.
 */
package com.zalmeren.fClass.ui.pay;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.CouponsManageAdapter;
import com.zalmeren.fClass.bean.CouponData;
import com.zalmeren.fClass.sp.SPUtils;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.base.EasyFragment;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.util.ViewHolder;
import com.zalmeren.fClass.view.xListView.XListView;
import com.zalmeren.fClass.volley.ArrayResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 优惠券使用详情
 */
public class CouponDetailsFragment extends EasyFragment implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * 1 is the table list and 2 is the chart; any other value builds neither view.
     */
    private int mType;

    private int mTempletId;

    private BaseActivity mBaseActivity;

    /**
     * Sent as "index"; it starts at 1 and only a successful, non-empty page moves it on.
     */
    private int mStartPageNo = 1;

    /**
     * mIsLoadingData marks a request in flight; mIsDownUpdate means the next successful response
     * replaces mCoupons instead of appending, and that response clears it.
     */
    private boolean mIsLoadingData = false, mIsDownUpdate = false;
    /**
     * Kept so that a page-1 reload can cancel the request still in flight.
     */
    private StringJsonArrayRequest<CouponData> mLoadRequest;

    private XListView mCouponLv;
    private CouponsManageAdapter mManageAdapter;
    private List<CouponData> mCoupons;
    /**
     * Created only in table mode, so onRefresh, onLoadMore and onLoad assume type 1.
     */
    private Handler mLoadHandler;
    private SimpleDateFormat mDateFormat;

    private LinearLayout mDetailsTableLl;
    private TextView mGetTimeOrderTv, mUsedTimeOrderTv;
    /**
     * Per-column sort state: 0 means not sorted by this column, 1 is in order and 2 is reversed; a
     * tap on one column sets the other to 0.
     */
    private int mGetTimeOrder = 0, mUsedTimeOrder = 0;

    /**
     * Inflated once and reused if initTableView runs again.
     */
    private View mHeaderView;

    private WebView mDetailsWv;

    public CouponDetailsFragment() {
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_coupon_details;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isJustCreated) {
        // Arguments are read and the view built only when isJustCreated is true; later calls do
        // nothing here.
        if (isJustCreated) {
            mBaseActivity = (BaseActivity) getActivity();
            Bundle bundle = getArguments();
            mType = bundle.getInt("type", 0);
            mTempletId = bundle.getInt("templetId", 0);
            if (mType == 1) {
                initTableView();
                mLoadHandler = new Handler();
                mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // The first load is sorted by get time, reversed, which sends sort code 2.
                mGetTimeOrder = 2;
                getCoupons();
            } else if (mType == 2) {
                initChartView();
            }
        }
    }

    private void initTableView() {
        mDetailsTableLl = (LinearLayout) findViewById(R.id.ll_details_table);
        mDetailsTableLl.setVisibility(View.VISIBLE);
        mCouponLv = (XListView) findViewById(R.id.xlv_coupon_data);
        mCouponLv.setPullLoadEnable(true);
        mCouponLv.setXListViewListener(this);
        if (mHeaderView == null)
            mHeaderView = LayoutInflater.from(mBaseActivity).inflate(R.layout.header_coupon_data, null);
        // The header holds the two sort labels and is added as not selectable.
        mCouponLv.addHeaderView(mHeaderView, null, false);

        mGetTimeOrderTv = ViewHolder.get(mHeaderView, R.id.tv_get_time_tv);
        mGetTimeOrderTv.setOnClickListener(this);
        mUsedTimeOrderTv = ViewHolder.get(mHeaderView, R.id.tv_used_time);
        mUsedTimeOrderTv.setOnClickListener(this);

        mCoupons = new ArrayList<>();
        mManageAdapter = new CouponsManageAdapter<CouponData>(mBaseActivity, mCoupons);
        mCouponLv.setAdapter(mManageAdapter);
        //刷新时间
        String updateTime = SPUtils.get("coupon_details_data_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mCouponLv.setRefreshTime(updateTime);
        }
    }

    private void initChartView() {
        mDetailsWv = (WebView) findViewById(R.id.wv_details);
        mDetailsWv.setVisibility(View.VISIBLE);
        WebSettings settings = mDetailsWv.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        // The access token and template id are appended to the configured statistics URL as query
        // parameters.
        mDetailsWv.loadUrl(MyApplication.getInstance().getConfig().COUPON_STATIS + "?access_token=" + mBaseActivity.mAccessToken+"&templetId="+mTempletId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_time_tv: {
                // Tapping a column first resets the other column's state, icon and color, so only
                // one sort is active at a time.
                mUsedTimeOrder = 0; //清空另一个排序的图标和字体颜色
                Drawable normalOrder = getResources().getDrawable(R.drawable.order_normal);
                normalOrder.setBounds(0, 0, normalOrder.getMinimumWidth(), normalOrder.getMinimumHeight());
                mUsedTimeOrderTv.setCompoundDrawables(null, null, normalOrder, null);
                mUsedTimeOrderTv.setTextColor(getResources().getColor(R.color.gray_text_color_43));

                // The state cycles 0 or 1 to 2, and 2 to 1: the first tap gives reversed order and
                // later taps alternate between reversed and in order.
                if (mGetTimeOrder == 0 || mGetTimeOrder == 1) {
                    mGetTimeOrder = 2; //逆序
                    Drawable invertedOrder = getResources().getDrawable(R.drawable.inverted_order);
                    invertedOrder.setBounds(0, 0, invertedOrder.getMinimumWidth(), invertedOrder.getMinimumHeight());
                    mGetTimeOrderTv.setCompoundDrawables(null, null, invertedOrder, null);
                    mGetTimeOrderTv.setTextColor(getResources().getColor(R.color.app_default_green));
                } else if (mGetTimeOrder == 2) {
                    mGetTimeOrder = 1; //顺序
                    Drawable inOrder = getResources().getDrawable(R.drawable.in_order);
                    inOrder.setBounds(0, 0, inOrder.getMinimumWidth(), inOrder.getMinimumHeight());
                    mGetTimeOrderTv.setCompoundDrawables(null, null, inOrder, null);
                    mGetTimeOrderTv.setTextColor(getResources().getColor(R.color.app_default_green));
                }
                // A new sort restarts from page 1 and replaces the list; with mIsDownUpdate set,
                // getCoupons cancels any pending request rather than dropping this one.
                mStartPageNo = 1;
                mIsDownUpdate = true;
                getCoupons();
            }
            break;
            case R.id.tv_used_time: {
                mGetTimeOrder = 0; //清空另一个排序的图标和字体颜色
                Drawable normalOrder = getResources().getDrawable(R.drawable.order_normal);
                normalOrder.setBounds(0, 0, normalOrder.getMinimumWidth(), normalOrder.getMinimumHeight());
                mGetTimeOrderTv.setCompoundDrawables(null, null, normalOrder, null);
                mGetTimeOrderTv.setTextColor(getResources().getColor(R.color.gray_text_color_43));

                if (mUsedTimeOrder == 0 || mUsedTimeOrder == 1) {
                    mUsedTimeOrder = 2; //逆序
                    Drawable invertedOrder = getResources().getDrawable(R.drawable.inverted_order);
                    invertedOrder.setBounds(0, 0, invertedOrder.getMinimumWidth(), invertedOrder.getMinimumHeight());
                    mUsedTimeOrderTv.setCompoundDrawables(null, null, invertedOrder, null);
                    mUsedTimeOrderTv.setTextColor(getResources().getColor(R.color.app_default_green));
                } else if (mUsedTimeOrder == 2) {
                    mUsedTimeOrder = 1; //顺序
                    Drawable inOrder = getResources().getDrawable(R.drawable.in_order);
                    inOrder.setBounds(0, 0, inOrder.getMinimumWidth(), inOrder.getMinimumHeight());
                    mUsedTimeOrderTv.setCompoundDrawables(null, null, inOrder, null);
                    mUsedTimeOrderTv.setTextColor(getResources().getColor(R.color.app_default_green));
                }
                mStartPageNo = 1;
                mIsDownUpdate = true;
                getCoupons();
            }
            break;
        }
    }

    /**
     * Builds one page request from mStartPageNo, the sort state and the template id, and hands it
     * to the activity's request queue; the response replaces or extends mCoupons depending on
     * mIsDownUpdate.
     */
    private void getCoupons() {
        // A call made while a request is pending is dropped, not queued, except a reload from page
        // 1 (a sort tap or a pull-down), which cancels the pending request and is sent instead.
        if (mIsLoadingData && mIsDownUpdate) {
            mLoadRequest.cancel();
            mIsLoadingData = false;
        }
        if (!mIsLoadingData) {
            mIsLoadingData = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mBaseActivity.mAccessToken);
            params.put("index", String.valueOf(mStartPageNo));
            // Each page asks for 25 rows; a shorter page is the last one.
            params.put("rows", "25");
            params.put("templetId",String.valueOf(mTempletId));
            // Sort codes: get time in order is 1 and reversed is 2, used time in order is 3 and
            // reversed is 4, and 0 means neither. For example, mUsedTimeOrder 2 sends "4". Used
            // time is checked last, so it would win if both were set.
            int order = 0;
            if (mGetTimeOrder > 0) {
                if (mGetTimeOrder == 1) {
                    order = 1;
                } else if (mGetTimeOrder == 2) {
                    order = 2;
                }
            }

            if (mUsedTimeOrder > 0) {
                if (mUsedTimeOrder == 1) {
                    order = 3;
                } else if (mUsedTimeOrder == 2) {
                    order = 4;
                }
            }
            params.put("sort", String.valueOf(order));
            StringJsonArrayRequest<CouponData> stringJsonArrayRequest = new StringJsonArrayRequest<CouponData>(MyApplication.getInstance().getConfig().LIST_COUPON_GET_USER, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On error the list and page number are unchanged, so the next load asks for
                    // the same page again.
                    ToastUtil.showErrorData(mBaseActivity);
                    mIsLoadingData = false;
                }
            }, new StringJsonArrayRequest.Listener<CouponData>() {
                @Override
                public void onResponse(ArrayResult<CouponData> couponDataArrayResult) {
                    // When defaultParser returns false the list, page and footer are left as they
                    // were.
                    boolean parserJson = Result.defaultParser(mBaseActivity, couponDataArrayResult, true);
                    if (parserJson) {
                        // The old rows are cleared only once a reload succeeds, so a failed
                        // refresh keeps them on screen.
                        if (mIsDownUpdate) {
                            mCoupons.clear();
                            mIsDownUpdate = false;
                        }
                        if (couponDataArrayResult.getData() != null && couponDataArrayResult.getData().size() > 0) {
                            mCoupons.addAll(couponDataArrayResult.getData());
                            // For example, a page of 25 rows keeps the normal footer hint, while
                            // 12 rows shows the no-more-data hint.
                            if (couponDataArrayResult.getData().size() < 25) {
                                mCouponLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            } else {
                                mCouponLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            }
                            // The only place the page advances, so an empty page repeats the same
                            // index on the next load.
                            mStartPageNo++;
                        } else {
                            mCouponLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        }
                        mManageAdapter.notifyDataSetChanged();
                    }
                    // The flag is cleared after any response that was delivered, whether or not it
                    // parsed, and after an error.
                    mIsLoadingData = false;
                }
            }, CouponData.class, params);
            // Stored so that a later page-1 reload can cancel it.
            mLoadRequest = stringJsonArrayRequest;
            mBaseActivity.addDefaultRequest(stringJsonArrayRequest);
        }
    }

    @Override
    public void onRefresh() {
        // After one second the list reloads from page 1; onLoad runs as soon as the request is
        // queued, not when it returns.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mStartPageNo = 1;
                mIsDownUpdate = true;
                getCoupons();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // mStartPageNo is left as is, so this asks for the page after the last one loaded.
                getCoupons();
                onLoad();
            }
        }, 1000);
    }

    /**
     * This shows the previously stored refresh time, or the current time if none is stored, and
     * then stores the current time for the next refresh. The preference key is shared with
     * initTableView.
     */
    private void onLoad() {
        mCouponLv.stopRefresh();
        mCouponLv.stopLoadMore();
        String updateTime = SPUtils.get("coupon_details_data_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mCouponLv.setRefreshTime(updateTime);
        } else {
            // With nothing stored, the current time is shown in the "yyyy-MM-dd HH:mm" format.
            mCouponLv.setRefreshTime(mDateFormat.format(new Date()));
        }
        SPUtils.put("coupon_details_data_time", mDateFormat.format(new Date()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mLoadHandler exists only in table mode, so only that mode has delayed posts to remove.
        if (mType == 1) {
            mLoadHandler.removeCallbacksAndMessages(null);
        }
    }

}
