/*
 * Shows one circle's questionnaires in a pull-to-refresh list and opens the one the user taps.
 * onCreate reads the circle id, builds the list and its adapter over the single mQuestionnaires
 * list, requests page 1, then wires item clicks. loadNaireList is the only path that fetches data,
 * and both pull-down and pull-up post it after a one-second delay. Its response either replaces
 * the rows (page 1) or appends them, advances mNaireStartPage and sets the footer text. mIsLoading
 * allows at most one request at a time, and both the success and the error callbacks clear it.
 */
package com.zalmeren.fClass.ui.homework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.MyQuestionnaireAdapter;
import com.zalmeren.fClass.bean.Questionnaire;
import com.zalmeren.fClass.sp.SPUtils;
import com.zalmeren.fClass.ui.base.BaseActivity;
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
 * 圈子问卷页面
 */
public class CircleQuestionnaireActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView mQuestionnaireLv;
    private List<Questionnaire> mQuestionnaires;
    private MyQuestionnaireAdapter<Questionnaire> mMyQuestionnaireAdapter;
    private Handler mloadHandler;
    private SimpleDateFormat mSdf;
    private boolean mIsLoading = false;
    /**
     * Next page index sent as index. It starts at 1, goes up by one after each successful page,
     * and returns to 1 on a refresh that is not blocked by a running load.
     */
    private int mNaireStartPage = 1;
    /**
     * Null if the launching intent has no circleId extra; it is passed unchanged into the request
     * parameters.
     */
    private String mCircleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_naire);
        mCircleId = getIntent().getStringExtra("circleId");
        mloadHandler = new Handler();
        mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        loadNaireList();
        setListener();
    }

    private void setListener() {
        mQuestionnaireLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is not a data row in this list, so list position n maps to
                // mQuestionnaires index n - 1; tapping position 3 opens the item at index 2.
                if (i != 0)
                    startActivity(new Intent(CircleQuestionnaireActivity.this, QuestionnaireActivity.class)
                            .putExtra("examId", mQuestionnaires.get(i - 1).getExamId())
                            .putExtra("paperId", mQuestionnaires.get(i - 1).getPaperId())
                            .putExtra("checkFlag", mQuestionnaires.get(i - 1).getCheckFlag()));
            }
        });
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.tv_actionbar_title);
        titleTv.setText(getString(R.string.questionnaire));
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        mQuestionnaireLv = findViewById(R.id.xlv_naire_list);
        mQuestionnaires = new ArrayList<>();
        mMyQuestionnaireAdapter = new MyQuestionnaireAdapter<>(mContext, mQuestionnaires);
        mQuestionnaireLv.setAdapter(mMyQuestionnaireAdapter);
        mQuestionnaireLv.setPullRefreshEnable(true);
        mQuestionnaireLv.setPullLoadEnable(true);
        mQuestionnaireLv.setXListViewListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    private void loadNaireList() {
        // A call made while a request is pending does nothing, so neither the page number nor the
        // list changes twice for one response.
        if (!mIsLoading) {
            mIsLoading = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("index", String.valueOf(mNaireStartPage));
            // Page size is 12, and the footer check below compares against the same 12, so the two
            // must change together.
            params.put("rows", String.valueOf(12));
            params.put("appId", String.valueOf(1));
            params.put("circleId", mCircleId);

            StringJsonArrayRequest<Questionnaire> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_CIRCLE_NAIRE_LIST,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorNet(CircleQuestionnaireActivity.this);
                            // The page number is not advanced on a network error, so the next pull
                            // retries the same page.
                            mIsLoading = false;
                        }
                    }, new StringJsonArrayRequest.Listener<Questionnaire>() {
                @Override
                public void onResponse(ArrayResult<Questionnaire> result) {
                    boolean success = Result.defaultParser(CircleQuestionnaireActivity.this, result, true);
                    // When parsing fails or there is no data, nothing is added, the page stays the
                    // same and the footer reports no more data.
                    if (success && result.getData() != null) {
                        // Only page 1 clears the list, so a refresh replaces the old rows while
                        // later pages are appended.
                        if (mNaireStartPage == 1) {
                            mQuestionnaires.clear();
                        }
                        mQuestionnaires.addAll(result.getData());
                        mNaireStartPage++;

                        // A short page ends the list: 7 rows back is fewer than 12, so the footer
                        // says there is no more data. Exactly 12 rows leave the normal hint, even
                        // if the next page then comes back empty.
                        if (result.getData().size() < 12)
                            mQuestionnaireLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        else
                            mQuestionnaireLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    } else
                        mQuestionnaireLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));

                    // The adapter is notified in every branch, because page 1 may have cleared the
                    // list even when nothing new was added.
                    mMyQuestionnaireAdapter.notifyDataSetChanged();
                    mIsLoading = false;
                }
            }, Questionnaire.class, params);
            addDefaultRequest(request);
        }
    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resetting to page 1 makes the next response clear the list before adding rows. A
                // refresh while a page is loading is dropped, and that page still adds its rows.
                if (!mIsLoading)
                    mNaireStartPage = 1;
                loadNaireList();
                // Stops the indicators as soon as the request is queued, before its response
                // arrives.
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Load-more uses the current mNaireStartPage, which a successful response has
                // already moved to the next page.
                loadNaireList();
                onLoad();
            }
        }, 1000);
    }

    /**
     * The label shows the time saved by the previous refresh, or now on the first run. The current
     * time is then stored, so the next refresh shows this one.
     */
    private void onLoad() {
        mQuestionnaireLv.stopRefresh();
        mQuestionnaireLv.stopLoadMore();
        String updateTime = SPUtils.get("exam_pool_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mQuestionnaireLv.setRefreshTime(updateTime);
        } else {
            mQuestionnaireLv.setRefreshTime(mSdf.format(new Date()));
        }
        SPUtils.put("exam_pool_update_time", mSdf.format(new Date()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed refresh and load-more runnables so they cannot run after the
        // screen is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }
}
