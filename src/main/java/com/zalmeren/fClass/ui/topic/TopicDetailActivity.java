/*
 * Shows one topic's detail screen: a 16:9 cover header with a syllabus tab and a paged lecture
 * tab, above a list whose scrolling fades in a floating title bar. onCreate reads the topic id and
 * flags from the intent, builds views and dialogs, then sends the topic request and the programme
 * request one after the other without waiting. The topic reply fills the header and asks for the
 * next lecture page, and the programme reply builds the syllabus rows and may set mExitFlag to 1.
 * Tapping a lecture runs a trade check, records topic and live ids in an application-wide JSON
 * array, and opens a pay, self-learning or live room screen. A broadcast naming this topic
 * finishes the screen, and onDestroy removes its entry from that array.
 */
package com.zalmeren.fClass.ui.topic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.MyListViewAdapter;
import com.zalmeren.fClass.bean.NewChairs;
import com.zalmeren.fClass.bean.Programme;
import com.zalmeren.fClass.bean.Topic;
import com.zalmeren.fClass.dialog.SharePointDialog;
import com.zalmeren.fClass.helper.FinishActivityHelper;
import com.zalmeren.fClass.helper.LoginHelper;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.fClass.ui.home.LiveRoomActivity;
import com.zalmeren.fClass.ui.home.SelfLearningActivity;
import com.zalmeren.fClass.ui.home.WxShareWindow;
import com.zalmeren.fClass.ui.home.view.CirclePopupWindow;
import com.zalmeren.fClass.ui.pay.OtherOrderActivity;
import com.zalmeren.fClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.fClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.fClass.ui.topic.view.TopicFirstLayout;
import com.zalmeren.fClass.util.DateFormatUtil;
import com.zalmeren.fClass.util.DisplayUtil;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.view.MyListView;
import com.zalmeren.fClass.view.xListView.PullUpXListView;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener, popup-menu listener and pull-up load listener, so the popup's
 * share and give items and the list's load-more all arrive at the methods below.
 */
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener, CirclePopupWindow.CirclePopupWindowListener, PullUpXListView.IXListViewListener {
    private FrameLayout mBackFl;
    private ImageView mBackIv;
    private TextView mTitleTv;
    private FrameLayout mMoreOperateFl;
    private ImageView mMoreOperateIv;
    private LinearLayout mTopicAllLl;
    private PullUpXListView mListXlv;
    private View mHeaderView;
    private ImageView mTopicImageView;
    private TextView mNameTv;
    private TextView mTopicAboutTv;
    private TextView mTopicLectureTv;
    private View mLeftBarV;
    private View mRightBarV;
    private RelativeLayout mLecturerInfoRl;
    private View mSyllabusView;
    private TextView mLookTv;
    private View mLectureView;
    private MyListView mLectureMlv;
    private MyListViewAdapter<NewChairs.LectureListEntity> mLectureAdapter;
    private List<NewChairs.LectureListEntity> mLectureList;
    private TextView mPrivateNumTv;
    /**
     * Circle id from the intent, 0 when absent; always passed to the gift screen, and to lecture
     * screens only when it is positive.
     */
    private int mCircleId;
    /**
     * A value of 1 unlocks the original document and marks the first syllabus item open; it starts
     * from the intent (-1 when missing) and is forced to 1 when the programme reply reports a
     * trade.
     */
    private int mExitFlag;
    /**
     * Chooses share behaviour: 0 refuses with a toast, 1 shows the notice dialog first, 2 shares
     * directly; 2 also marks the first syllabus item open.
     */
    private int mSearchFlag;
    /**
     * Next lecture page to request, starting at 1; it advances only after a page that returned
     * rows.
     */
    private int mStartPageNo = 1;
    private Handler mloadHandler;
    /**
     * Set while a trade check is in flight, so repeated taps show a toast instead of sending a
     * second request.
     */
    private boolean mIsChecking = false;
    private CirclePopupWindow mCirclePopupWindow;
    private SimpleDateFormat mSimpleDateFormat;
    private String mTopicId;
    private String mTopicTitle;
    private Topic topic;
    private String imageUrl;
    private String desc;
    /**
     * Cover height in pixels, 9/16 of the screen width, and the base of the title bar's fade
     * distance.
     */
    private int mCoverHeight;
    /**
     * Fade ratio at which the title bar switches to white icons and shows the title; the ratio is
     * capped at 1.0, so this is reached only once the list has scrolled the full fade distance.
     */
    private static double SHOW_TOPIC_TITLE = 1.0;
    private SharePointDialog mPointDialog;
    private WxShareWindow mWxShareWindow;
    private List<Programme.ContentListBean> mProgrammeList;
    private Programme programme;
    private BaseActivity mBaseActivity;

    /**
     * Views and dialogs must exist before the two requests go out, because their replies write
     * into mLookTv, mCirclePopupWindow and the header views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        mTopicId = getIntent().getStringExtra("topicId");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mExitFlag = getIntent().getIntExtra("exitFlag", -1);
        mSearchFlag = getIntent().getIntExtra("searchFlag", 0);

        mloadHandler = new Handler();
        mBaseActivity = this;
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        initDialog();
        loadOneTheme(mTopicId);
        getProgramme();

        // Registered here and unregistered in onDestroy; lets a lecture tap in another instance
        // close this screen.
        registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
    }

    /**
     * The popup hides its exit entry; the dialog's OK button leads to the share window, while
     * cancel does nothing.
     */
    private void initDialog() {
        mCirclePopupWindow = new CirclePopupWindow(this, this);
        mCirclePopupWindow.setShowExitLl(false);

        mPointDialog = new SharePointDialog(this);
        mPointDialog.setContent(getString(R.string.half_public_topic));
        mPointDialog.setListener(new SharePointDialog.OnClickListener() {

            @Override
            public void onOkClick(View v) {
                showWxShareWindow(v);
            }

            @Override
            public void onCancelClick() {
            }
        });
    }

    private void initView() {
        mBackFl = findViewById(R.id.fl_bar_left);
        mBackFl.setOnClickListener(this);
        mBackIv = findViewById(R.id.iv_float_bar_back);
        mTitleTv = findViewById(R.id.tv_float_bar_title);
        mMoreOperateFl = findViewById(R.id.fl_bar_right);
        mMoreOperateFl.setVisibility(View.VISIBLE);
        mMoreOperateFl.setOnClickListener(this);
        mMoreOperateIv = findViewById(R.id.iv_float_bar_right);

        mListXlv = findViewById(R.id.puxlv_listview);
        // The header holds the cover, title, tab bar and both tab panels, so all topic content
        // scrolls as the list header.
        if (mHeaderView == null) {
            mHeaderView = LayoutInflater.from(this).inflate(R.layout.topic_detail_header, null);
        }
        mListXlv.addHeaderView(mHeaderView);
        // Pull-up loading starts off because the syllabus tab is shown first; the lecture tab
        // turns it on.
        mListXlv.setPullLoadEnable(false);
        mListXlv.hideFooterHint();
        mListXlv.setXListViewListener(this);
        mListXlv.setOnScrollListener(mOnScrollListener);
        // The list gets a single placeholder row; its visible content comes from the header added
        // above.
        List<String> list = new ArrayList<>();
        list.add("test");
        MyListViewAdapter<String> adapter = new MyListViewAdapter<String>(this, list);
        mListXlv.setAdapter(adapter);

        mTopicImageView = mHeaderView.findViewById(R.id.iv_topic_image);
        int screenwidth = getWindowManager().getDefaultDisplay().getWidth();
        // The cover keeps a 16:9 ratio: on a 1080 px wide screen it is 1080 * 9 / 16 = 607 px
        // after integer division.
        LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(screenwidth, screenwidth * 9 / 16);
        mTopicImageView.setLayoutParams(sp_params);
        mCoverHeight = screenwidth * 9 / 16;

        mNameTv = mHeaderView.findViewById(R.id.tv_theme_name);
        mTopicAboutTv = mHeaderView.findViewById(R.id.tv_topic_about);
        mTopicAboutTv.setOnClickListener(this);
        mTopicLectureTv = mHeaderView.findViewById(R.id.tv_topic_lecture);
        mTopicLectureTv.setOnClickListener(this);
        mLeftBarV = mHeaderView.findViewById(R.id.v_bar_line_left);
        mRightBarV = mHeaderView.findViewById(R.id.v_bar_line_right);

        if (mSyllabusView == null) {
            mSyllabusView = LayoutInflater.from(this).inflate(R.layout.fragment_topic_syllabus, null);
            mTopicAllLl = mSyllabusView.findViewById(R.id.ll_topic_all);
            mLookTv = mSyllabusView.findViewById(R.id.tv_look_original);
            mProgrammeList = new ArrayList<>();
            mLookTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // programme comes from getProgramme's reply, which only makes this link
                    // visible when the source is non-empty.
                    if (!TextUtils.isEmpty(programme.getSource())) {
                        // Only an unlocked topic (mExitFlag 1) opens the document in PdfActivity;
                        // otherwise a toast is shown.
                        if (mExitFlag == 1) {
                            Intent intent = new Intent(mContext, PdfActivity.class);
                            intent.putExtra("source", programme.getSource());
                            startActivity(intent);
                        } else {
                            ToastUtil.showToast(mBaseActivity,"加入学习圈才能查看");
                        }
                    }
                }
            });
        }
        if (mLectureView == null) {
            mLectureView = LayoutInflater.from(this).inflate(R.layout.fragment_topic_lecture, null);
            mLectureMlv = mLectureView.findViewById(R.id.lv_topic_lecture);
            mPrivateNumTv = mLectureView.findViewById(R.id.tv_private_lecture_num);
            mLectureList = new ArrayList<>();

            mLectureAdapter = new MyListViewAdapter<NewChairs.LectureListEntity>(TopicDetailActivity.this, mLectureList);
            mLectureMlv.setAdapter(mLectureAdapter);
            // The lecture panel starts hidden because the syllabus panel is the default tab.
            mLectureView.setVisibility(View.GONE);
            mLectureMlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Positions outside the current lecture list are ignored.
                    if (position >= 0 && position < mLectureList.size()) {
                        NewChairs.LectureListEntity curLecture = mLectureList.get(position);
                        checkTrade(curLecture);
                    }
                }
            });
        }

        // Both panels sit in the same header container; onClick switches which one is visible.
        mLecturerInfoRl = mHeaderView.findViewById(R.id.rl_lecturer_info);
        mLecturerInfoRl.addView(mSyllabusView);
        mLecturerInfoRl.addView(mLectureView);
    }

    @Override
    public void onExitCircleClicked() {
    }

    @Override
    public void onShare() {
        // Any mSearchFlag other than 0, 1 or 2 makes the share entry do nothing.
        if (mSearchFlag == 0) {
            ToastUtil.showToast(this, getString(R.string.private_topic));
        } else if (mSearchFlag == 1) {
            mPointDialog.showDialog();
        } else if (mSearchFlag == 2) {
            showWxShareWindow(mMoreOperateIv);
        }
    }

    @Override
    public void onGive() {

        // Needs the loaded topic for cover, title, goods id and prices, so before the topic reply
        // arrives the tap does nothing; state and type are both sent as 2.
        if(topic != null){
            startActivity(new Intent(this, OtherOrderActivity.class)
                    .putExtra("logo", topic.getCoverImg())
                    .putExtra("name", topic.getTitle())
                    .putExtra("circleId", mCircleId)
                    .putExtra("goodsId", topic.getGoodsId())
                    .putExtra("state", 2)
                    .putExtra("type", 2)
                    .putExtra("price", topic.getPrice())
                    .putExtra("promotionPrice", topic.getPromotionPrice())
                    .putExtra("topicId",mTopicId));
        }
    }

    @Override
    public void onInvite() {

    }

    @Override
    public void onClick(View v) {
        // The two tab cases also toggle pull-up loading and the footer, because load-more only
        // pages lectures.
        switch (v.getId()) {
            case R.id.tv_topic_about:
                mSyllabusView.setVisibility(View.VISIBLE);
                mLectureView.setVisibility(View.GONE);
                mLeftBarV.setVisibility(View.VISIBLE);
                mRightBarV.setVisibility(View.GONE);
                mListXlv.setPullLoadEnable(false);
                mListXlv.hideFooterHint();
                break;
            case R.id.tv_topic_lecture:
                mSyllabusView.setVisibility(View.GONE);
                mLectureView.setVisibility(View.VISIBLE);
                mLeftBarV.setVisibility(View.GONE);
                mRightBarV.setVisibility(View.VISIBLE);
                mListXlv.setPullLoadEnable(true);
                mListXlv.showFooterHint();
                break;
            case R.id.fl_bar_left:
                finish();
                break;
            case R.id.fl_bar_right:
                // Shows the popup anchored to the more-operation icon, 8dp below it.
                mCirclePopupWindow.setXYshowHideWindow(mMoreOperateIv, 0, DisplayUtil.dip2px(mContext, 8));
                break;
        }
    }

    /**
     * Estimates scroll distance from the first visible child, assuming each row above it has that
     * child's height. Example: first visible position 2, child height 300 and top -50 give 50 + 2
     * * 300 = 650. Returns 0 before any child is laid out.
     */
    public int getScrollY(ListView listview) {
        View c = listview.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listview.getFirstVisiblePosition();
        int top = c.getTop();

        return -top + firstVisiblePosition * c.getHeight();
    }


    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The fade distance is the cover height plus 12dp minus 48dp. With a 607 px cover and
            // dip2px returning 36 and 144, height is 499; scrollY 250 gives 250 / 499 ≈ 0.50 and
            // alpha 127, and any scrollY of 499 or more gives 1.0 and alpha 255.
            int height = mCoverHeight + DisplayUtil.dip2px(mContext, 12) - DisplayUtil.dip2px(mContext, 48);
            int scrollY = getScrollY((ListView) view); //获取ListView滑动的距离
            double alphaDec = (float) Math.min(Math.max(scrollY, 0), height) / height;//计算透明度
            int newAlpha = (int) (alphaDec * 255);
            // mutate() lets the alpha change apply to this background alone instead of every
            // drawable sharing its state.
            findViewById(R.id.ll_float_bar).getBackground().mutate().setAlpha(newAlpha);
            // At full fade the back icon shifts 3dp, both icons turn white and the title appears;
            // below it the default icons return and the title is cleared.
            if (alphaDec >= SHOW_TOPIC_TITLE) {
                FrameLayout.LayoutParams framelayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                framelayoutParams.setMargins(DisplayUtil.dip2px(mContext, 3), 0, 0, 0);
                framelayoutParams.gravity = Gravity.CENTER_VERTICAL;
                mBackIv.setLayoutParams(framelayoutParams);
                mBackIv.setImageResource(R.drawable.float_bar_back_white);
                mMoreOperateIv.setImageResource(R.drawable.more_operation_white);
                mTitleTv.setText(mTopicTitle);
            } else {
                FrameLayout.LayoutParams framelayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                framelayoutParams.setMargins(0, 0, 0, 0);
                framelayoutParams.gravity = Gravity.CENTER_VERTICAL;
                mBackIv.setLayoutParams(framelayoutParams);
                mBackIv.setImageResource(R.drawable.float_bar_back);
                mMoreOperateIv.setImageResource(R.drawable.more_operation);
                mTitleTv.setText("");
            }
        }
    };

    @Override
    public void onLoadMore() {
        // After one second it reloads the topic; that reply calls showTopic, which requests
        // lecture page mStartPageNo. stopLoad runs as soon as the request is queued, not when the
        // reply arrives.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadOneTheme(mTopicId);
                stopLoad();
            }
        }, 1000);
    }

    private void stopLoad() {
        mListXlv.stopRefresh();
        mListXlv.stopLoadMore();
    }

    //加载单个专题
    private void loadOneTheme(final String themeId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("themeId", themeId);
        StringJsonObjectRequest<Topic> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().ONE_THEME,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonObjectRequest.Listener<Topic>() {
                    @Override
                    public void onResponse(ObjectResult<Topic> result) {
                        // Three outcomes: parsed with data shows the topic; data present but
                        // parsing failed only toasts; no data at all toasts that the topic is
                        // missing and closes the screen.
                        boolean success = Result.defaultParser(mContext, result, true);
                        if (success && result.getData() != null) {
                            topic = result.getData();
                            showTopic(topic);
                        } else if (result != null && result.getData() != null) {
                            ToastUtil.showToast(mContext, R.string.failed_to_load_data);
                        } else {
                            ToastUtil.showToast(mContext, getString(R.string.topic_not_exist));
                            finish();
                        }
                    }
                },
                Topic.class,
                params
        );
        addDefaultRequest(request);
    }

    /**
     * Sends the same themeId to the ONE_THEME URL and parses the reply as a Programme carrying the
     * source document, trade status and syllabus items.
     */
    private void getProgramme() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("themeId", mTopicId);
        StringJsonObjectRequest<Programme> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().ONE_THEME,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(mBaseActivity);
                    }
                },
                new StringJsonObjectRequest.Listener<Programme>() {
                    @Override
                    public void onResponse(ObjectResult<Programme> result) {
                        boolean success = Result.defaultParser(mBaseActivity, result, true);
                        programme = result.getData();
                        if (success && programme != null) {
                            if (!TextUtils.isEmpty(programme.getSource())) {
                                mLookTv.setVisibility(View.VISIBLE);
                            }
                            // A trade unlocks the topic before the items are tagged below, so the
                            // items see the updated flag.
                            if (result.getData().getIsTrade()) {
                                mExitFlag = 1;
                            }
                            if (programme.getContentList() != null && programme.getContentList().size() > 0) {
                                // Each item is tagged with the current flags and appended to
                                // mProgrammeList, which is never cleared here.
                                for (int i = 0; i < programme.getContentList().size(); i++) {
                                    programme.getContentList().get(i).setExitFlag(mExitFlag);
                                    programme.getContentList().get(i).setSearchFlag(mSearchFlag);
                                    mProgrammeList.add(programme.getContentList().get(i));
                                }
                                // The first syllabus item starts open when the topic is unlocked
                                // or mSearchFlag is 2.
                                if (mExitFlag == 1 || mSearchFlag == 2) {
                                    mProgrammeList.get(0).setIsOpen(true);
                                }
                                // Rows are built only when the reply has at least one item.
                                initData();
                            }
                        }
                    }
                },
                Programme.class,
                params
        );
        addDefaultRequest(request);
    }

    /**
     * Adds one TopicFirstLayout per syllabus item to the syllabus container, in list order.
     */
    private void initData() {
        for (int i = 0; i < mProgrammeList.size(); i++) {
            TopicFirstLayout firstLl = new TopicFirstLayout(TopicDetailActivity.this, mProgrammeList.get(i));
            mTopicAllLl.addView(firstLl);
        }
    }

    /**
     * Requests page mStartPageNo of up to 12 lectures for this topic.
     */
    private void loadLectureList() {
        final int PAGE_ROW_COUNT = 12;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("themeId", mTopicId);
        params.put("rows", String.valueOf(PAGE_ROW_COUNT));
        StringJsonObjectRequest<NewChairs> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().THEME_LECTURE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(mContext);
                    }
                },
                new StringJsonObjectRequest.Listener<NewChairs>() {
                    @Override
                    public void onResponse(ObjectResult<NewChairs> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        if (success) {
                            NewChairs data = result.getData();
                            if (data != null && data.getLectureList() != null) {
                                if (data.getLectureList().size() > 0) {
                                    // Page 1 replaces the list so a reload does not duplicate
                                    // rows; later pages append. An empty page leaves both the list
                                    // and the page number unchanged.
                                    if (mStartPageNo == 1) {
                                        mLectureList.clear();
                                    }
                                    mLectureList.addAll(data.getLectureList());
                                    mStartPageNo++;
                                }
                                // A full page of 12 keeps the normal footer; a shorter page, empty
                                // included, shows no more data. Example: 12 rows and then 5 rows,
                                // and the second reply switches the footer to no more data.
                                if (data.getLectureList().size() == PAGE_ROW_COUNT) {
                                    mListXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                } else {
                                    mListXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                }
                                // The footer stays hidden while the syllabus tab is showing.
                                if (mLectureView.getVisibility() == View.VISIBLE) {
                                    mListXlv.showFooterHint();
                                } else {
                                    mListXlv.hideFooterHint();
                                }
                                mLectureAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                },
                NewChairs.class,
                params
        );
        addDefaultRequest(request);
    }

    private void showTopic(Topic topic) {
        if (topic != null) {
            // The give entry in the popup only appears for a topic with a positive goods id.
            if (topic.getGoodsId() > 0) {
                mCirclePopupWindow.setShowGiveLl(true);
            }
            mTopicTitle = topic.getTitle();
            desc = topic.getIntroduce();
            mTitleTv.setText(topic.getTitle());
            mNameTv.setText(topic.getTitle());
            // The cover URL is the configured download base followed by the cover path; the share
            // window reuses it.
            imageUrl = MyApplication.getInstance().getConfig().downloadUrl + topic.getCoverImg();
            ImageLoader.getInstance().displayImage(imageUrl, mTopicImageView);
            if (mTitleTv.getText().toString().isEmpty() && !topic.getTitle().isEmpty()) {
                mTitleTv.setText(topic.getTitle());
            }
            mTopicLectureTv.setText("讲座列表");
            // Each topic load also fetches the next lecture page, which is how onLoadMore pages
            // the lecture list.
            loadLectureList();
            // The private lecture count is written only when the topic is not unlocked and the
            // count is positive.
            if (mExitFlag != 1) {
                if (topic.getPrivateLectureNum() > 0) {
                    mPrivateNumTv.setText("" + topic.getPrivateLectureNum());
                }
            }
        }
    }

    /**
     * Finishes this screen when a lecture tap, here or in another instance, broadcasts a topic
     * entry equal to this screen's.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.finish.topic.activity")) {
                String jsonString = intent.getStringExtra("topicStr");
                JSONObject topicJsonObject = new JSONObject();
                // Built the same way checkTrade stores topics, with the topic id as key and the
                // literal "topicId" as value; the JSON strings are compared.
                topicJsonObject.put(mTopicId, "topicId");
                if (topicJsonObject.toString().equals(jsonString)) {
                    finish();
                }
            }
        }
    };

    private void checkTrade(final NewChairs.LectureListEntity curLecture) {
        // One check at a time; the error path, the early return and the end of the reply each
        // reset the flag.
        if (mIsChecking) {
            ToastUtil.showToast(this, getString(R.string.jump_checking));
        } else {
            mIsChecking = true;
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", LoginHelper.getAccessToken());
            requestParams.put("itemId", String.valueOf(curLecture.getId()));
            // itemType 1 and type 2 are fixed values sent with the lecture id and topic id.
            requestParams.put("itemType", String.valueOf(1));
            requestParams.put("typeId", String.valueOf(mTopicId));
            requestParams.put("type", "2");

            StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(
                    MyApplication.getInstance().getConfig().CHECK_IS_TRADE, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showErrorNet(TopicDetailActivity.this);
                    mIsChecking = false;
                }
            }, new StringJsonObjectRequest.Listener<Boolean>() {
                @Override
                public void onResponse(ObjectResult<Boolean> result) {
                    boolean success = Result.defaultParser(TopicDetailActivity.this, result, true);
                    if (success) {
                        // Track the activity stack: if this lecture is already open, close everything after it
                        JSONArray activityJA = MyApplication.getInstance().getActivityJA();
                        // With at least two entries, an entry equal to this lecture's live entry
                        // means that lecture was already recorded.
                        if (activityJA.size() >= 2) {
                            JSONObject liveJsonObject = new JSONObject();
                            liveJsonObject.put(String.valueOf(curLecture.getLiveId()), "liveId");
                            for (int i = 0; i < activityJA.size(); i++) {
                                if (activityJA.get(i).equals(liveJsonObject)) {
                                    String circleString = "";
                                    String topicString = "";
                                    // Walks from the end back to just after the match, removing
                                    // each entry; size() is re-read after every removal. Example:
                                    // [topic A, live L, topic B] with L tapped gives i 1 and j 2;
                                    // one entry follows the match, so topicStr is topic B's
                                    // string, circleStr stays empty, and screen B finishes through
                                    // its receiver.
                                    for (int j = activityJA.size() - 1; j > i; j--) {
                                        if ((activityJA.size() - 1 - i) > 1 && TextUtils.isEmpty(circleString)) {
                                            circleString = ((JSONObject) activityJA.get(i + 1)).toString();
                                        } else if (TextUtils.isEmpty(topicString)) {
                                            topicString = ((JSONObject) activityJA.get(j)).toString();
                                        }
                                        activityJA.remove(j);
                                    }
                                    Intent broadcast = new Intent("action.finish.topic.activity");
                                    broadcast.putExtra("circleStr", circleString);
                                    broadcast.putExtra("topicStr", topicString);
                                    // In this case the tap ends here without starting a new
                                    // screen.
                                    sendBroadcast(broadcast);
                                    mIsChecking = false;
                                    return;
                                }
                            }
                            // No match: the lecture entry is appended and a screen is opened
                            // below.
                            activityJA.add(liveJsonObject);
                        } else {
                            // With fewer than two entries the array is reset to this topic
                            // followed by the lecture.
                            activityJA.clear();
                            JSONObject topicJsonObject = new JSONObject();
                            topicJsonObject.put(mTopicId, "topicId");
                            activityJA.add(topicJsonObject);
                            JSONObject liveJsonObject = new JSONObject();
                            liveJsonObject.put(String.valueOf(curLecture.getLiveId()), "liveId");
                            activityJA.add(liveJsonObject);
                        }
                        // State 1 opens a self-learning screen; otherwise the user's own lecture
                        // opens the lecturer room, and any other lecture opens a live room. Where
                        // both exist, a true Boolean from the check picks the pay screen.
                        if (curLecture.getState() == 1) {
                            Intent intent;
                            if (result.getData()) {
                                intent = new Intent(TopicDetailActivity.this, PaySelfLearningActivity.class);
                                intent.putExtra("goodsId", curLecture.getGoodsId());
                            } else {
                                intent = new Intent(TopicDetailActivity.this, SelfLearningActivity.class);
                            }
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                            if (mCircleId > 0) {
                                intent.putExtra("circleId", mCircleId);
                            }
                            intent.putExtra("hideAll", true);
                            startActivity(intent);
                        } else if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                            Intent intent = new Intent(TopicDetailActivity.this, LecturerLiveRoomActivity.class);
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            startActivity(intent);
                        } else {
                            Intent intent;
                            if (result.getData()) {
                                intent = new Intent(TopicDetailActivity.this, PayLiveLectureActivity.class);
                                intent.putExtra("goodsId", curLecture.getGoodsId());
                                intent.putExtra("hideAll", true);
                            } else {
                                intent = new Intent(TopicDetailActivity.this, LiveRoomActivity.class);
                            }
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                            intent.putExtra("state", curLecture.getState());
                            if (mCircleId > 0) {
                                intent.putExtra("circleId", mCircleId);
                            }
                            startActivity(intent);
                        }
                    }
                    // Also reached when parsing fails, so a failed check still frees the next tap.
                    mIsChecking = false;
                }
            }, Boolean.class, requestParams);
            addDefaultRequest(requestaa);
        }
    }

    /**
     * Reads topic, so it does nothing until loadOneTheme has set it.
     */
    private void showWxShareWindow(View v) {
        // The topic has not been loaded yet
        if (topic == null) {
            return;
        }
        // A new window each time, filled from the loaded topic and the cover URL built in
        // showTopic, with share type 4.
        mWxShareWindow = new WxShareWindow(mContext, this);
        mWxShareWindow.setShareType(4);
        mWxShareWindow.setShareTheme(mTopicTitle, topic.getLectureNum(), topic.getCircleName(), imageUrl, String.valueOf(mTopicId));
        mWxShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back does the same as the bar's back button and simply finishes.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeOneActivityJA(mTopicId, "topicId");
        unregisterReceiver(mFinishReceiver);
    }
}
