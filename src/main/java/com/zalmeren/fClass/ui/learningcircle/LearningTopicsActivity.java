/*
 * Lists a circle's topics page by page and routes a tap either back to the caller or into the
 * topic. loadTopics serves the first load, pull to refresh and load more. mIsLoading keeps one
 * list request in flight, and mStartPageNo holds the next page. Outside choose mode, checkTrade
 * asks the server about payment and builds the intent from its answer and the topic's theme type.
 */
package com.zalmeren.fClass.ui.learningcircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.MyListViewAdapter;
import com.zalmeren.fClass.bean.Topic;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.pay.PayThemeActivity;
import com.zalmeren.fClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.fClass.ui.topic.TopicDetailActivity;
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
 * 学习圈的专题（extra circleId）：the circle's topics from LIST_CIRCLE_THEME, paged. In the forum's
 * choose mode (isForumChoose) a tap returns the topic as quoteId and quoteName; otherwise it opens
 * the topic, or its pay screen while it must be bought.
 */
public class LearningTopicsActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Page size sent as rows; a page shorter than this, such as 5 topics, switches the footer to
     * its no-more-data text.
     */
    private static final int ROWS = 12;

    private XListView mTopicXlv;
    private List<Topic> mTopicList;
    private MyListViewAdapter<Topic> mTopicAdapter;

    private int mCircleId;
    private boolean mIsForumChoose;
    /**
     * Next page for load-more. It is set to index + 1 after each non-empty page, so page 1 with
     * items makes it 2, while an empty page leaves it unchanged.
     */
    private int mStartPageNo = 1;
    private boolean mIsLoading = false;
    /**
     * Blocks a second trade check while one is pending; a tap in the meantime only shows a toast.
     */
    private boolean mIsChecking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_topics);
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mIsForumChoose = getIntent().getBooleanExtra("isForumChoose", false);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.learning_topics_title);

        mTopicXlv = findViewById(R.id.xlv_topic);
        mTopicList = new ArrayList<>();
        mTopicAdapter = new MyListViewAdapter<>(this, mTopicList);
        mTopicXlv.setAdapter(mTopicAdapter);
        mTopicXlv.setPullLoadEnable(true);
        mTopicXlv.setXListViewListener(this);
        mTopicXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has its refresh header at position 0
                position--;
                // After the header shift, any position outside the items, including the header's
                // -1, does nothing.
                if (position < 0 || position >= mTopicList.size()) {
                    return;
                }
                if (mIsForumChoose) {
                    // Choose mode skips the payment check and returns the topic's id and title to
                    // the caller.
                    setResult(RESULT_OK, new Intent()
                            .putExtra("quoteId", mTopicList.get(position).getId())
                            .putExtra("quoteName", mTopicList.get(position).getTitle()));
                    finish();
                } else {
                    checkTrade(mTopicList.get(position));
                }
            }
        });

        loadTopics(true);
    }

    /**
     * Asks CHECK_IS_TRADE whether the topic must be bought first (true: PayThemeActivity opens);
     * else themeType 0 opens TopicDetailActivity and any other DefaultTopicDetailActivity.
     */
    private void checkTrade(final Topic topic) {
        if (mIsChecking) {
            ToastUtil.showToast(this, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("itemId", String.valueOf(topic.getId()));
        // Topic checks send only itemType 2, without the typeId and type that the lecture list
        // adds.
        params.put("itemType", "2");
        addDefaultRequest(new StringJsonObjectRequest<>(mConfig.CHECK_IS_TRADE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                mIsChecking = false;
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                // Cleared before parsing, so a rejected answer still lets the next tap check
                // again.
                mIsChecking = false;
                if (Result.defaultParser(mContext, result, true)) {
                    Intent intent;
                    // A true answer wins over the theme type: the pay screen opens and is told the
                    // theme type and to hide its circle link.
                    if (result.getData()) {
                        intent = new Intent(mContext, PayThemeActivity.class);
                        intent.putExtra("hideCircle", true);
                        intent.putExtra("themeType", topic.getThemeType());
                    } else if (topic.getThemeType() == 0) {
                        intent = new Intent(mContext, TopicDetailActivity.class);
                    } else {
                        intent = new Intent(mContext, DefaultTopicDetailActivity.class);
                    }
                    // These extras go to whichever screen was picked, so the pay screen gets the
                    // same circle, topic id and search flag as the detail screens.
                    intent.putExtra("circleId", mCircleId);
                    intent.putExtra("topicId", String.valueOf(topic.getId()));
                    intent.putExtra("searchFlag", topic.getSearchFlag());
                    // exitFlag is passed on only when this screen received it; the -1 default is
                    // never used because hasExtra was checked first.
                    if (getIntent().hasExtra("exitFlag")) {
                        intent.putExtra("exitFlag", getIntent().getIntExtra("exitFlag", -1));
                    }
                    startActivity(intent);
                }
            }
        }, Boolean.class, params));
    }

    /**
     * @param refresh true loads page 1 and replaces the list, false appends the next page
     */
    private void loadTopics(final boolean refresh) {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        // Refresh always requests page 1; load-more requests the stored next page.
        final int index = refresh ? 1 : mStartPageNo;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("index", String.valueOf(index));
        params.put("rows", String.valueOf(ROWS));
        addDefaultRequest(new StringJsonArrayRequest<>(mConfig.LIST_CIRCLE_THEME, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                // onLoad runs on error too, so the flag clears and both pull indicators stop,
                // leaving the list as it was.
                onLoad();
            }
        }, new StringJsonArrayRequest.Listener<Topic>() {
            @Override
            public void onResponse(ArrayResult<Topic> result) {
                onLoad();
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    // Clearing waits for a good answer, so the old rows stay visible during a
                    // refresh and after a failed one.
                    if (refresh) {
                        mTopicList.clear();
                    }
                    mTopicList.addAll(result.getData());
                    if (!result.getData().isEmpty()) {
                        mStartPageNo = index + 1;
                    }
                    mTopicAdapter.notifyDataSetChanged();
                    mTopicXlv.resetFooterContent(getString(result.getData().size() < ROWS
                            ? R.string.xlistview_footer_no_data : R.string.xlistview_footer_hint_normal));
                }
            }
        }, Topic.class, params));
    }

    private void onLoad() {
        // Ends either kind of load, so both the header and the footer indicators are stopped.
        mIsLoading = false;
        mTopicXlv.stopRefresh();
        mTopicXlv.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        loadTopics(true);
    }

    @Override
    public void onLoadMore() {
        loadTopics(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lv_img_btn_left) {
            finish();
        }
    }
}
