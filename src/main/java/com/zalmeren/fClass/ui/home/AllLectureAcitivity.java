/*
 * Lists a circle's lectures page by page and routes a tap either back to the caller or into the
 * lecture. onCreate reads the extras, wires the pull list and loads page 1. Pull to refresh and
 * load more both go through loadLectures, which the mIsLoading flag keeps to one request at a
 * time. A tap in choose mode returns the lecture at once; otherwise checkTrade asks the server
 * whether it must be paid, and openLecture picks the screen from the answer. getListUrl and
 * putListParams are the two points where a subclass can list other lectures with the same paging.
 */
package com.zalmeren.fClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.MyListViewAdapter;
import com.zalmeren.fClass.bean.NewChairs;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.fClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.fClass.util.DateFormatUtil;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.view.xListView.XListView;
import com.zalmeren.fClass.volley.ArrayResult;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonArrayRequest;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 学习圈的全部讲座（extra circleId，标题为 couresName）。
 * A tap opens the lecture's room; in the forum's choose mode (isForumChoose) it returns the lecture
 * as quoteId and quoteName.
 */
public class AllLectureAcitivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Page size sent as rows; a page with fewer items than this switches the footer to its
     * no-more-data text, so for example 7 items on a page marks the end.
     */
    private static final int ROWS = 12;

    private XListView mLectureXlv;
    private List<NewChairs.LectureListEntity> mLectureList;
    private MyListViewAdapter<NewChairs.LectureListEntity> mLectureAdapter;

    /**
     * Reads as 0 when the extra is missing. It is still sent as circleId and typeId, but
     * openLecture passes it on only when it is above 0.
     */
    private int mCircleId;
    private boolean mIsForumChoose;
    /**
     * Next page for load-more. It starts at 1 and moves to index + 1 only after a non-empty page:
     * a refresh that returns 12 items sets it to 2, and an empty page 2 leaves it at 2, so the
     * next load-more asks for page 2 again.
     */
    private int mStartPageNo = 1;
    /**
     * Set when a list request is sent and cleared in onLoad on both success and error, so a second
     * pull while one is in flight is dropped without sending a request.
     */
    private boolean mIsLoading = false;
    /**
     * Guards against a second trade check while one is pending; it is cleared on both response and
     * error, before the answer is used.
     */
    private boolean mIsChecking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_lecture);
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mIsForumChoose = getIntent().getBooleanExtra("isForumChoose", false);
        String couresName = getIntent().getStringExtra("couresName");

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        TextView title = findViewById(R.id.tv_actionbar_title);
        // With no circle name the generic title is used. This happens, for example, when
        // LearningCircleDetailActivity opens this screen before its circle has loaded.
        if (TextUtils.isEmpty(couresName)) {
            title.setText(R.string.home_all_lecture);
        } else {
            title.setText(couresName);
        }

        mLectureXlv = findViewById(R.id.xlv_lecture);
        mLectureList = new ArrayList<>();
        mLectureAdapter = new MyListViewAdapter<>(this, mLectureList);
        mLectureXlv.setAdapter(mLectureAdapter);
        mLectureXlv.setPullLoadEnable(true);
        mLectureXlv.setXListViewListener(this);
        mLectureXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has its refresh header at position 0
                position--;
                // After the header shift, any position outside the items, including the header's
                // own -1, is ignored.
                if (position < 0 || position >= mLectureList.size()) {
                    return;
                }
                if (mIsForumChoose) {
                    // Choose mode never checks payment: the caller gets the id and name, and this
                    // screen closes.
                    setResult(RESULT_OK, new Intent()
                            .putExtra("quoteId", mLectureList.get(position).getId())
                            .putExtra("quoteName", mLectureList.get(position).getName()));
                    finish();
                } else {
                    checkTrade(mLectureList.get(position));
                }
            }
        });

        // Loads the first page through the same guard and paging as a pull to refresh.
        loadLectures(true);
    }

    /**
     * The lecture's room, as the app's lists open it: an ended lecture (state 1) for self-learning,
     * the user's own lecture in the lecturer's room, any other in the live room; the pay screen of
     * the first or the last while it must be bought.
     */
    private void openLecture(NewChairs.LectureListEntity lecture, boolean mustPay) {
        Intent intent;
        // The order of checks matters: an ended lecture goes to self-learning even when the user
        // gave it, and only a lecture that has not ended is tested for ownership.
        if (lecture.getState() == 1) {
            intent = new Intent(this, mustPay ? PaySelfLearningActivity.class : SelfLearningActivity.class);
            intent.putExtra("lectureCoverUrl", lecture.getCoverurl());
        } else if (String.valueOf(lecture.getUserId()).equals(mLoginUser.getUserId())) {
            // The lecturer's room is chosen whatever mustPay says and gets no start time, cover or
            // state, though goodsId is still added below when mustPay is true.
            intent = new Intent(this, LecturerLiveRoomActivity.class);
        } else {
            intent = new Intent(this, mustPay ? PayLiveLectureActivity.class : LiveRoomActivity.class);
            intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(lecture.getStarttime()));
            intent.putExtra("lectureCoverUrl", lecture.getCoverurl());
            intent.putExtra("state", lecture.getState());
        }
        intent.putExtra("lectureId", String.valueOf(lecture.getId()));
        intent.putExtra("liveId", lecture.getLiveId());
        intent.putExtra("lectureTitle", lecture.getName());
        intent.putExtra("lectureDesc", lecture.getDescription());
        // A missing circleId, read as 0, is left out, so the room falls back to its own 0 default
        // and hides its circle link.
        if (mCircleId > 0) {
            intent.putExtra("circleId", mCircleId);
        }
        if (mustPay) {
            intent.putExtra("goodsId", lecture.getGoodsId());
        }
        startActivity(intent);
    }

    /** Asks CHECK_IS_TRADE whether the lecture must be bought first (true: its pay screen opens). */
    private void checkTrade(final NewChairs.LectureListEntity lecture) {
        if (mIsChecking) {
            ToastUtil.showToast(this, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        // Lecture checks send itemType 1 with the circle as typeId and type 3; the topic list
        // sends itemType 2 alone.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("itemId", String.valueOf(lecture.getId()));
        params.put("itemType", "1");
        params.put("typeId", String.valueOf(mCircleId));
        params.put("type", "3");
        addDefaultRequest(new StringJsonObjectRequest<>(mConfig.CHECK_IS_TRADE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                mIsChecking = false;
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                // Cleared before parsing, so a failed or rejected answer still lets the next tap
                // check again.
                mIsChecking = false;
                if (Result.defaultParser(mContext, result, true)) {
                    openLecture(lecture, result.getData());
                }
            }
        }, Boolean.class, params));
    }

    /**
     * @param refresh true loads page 1 and replaces the list, false appends the next page
     */
    private void loadLectures(final boolean refresh) {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        // Refresh always asks for page 1, whatever mStartPageNo holds; load-more asks for the
        // stored next page.
        final int index = refresh ? 1 : mStartPageNo;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // Subclass parameters go in before index and rows, so those two keys always carry this
        // method's values.
        putListParams(params);
        params.put("index", String.valueOf(index));
        params.put("rows", String.valueOf(ROWS));
        addDefaultRequest(new StringJsonArrayRequest<>(getListUrl(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                // onLoad also runs on error, so the flag clears and both pull indicators stop,
                // while the old list stays as it was.
                onLoad();
            }
        }, new StringJsonArrayRequest.Listener<NewChairs.LectureListEntity>() {
            @Override
            public void onResponse(ArrayResult<NewChairs.LectureListEntity> result) {
                onLoad();
                // The list is cleared only once a good answer arrives, so the old rows stay on
                // screen during a refresh and after a failed one.
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    if (refresh) {
                        mLectureList.clear();
                    }
                    mLectureList.addAll(result.getData());
                    if (!result.getData().isEmpty()) {
                        mStartPageNo = index + 1;
                    }
                    mLectureAdapter.notifyDataSetChanged();
                    mLectureXlv.resetFooterContent(getString(result.getData().size() < ROWS
                            ? R.string.xlistview_footer_no_data : R.string.xlistview_footer_hint_normal));
                }
            }
        }, NewChairs.LectureListEntity.class, params));
    }

    /** The list this screen shows: the circle's lectures. */
    protected String getListUrl() {
        return mConfig.LIST_CIRCLE_LECTURE;
    }

    protected void putListParams(HashMap<String, String> params) {
        params.put("circleId", String.valueOf(mCircleId));
    }

    private void onLoad() {
        // Stops both the refresh header and the load-more footer, since this one method ends
        // either kind of load.
        mIsLoading = false;
        mLectureXlv.stopRefresh();
        mLectureXlv.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        loadLectures(true);
    }

    @Override
    public void onLoadMore() {
        loadLectures(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            default:
                break;
        }
    }
}
