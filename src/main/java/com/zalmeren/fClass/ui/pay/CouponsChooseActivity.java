/*
 * Lets the user pick one coupon, or choose to use none, for an order of a given goods item and
 * quantity, then hands the choice back to the caller as a result. Coupons arrive from the server
 * 12 per page through getCoupons and are appended to mCoupons, which the adapter displays.
 * Pull-to-refresh restarts from page 1, and load-more fetches the next page. The choice is kept as
 * an index into mCoupons, which is updated by the adapter callbacks, the "use none" toggle and the
 * response handler. backData runs before the screen closes, by either the return button or the
 * back key.
 */
package com.zalmeren.fClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.ChooseCouponAdapter;
import com.zalmeren.fClass.bean.Coupon;
import com.zalmeren.fClass.sp.SPUtils;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.MyClickableSpan;
import com.zalmeren.fClass.util.ToastUtil;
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
 * 优惠券列表
 */

public class CouponsChooseActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener,ChooseCouponAdapter.ChooseCouponAdapterListener {

    private LinearLayout mReturnBtn;
    private TextView mTitle;
    private ImageView mChooseUseIv;
    private TextView mUseNumTv;
    /**
     * Built over the same mCoupons instance, so additions to the list appear once
     * notifyDataSetChanged is called.
     */
    private ChooseCouponAdapter<Coupon> mCouponAdapter;
    private XListView mCouponLv;
    private List<Coupon> mCoupons;

    private long mGoodsId;
    private int mOrderNums;
    /**
     * Id of the coupon to mark as chosen when its page loads; comes from the intent, may be null,
     * and is replaced before a refresh by the id at mChoosePosition.
     */
    private String mChooseCouponId;

    // 页数
    private int mStartPageNo = 1;
    private boolean mIsLoadingData = false;
    /**
     * Set by onRefresh so the next response with coupons clears the list before appending; it is
     * cleared only there, so a refresh that returns an empty page leaves it set.
     */
    private boolean mIsDownUpdate = false;
    private StringJsonArrayRequest<Coupon> mLoadRequest;
    /**
     * Lets only the first successful response set the usable-count text.
     */
    private boolean isFirstLoadData = true;

    /**
     * Runs the delayed refresh and load-more work on the main thread; its pending callbacks are
     * removed in onDestroy.
     */
    private Handler mLoadHandler;
    private SimpleDateFormat mDateFormat;

    /**
     * True while the "use none" box is ticked; backData then returns an empty coupon.
     */
    private boolean isNoUseCoupons;
    /**
     * Index into mCoupons of the chosen coupon, or -1 when none, derived as (page - 1) * 12 + row
     * on the page.
     */
    private int mChoosePosition = -1;

