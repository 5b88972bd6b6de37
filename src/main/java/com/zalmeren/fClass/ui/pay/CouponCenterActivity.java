/*
 * Lists coupons that can be claimed, grouped by circle, 12 groups per page, and filtered by the
 * text in the search box. Every list load goes through loadUnusedCoupon, which reads the shared
 * fields mStartPageNo, mIsDownUpdate and mIsLoadingData. Search typing, the clear button and
 * pull-to-refresh set those fields to restart at page 1 and replace the list, while load-more
 * appends the next page. A tap on a coupon that has not been claimed sends a claim request. A tap
 * on a claimed coupon opens a screen chosen by its coupon type and limit type, in some cases after
 * a server lookup that checkTrade turns into a pay screen or a detail screen.
 */
package com.zalmeren.fClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.MyCouponUnusedAdapter;
import com.zalmeren.fClass.bean.Coupon;
import com.zalmeren.fClass.bean.Find;
import com.zalmeren.fClass.bean.UnusedCoupon;
import com.zalmeren.fClass.sp.SPUtils;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.home.AllLectureAcitivity;
import com.zalmeren.fClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.fClass.ui.home.LiveRoomActivity;
import com.zalmeren.fClass.ui.home.SelfLearningActivity;
import com.zalmeren.fClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.fClass.ui.learningcircle.LearningTopicsActivity;
import com.zalmeren.fClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.fClass.ui.topic.TopicDetailActivity;
import com.zalmeren.fClass.util.DateFormatUtil;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.view.ClearEditText;
import com.zalmeren.fClass.view.xListView.XListView;
import com.zalmeren.fClass.volley.ArrayResult;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonArrayRequest;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 优惠券中心界面
 */
public class CouponCenterActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener, MyCouponUnusedAdapter.MyCouponUnusedAdapterListener{

