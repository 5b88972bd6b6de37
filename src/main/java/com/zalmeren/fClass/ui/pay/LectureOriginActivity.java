/*
 * Shows the sources a lecture comes from and, when one is tapped, asks the server whether entry is
 * charged before opening the matching lecture screen. onCreate takes the lecture id from whichever
 * bean arrived in the intent, builds the list, wires the listeners and then calls loadData, which
 * replaces the contents of mOriginList and notifies the adapter built around it. Tapping a row
 * passes that row's circleId to checkTrade, whose response chooses one of five target screens from
 * the lecture's state, its owner and the returned charge flag. Two boolean flags allow only one
 * load and one check in flight at a time.
 */
package com.zalmeren.fClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.LectureOriginAdapter;
import com.zalmeren.fClass.bean.Find;
import com.zalmeren.fClass.bean.LectureOrigin;
import com.zalmeren.fClass.bean.SearchAll;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.fClass.ui.home.LiveRoomActivity;
import com.zalmeren.fClass.ui.home.SelfLearningActivity;
import com.zalmeren.fClass.util.DateFormatUtil;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ArrayResult;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonArrayRequest;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LectureOriginActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleTv;
    private ListView mOriginLv;
    private List<LectureOrigin> mOriginList;
    private LectureOriginAdapter mAdapter;
    /**
     * Lecture passed from a sort list; in onCreate it wins over mLectureSearch when both are
     * present.
     */
    private Find.Lecture.ClassifyListBean mLectureSort;
    /**
     * Lecture passed from search results; in checkTrade it wins over mLectureSort when both are
     * present.
     */
    private SearchAll.LectureListBean mLectureSearch;
    /**
     * Set while the source list request is pending; cleared by both of its listeners.
     */
    private boolean mIsLoading = false;// 缓冲标识
    /**
     * Set while a charge check is pending, so repeated taps do not start parallel checks or open
     * several screens.
     */
    private boolean mIsChecking = false;//是否正在检查是否报名
    /**
     * Sent as lectureId when loading sources and as itemId when checking the charge.
     */
    private int mLectureId;
    /**
     * The classify extra, 0 when the intent lacks it, sent as the type parameter of the source
     * request.
     */
    private int mClassify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_origin);
        mLectureSort = (Find.Lecture.ClassifyListBean) getIntent().getSerializableExtra("lectureSort");
        mLectureSearch = (SearchAll.LectureListBean) getIntent().getSerializableExtra("lectureSearch");
        // The id comes from the sort bean when present, otherwise from the search bean, so at
        // least one of the two extras must be supplied.
        if (mLectureSort != null)
            mLectureId = mLectureSort.getId();
        else
            mLectureId = mLectureSearch.getId();
        mClassify = getIntent().getIntExtra("classify", 0);
        // initView must run first: setListener uses mOriginLv, and loadData's response writes to
        // mOriginList and mAdapter.
        initView();
        setListener();
        loadData();
    }

    private void initView() {
        mTitleTv = ((TextView) findViewById(R.id.tv_actionbar_title));
        mTitleTv.setText(R.string.lecture_origin);
        mOriginLv = ((ListView) findViewById(R.id.lv_lecture_origin));
        mOriginList = new ArrayList<>();
        mAdapter = new LectureOriginAdapter(this, mOriginList);
        mOriginLv.setAdapter(mAdapter);
    }

    private void setListener() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mOriginLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position outside 0..size-1 is ignored instead of indexing the list.
                if (position >= 0 && position < mOriginList.size()) {
                    checkTrade(mOriginList.get(position).getCircleId());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    /**
     * 获取讲座来源
     */
    private void loadData() {
        // A call made while a request is pending is dropped, not queued.
        if (!mIsLoading) {
            mIsLoading = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("lectureId", String.valueOf(mLectureId));
            params.put("type", String.valueOf(mClassify));
            StringJsonArrayRequest request = new StringJsonArrayRequest<LectureOrigin>(MyApplication.getInstance().getConfig().GET_LECTURE_ORIGIN, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showErrorData(LectureOriginActivity.this);
                    mIsLoading = false;
                }
            }, new StringJsonArrayRequest.Listener<LectureOrigin>() {
                @Override
                public void onResponse(ArrayResult<LectureOrigin> result) {
                    // Only a result accepted by Result.defaultParser replaces the rows; on failure
                    // the old rows stay on screen.
                    boolean isSuccess = Result.defaultParser(LectureOriginActivity.this, result, true);
                    if (isSuccess) {
                        // Clearing before addAll replaces the list instead of appending, so
                        // repeated loads never duplicate rows.
                        mOriginList.clear();
                        mOriginList.addAll(result.getData());
                        mAdapter.notifyDataSetChanged();
                    }
                    // Cleared whether or not parsing succeeded, so a later call can load again.
                    mIsLoading = false;
                }
            }, LectureOrigin.class, params);
            addDefaultRequest(request);
        }
    }

    /**
     * 检查是否收费
     *
     * @param circleId
     */
    private void checkTrade(final int circleId) {
        // A tap during a pending check only shows a toast; the tapped row is not remembered.
        if (mIsChecking) {
            ToastUtil.showToast(this, getString(R.string.jump_checking));
        } else {
            mIsChecking = true;
            // itemId is the lecture id, while the tapped row's circleId travels separately as
            // typeId.
            final String itemId = String.valueOf(mLectureId);
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", mAccessToken);
            requestParams.put("itemId", itemId);
            requestParams.put("itemType", String.valueOf(1));
            requestParams.put("typeId", String.valueOf(circleId));
            requestParams.put("type", "3");
            StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showErrorNet(LectureOriginActivity.this);
                    mIsChecking = false;
                }
            }, new StringJsonObjectRequest.Listener<Boolean>() {
                @Override
                public void onResponse(ObjectResult<Boolean> result) {
                    boolean isSuccess = Result.defaultParser(LectureOriginActivity.this, result, true);
                    if (isSuccess) {
                        String liveId, lectureName, description, coverUrl;
                        long startTime;
                        int state, userId;
                        // The details are read from the search bean when it is non-null, otherwise
                        // from the sort bean.
                        if (mLectureSearch != null) {
                            liveId = String.valueOf(mLectureSearch.getLiveId());
                            lectureName = mLectureSearch.getName();
                            description = mLectureSearch.getDescription();
                            coverUrl = mLectureSearch.getCoverurl();
                            startTime = mLectureSearch.getStarttime();
                            state = mLectureSearch.getState();
                            userId = mLectureSearch.getUserId();
                        } else {
                            liveId = String.valueOf(mLectureSort.getLiveId());
                            lectureName = mLectureSort.getName();
                            description = mLectureSort.getDescription();
                            coverUrl = mLectureSort.getCoverurl();
                            startTime = mLectureSort.getStarttime();
                            state = mLectureSort.getState();
                            userId = mLectureSort.getUserId();
                        }
                        // State 1 opens a self-learning screen; otherwise the lecture's owner
                        // opens the lecturer live room with no charge check, and anyone else opens
                        // a live room, each chosen as paid or free by the result.
                        if (state == 1) {
                            Intent intent;
                            // true selects the pay screen, false the free self-learning screen;
                            // both receive the same extras.
                            if (result.getData()) {
                                intent = new Intent(LectureOriginActivity.this, PaySelfLearningActivity.class);
                            } else {
                                intent = new Intent(LectureOriginActivity.this, SelfLearningActivity.class);
                            }
                            intent.putExtra("lectureId", itemId);
                            intent.putExtra("liveId", liveId);
                            intent.putExtra("lectureTitle", lectureName);
                            intent.putExtra("lectureDesc", description);
                            intent.putExtra("lectureCoverUrl", coverUrl);
                            intent.putExtra("circleId", circleId);
                            startActivity(intent);
                        } else if (String.valueOf(userId).equals(mLoginUser.getUserId())) {
                            Intent intent = new Intent(LectureOriginActivity.this, LecturerLiveRoomActivity.class);
                            intent.putExtra("lectureId", itemId);
                            intent.putExtra("liveId", liveId);
                            intent.putExtra("lectureTitle", lectureName);
                            intent.putExtra("lectureDesc", description);
                            intent.putExtra("circleId", circleId);
                            startActivity(intent);
                        } else {
                            Intent intent;
                            if (result.getData()) {
                                intent = new Intent(LectureOriginActivity.this, PayLiveLectureActivity.class);
                            } else {
                                intent = new Intent(LectureOriginActivity.this, LiveRoomActivity.class);
                            }
                            intent.putExtra("lectureId", itemId);
                            intent.putExtra("liveId", liveId);
                            // Only this branch passes the start time, converted by DateFormatUtil,
                            // and the state to the next screen.
                            intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(startTime));
                            intent.putExtra("lectureTitle", lectureName);
                            intent.putExtra("lectureDesc", description);
                            intent.putExtra("lectureCoverUrl", coverUrl);
                            intent.putExtra("state", state);
                            intent.putExtra("circleId", circleId);
                            startActivity(intent);
                        }
                    }
                    // Cleared after every response, accepted or not, so the next tap can check
                    // again.
                    mIsChecking = false;
                }
            }, Boolean.class, requestParams);
            addDefaultRequest(request);
        }
    }

}
