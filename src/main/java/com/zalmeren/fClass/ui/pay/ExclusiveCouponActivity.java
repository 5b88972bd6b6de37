/*
 * Shows a circle's coupons in a paged list, lets the user claim one, and for a coupon already
 * claimed opens the course or topic it applies to. The first page arrives through the intent;
 * initView shows it and counts it as page 1, and loadCircleCoupons fetches later pages. The
 * refresh and load-more callbacks share mStartPageNo, mIsLoadingData and mIsDownUpdate with the
 * list request, so the order in which these are set decides whether a page is added, replaces the
 * list, or is dropped. Claiming goes onGetCoupon → acceptCoupon, and opening goes jumpCoupon →
 * getLectureInfo/getThemeInfo → checkTrade. Back, or a touch on the outer frame, closes the screen
 * with a slide animation.
 */
package com.zalmeren.fClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.CouponUseAdapter;
import com.zalmeren.fClass.bean.Coupon;
import com.zalmeren.fClass.bean.Find;
import com.zalmeren.fClass.sp.SPUtils;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.home.AllLectureAcitivity;
import com.zalmeren.fClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.fClass.ui.home.LiveRoomActivity;
import com.zalmeren.fClass.ui.home.SelfLearningActivity;
import com.zalmeren.fClass.ui.learningcircle.LearningTopicsActivity;
import com.zalmeren.fClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.fClass.ui.topic.TopicDetailActivity;
import com.zalmeren.fClass.util.DateFormatUtil;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.view.xListView.XListView;
import com.zalmeren.fClass.volley.ArrayResult;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonArrayRequest;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 专属优惠券
 */

public class ExclusiveCouponActivity extends BaseActivity implements XListView.IXListViewListener, CouponUseAdapter.CouponUseAdapterListener, View.OnTouchListener {

    /**
     * Serves both as the rows parameter of each request and as the end-of-data test: a page with
     * fewer items, e.g. 2 of 3, switches the footer to the no-more-data hint.
     */
    public final static int GET_COUPON_PAGE_SIZE = 3;
    private List<Coupon> mCoupons;
    private XListView mCouponsLv;
    private CouponUseAdapter mCouponUseAdapter;

    private int mCircleId;
    /**
     * 1-based index of the next page to request; it becomes 2 once the intent list is shown, and
     * rises after each non-empty response.
     */
    private int mStartPageNo = 1;
    /**
     * True while a list request is in flight; load-more calls made during that time are ignored.
     */
    private boolean mIsLoadingData = false;
    /**
     * Set by a refresh, so the next successful response clears the list before adding, and a
     * pending request may be cancelled.
     */
    private boolean mIsDownUpdate = false;
    /**
     * The last list request sent, kept so a refresh can cancel it.
     */
    private StringJsonArrayRequest<Coupon> mLoadRequest;

