/*
 * Shows the records of one exam in a pull-to-refresh list. onCreate reads the exam name and id
 * from the launching intent, builds the views and sends the first request. Each pull-down waits
 * one second, sends the same request again and updates the shown refresh time. Every response
 * replaces the whole list, and the first record also fills the header with the question count,
 * full score and pass line. A single Handler runs the delayed refreshes, and onDestroy clears its
 * queue.
 */
package com.zalmeren.fClass.ui.learningcircle;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.ExamRecordAdapter;
import com.zalmeren.fClass.bean.ExamRecord;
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
 * Desc: 考试记录列表
 */

public class ExamRecordActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener {

    private TextView mTitleTv;
    private TextView mExamNumTv;// 考试的总题数和满分分数
    private TextView mPassLineTv;// 考试的及格分数

    private ExamRecordAdapter mRecordAdapter;
    private List<ExamRecord> mRecordList;
    private XListView mExamRecordXlv;
    private String mExamId;
    private String mExamName;


    /**
     * Runs the one-second delayed refresh; its pending runnables are dropped in onDestroy.
     */
    private Handler mloadHandler;
    /**
     * One pattern serves both the refresh label text and the value kept in SPUtils by onLoad.
     */
    private SimpleDateFormat mSdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_record);

        mExamName = getIntent().getStringExtra("examName");
        mExamId = getIntent().getStringExtra("examId");

        mloadHandler = new Handler();
        mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        initView();
        // Before any pull-down has happened, the label shows the time the screen was opened.
        mExamRecordXlv.setRefreshTime(mSdf.format(new Date()));
        loadData();
    }

    private void initView() {
        mTitleTv = findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(mExamName);

        mExamNumTv = findViewById(R.id.tv_exam_question_num);
        mPassLineTv = findViewById(R.id.tv_exam_pass_line);

        mExamRecordXlv = findViewById(R.id.xlv_exam_record_list);
        mRecordList = new ArrayList<>();
        mRecordAdapter = new ExamRecordAdapter<>(this, mRecordList);

        // All records come in one response, so load-more is turned off and the footer hint is
        // hidden.
        mExamRecordXlv.setPullLoadEnable(false);
        mExamRecordXlv.setXListViewListener(this);
        mExamRecordXlv.hideFooterHint();
        mExamRecordXlv.setAdapter(mRecordAdapter);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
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
     * 加载数据
     */
    private void loadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("examId", mExamId);

        StringJsonArrayRequest<ExamRecord> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().EXAM_RECORD_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonArrayRequest.Listener<ExamRecord>() {
            @Override
            public void onResponse(ArrayResult<ExamRecord> result) {
                // A null result returns before the list is cleared, so the list keeps what it
                // showed before.
                if (result == null) {
                    ToastUtil.showErrorData(mContext);
                    return;
                }

                boolean success = Result.defaultParser(ExamRecordActivity.this, result, true);

                // The list is cleared even when parsing fails or the data is empty, so an
                // unsuccessful reply leaves an empty list. The header texts are set only when
                // there is at least one record, and otherwise they keep their last values.
                mRecordList.clear();
                if (success && result.getData() != null && result.getData().size() > 0) {
                    mRecordList.addAll(result.getData());
                    // The count, full score and pass line are read from the first record alone;
                    // later records are not consulted for the header.
                    mExamNumTv.setText("共" + mRecordList.get(0).getItemCount() + "题（满分" + mRecordList.get(0).getTotalScore() + "分）");
                    mPassLineTv.setText("考核通过线：" + mRecordList.get(0).getPassline() + "分");
                }

                mRecordAdapter.notifyDataSetChanged();
            }
        }, ExamRecord.class, params);

        addDefaultRequest(request);
    }

    @Override
    public void onRefresh() {
        // The reload runs one second after the pull, posted to this activity's Handler.
        mloadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                mExamRecordXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                loadData();
                // onLoad runs right after the request is queued, so the refresh indicator stops
                // before the response arrives.
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {

    }

    private void onLoad() {
        mExamRecordXlv.stopRefresh();
        mExamRecordXlv.stopLoadMore();

        // The label shows the time stored by the previous refresh and falls back to now when
        // nothing is stored. Then the current time is stored for the next refresh.
        String updateTime = SPUtils.get("exam_record_update_time",
                "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mExamRecordXlv.setRefreshTime(updateTime);
        } else {
            mExamRecordXlv.setRefreshTime(mSdf.format(new Date()));
        }
        SPUtils.put("exam_record_update_time", mSdf.format(new Date()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops a pending delayed reload so it cannot run after the activity is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }
}
