/*
 * Shows a paged list of the signed-in user's coupons for one use state, taken from the "useType"
 * argument and fetched from the coupon-list endpoint twelve rows at a time. Setup picks one of two
 * list/adapter pairs to match that state. The pull-to-refresh and load-more callbacks run a
 * delayed load that resets or advances the shared page counter, and mIsLoadingData keeps just one
 * list request in flight. In the grouped unused view, taps open the matching circle, list or item
 * screen. Some item coupons first fetch the lecture or theme, then go through checkTrade, which
 * uses the response's extra flag to pick a pay screen or the plain one.
 */
package com.zalmeren.fClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.CouponUseAdapter;
import com.zalmeren.fClass.adapter.MyCouponUnusedAdapter;
import com.zalmeren.fClass.bean.Coupon;
import com.zalmeren.fClass.bean.Find;
import com.zalmeren.fClass.bean.UnusedCoupon;
import com.zalmeren.fClass.sp.SPUtils;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.base.EasyFragment;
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
 * 按使用状态（未使用/已使用/已过期）显示的优惠券列表
 */
public class CouponUseStateFragment extends EasyFragment implements XListView.IXListViewListener, MyCouponUnusedAdapter.MyCouponUnusedAdapterListener {

    /**
     * Sent as the "type" request parameter and compared with mUseType; only TYPE_UNUSED selects
     * the grouped list, and every other value takes the flat Coupon path.
     */
    public final static int TYPE_UNUSED = 1;
    public final static int TYPE_ALREADY_USE = 2;
    public final static int TYPE_OVERDUE = 3;
    private BaseActivity mBaseActivity;
    private XListView mUnusedCouponXlv;
    private Handler mLoadHandler;
    /**
     * 1-based page index sent as "index". It advances only after a successful non-empty page, and
     * a refresh resets it to 1.
     */
    private int mStartPageNo = 1;
    /**
     * Guard that keeps at most one list request running. It is set before sending and cleared in
     * both callbacks, or when a refresh cancels the request.
     */
    private boolean mIsLoadingData = false;
    /**
     * Set by a refresh so the next successful response clears the list before appending. A failed
     * response leaves it set, so the clearing waits for the next success.
     */
    private boolean mIsDownUpdate = false;
    /**
     * Last list request sent, kept so a refresh can cancel it.
     */
    private Request<?> mLoadRequest;
    /**
     * Used only when mUseType is TYPE_UNUSED; otherwise mCoupons and its adapter are used, so one
     * pair of list fields stays null.
     */
    private List<UnusedCoupon> mUnusedCoupons;
    private MyCouponUnusedAdapter<UnusedCoupon> mCouponUnusedAdapter;
    private int mUseType;
    private List<Coupon> mCoupons;
    private CouponUseAdapter mCouponUseAdapter;
    /**
     * Minute-precision pattern, used both for the refresh time shown and the one stored.
     */
    private SimpleDateFormat mDateFormat;
    private boolean mIsChecking = false;

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_coupon_use_state;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean makeSureGet) {
        if (makeSureGet) {
            mBaseActivity = (BaseActivity) getActivity();
            mLoadHandler = new Handler();
            mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            // getArguments() returns null when no Bundle was set, so the fragment must be created
            // with arguments or this line throws.
            mUseType = getArguments().getInt("useType", 0);
            initView();
            // Unused coupons come grouped per circle as UnusedCoupon; every
            // other state, including the default 0 when no "useType" argument is given, uses the
            // flat Coupon list.
            if (mUseType == TYPE_UNUSED) {
                loadUnusedCoupon();
            } else {
                loadOtherCoupon();
            }
        }
    }

    private void initView() {
        mUnusedCouponXlv = (XListView) findViewById(R.id.xlv_coupon_use_state);
        // The footer is always enabled; the response handlers later hide or show its hint
        // depending on page size.
        mUnusedCouponXlv.setPullLoadEnable(true);
        mUnusedCouponXlv.setXListViewListener(this);

        // The adapter built here must match the load method chosen in onCreateView, since each
        // response notifies only its own adapter.
        if (mUseType == TYPE_UNUSED) {
            mUnusedCoupons = new ArrayList<>();
            mCouponUnusedAdapter = new MyCouponUnusedAdapter<>(mBaseActivity, mUnusedCoupons);
            mCouponUnusedAdapter.setMyCouponUnusedAdapterListener(this);
            mUnusedCouponXlv.setAdapter(mCouponUnusedAdapter);

        } else {
            mCoupons = new ArrayList<>();
            mCouponUseAdapter = new CouponUseAdapter<>(mBaseActivity, mCoupons);
            mCouponUseAdapter.setUseType(mUseType);
            mUnusedCouponXlv.setAdapter(mCouponUseAdapter);
        }

        // Shows the time saved by the last onLoad; the key is shared by every instance, whatever
        // its use state.
        String updateTime = SPUtils.get("my_coupon_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mUnusedCouponXlv.setRefreshTime(updateTime);
        }
    }

    private void loadUnusedCoupon() {
        // A call made while a request is pending is dropped, not queued, so a load-more during a
        // running load does nothing.
        if (!mIsLoadingData) {
            mIsLoadingData = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mBaseActivity.mAccessToken);
            params.put("index", String.valueOf(mStartPageNo));
            // Page size of 12; the response uses the same number as the threshold for showing the
            // footer.
            params.put("rows", String.valueOf(12));
            params.put("type", String.valueOf(mUseType));

            StringJsonArrayRequest<UnusedCoupon> request = new StringJsonArrayRequest<>(
                    MyApplication.getInstance().getConfig().LIST_COUPON_FOR_USER,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorData(mBaseActivity);
                            mIsLoadingData = false;
                        }
                    },
                    new StringJsonArrayRequest.Listener<UnusedCoupon>() {
                        @Override
                        public void onResponse(ArrayResult<UnusedCoupon> result) {
                            // On failure the list, page number and footer are left as they were,
                            // and mIsDownUpdate stays set.
                            boolean success = Result.defaultParser(mBaseActivity, result, true);
                            if (success) {
                                // Clearing here, not when the refresh starts, keeps the old rows
                                // visible until the first page arrives.
                                if (mIsDownUpdate) {
                                    mUnusedCoupons.clear();
                                    mIsDownUpdate = false;
                                }
                                // On an empty or missing page nothing is appended and the page
                                // number does not advance, so the next load-more asks for the same
                                // index again.
                                if (result.getData() == null || result.getData().size() <= 0) {
                                    mUnusedCouponXlv.hideFooterHint();
                                } else {
                                    mUnusedCoupons.addAll(result.getData());
                                    // A short page means no more rows; a full page of 12 shows the
                                    // footer for another load. Example: 30 coupons arrive as 12,
                                    // 12 and 6; the third page hides the footer and the page
                                    // number ends at 4.
                                    if (result.getData().size() < 12) {
                                        mUnusedCouponXlv.hideFooterHint();
                                    } else {
                                        mUnusedCouponXlv.showFooterHint();
                                        mUnusedCouponXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                    }
                                    mStartPageNo++;
                                }
                                mCouponUnusedAdapter.notifyDataSetChanged();
                            }
                            // Reset on every response, success or not, so the next pull or scroll
                            // can load.
                            mIsLoadingData = false;
                        }
                    }, UnusedCoupon.class, params);

            mLoadRequest = request;
            mBaseActivity.addDefaultRequest(request);
        }
    }

    /**
     * Same paging and guard as loadUnusedCoupon, but the rows are parsed into the flat Coupon list
     * shown by CouponUseAdapter.
     */
    private void loadOtherCoupon() {
        if (!mIsLoadingData) {
            mIsLoadingData = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mBaseActivity.mAccessToken);
            params.put("index", String.valueOf(mStartPageNo));
            params.put("rows", String.valueOf(12));
            params.put("type", String.valueOf(mUseType));

            StringJsonArrayRequest<Coupon> request = new StringJsonArrayRequest<>(
                    MyApplication.getInstance().getConfig().LIST_COUPON_FOR_USER,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorData(mBaseActivity);
                            mIsLoadingData = false;
                        }
                    },
                    new StringJsonArrayRequest.Listener<Coupon>() {
                        @Override
                        public void onResponse(ArrayResult<Coupon> result) {
                            // Same rules as the unused handler: the refresh clears only after
                            // success, an empty page does not advance, and fewer than 12 rows hide
                            // the footer.
                            boolean success = Result.defaultParser(mBaseActivity, result, true);
                            if (success) {
                                if (mIsDownUpdate) {
                                    mCoupons.clear();
                                    mIsDownUpdate = false;
                                }
                                if (result.getData() == null || result.getData().size() <= 0) {
                                    mUnusedCouponXlv.hideFooterHint();
                                } else {
                                    mCoupons.addAll(result.getData());
                                    if (result.getData().size() < 12) {
                                        mUnusedCouponXlv.hideFooterHint();
                                    } else {
                                        mUnusedCouponXlv.showFooterHint();
                                        mUnusedCouponXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                    }
                                    mStartPageNo++;
                                }
                                mCouponUseAdapter.notifyDataSetChanged();
                            }
                            mIsLoadingData = false;
                        }
                    }, Coupon.class, params);

            mLoadRequest = request;
            mBaseActivity.addDefaultRequest(request);
        }
    }

    @Override
    public void onRefresh() {
        // The load runs one second after the pull. A load still in flight is cancelled, so its
        // page can't take the place of the first one.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reset before the cancel check so the new request asks for page 1 and its
                // response replaces the list.
                mStartPageNo = 1;
                mIsDownUpdate = true;
                if (mIsLoadingData) {
                    // Volley delivers no callback for a cancelled request, so mIsLoadingData must
                    // be cleared here; otherwise the load below would be dropped by the guard.
                    mLoadRequest.cancel();
                    mIsLoadingData = false;
                }
                if (mUseType == TYPE_UNUSED) {
                    loadUnusedCoupon();
                } else {
                    loadOtherCoupon();
                }
                // Runs right after the request is sent, so the pull indicator stops before the
                // response arrives.
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // mStartPageNo is kept, so this fetches the page after the last non-empty one; if a load
        // is still running, the guard drops this call.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mUseType == TYPE_UNUSED) {
                    loadUnusedCoupon();
                } else {
                    loadOtherCoupon();
                }
                onLoad();
            }
        }, 1000);
    }

    /**
     * The label shows the previously stored time, or the current time the first time, and then the
     * current time is stored, so the label always shows the time of the load before this one.
     */
    private void onLoad() {
        mUnusedCouponXlv.stopRefresh();
        mUnusedCouponXlv.stopLoadMore();
        String updateTime = SPUtils.get("my_coupon_update_time", "");
        if (updateTime == null || updateTime.isEmpty()) {
            mUnusedCouponXlv.setRefreshTime(mDateFormat.format(new Date()));
        } else {
            mUnusedCouponXlv.setRefreshTime(updateTime);
        }

        SPUtils.put("my_coupon_update_time", mDateFormat.format(new Date()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes pending delayed loads so none runs after the view, list and adapters are gone; a
        // request already sent is not cancelled here.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onGoToClick(int pos) {
        startActivity(new Intent(mBaseActivity, LearningCircleDetailActivity.class)
                .putExtra("circleId", mUnusedCoupons.get(pos).getCircleId()));
    }

    @Override
    public void onUseClick(int parentPos, int childrenPos) {
        // parentPos picks the circle group and childrenPos its coupon. couponType and limitType
        // together choose the destination, always tied to the group's circle; a couponType other
        // than 1, 2 or 3 does nothing.
        Coupon coupon = mUnusedCoupons.get(parentPos).getCouponList().get(childrenPos);
        if (coupon.getCouponType() == 1) {
            startActivity(new Intent(mBaseActivity, LearningCircleDetailActivity.class)
                    .putExtra("circleId", mUnusedCoupons.get(parentPos).getCircleId()));
        } else if (coupon.getCouponType() == 2) {
            // limitType 1 opens the circle's lecture list and 2 its topic list, both with the
            // circle filter hidden; any other value opens the circle itself.
            if (coupon.getLimitType() == 1) {
                startActivity(new Intent(mBaseActivity, AllLectureAcitivity.class)
                        .putExtra("circleId", mUnusedCoupons.get(parentPos).getCircleId())
                        .putExtra("hideCircle", true));
            } else if (coupon.getLimitType() == 2) {
                Intent intent = new Intent(mBaseActivity, LearningTopicsActivity.class);
                intent.putExtra("circleId", mUnusedCoupons.get(parentPos).getCircleId());
                intent.putExtra("hideCircle", true);
                startActivity(intent);
            } else {
                startActivity(new Intent(mBaseActivity, LearningCircleDetailActivity.class)
                        .putExtra("circleId", mUnusedCoupons.get(parentPos).getCircleId()));
            }
        } else if (coupon.getCouponType() == 3) {
            // limitType 1 and 2 need the item's details before a screen can be chosen, so they
            // send a request; 3 opens the circle, and any other value does nothing.
            if (coupon.getLimitType() == 1) {
                getLectureInfo(coupon.getItemId(), mUnusedCoupons.get(parentPos).getCircleId());
            } else if (coupon.getLimitType() == 2) {
                getThemeInfo(coupon.getItemId(), mUnusedCoupons.get(parentPos).getCircleId());
            } else if (coupon.getLimitType() == 3) {
                startActivity(new Intent(mBaseActivity, LearningCircleDetailActivity.class)
                        .putExtra("circleId", mUnusedCoupons.get(parentPos).getCircleId()));
            }
        }
    }

    /**
     * Fetches one lecture. On success, dataEx parsed as a boolean becomes isTrade;
     * Boolean.parseBoolean gives false for null or any text other than "true" in any case, so the
     * free screens are the fallback. Errors only show a toast.
     */
    private void getLectureInfo(int lectureId, int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("lectureId", String.valueOf(lectureId));
        params.put("circleId", String.valueOf(circleId));

        StringJsonObjectRequest<Find.Lecture.ClassifyListBean> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().GET_LECTURE_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(mBaseActivity);
                    }
                },
                new StringJsonObjectRequest.Listener<Find.Lecture.ClassifyListBean>() {
                    @Override
                    public void onResponse(ObjectResult<Find.Lecture.ClassifyListBean> result) {
                        boolean success = Result.defaultParser(mBaseActivity, result, true);
                        if (success && result.getData() != null) {
                            checkTrade(1, result.getData(), null, Boolean.parseBoolean(result.getDataEx()));
                        }
                    }
                }, Find.Lecture.ClassifyListBean.class, params);

        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Theme counterpart of getLectureInfo. Unlike the list loads, neither of these requests uses
     * mIsLoadingData, so repeated taps can send several.
     */
    private void getThemeInfo(int themeId, int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("themeId", String.valueOf(themeId));
        params.put("circleId", String.valueOf(circleId));

        StringJsonObjectRequest<Find.Theme> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().GET_THEME_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(mBaseActivity);
                    }
                },
                new StringJsonObjectRequest.Listener<Find.Theme>() {
                    @Override
                    public void onResponse(ObjectResult<Find.Theme> result) {
                        boolean success = Result.defaultParser(mBaseActivity, result, true);
                        if (success && result.getData() != null) {
                            checkTrade(2, null, result.getData(), Boolean.parseBoolean(result.getDataEx()));
                        }
                    }
                }, Find.Theme.class, params);

        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * itemType 1 reads curLecture and 2 reads theme; the other argument is passed as null and
     * never read. isTrade chooses a pay screen over the plain one.
     */
    private void checkTrade(int itemType, Find.Lecture.ClassifyListBean curLecture, Find.Theme theme, boolean isTrade) {
        if (itemType == 2) {
            Intent intent;
            if (isTrade) {
                intent = new Intent(mBaseActivity, PayThemeActivity.class);
                intent.putExtra("themeType", theme.getThemeType());
            } else if (theme.getThemeType() == 0) {
                intent = new Intent(mBaseActivity, TopicDetailActivity.class);
            } else {
                intent = new Intent(mBaseActivity, DefaultTopicDetailActivity.class);
            }
            intent.putExtra("topicId", String.valueOf(theme.getId()));
            intent.putExtra("exitFlag", theme.getExitFlag());
            intent.putExtra("searchFlag", theme.getSearchFlag());
            // The circleId extra is added only when positive, so receivers get no such extra for 0
            // or below.
            if (theme.getCircleId() > 0) {
                intent.putExtra("circleId", theme.getCircleId());
            }
            startActivity(intent);
        } else if (itemType == 1) {
            // State 1 opens the self-learning screen, pay or free. Otherwise the lecture's user
            // id, as a string, is compared with the logged-in user's id, and a match opens the
            // lecturer room whatever isTrade says.
            if (curLecture.getState() == 1) {
                Intent intent;
                if (isTrade) {
                    intent = new Intent(mBaseActivity, PaySelfLearningActivity.class);
                } else {
                    intent = new Intent(mBaseActivity, SelfLearningActivity.class);
                }
                intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                intent.putExtra("lectureTitle", curLecture.getName());
                intent.putExtra("lectureDesc", curLecture.getDescription());
                intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                intent.putExtra("circleId", curLecture.getCircleId());
                startActivity(intent);
            } else if (String.valueOf(curLecture.getUserId()).equals(mBaseActivity.mLoginUser.getUserId())) {
                //主讲
                Intent intent = new Intent(mBaseActivity, LecturerLiveRoomActivity.class);
                intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                intent.putExtra("lectureTitle", curLecture.getName());
                intent.putExtra("lectureDesc", curLecture.getDescription());
                intent.putExtra("circleId", curLecture.getCircleId());
                startActivity(intent);
            } else {
                Intent intent;
                if (isTrade) {
                    intent = new Intent(mBaseActivity, PayLiveLectureActivity.class);
                } else {
                    intent = new Intent(mBaseActivity, LiveRoomActivity.class);
                }
                intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                // Only this branch passes startTime and state. startTime is built by
                // DateFormatUtil from the lecture's raw start time.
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