    private Handler mLoadHandler;
    private SimpleDateFormat mDateFormat;
    /**
     * Defaults to -1 when the extra is absent; it is only forwarded to LearningTopicsActivity.
     */
    private int mExitFlag;
    private boolean isShowFee;
    /**
     * Defaults to true when the extra is absent; forwarded to the lecture and topic list screens.
     */
    private boolean isInvalid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_coupon);
        mLoadHandler = new Handler();
        // Format of the refresh time shown in the list header and saved in SPUtils.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The same list object is handed to the adapter, so the later clear and addAll calls
        // change what the adapter shows. The extra must be present, because initView reads its
        // size.
        mCoupons = (List<Coupon>) getIntent().getSerializableExtra("coupons");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mExitFlag = getIntent().getIntExtra("exitFlag", -1);
        isShowFee = getIntent().getBooleanExtra("isShowFee", false);
        isInvalid = getIntent().getBooleanExtra("isInvalid", true);

        initView();
    }

    private void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Touches on the whole outer frame go to onTouch, which closes the screen.
        findViewById(R.id.fl_get_coupon_whole).setOnTouchListener(this);
        mCouponsLv = findViewById(R.id.xlv_circle_coupon);
        mCouponsLv.setPullLoadEnable(true);
        mCouponsLv.setXListViewListener(this);
        mCouponUseAdapter = new CouponUseAdapter<>(this, mCoupons);
        mCouponUseAdapter.setCouponUseAdapterListener(this);
        mCouponsLv.setAdapter(mCouponUseAdapter);
        mCouponUseAdapter.notifyDataSetChanged();
        // A first page shorter than a full page means there is nothing more to load; e.g. 2
        // coupons with a page size of 3 shows the no-more-data hint at once.
        if (mCoupons.size() < GET_COUPON_PAGE_SIZE) {
            mCouponsLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
        } else {
            mCouponsLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
        }
        // The intent list counts as page 1, so the first load-more asks for index 2.
        mStartPageNo++;

        // Shows the last saved refresh time in the header, if one was stored.
        String updateTime = SPUtils.get("circle_get_coupon_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mCouponsLv.setRefreshTime(updateTime);
        }
    }

    /**
     * Sends the request for page mStartPageNo of this circle's coupons through addDefaultRequest,
     * and keeps it in mLoadRequest so it can be cancelled.
     */
    private void loadCircleCoupons() {
        // Only one list request runs at a time. The flag is cleared when a response or an error
        // arrives. A pull-to-refresh cancels a pending request and is sent instead.
        if (mIsLoadingData && mIsDownUpdate) {
            mLoadRequest.cancel();
            mIsLoadingData = false;
        }
        if (!mIsLoadingData) {
            mIsLoadingData = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("circleId", String.valueOf(mCircleId));
            params.put("index", String.valueOf(mStartPageNo));
            params.put("rows", String.valueOf(GET_COUPON_PAGE_SIZE));
            StringJsonArrayRequest<Coupon> request = new StringJsonArrayRequest<Coupon>(MyApplication.getInstance().getConfig().LIST_CIRCLE_COUPON, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtil.showErrorData(mContext);
                    // On error the page index and the list stay as they were, so the next
                    // load-more asks for the same page. mIsDownUpdate is not reset here, so after
                    // a failed refresh the next successful response still clears the list.
                    mIsLoadingData = false;
                }
            }, new StringJsonArrayRequest.Listener<Coupon>() {
                @Override
                public void onResponse(ArrayResult<Coupon> result) {
                    // Only a response accepted by Result.defaultParser changes the list; the
                    // loading flag is released below either way.
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {
                        // On a refresh the old coupons stay visible until the new page arrives,
                        // and are replaced then.
                        if (mIsDownUpdate) {
                            mCoupons.clear();
                            mIsDownUpdate = false;
                        }
                        if (result.getData() != null && result.getData().size() > 0) {
                            mCoupons.addAll(result.getData());
                            // A full page of 3 keeps the normal footer because more may follow; a
                            // page of 1 or 2 marks the end.
                            if (result.getData().size() < GET_COUPON_PAGE_SIZE) {
                                mCouponsLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            } else {
                                mCouponsLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            }
                            // The index moves on only when items arrived, so an empty page leaves
                            // it unchanged.
                            mStartPageNo++;
                        } else {
                            mCouponsLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        }
                        mCouponUseAdapter.notifyDataSetChanged();
                    }
                    mIsLoadingData = false;
                }
            }, Coupon.class, params);
            mLoadRequest = request;
            addDefaultRequest(request);
        }
    }

    @Override
    public void onRefresh() {
        // Waits 1000 ms before acting. onLoad runs right after the request is queued, not when its
        // response comes back.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A refresh starts again from page 1 and sets the down-update flag, so
                // loadCircleCoupons cancels any pending request and the response replaces the
                // list.
                mStartPageNo = 1;
                mIsDownUpdate = true;
                loadCircleCoupons();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Load-more asks for the current mStartPageNo, which the previous successful
                // response has already advanced.
                loadCircleCoupons();
                onLoad();
            }
        }, 1000);
    }

    /**
     * Stops both the header and footer animations. It shows the time saved last time (or now, if
     * none was saved) and then saves now, so the header always shows the previous refresh time.
     */
    private void onLoad() {
        mCouponsLv.stopRefresh();
        mCouponsLv.stopLoadMore();
        String updateTime = SPUtils.get("circle_get_coupon_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mCouponsLv.setRefreshTime(updateTime);
        } else {
            mCouponsLv.setRefreshTime(mDateFormat.format(new Date()));
        }
        SPUtils.put("circle_get_coupon_time", mDateFormat.format(new Date()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any delayed refresh or load-more runnable still queued, so none runs after the
        // activity is destroyed.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onGetCoupon(int position) {
        Coupon coupon = mCoupons.get(position);
        if (mCoupons.get(position).isGet()) {
            jumpCoupon(coupon);
        } else {
            if (coupon.getNowNum() == coupon.getMaxNum()) {
                ToastUtil.showToast(mContext, "该优惠券已领完！");
            } else {
                acceptCoupon(coupon, position);
            }
        }
    }

    /**
     * Claims the coupon by its templetId. On success it marks the coupon as claimed and has the
     * adapter redraw only that row; the Integer in the response is not read. On error only a toast
     * is shown, and the coupon stays unclaimed.
     */
    private void acceptCoupon(Coupon coupon, int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("templetId", String.valueOf(coupon.getTempletId()));
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ACCEPT_COUPON,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    ToastUtil.showToast(mContext, "领取成功！");
                    coupon.setGet(true);
                    mCouponUseAdapter.updataView(position, mCouponsLv, coupon);
                }
            }
        }, Integer.class, params);
        addDefaultRequest(request);
    }

    /**
     * Chooses the target by couponType and then limitType. Type 2 opens the circle's lecture list
     * (limit 1) or topic list (limit 2). Type 3 looks up the single item and opens it through
     * checkTrade. Type 1 and type 3 with limit 3 open nothing. The screen is closed in every case,
     * even before a type 3 lookup answers; its callback starts the target screen afterwards.
     */
    private void jumpCoupon(Coupon coupon) {
        if (coupon.getCouponType() == 1) {

        } else if (coupon.getCouponType() == 2) {
            if (coupon.getLimitType() == 1) {
                startActivity(new Intent(this, AllLectureAcitivity.class)
                        .putExtra("circleId", mCircleId)
                        .putExtra("hideCircle", true)
                        .putExtra("isInvalid",isInvalid));
            } else if (coupon.getLimitType() == 2) {
                Intent intent = new Intent(this, LearningTopicsActivity.class);
                intent.putExtra("circleId", mCircleId);
                intent.putExtra("exitFlag", mExitFlag);
                intent.putExtra("hideCircle", true);
                intent.putExtra("isInvalid",isInvalid);
                intent.putExtra("isShowFee",isShowFee);
                startActivity(intent);
            }
        } else if (coupon.getCouponType() == 3) {
            if (coupon.getLimitType() == 1) {
                // For type 3 coupons, itemId holds the id of the lecture or the topic, depending
                // on limitType.
                getLectureInfo(coupon.getItemId(), mCircleId);
            } else if (coupon.getLimitType() == 2) {
                getThemeInfo(coupon.getItemId(), mCircleId);
            } else if (coupon.getLimitType() == 3) {

            }
        }
        finish();
    }

    /**
     * Fetches the lecture and hands it to checkTrade as type 1. The dataEx string is read as the
     * paid flag via Boolean.parseBoolean, so only "true" (in any letter case) counts as paid.
     */
    private void getLectureInfo(int itemId, int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", String.valueOf(itemId));
        params.put("circleId", String.valueOf(circleId));
        StringJsonObjectRequest<Find.Lecture.ClassifyListBean> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().GET_LECTURE_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Find.Lecture.ClassifyListBean>() {
            @Override
            public void onResponse(ObjectResult<Find.Lecture.ClassifyListBean> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success && result.getData() != null) {
                    checkTrade(1, result.getData(), null, Boolean.parseBoolean(result.getDataEx()));
                }
            }
        }, Find.Lecture.ClassifyListBean.class, params);
        addDefaultRequest(request);
    }

    /**
     * Same as getLectureInfo, but for a topic, handed to checkTrade as type 2.
     */
    private void getThemeInfo(int itemId, int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("themeId", String.valueOf(itemId));
        params.put("circleId", String.valueOf(circleId));
        StringJsonObjectRequest<Find.Theme> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().GET_THEME_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Find.Theme>() {
            @Override
            public void onResponse(ObjectResult<Find.Theme> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success && result.getData() != null) {
                    checkTrade(2, null, result.getData(), Boolean.parseBoolean(result.getDataEx()));
                }
            }
        }, Find.Theme.class, params);
        addDefaultRequest(request);
    }

    /**
     * 跳转课程页面
     *
     * @param type         课程1；专题2
     * @param lecture      课程
     * @param topic        专题
     * @param isTradeTheme 是否付费
     */
    private void checkTrade(int type, Find.Lecture.ClassifyListBean lecture, Find.Theme topic,
                            boolean isTradeTheme) {
        // Opens a topic: PayThemeActivity if paid, otherwise TopicDetailActivity when themeType is
        // 0 and DefaultTopicDetailActivity for any other value.
        if (type == 2) {
            Intent topicImpl;
            if (isTradeTheme) {
                topicImpl = new Intent(this, PayThemeActivity.class);
                topicImpl.putExtra("themeType", topic.getThemeType());
            } else {
                if (topic.getThemeType() == 0) {
                    topicImpl = new Intent(this, TopicDetailActivity.class);
                } else {
                    topicImpl = new Intent(this, DefaultTopicDetailActivity.class);
                }
            }
            topicImpl.putExtra("topicId", String.valueOf(topic.getId()));
            topicImpl.putExtra("exitFlag", topic.getExitFlag());
            topicImpl.putExtra("searchFlag", topic.getSearchFlag());
            // circleId is forwarded only when it is positive.
            if (topic.getCircleId() > 0){
                topicImpl.putExtra("circleId",topic.getCircleId());
            }
            startActivity(topicImpl);
        } else if (type == 1) {
            // A lecture with state 1 opens the self-learning screen, the paid one or the free one
            // depending on isTradeTheme.
            if (lecture.getState() == 1) {
                Intent i;
                if (isTradeTheme) {
                    i = new Intent(this, PaySelfLearningActivity.class);
                } else {
                    i = new Intent(this, SelfLearningActivity.class);
                }
                i.putExtra("lectureId", String.valueOf(lecture.getId()));
                i.putExtra("liveId", String.valueOf(lecture.getLiveId()));
                i.putExtra("lectureTitle", lecture.getName());
                i.putExtra("lectureDesc", lecture.getDescription());
                i.putExtra("lectureCoverUrl", lecture.getCoverurl());
                i.putExtra("circleId", lecture.getCircleId());
                startActivity(i);
            } else if (String.valueOf(lecture.getUserId()).equals(mLoginUser.getUserId())) {
                Intent intent = new Intent(this, LecturerLiveRoomActivity.class);
                intent.putExtra("lectureId", String.valueOf(lecture.getId()));
                intent.putExtra("liveId", String.valueOf(lecture.getLiveId()));
                intent.putExtra("lectureTitle", lecture.getName());
                intent.putExtra("lectureDesc", lecture.getDescription());
                intent.putExtra("circleId", lecture.getCircleId());
                startActivity(intent);
            } else {
                Intent intent;
                if (isTradeTheme) {//付费的跳付费界面
                    intent = new Intent(this, PayLiveLectureActivity.class);
                } else { //免费的直接跳转直播间
                    intent = new Intent(this, LiveRoomActivity.class);
                }
                intent.putExtra("lectureId", String.valueOf(lecture.getId()));
                intent.putExtra("liveId", String.valueOf(lecture.getLiveId()));
                // Only this branch passes a start time, converted by DateFormatUtil, and the
                // lecture state.
                intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(lecture.getStarttime()));
                intent.putExtra("lectureTitle", lecture.getName());
                intent.putExtra("lectureDesc", lecture.getDescription());
                intent.putExtra("lectureCoverUrl", lecture.getCoverurl());
                intent.putExtra("state", lecture.getState());
                intent.putExtra("circleId", lecture.getCircleId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void finish() {
        // The slide-out animation applies to every way of closing this screen: back, a touch on
        // the outer frame, and the exits after a jump.
        super.finish();
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press on the outer frame closes the screen. Returning false leaves the event
        // unconsumed.
        if (v.getId() == R.id.fl_get_coupon_whole) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    finish();
                    break;
                default:
                    break;
            }
        }
        return false;
    }
}