    private ClearEditText mClearET;
    private TextView mCancelOrSearchTV;
    private XListView mCouponsLv;
    private List<UnusedCoupon> mUnusedCoupons;
    private MyCouponUnusedAdapter<UnusedCoupon> mCouponUnusedAdapter;
    /**
     * 1-based page index sent as "index". It is reset to 1 for every fresh load and advances only
     * after a successful, non-empty page.
     */
    private int mStartPageNo = 1;
    /**
     * Allows one list request at a time; a loadUnusedCoupon call made while this is true does
     * nothing, except a replace load, which cancels the pending request and is sent instead. It is
     * cleared when a response arrives, whether or not it passes parsing, and on an error.
     */
    private boolean mIsLoadingData = false;
    /**
     * The most recently sent list request, kept so that a replace load can cancel it while it is
     * still pending.
     */
    private StringJsonArrayRequest<UnusedCoupon> mLoadRequest;
    /**
     * When true, the next successful list response clears mUnusedCoupons before adding rows, then
     * resets this flag. It also lets loadUnusedCoupon cancel a pending request instead of being
     * ignored.
     */
    private boolean mIsDownUpdate = false; //下拉更新标致
    /**
     * Runs the 1000 ms delayed refresh and load-more tasks; onDestroy removes any that are still
     * pending.
     */
    private Handler mLoadHandler;
    /**
     * Minute-precision pattern used for the "last refreshed" time shown in the list header and
     * stored in SPUtils.
     */
    private SimpleDateFormat mDateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_center);
        //软键盘弹出时平移窗口
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mLoadHandler = new Handler();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        // First load, with no name filter and page 1. mIsDownUpdate is still false, but the list
        // is empty, so appending gives the same result as replacing.
        loadUnusedCoupon("");
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.coupon);
        mClearET = findViewById(R.id.et_search);
        mCancelOrSearchTV = findViewById(R.id.tv_cancel);
        mCouponsLv = findViewById(R.id.xlv_circle_coupon);
        mCouponsLv.setPullLoadEnable(true);
        mCouponsLv.setXListViewListener(this);
        mCancelOrSearchTV.setOnClickListener(this);
        mUnusedCoupons = new ArrayList<>();
        mCouponUnusedAdapter = new MyCouponUnusedAdapter<>(this, mUnusedCoupons);
        mCouponUnusedAdapter.setMyCouponUnusedAdapterListener(this);
        mCouponsLv.setAdapter(mCouponUnusedAdapter);
        //更新时间
        String updateTime = SPUtils.get("my_coupon_update_time", "");
        // Only a stored, non-empty time is shown. Before the first refresh the list header keeps
        // whatever XListView shows by default.
        if (updateTime != null && !updateTime.isEmpty()) {
            mCouponsLv.setRefreshTime(updateTime);
        }
        /**
         * 监听输入框输入,进行优惠券搜索
         */
        mClearET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change restarts from page 1 with the trimmed text, or with no name
                // filter when the text is blank. A change made while a request is pending replaces
                // that request.
                if (mClearET.getText().toString().trim().length() > 0) {
                    mStartPageNo = 1;
                    mIsDownUpdate = true;
                    loadUnusedCoupon(mClearET.getText().toString().trim());
                } else {
                    mStartPageNo = 1;
                    mIsDownUpdate = true;
                    loadUnusedCoupon("");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 加载优惠券中心的优惠券信息(按圈子分组)
     * @param name 优惠劵名称
     */
    private void loadUnusedCoupon(String name){
        // Example: page 2 is loading and the user types a letter, so both flags are true. The
        // pending request is cancelled and the flag is cleared so that the block below sends the
        // page-1 search. A cancelled Volley request delivers no callback, which is why the flag is
        // cleared here rather than in a listener. A load-more during a pending load leaves
        // mIsDownUpdate false and falls through without sending anything.
        if (mIsLoadingData && mIsDownUpdate) {
            // mLoadRequest is non-null here, because mIsLoadingData becomes true only in the same
            // call that assigns mLoadRequest below.
            mLoadRequest.cancel();
            mIsLoadingData = false;
        }
        if (!mIsLoadingData){
            mIsLoadingData = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("index", String.valueOf(mStartPageNo));
            // Page size 12. It must match the "< 12" test in the response, which decides whether
            // more pages exist.
            params.put("rows", String.valueOf(12));
            // A blank name is left out entirely, so the request carries no name filter.
            if(!TextUtils.isEmpty(name)){
                params.put("name", name);
            }
            StringJsonArrayRequest<UnusedCoupon> request =
                    new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().COUPON_CENTER,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorData(mContext);
                            // Only the loading flag is reset. mIsDownUpdate stays true after a
                            // failed refresh, so the next successful response still clears the old
                            // rows, and mStartPageNo is unchanged so the same page is requested
                            // again.
                            mIsLoadingData = false;
                        }
                    }, new StringJsonArrayRequest.Listener<UnusedCoupon>() {
                @Override
                public void onResponse(ArrayResult<UnusedCoupon> result) {
                    // A result that fails Result.defaultParser leaves the list, mIsDownUpdate and
                    // the page number untouched; only the loading flag is released below.
                    boolean check = Result.defaultParser(mContext, result, true);
                    if(check){
                        if(mIsDownUpdate){
                            mUnusedCoupons.clear();
                            mIsDownUpdate = false;
                        }
                        // Rows are appended to the same list object the adapter was built with, so
                        // notifyDataSetChanged is enough to show them.
                        if(result.getData() != null && result.getData().size() > 0){
                            mUnusedCoupons.addAll(result.getData());
                            // Example: a full page of 12 groups keeps the "load more" footer
                            // visible with its normal hint, while 7 groups means this was the last
                            // page and the footer is hidden.
                            if (result.getData().size() < 12) {
                                mCouponsLv.hideFooterHint();
                            } else {
                                mCouponsLv.showFooterHint();
                                mCouponsLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            }
                            // Advanced only when rows arrived. An empty page leaves the index
                            // where it is, so a later load-more asks for the same page again.
                            mStartPageNo++;
                        }else{
                            // An empty page also covers a refresh or a search with no matches. In
                            // that case the list was already cleared above and shows nothing.
                            mCouponsLv.hideFooterHint();
                        }
                        mCouponUnusedAdapter.notifyDataSetChanged();
                    }
                    // Released on every response path, including a failed parse, so the next load
                    // can proceed.
                    mIsLoadingData = false;
                }
            }, UnusedCoupon.class, params);
            // Stored before the request is queued, so a replace load in the meantime can cancel
            // it.
            mLoadRequest = request;
            addDefaultRequest(request);
        }
    }

    /**
     * 领取优惠券
     * @param coupon 当前优惠券
     * @param parentPos 组索引
     * @param childrenPos 子节点索引
     */
    private void acceptCoupon(final Coupon coupon, final int parentPos, final int childrenPos){
        // Sends a claim for the coupon's template id. On success the Coupon passed in from
        // onUseClick is marked as claimed, and the adapter redraws just the row at the given group
        // and child positions instead of the whole list. A failed parse or a network error leaves
        // the coupon unclaimed and shows a message.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("templetId", String.valueOf(coupon.getTempletId()));
        StringJsonObjectRequest<Integer> request =
                new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ACCEPT_COUPON,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean check = Result.defaultParser(mContext, result, true);
                if(check){
                    ToastUtil.showToast(mContext, "领取成功！");
                    coupon.setGet(true);
                    mCouponUnusedAdapter.updataView(parentPos, childrenPos, mCouponsLv, coupon);
                }
            }
        }, Integer.class, params);
        addDefaultRequest(request);
    }

    @Override
    public void onRefresh() {
        // After a 1000 ms delay, reloads page 1 with the current search text and replaces the
        // list.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mStartPageNo = 1;
                mIsDownUpdate = true;
                loadUnusedCoupon(mClearET.getText().toString().trim());
                // Runs right after the request is queued, not after its response, so the refresh
                // header closes before the new data arrives.
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Next pages are fetched with the search box's text as the name filter.
                // mIsDownUpdate is not set, so results are appended.
                loadUnusedCoupon(mClearET.getText().toString().trim());
                // Closes the load-more footer spinner and updates the stored refresh time, the
                // same way a pull-to-refresh does.
                onLoad();
            }
        }, 1000);
    }

    /**
     * 上拉加载、下拉更新结束后数据
     */
    private void onLoad() {
        mCouponsLv.stopRefresh();
        mCouponsLv.stopLoadMore();
        // The header shows the time of the previous refresh if one was stored, otherwise the
        // current time. The current time is then saved for next time. Example: refresh at 10:05
        // and then at 10:20, and the header reads 10:05 during the second one.
        String updateTime = SPUtils.get("my_coupon_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mCouponsLv.setRefreshTime(updateTime);
        } else {
            mCouponsLv.setRefreshTime(mDateFormat.format(new Date()));
        }
        SPUtils.put("my_coupon_update_time", mDateFormat.format(new Date()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel: //清空文字框文字
                if (!TextUtils.isEmpty(mClearET.getText().toString().trim())) {
                    // setText("") fires the text watcher, which already starts a page-1 load. The
                    // call below then replaces it with the same load.
                    mClearET.setText("");
                    mStartPageNo = 1;
                    mIsDownUpdate = true;
                    loadUnusedCoupon("");
                }
                break;
            case R.id.lv_img_btn_left: //返回
                finish();
                break;
        }
    }

    @Override
    public void onGoToClick(int position) { //去圈子详情界面
        // position indexes mUnusedCoupons, so it selects a circle group, and its circle id is
        // passed on.
        startActivity(new Intent(this, LearningCircleDetailActivity.class)
                .putExtra("circleId", mUnusedCoupons.get(position).getCircleId()));
    }

    @Override
    public void onUseClick(int parentPos, int childrenPos) {
        // parentPos selects the circle group and childrenPos selects the coupon inside that
        // group's coupon list.
        Coupon coupon = mUnusedCoupons.get(parentPos).getCouponList().get(childrenPos);
        if(coupon.isGet()){// 已经领取 使用
            // Routing for a claimed coupon. Type 1 opens the circle. Type 2 opens the lecture list
            // for limit 1, the topic list for limit 2, and the circle for any other limit. Type 3
            // looks up the lecture for limit 1 or the theme for limit 2, and opens the circle for
            // limit 3. Any other coupon type, or a type-3 coupon with another limit, does nothing.
            if(coupon.getCouponType() == 1){ // 圈子类型
                startActivity(new Intent(this, LearningCircleDetailActivity.class)
                        .putExtra("circleId", mUnusedCoupons.get(parentPos).getCircleId()));
            }else if(coupon.getCouponType() == 2){ // 通用类型
                if(coupon.getLimitType() == 1){ //课程包
                    // hideCircle is passed as true along with the group's circle id.
                    startActivity(new Intent(this, AllLectureAcitivity.class)
                            .putExtra("circleId", mUnusedCoupons.get(parentPos).getCircleId())
                            .putExtra("hideCircle", true));
                }else if(coupon.getLimitType() == 2){ //课程专题
                    Intent intent = new Intent(this, LearningTopicsActivity.class);
                    intent.putExtra("circleId", mUnusedCoupons.get(parentPos).getCircleId());
                    intent.putExtra("hideCircle", true);
                    startActivity(intent);
                }else{ //圈子内学习
                    startActivity(new Intent(this, LearningCircleDetailActivity.class)
                            .putExtra("circleId", mUnusedCoupons.get(parentPos).getCircleId()));
                }
            }else if(coupon.getCouponType() == 3){ // 个性类型
                if(coupon.getLimitType() == 1) { //课程
                    getLectureInfo(coupon.getItemId(), mUnusedCoupons.get(parentPos).getCircleId());
                }else if(coupon.getLimitType() == 2){ //专题
                    getThemeInfo(coupon.getItemId(), mUnusedCoupons.get(parentPos).getCircleId());
                }else if(coupon.getLimitType() == 3){ // 圈子内学习
                    startActivity(new Intent(this, LearningCircleDetailActivity.class)
                    .putExtra("circleId", mUnusedCoupons.get(parentPos).getCircleId()));
                }
            }
        }else{ //未领取 领取
            /**
             * 判断当前优惠卷是否被领完，领完的情况下不能领取，并提示
             */
            if(coupon.getNowNum() == coupon.getMaxNum()){
                // When the claimed count getNowNum equals getMaxNum, no claim request is sent and
                // only this message is shown.
                ToastUtil.showToast(mContext, "该优惠券已领完！");
            }else{
                acceptCoupon(coupon, parentPos, childrenPos);
            }
        }
    }

    /**
     * 获取课程信息
     * @param itemId 课程id
     * @param circleId 圈子id
     */
    private void getLectureInfo(int itemId, int circleId){
        // Fetches the lecture by id within the circle and passes it to checkTrade as type 1. A
        // null payload or a failed parse opens nothing.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", String.valueOf(itemId));
        params.put("circleId", String.valueOf(circleId));
        StringJsonObjectRequest<Find.Lecture.ClassifyListBean> request =
                new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().GET_LECTURE_INFO,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                ToastUtil.showErrorData(mContext);
                            }
                        }, new StringJsonObjectRequest.Listener<Find.Lecture.ClassifyListBean>() {
            @Override
            public void onResponse(ObjectResult<Find.Lecture.ClassifyListBean> result) {
                boolean check = Result.defaultParser(mContext, result, true);
                if (check) {
                    if (result.getData() != null) {
                        // dataEx is read through Boolean.parseBoolean, so only the text "true", in
                        // any case, counts as a trade; null or any other value gives false.
                        checkTrade(1, result.getData(), null,
                                Boolean.parseBoolean(result.getDataEx()));
                    }
                }
            }
        }, Find.Lecture.ClassifyListBean.class, params);
        addDefaultRequest(request);
    }

    /**
     * 获取专题详情
     * @param itemId 专题id
     * @param circleId 圈子id
     */
    private void getThemeInfo(int itemId, int circleId){
        // Same as getLectureInfo, but for a theme (topic), which is passed to checkTrade as type
        // 2.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("themeId", String.valueOf(itemId));
        params.put("circleId", String.valueOf(circleId));
        StringJsonObjectRequest<Find.Theme> request =
                new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().
                        GET_THEME_INFO, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Find.Theme>() {
            @Override
            public void onResponse(ObjectResult<Find.Theme> result) {
                boolean check = Result.defaultParser(mContext, result, true);
                if (check) {
                    if (result.getData() != null) {
                        checkTrade(2, null, result.getData(),
                                Boolean.parseBoolean(result.getDataEx()));
                    }
                }
            }
        }, Find.Theme.class, params);
        addDefaultRequest(request);
    }

    /**
     * 跳转详情
     *
     * @param type          1：课程；2：专题
     * @param curLecture    课程
     * @param theme         专题
     * @param isTrade       是否交易?
     */
    private void checkTrade(int type, Find.Lecture.ClassifyListBean curLecture,
                            Find.Theme theme, boolean isTrade) {
        // For a theme, a trade opens PayThemeActivity with the theme type. Otherwise theme type 0
        // opens TopicDetailActivity and any other type opens DefaultTopicDetailActivity. Both
        // paths then receive the same topic id and flags.
        if (type == 2) {
            Intent intent;
            if (isTrade) {
                intent = new Intent(this, PayThemeActivity.class);
                intent.putExtra("themeType", theme.getThemeType());
            } else {
                if(theme.getThemeType() == 0){
                    intent = new Intent(this, TopicDetailActivity.class);
                }else{
                    intent = new Intent(this, DefaultTopicDetailActivity.class);
                }
            }
            intent.putExtra("topicId", String.valueOf(theme.getId()));
            intent.putExtra("exitFlag", theme.getExitFlag());
            intent.putExtra("searchFlag", theme.getSearchFlag()); //是否可以搜索
            // circleId is added only for a positive id, so a theme with circle id 0 or less is
            // opened without one.
            if (theme.getCircleId() > 0) {
                intent.putExtra("circleId", theme.getCircleId());
            }
            startActivity(intent);
        } else if (type == 1) {
            // State 1 opens the recorded, self-learning screen, either the pay version or the
            // plain version depending on isTrade.
            if (curLecture.getState() == 1) { //直播结束
                Intent intent;
                if (isTrade) {
                    intent = new Intent(this, PaySelfLearningActivity.class);
                } else {
                    intent = new Intent(this, SelfLearningActivity.class);
                }
                intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                intent.putExtra("lectureTitle", curLecture.getName());
                intent.putExtra("lectureDesc", curLecture.getDescription());
                intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                intent.putExtra("circleId", curLecture.getCircleId());
                startActivity(intent);
            } else { //直播未开始或直播中
                // The lecturer's numeric user id is turned into text and compared with the
                // logged-in user's id. On a match the lecturer room opens whatever isTrade says,
                // and no cover URL or start time is passed.
                if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                    Intent intent = new Intent(this, LecturerLiveRoomActivity.class);
                    intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                    intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                    intent.putExtra("lectureTitle", curLecture.getName());
                    intent.putExtra("lectureDesc", curLecture.getDescription());
                    intent.putExtra("circleId", curLecture.getCircleId());
                    startActivity(intent);
                } else {
                    Intent intent;
                    if (isTrade) {
                        intent = new Intent(this, PayLiveLectureActivity.class);
                    } else {
                        intent = new Intent(this, LiveRoomActivity.class);
                    }
                    intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                    intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                    // The start time is converted by DateFormatUtil.getLivingStartTime before it
                    // is passed. state is passed too, so the room can tell "not started" from
                    // "live".
                    intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                    intent.putExtra("lectureTitle", curLecture.getName());
                    intent.putExtra("lectureDesc", curLecture.getDescription());
                    intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                    intent.putExtra("state", curLecture.getState());
                    intent.putExtra("circleId", curLecture.getCircleId());
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending delayed refresh or load-more task, so none runs after the activity
        // is destroyed.
        mLoadHandler.removeCallbacksAndMessages(null);
    }
}
