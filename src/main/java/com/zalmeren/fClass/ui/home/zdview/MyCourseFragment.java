/*
 * Lists the user's learning circles as courses in a pull-to-refresh list that loads twelve per
 * page. loadCourses is the one path to the server: it asks for page mStartPageNo, appends the
 * result to mLearningCircles (which the adapter shows), advances the page and sets the footer
 * text. Pull-up and pull-down both wait one second on mLoadHandler before loading. A refresh first
 * resets the page to 1 and marks the next result to replace the list. The last load time is kept
 * in shared preferences for the list header, and tapping a row opens that circle's lectures.
 */
package com.zalmeren.fClass.ui.home.zdview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.MyCourseAdapter;
import com.zalmeren.fClass.bean.BriefUserCircles;
import com.zalmeren.fClass.sp.SPUtils;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.base.EasyFragment;
import com.zalmeren.fClass.ui.createlive.MyTeachLectureActivity;
import com.zalmeren.fClass.ui.home.AllLectureAcitivity;
import com.zalmeren.fClass.view.xListView.XListView;
import com.zalmeren.fClass.volley.ArrayResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyCourseFragment extends EasyFragment implements View.OnClickListener, XListView.IXListViewListener {
    private XListView mMyCourseLv;
    private ImageView mTeachIv;
    private Handler mLoadHandler;
    private SimpleDateFormat mDateFormat;

    private BaseActivity mBaseActivity;
    private List<BriefUserCircles> mLearningCircles;
    private MyCourseAdapter mCourseAdapter;

    /**
     * Guards against overlapping loads; see loadCourses.
     */
    private boolean mIsLoading = false;
    /**
     * Set by onRefresh so the next non-empty page replaces the list instead of extending it.
     */
    private boolean mIsDownUpdate = false;
    /**
     * 1-based page index sent as "index"; it advances only after a successful non-empty page.
     */
    private int mStartPageNo = 1;
    /**
     * The most recent request, kept so onRefresh can cancel it.
     */
    private Request<?> mLoadRequest;

    /**
     * Set each time the view is created; null before that and after the fragment is destroyed.
     */
    private static MyCourseFragment INSTANCE = null;

    public static MyCourseFragment  getInstance() {
        return INSTANCE;
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_my_course;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {
        if (createView) {
            INSTANCE = this;
            mBaseActivity = (BaseActivity) getActivity();
            mLoadHandler = new Handler();
            // Used both for display and for the stored refresh time, so stored values read back in
            // the same form.
            mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            initView();
            loadCourses();
        }
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setVisibility(View.INVISIBLE);
        TextView title = (TextView)findViewById(R.id.tv_actionbar_title);
        title.setText(R.string.my_course);
        mMyCourseLv = (XListView)findViewById(R.id.xlv_my_course);
        mTeachIv = (ImageView)findViewById(R.id.iv_want_to_teach);
        mTeachIv.setOnClickListener(this);
        mLearningCircles = new ArrayList<>();
        mCourseAdapter = new MyCourseAdapter<BriefUserCircles>(mBaseActivity, mLearningCircles);
        mMyCourseLv.setAdapter(mCourseAdapter);

        mMyCourseLv.setPullLoadEnable(true);
        mMyCourseLv.setXListViewListener(this);
        // The header shows the time stored by the previous onLoad, if any.
        String updateTime = SPUtils.get("my_course_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mMyCourseLv.setRefreshTime(updateTime);
        }

        mMyCourseLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Position 0 is not a course row, so positions are shifted by one: a tap at
                // position 3 opens mLearningCircles.get(2).
                if (position != 0) {
                    startActivity(new Intent(mBaseActivity, AllLectureAcitivity.class)
                            .putExtra("circleId", mLearningCircles.get(position - 1).getCircleId())
                            .putExtra("couresName", mLearningCircles.get(position -1).getCircleName()));
                }
            }
        });

    }

    private void loadCourses() {
        // Only one request runs at a time. The flag is cleared on both error and response. A call
        // made while it is set is dropped; a refresh cancels the running request first.
        if (!mIsLoading) {
            mIsLoading = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mBaseActivity.mAccessToken);
            params.put("index", String.valueOf(mStartPageNo));
            params.put("rows", String.valueOf(12));
            StringJsonArrayRequest<BriefUserCircles> request = new StringJsonArrayRequest<>(MyApplication
                    .getInstance().getConfig().LIST_BRIEF_USER_CIRCLES, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Only the flag is reset and the page number is unchanged, so the next load
                    // asks for the same page again.
                    mIsLoading = false;
                }
            }, new StringJsonArrayRequest.Listener<BriefUserCircles>() {
                @Override
                public void onResponse(ArrayResult<BriefUserCircles> result) {

                    boolean success = Result.defaultParser(mBaseActivity, result, true);
                    List<BriefUserCircles> data = result.getData();
                    // Example with 12 rows per page: a page of 12 keeps the normal footer and
                    // moves to the next page, while a page of 5 shows the no-data footer but still
                    // advances. An empty or failed result shows no-data and leaves the page and
                    // mIsDownUpdate as they are, so after such a refresh the old rows stay until a
                    // non-empty page arrives.
                    if (success && data != null && data.size() > 0) {
                        if (mIsDownUpdate) {
                            mLearningCircles.clear();
                            mIsDownUpdate = false;
                        }
                        mLearningCircles.addAll(data);
                        if (data.size() < 12) {
                            mMyCourseLv.resetFooterContent(getString(R.string.xlistview_footer_no_data));
                        } else {
                            mMyCourseLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        }
                        mStartPageNo++;
                    } else {
                        mMyCourseLv.resetFooterContent(getString(R.string.xlistview_footer_no_data));
                    }
                    mCourseAdapter.notifyDataSetChanged();
                    mIsLoading = false;
                }
            }, BriefUserCircles.class, params);
            mLoadRequest = request;
            mBaseActivity.addDefaultRequest(request);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_want_to_teach://开讲课
                startActivity(new Intent(getActivity(), MyTeachLectureActivity.class));
                break;
            default:break;
        }
    }

    @Override
    public void onLoadMore() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                loadCourses();
                // onLoad runs right after the request is sent, so the spinner stops before the
                // response arrives.
                onLoad();

            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMyCourseLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                mIsDownUpdate = true;
                // A load still running may ask for a later page, whose answer would be shown as
                // page one.
                if (mIsLoading) {
                    mLoadRequest.cancel();
                    mIsLoading = false;
                }
                loadCourses();
                onLoad();
            }
        }, 1000);
    }

    /**
     * The header first shows the stored time, or now when none is stored, and only then stores
     * now, so each load shows when the one before it ran. Example: a first load at 10:00 shows
     * 10:00 and stores it; a load at 10:05 shows 10:00 and stores 10:05.
     */
    private void onLoad() {
        mMyCourseLv.stopRefresh();
        mMyCourseLv.stopLoadMore();
        String updateTime = SPUtils.get("my_course_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mMyCourseLv.setRefreshTime(updateTime);
        } else {
            mMyCourseLv.setRefreshTime(mDateFormat.format(new Date()));
        }

        SPUtils.put("my_course_update_time", mDateFormat.format(new Date()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed load so it cannot run after the fragment is destroyed.
        mLoadHandler.removeCallbacksAndMessages(null);
        // Clears the static only if it still points here, so a newer instance created meanwhile is
        // kept.
        if (INSTANCE == this) {
            INSTANCE = null;
        }
    }
}