    private void initView() {
        mReturnBtn = findViewById(R.id.lv_img_btn_left);
        mReturnBtn.setOnClickListener(this);
        mTitle = findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.choose_coupon);
        mChooseUseIv = findViewById(R.id.iv_choose_use);
        mChooseUseIv.setOnClickListener(this);
        mUseNumTv = findViewById(R.id.tv_use_num);
        mCouponLv = findViewById(R.id.xlv_coupons);
        mCoupons = new ArrayList<>();
        mCouponAdapter = new ChooseCouponAdapter<>(mContext, mCoupons);
        mCouponAdapter.setChooseCouponAdapterListener(this);
        mCouponLv.setAdapter(mCouponAdapter);
        // Enables the load-more footer; the list then calls back onRefresh and onLoadMore on this
        // activity.
        mCouponLv.setPullLoadEnable(true);
        mCouponLv.setXListViewListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons_choose);
        // Missing extras fall back to goods id 0 and an order quantity of 1.
        mGoodsId = getIntent().getLongExtra("goodsId",0);
        mOrderNums = getIntent().getIntExtra("orderNum", 1);
        mChooseCouponId = getIntent().getStringExtra("couponId");
        initView();
        getCoupons();
        mLoadHandler = new Handler();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Shows the refresh time that onLoad saved during an earlier visit.
        String updateTime = SPUtils.get(
                "choose_coupon_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mCouponLv.setRefreshTime(updateTime);
        }
    }

    /**
     * 获取优惠券数据信息
     */
    private void getCoupons() {
        // Only one request runs at a time. The flag is cleared on a network error and at the end
        // of every response. A pull-to-refresh cancels a pending request and is sent instead.
        if (mIsLoadingData && mIsDownUpdate) {
            mLoadRequest.cancel();
            mIsLoadingData = false;
        }
        if (mIsLoadingData) {
            return;
        }
        mIsLoadingData = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        // Page size is fixed at 12; the same number is used for the chosen position and the
        // last-page check below.
        params.put("rows", String.valueOf(12));
        params.put("goodsId", String.valueOf(mGoodsId));
        params.put("num",String.valueOf(mOrderNums));
        StringJsonArrayRequest<Coupon> request = new StringJsonArrayRequest
                <Coupon>(MyApplication.getInstance().getConfig()
                .COUPONS_FOR_GOODS, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Only clears the flag, so mStartPageNo is unchanged and the next attempt
                        // asks for the same page.
                        ToastUtil.showErrorNet(mContext);
                        mIsLoadingData = false;
                    }

                }, new StringJsonArrayRequest.Listener<Coupon>() {

                    @Override
                    public void onResponse(ArrayResult<Coupon> result) {
                        if (result == null) {
                            // The flag is still cleared at the end of this method.
                            ToastUtil.showErrorData(CouponsChooseActivity.this);
                        } else {
                            boolean success = Result.defaultParser(mContext,
                                    result, true);
                            if (success) {
                                if (isFirstLoadData) {
                                    String useNum;
                                    // getDataEx carries the usable-coupon count; empty becomes
                                    // "0".
                                    if(TextUtils.isEmpty(result.getDataEx())){
                                        useNum = "0";
                                    } else {
                                        useNum = result.getDataEx();
                                    }
                                    String reminder = String.format(mContext.getString(R.string.could_use_coupon), useNum);
                                    // The span covers the first occurrence of the count in the
                                    // formatted text; for "3" it spans position to position + 1.
                                    int position = reminder.indexOf(useNum);
                                    SpannableString spannableString = new SpannableString(reminder);
                                    spannableString.setSpan(new MyClickableSpan(mContext, R.color.time_text_red_ef), position, position + useNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    mUseNumTv.setText(spannableString);
                                    // LinkMovementMethod is needed for the clickable span to react
                                    // to touches.
                                    mUseNumTv.setMovementMethod(LinkMovementMethod.getInstance());
                                }
                                isFirstLoadData = false;
                                if (result.getData() != null
                                        && result.getData().size() > 0) {
                                    if (mIsDownUpdate) {
                                        // The chosen coupon is looked for again by its id in the
                                        // reloaded pages.
                                        if (mChoosePosition >= 0) {
                                            mChooseCouponId = mCoupons.get(mChoosePosition).getCouponId();
                                            mChoosePosition = -1;
                                        }
                                        mCoupons.clear();
                                        mIsDownUpdate = false;
                                    }
                                    List<Coupon> coupons = result.getData();
                                    // Re-marks the coupon passed in by the caller, or the one
                                    // chosen before a refresh, wherever it appears, on any page.
                                    if(!TextUtils.isEmpty(mChooseCouponId)){
                                        // There is no break, so if an id appears twice the later
                                        // row wins; for example, page 2 with a match at i = 4
                                        // gives position 12 + 4 = 16.
                                        for (int i = 0; i < coupons.size(); i++){
                                            if(coupons.get(i).getCouponId().equals(mChooseCouponId)){
                                                coupons.get(i).setChoose(true);
                                                mChoosePosition = (mStartPageNo - 1) * 12 +i;
                                            }
                                        }
                                    }
                                    mCoupons.addAll(result.getData());
                                    mCouponAdapter.notifyDataSetChanged();
                                    // A page shorter than 12 is taken as the last one.
                                    if (result.getData().size() < 12) {
                                        mCouponLv
                                                .resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                    } else {
                                        mCouponLv
                                                .resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                    }
                                    // Advances only when coupons arrived, so an empty page keeps
                                    // the page number and leaves the list as it was, even on
                                    // refresh.
                                    mStartPageNo++;
                                } else {
                                    mCouponLv
                                            .resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                }
                            }
                        }
                        mIsLoadingData = false;
                    }
                }, Coupon.class, params);
        // Kept so a later refresh can cancel it.
        mLoadRequest = request;
        addDefaultRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                // Sets the result before finish so the caller receives it.
                backData();
                finish();
                break;
            case R.id.iv_choose_use:
                // Ticking "use none" unmarks the chosen coupon, redraws its row and forgets its
                // index; unticking leaves no coupon chosen.
                if(isNoUseCoupons){
                    isNoUseCoupons = false;
                    mChooseUseIv.setImageResource(R.drawable.res_unchecked);
                } else {
                    isNoUseCoupons = true;
                    mChooseUseIv.setImageResource(R.drawable.res_checked);
                    if(mChoosePosition >= 0){
                        Coupon coupon = mCoupons.get(mChoosePosition);
                        coupon.setChoose(false);
                        refreshView(mChoosePosition,mCouponLv,coupon);
                    }
                    mChoosePosition = -1;
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // After one second, restarts at page 1 and flags the refresh so getCoupons cancels any
        // running request; onLoad runs right after sending, not when the response arrives.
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
                // Fetches page mStartPageNo, which the last response with coupons already
                // advanced.
                getCoupons();
                onLoad();
            }
        }, 1000);

    }

    private void onLoad() {
        mCouponLv.stopRefresh();
        mCouponLv.stopLoadMore();
        // Shows the time saved by the previous call, or now on the first call, then saves now for
        // the next call.
        String updateTime = SPUtils.get(
                "choose_coupon_update_time", "");
        if (updateTime == null || updateTime.isEmpty()) {
            mCouponLv.setRefreshTime(mDateFormat.format(new Date()));
        } else {
            mCouponLv.setRefreshTime(updateTime);
        }
        SPUtils.put("choose_coupon_update_time",
                mDateFormat.format(new Date()));
    }

    @Override
    public void onChoose(int position) {
        if(isNoUseCoupons){
            isNoUseCoupons = false;
            mChooseUseIv.setImageResource(R.drawable.res_unchecked);
        }
        if(mChoosePosition >= 0){
            Coupon coupon = mCoupons.get(mChoosePosition);
            coupon.setChoose(false);
            refreshView(mChoosePosition, mCouponLv, coupon);
        }
        mChoosePosition = position;
    }

    @Override
    public void onCancelChoose() {
        // Only forgets the index; the coupon's mark is not changed here.
        mChoosePosition = -1;
    }

    private static void refreshView(int position, ListView listView, Coupon coupon) {
        // Offset by one to match the single row that comes before the coupons in the list's
        // adapter positions; for example, coupon 0 is list position 1.
        int visiblePosition = position + 1;
        // 获取选中位置的View对象
        int firstItemPosition = listView.getFirstVisiblePosition();//获取第一个item的位置
        // With first visible 0 and 6 children, rows 0 to 5 are on screen, so list position 1 is
        // child 1.
        int lastItemPosition = firstItemPosition + listView.getChildCount() - 1;//获取最后一个item位置
        View groupView;
        if (visiblePosition < firstItemPosition || visiblePosition > lastItemPosition) {
            //跳转的位置不在可见Item中，直接调用Adapter中的getView重新加载
            groupView = listView.getAdapter().getView(visiblePosition, null, listView);

        } else {
            //跳转的位置在可见Item中,计算Item位置，从ListView上重新获取
            int locationPosition = visiblePosition - firstItemPosition;
            groupView = listView.getChildAt(locationPosition);
        }
        ImageView chooseIv = groupView.findViewById(R.id.iv_choose);
        if(coupon.isChoose()){
            chooseIv.setImageResource(R.drawable.res_checked);
        } else {
            chooseIv.setImageResource(R.drawable.res_unchecked);
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the result before super finishes the activity.
        backData();
        super.onBackPressed();
    }

    /**
     * Always reports RESULT_OK; with no coupon, or with "use none" ticked, it returns an empty id
     * and zero discount and minimum requirement.
     */
    private void backData(){
        Intent intent = new Intent();
        if(!isNoUseCoupons && mChoosePosition > -1){
            intent.putExtra("couponId",mCoupons.get(mChoosePosition).getCouponId());
            intent.putExtra("discount", mCoupons.get(mChoosePosition).getDiscount());
            intent.putExtra("minRequire",mCoupons.get(mChoosePosition).getMinRequire());
        } else {
            intent.putExtra("couponId","");
            intent.putExtra("discount", 0);
            intent.putExtra("minRequire",0);
        }
        setResult(RESULT_OK,intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed refresh or load-more runnables so they do not run after
        // destruction.
        mLoadHandler.removeCallbacksAndMessages(null);
    }
}
