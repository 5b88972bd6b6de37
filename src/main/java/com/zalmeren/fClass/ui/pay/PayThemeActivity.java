/*
 * Shows one paid theme: a list header with a 16:9 cover, title, statement, counts, HTML details
 * and a few learning circles, followed by a paged lecture list with a bottom buy bar. onCreate
 * reads the intent extras, builds the views and sends three independent requests (theme details,
 * first page of circles, first page of lectures) whose callbacks fill the shared lists and
 * adapters in whatever order they arrive. mTopic stays null until the theme request succeeds, and
 * the share, present and buy actions do nothing until then. Tapping a lecture runs a trade check
 * whose boolean result picks a paid or free screen, and also rewrites the application-wide JSON
 * navigation array that other screens read. A pay-result broadcast for this theme's goods id
 * closes the screen.
 */
package com.zalmeren.fClass.ui.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.MyListViewAdapter;
import com.zalmeren.fClass.adapter.PayThemeCircleAdapter;
import com.zalmeren.fClass.bean.LearningCircle;
import com.zalmeren.fClass.bean.NewChairs;
import com.zalmeren.fClass.bean.Topic;
import com.zalmeren.fClass.dialog.SharePointDialog;
import com.zalmeren.fClass.helper.FinishActivityHelper;
import com.zalmeren.fClass.helper.LoginHelper;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.fClass.ui.home.LiveRoomActivity;
import com.zalmeren.fClass.ui.home.SelfLearningActivity;
import com.zalmeren.fClass.ui.home.WxShareWindow;
import com.zalmeren.fClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.fClass.util.DateFormatUtil;
import com.zalmeren.fClass.util.DisplayUtil;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.view.MyListView;
import com.zalmeren.fClass.view.xListView.PullUpXListView;
import com.zalmeren.fClass.volley.ArrayResult;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonArrayRequest;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayThemeActivity extends BaseActivity implements View.OnClickListener, PullUpXListView.IXListViewListener {
    /**
     * Page size for the circles request, so one call asks for at most 3 circles.
     */
    private static final int DEFAULT_ROWS= 3;
    /**
     * Threshold on the scroll ratio computed in onScroll. That ratio is capped at 1, so the
     * float-bar title appears only once the list is scrolled by the full header height or more.
     */
    private static double SHOW_TOPIC_TITLE = 1;
    private String mTopicId;
    private int mCircleId;
    private List<NewChairs.LectureListEntity> mLectureList;
    private PullUpXListView mLecturePuxlv;
    private MyListViewAdapter<NewChairs.LectureListEntity> mLectureAdapter;
    private TextView mStatementTv;
    private TextView mCountTv;
    private TextView mThemeTitleTv;
    private WebView mThemeAboutWv;
    private MyListView mThemeCircleMlv;
    private ImageView mThemePictureIv;
    private PayThemeCircleAdapter<LearningCircle> mCircleAdapter;
    private List<LearningCircle> mCircleList;
    private ImageView mSortImgIv;
    private LinearLayout mSortLl;
    private TextView mBuyTv;
    private boolean mIsPositive = true;
    /**
     * Read from the "hideCircle" extra. It hides the circles section and also selects which branch
     * checkTrade uses to update the shared navigation array.
     */
    private boolean mIsHideCircle = false;
    /**
     * Index of the next lecture page to request, starting at 1. A response for page 1 clears the
     * list first, and the index advances only when a page returns at least one lecture.
     */
    private int mStartPageNo = 1;
    /**
     * Index of the next circles page. It is handled like mStartPageNo, but it advances after every
     * successful response.
     */
    private int mStartPageCircle = 1;
    private WxShareWindow mWxShareWindow;
    private LinearLayout mShrinkLl;
    private LinearLayout mSpreadLl;
    private View mHeaderView;
    private int mThemeType;
    private LinearLayout mFloatBarLl;
    /**
     * Cover height in pixels (screen width * 9 / 16), used to size the scroll fade of the float
     * bar.
     */
    private int mCoverHeight;
    private FrameLayout mBackFl;
    private ImageView mBackIv;
    private TextView mTitleTv;
    /**
     * Set by showTopic and shown in the float bar once the header has scrolled away.
     */
    private String mTopicTitle;
    /**
     * Null until the theme request succeeds; the share window and both order screens read from it.
     */
    private Topic mTopic;
    /**
     * Goods id of the loaded theme; a pay-result broadcast closes this screen only when its
     * goodsId matches this value.
     */
    private long mGoodsId;
    /**
     * Created in onCreate on the main thread; it delays load-more work, and onDestroy drops any
     * pending callbacks.
     */
    private Handler mLoadHandler;
    private SharePointDialog mPointDialog;
    /**
     * Guards checkTrade against overlapping requests. It is set before the request and cleared on
     * a network error or after any response.
     */
    private boolean mIsChecking = false;
    /**
     * Defaults to -1 when absent and is only passed on to the order screen.
     */
    private int mExitFlag;
    /**
     * Chooses the share behaviour: 0 shows a private-topic toast, 1 opens the point dialog first,
     * 2 opens the share window directly, and any other value does nothing.
     */
    private int mSearchFlag;
    private boolean isHideBuy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_theme);

        // Every extra has a default, so a missing extra leaves this screen in its plain mode; a
        // missing topicId yields null.
        mTopicId = getIntent().getStringExtra("topicId");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mExitFlag = getIntent().getIntExtra("exitFlag", -1);
        mSearchFlag = getIntent().getIntExtra("searchFlag", 0);
        mIsHideCircle = getIntent().getBooleanExtra("hideCircle",false);
        isHideBuy = getIntent().getBooleanExtra("hideBuy",false);
        mThemeType = getIntent().getIntExtra("themeType", 0);

        mLoadHandler = new Handler();

        // Must run before the requests are sent, because their callbacks write into the lists,
        // adapters and views created here.
        initView();
        initDialog();
        // The three requests are independent. A failed theme request leaves mTopic null, while
        // circles and lectures can still appear.
        loadData(mTopicId);
        loadCircles();
        loadLectureList();

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
    }

    private void initView() {
        mFloatBarLl = findViewById(R.id.ll_float_bar);
        mBackFl = findViewById(R.id.fl_bar_left);
        mBackFl.setOnClickListener(this);
        mBackIv = findViewById(R.id.iv_float_bar_back);
        mTitleTv = findViewById(R.id.tv_float_bar_title);
        mLecturePuxlv = findViewById(R.id.puxlv_theme_lecture);
        // The header is inflated only once and becomes list position 0, which the lecture click
        // handler subtracts.
        if(mHeaderView==null){
            mHeaderView = LayoutInflater.from(this).inflate(R.layout.pay_theme_header,null);
        }
        mLecturePuxlv.addHeaderView(mHeaderView);
        mThemePictureIv = mHeaderView.findViewById(R.id.iv_theme_picture);

        // Cover is sized 16:9 from the screen width; for a width of 1080 px the integer math gives
        // 1080 * 9 / 16 = 607 px.
        int screenwidth = getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(screenwidth, screenwidth * 9 / 16);
        mThemePictureIv.setLayoutParams(coverParams);
        mCoverHeight = screenwidth * 9 / 16;


        mThemeTitleTv = mHeaderView.findViewById(R.id.tv_theme_title);
        mStatementTv = mHeaderView.findViewById(R.id.tv_statement);
        mCountTv = mHeaderView.findViewById(R.id.tv_count);
        // 详情
        mThemeAboutWv = mHeaderView.findViewById(R.id.wv_theme_about);
        // 圈子
        mThemeCircleMlv = mHeaderView.findViewById(R.id.mlv_theme_circles);
        mCircleList = new ArrayList<>();
        mCircleAdapter = new PayThemeCircleAdapter<>(mContext, mCircleList);
        // When circles are hidden, the whole circles block is removed from the header, not just
        // the list.
        if(mIsHideCircle){
            mHeaderView.findViewById(R.id.ll_circles_of_theme).setVisibility(View.GONE);
        }else {
            mHeaderView.findViewById(R.id.ll_circles_of_theme).setVisibility(View.VISIBLE);
        }
        // The cast requires the list's parent to be a FrameLayout. Zeroing the margins and hiding
        // the bottom bar lets the list use the space the buy bar took.
        if(isHideBuy){
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLecturePuxlv.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mLecturePuxlv.setLayoutParams(params);
            findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }
        mThemeCircleMlv.setAdapter(mCircleAdapter);
        mThemeCircleMlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the circle's detail screen, then resets the shared navigation array to
                // exactly two entries: this topic and the chosen circle.
                LearningCircle circle = mCircleList.get(position);
                Intent intent = new Intent(PayThemeActivity.this, LearningCircleDetailActivity.class);
                intent.putExtra("circleId", circle.getCircleId());
                startActivity(intent);

                JSONArray jsonArray = MyApplication.getInstance().getActivityJA();
                if(jsonArray.size()>0){
                    jsonArray.clear();
                }
                // Entries put the id as the key and the type name as the value, e.g.
                // {"42":"topicId"}. onDestroy removes the topic entry using the same shape.
                JSONObject topicEntry = new JSONObject();
                topicEntry.put(mTopicId,"topicId");
                jsonArray.add(topicEntry);
                JSONObject circleEntry = new JSONObject();
                circleEntry.put(String.valueOf(circle.getCircleId()),"circleId");
                jsonArray.add(circleEntry);

            }
        });
        mSpreadLl = mHeaderView.findViewById(R.id.ll_theme_circle_spread);
        mShrinkLl = mHeaderView.findViewById(R.id.ll_theme_circle_shrink);

        // 讲座列表
        mLectureList = new ArrayList<>();
        mLectureAdapter = new MyListViewAdapter<>(mContext, mLectureList);
        mLectureAdapter.setHideTag(true, 0, true);
        mLecturePuxlv.setAdapter(mLectureAdapter);
        mLecturePuxlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has a header view at position 0
                position--;
                // After the header shift, this range check skips taps on the footer or on
                // positions outside the loaded lectures.
                if (position >= 0 && position < mLectureList.size()) {
                    NewChairs.LectureListEntity curLecture = mLectureList.get(position);
                    int lectureId = curLecture.getId();
                    // itemType 1 marks the item as a lecture, identified by its id.
                    checkTrade(1, String.valueOf(lectureId), curLecture);
                }

            }
        });
        // Pull-up paging calls onLoadMore on this activity; the scroll listener drives the float
        // bar fade.
        mLecturePuxlv.setPullLoadEnable(true);
        mLecturePuxlv.setXListViewListener(this);
        mLecturePuxlv.setOnScrollListener(mOnScrollListener);

        mBuyTv = findViewById(R.id.tv_buy_money);
        mSpreadLl.setOnClickListener(this);
        mShrinkLl.setOnClickListener(this);
        // The favorite action is always hidden; only share, present and buy get click handlers.
        findViewById(R.id.ll_pay_favorite).setVisibility(View.GONE);
        findViewById(R.id.ll_pay_share).setOnClickListener(this);
        findViewById(R.id.ll_pay_present).setOnClickListener(this);
        findViewById(R.id.tv_buy_money).setOnClickListener(this);
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fade distance is the cover height plus 14dp minus 48dp. For example, with a 607 px
            // cover at density 3 this is 607 + 42 - 144 = 505 px.
            int headerHeight = mCoverHeight + DisplayUtil.dip2px(mContext, 14) - DisplayUtil.dip2px(mContext, 48);
            // Scroll is clamped to [0, headerHeight] and divided by it. With the 505 px example,
            // scrolling 252 px gives a ratio of about 0.499.
            float ratio = (float) Math.min(Math.max(getScrollY((ListView) view), 0), headerHeight) / (headerHeight);
            // That 0.499 ratio gives an alpha of (int)(0.499 * 255) = 127, a half-opaque bar.
            int newAlpha = (int) (ratio * 255);
            // mutate() gives this view its own drawable state, so changing the alpha does not
            // affect other views sharing the same background.
            mFloatBarLl.getBackground().mutate().setAlpha(newAlpha);

            // Fully scrolled: the white back icon gets a 3dp left margin and the title is shown.
            // Otherwise the default icon comes back and the title is cleared.
            if (ratio >= SHOW_TOPIC_TITLE) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(DisplayUtil.dip2px(mContext, 3), 0, 0, 0);
                params.gravity = Gravity.CENTER_VERTICAL;
                mBackIv.setLayoutParams(params);
                mBackIv.setImageResource(R.drawable.float_bar_back_white);
                mTitleTv.setText(mTopicTitle);
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,0,0,0);
                params.gravity = Gravity.CENTER_VERTICAL;
                mBackIv.setLayoutParams(params);
                mBackIv.setImageResource(R.drawable.float_bar_back);
                mTitleTv.setText("");
            }
        }
    };


    /**
     * 计算滚动高度
     */
    public int getScrollY(ListView listview) {
        // Estimates the scroll offset by assuming every row above has the same height as the first
        // visible child, header included.
        int scrollY = 0;

        View c = listview.getChildAt(0); //这是顶部可视第一个子项
        // An empty list has no children and is treated as not scrolled.
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = listview.getFirstVisiblePosition();
        int top = c.getTop();

        // Example: first visible position 2, child height 300 px and top -50 px give 50 + 2 * 300
        // = 650 px.
        scrollY = -top + firstVisiblePosition * c.getHeight(); //计算的是当前的滚动的距离(Math.abs(top)+firstPosition*c.getHeight()就是之前的滚动的距离)
        return scrollY;
    }

    /**
     * The dialog is used only when mSearchFlag is 1; its OK button opens the same share window as
     * mode 2.
     */
    private void initDialog() {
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

    private void showWxShareWindow(View v) {
        // The topic has not been loaded yet
        if (mTopic == null) {
            return;
        }
        mWxShareWindow = new WxShareWindow(mContext, PayThemeActivity.this);
        // Share type 4 together with the theme title, lecture count, circle name, cover URL and
        // topic id describes the content being shared.
        mWxShareWindow.setShareType(4);
        mWxShareWindow.setShareTheme(mTopicTitle,
                mTopic.getLectureNum(), mTopic.getCircleName(),
                imageUrl, String.valueOf(mTopicId));
        mWxShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pay_share:
                if (mSearchFlag == 0) {
                    ToastUtil.showToast(this, getString(R.string.private_topic));
                } else {
                    if (mSearchFlag == 1) {
                        mPointDialog.showDialog();
                    } else if(mSearchFlag == 2){
                        showWxShareWindow(v);
                    }
                }
                break;

            // The present and buy actions read mTopic, which is set only after the theme request
            // succeeds; until then they do nothing.
            case R.id.ll_pay_present:
                // Gifting opens the order screen with state 2 and the current and promotion
                // prices.
                if (mTopic == null) {
                    break;
                }
                startActivity(new Intent(this, OtherOrderActivity.class)
                        .putExtra("logo",mTopic.getCoverImg())
                        .putExtra("name",mTopic.getTitle())
                        .putExtra("circleId", mCircleId)
                        .putExtra("goodsId",mGoodsId)
                        .putExtra("state",2)
                        .putExtra("type",2)
                        .putExtra("price",mTopic.getPrice())
                        .putExtra("promotionPrice",mTopic.getPromotionPrice())
                        .putExtra("topicId", mTopicId));
                break;

            case R.id.tv_buy_money:
                if (mTopic == null) {
                    break;
                }
                // Buying passes on themeType, exitFlag and searchFlag in addition to the price
                // data; the gift path leaves these out.
                Intent intent = new Intent(this, OtherOrderActivity.class)
                        .putExtra("logo",mTopic.getCoverImg())
                        .putExtra("name",mTopic.getTitle())
                        .putExtra("goodsId",mGoodsId)
                        .putExtra("price",mTopic.getPrice())
                        .putExtra("type",2)
                        .putExtra("circleId", mCircleId)
                        .putExtra("themeType", mThemeType)
                        .putExtra("topicId", mTopicId)
                        .putExtra("exitFlag", mExitFlag)
                        .putExtra("searchFlag", mSearchFlag)
                        .putExtra("promotionPrice", mTopic.getPromotionPrice());
                startActivity(intent);
                break;

            case R.id.fl_bar_left:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // After a one-second delay it asks for the next page and stops both indicators at once,
        // before that request has answered. The footer text is set later by the response.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLectureList();
                mLecturePuxlv.stopRefresh();
                mLecturePuxlv.stopLoadMore();
            }
        }, 1000);
    }

    private void loadData(String themeId) {
        HashMap<String, String> params = new HashMap<>();
        // Theme details are keyed by themeId, which is the topicId extra.
        params.put("access_token", mAccessToken);
        params.put("themeId", themeId);

        StringJsonObjectRequest<Topic> request =
                new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ONE_THEME,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                ToastUtil.showErrorNet(mContext);
                            }
                        }, new StringJsonObjectRequest.Listener<Topic>() {
                    @Override
                    public void onResponse(ObjectResult<Topic> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        // A successful parse with data fills the header and stores the topic and
                        // goods id; both happen on the main thread, so no click can see one
                        // without the other.
                        if (success && result.getData() != null) {
                            Topic topic = result.getData();
                            showTopic(topic);
                            mTopic = topic;
                            mGoodsId = topic.getGoodsId();
                        } else {
                            // Data present but not accepted by the parser only shows a failure
                            // toast. No data at all is treated as a missing topic, and the screen
                            // closes.
                            if (result != null && result.getData() != null) {
                                ToastUtil.showToast(mContext, R.string.failed_to_load_data);
                            } else {
                                ToastUtil.showToast(mContext, getString(R.string.topic_not_exist));
                                finish();
                            }
                        }
                    }
                }, Topic.class, params);
        addDefaultRequest(request);
    }

    private void loadCircles() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // Circles are requested with the current page index and the page size of 3. loadCircles is
        // called only from onCreate, so the header holds at most the first page.
        params.put("themeId", mTopicId);
        params.put("index", String.valueOf(mStartPageCircle));
        params.put("rows", String.valueOf(DEFAULT_ROWS));

        StringJsonArrayRequest<LearningCircle> request =
                new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().CIRCLE_OF_THEME,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                ToastUtil.showErrorNet(PayThemeActivity.this);
                            }
                        }, new StringJsonArrayRequest.Listener<LearningCircle>() {
                    @Override
                    public void onResponse(ArrayResult<LearningCircle> result) {
                        boolean success = Result.defaultParser(PayThemeActivity.this, result, true);
                        if (success && result.getData() != null) {
                            // Page 1 replaces the list, so a repeated first-page load does not
                            // duplicate circles.
                            if (mStartPageCircle == 1) {
                                mCircleList.clear();
                            }
                            mCircleList.addAll(result.getData());
                            mCircleAdapter.notifyDataSetChanged();
                            mStartPageCircle++;
                        }
                    }
                }, LearningCircle.class, params);
        addDefaultRequest(request);
    }

    private String desc;
    /**
     * Download base URL plus the cover path, set in showTopic and reused as the share image.
     */
    private String imageUrl;

    private void showTopic(Topic topic) {
        if (topic != null) {
            mTopicTitle = topic.getTitle();
            desc = topic.getIntroduce();
            mTitleTv.setText(topic.getTitle());
            imageUrl = MyApplication.getInstance().getConfig().downloadUrl + topic.getCoverImg();
            ImageLoader.getInstance().displayImage(imageUrl, mThemePictureIv);
            mThemeTitleTv.setText(topic.getTitle());

            // An empty or null comment hides the statement view; otherwise the comment is shown as
            // the statement text.
            if (TextUtils.isEmpty(topic.getComment())) {
                mStatementTv.setVisibility(View.GONE);
            } else {
                mStatementTv.setText(topic.getComment());
            }

            // Count line of participants and lectures, e.g. "120人参与 | 8个讲座".
            mCountTv.setText(topic.getClickNum() + "人参与 | " + topic.getLectureNum() + "个讲座");

            // 加载详情
            WebSettings settings = mThemeAboutWv.getSettings();
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            // The goods info HTML is rendered with JavaScript off, a null base URL and UTF-8
            // encoding.
            settings.setJavaScriptEnabled(false);
            mThemeAboutWv.loadDataWithBaseURL(null, topic.getGoodsInfo(), "text/html", "utf-8", null);

            // A promotion price of 0 means no promotion, so the regular price is shown; any other
            // value is shown instead of the price.
            if (topic.getPromotionPrice() == 0) {
                mBuyTv.setText("立即购买 ¥" + StringUtils.getKeepTwoDecimals(topic.getPrice()));
            }else {
                mBuyTv.setText("立即购买 ¥" + StringUtils.getKeepTwoDecimals(topic.getPromotionPrice()));
            }
        }
    }

    private void loadLectureList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("themeId", mTopicId);
        // Lecture pages hold 12 rows; the same 12 is used below to decide whether more pages may
        // exist.
        params.put("rows", String.valueOf(12));

        StringJsonObjectRequest<NewChairs> request =
                new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().THEME_LECTURE, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Unlike the other requests, a lecture-list failure shows the data-error
                        // toast.
                        ToastUtil.showErrorData(PayThemeActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<NewChairs>() {
                    @Override
                    public void onResponse(ObjectResult<NewChairs> result) {

                        boolean success = Result.defaultParser(PayThemeActivity.this, result, true);
                        if (success) {
                            NewChairs data = result.getData();
                            if (data != null && data.getLectureList() != null) {
                                // Page 1 clears the list, so a later reload starting from index 1
                                // replaces the lectures instead of appending to them.
                                if (mStartPageNo == 1) {
                                    mLectureList.clear();
                                }
                                // An empty page leaves mStartPageNo unchanged, so the next
                                // load-more asks for the same index again.
                                if (data.getLectureList().size() > 0) {
                                    mLectureList.addAll(data.getLectureList());
                                    mStartPageNo++;
                                }

                                // A full page of 12 keeps the normal footer hint; anything shorter
                                // shows no-more-data. A final page of exactly 12 switches to
                                // no-more-data only after the next, empty page.
                                if (data.getLectureList().size() == 12) {
                                    mLecturePuxlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                    mLecturePuxlv.showFooterHint();
                                } else {
                                    mLecturePuxlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                    mLecturePuxlv.showFooterHint();
                                }
                                mLectureAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, NewChairs.class, params);
        addDefaultRequest(request);
    }

    private void checkTrade(final int type, final String itemId, final NewChairs.LectureListEntity curLecture) {
        // A second tap while a check is pending only shows a toast and sends nothing.
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
        } else {
            mIsChecking = true;

            HashMap<String, String> requestParams = new HashMap<>();
            // The token comes from LoginHelper here, while the list requests use mAccessToken.
            requestParams.put("access_token", LoginHelper.getAccessToken());
            requestParams.put("itemId", itemId);
            requestParams.put("itemType", String.valueOf(type));
            requestParams.put("typeId", String.valueOf(mTopicId));
            // typeId ties the check to this topic, and type "2" is the same value this screen
            // passes as "type" to the order screen.
            requestParams.put("type", "2");

            StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(
                    MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Clearing the guard on a network error lets the user tap again.
                            ToastUtil.showErrorNet(mContext);
                            mIsChecking = false;
                        }
                    }, new StringJsonObjectRequest.Listener<Boolean>() {
                @Override
                public void onResponse(ObjectResult<Boolean> result) {
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {

                        JSONArray jsonArray = MyApplication.getInstance().getActivityJA();
                        // In hide-circle mode the array is treated as a trail. If this lecture's
                        // {liveId:"liveId"} entry is already present, the trail is cut back and
                        // this screen closes; otherwise the entry is appended.
                        if (mIsHideCircle){
                            JSONObject object1 = new JSONObject();
                            object1.put(String.valueOf(curLecture.getLiveId()), "liveId");

                            for (int i = 0; i<jsonArray.size();i++){
                                // contains() searches the whole array, independent of i, so when
                                // the entry exists this branch runs on the first pass with i = 0.
                                if (jsonArray.contains(object1)){
                                    String circleString = "";
                                    // Removes every element after index i, from the end backwards.
                                    // Example: [topic, circle, live] with i = 0 saves element 1 as
                                    // circleStr, then removes indexes 2 and 1, leaving [topic].
                                    for (int j = jsonArray.size()-1;j>i;j--){

                                        // The size condition is checked against the array before
                                        // any removal, so circleStr is filled only when the array
                                        // started with at least three elements.
                                        if (jsonArray.size()-1-i>1&& TextUtils.isEmpty(circleString)){
                                            circleString = ((JSONObject) jsonArray.get(i+1)).toString();
                                        }
                                        jsonArray.remove(j);
                                    }
                                    // Broadcasts the saved circle entry to whichever receiver
                                    // handles this action, then finishes; the return skips the
                                    // guard reset because this screen is closing.
                                    Intent intent = new Intent("action.finish.topic.activity");
                                    intent.putExtra("circleStr",circleString);
                                    sendBroadcast(intent);
                                    finish();
                                    return;
                                }
                            }
                            jsonArray.add(object1);
                        }else {
                            // Outside hide-circle mode the array is reset to exactly [topic entry,
                            // live entry].
                            if(jsonArray.size()>0){
                                jsonArray.clear();
                            }
                            JSONObject object = new JSONObject();
                            object.put(mTopicId,"topicId");
                            jsonArray.add(object);
                            JSONObject object1 = new JSONObject();
                            object1.put(String.valueOf(curLecture.getLiveId()),"liveId");
                            jsonArray.add(object1);
                        }


                        // State 1 opens a self-learning screen, and the boolean from the check
                        // picks the paid screen (with goodsId) or the free one. Other states go to
                        // live-room screens.
                        if (curLecture.getState() == 1) {
                            Intent intent;
                            if (result.getData()) {
                                intent = new Intent(mContext, PaySelfLearningActivity.class);
                                intent.putExtra("goodsId", curLecture.getGoodsId());
                            } else {
                                intent = new Intent(mContext, SelfLearningActivity.class);
                            }
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                            intent.putExtra("circleId",mCircleId);
                            intent.putExtra("hideAll",true);
                            startActivity(intent);
                        } else {
                            // If the logged-in user gave this lecture, the lecturer's room opens
                            // without the check result being used.
                            if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                                Intent intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                                intent.putExtra("lectureId", itemId);
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                startActivity(intent);
                            } else {
                                Intent intent;
                                // For other users, a true check result opens the paid live lecture
                                // with its goodsId and "hideAll"; false opens the plain live room.
                                if (result.getData()) {
                                    intent = new Intent(mContext, PayLiveLectureActivity.class);
                                    intent.putExtra("goodsId", curLecture.getGoodsId());
                                    intent.putExtra("hideAll",true);
                                } else {
                                    intent = new Intent(mContext, LiveRoomActivity.class);
                                }
                                intent.putExtra("lectureId", itemId);
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                intent.putExtra("state", curLecture.getState());
                                intent.putExtra("circleId",mCircleId);
                                startActivity(intent);
                            }

                        }
                    }
                    // Reached after every response, including a failed parse, so one answer always
                    // frees the guard unless the screen was closed above.
                    mIsChecking = false;
                }
            }, Boolean.class, requestParams);

            addDefaultRequest(requestaa);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes this topic's {id:"topicId"} entry from the shared navigation array, matching the
        // shape written on circle and lecture taps.
        MyApplication.getInstance().removeOneActivityJA(mTopicId,"topicId");
        unregisterReceiver(mFinishReceiver);
        // Drops a pending delayed load so it cannot run after the activity is gone.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the pay-result action is handled; other actions in the registered filter are
            // ignored here.
            if (intent.getAction().equals("action.myorder.pay.result")) {
                boolean result = intent.getBooleanExtra("payResult", false);
                long goodsId = intent.getLongExtra("goodsId", 0);

                // A missing goodsId reads as 0, so closing also requires a true payResult and a
                // match with the loaded theme's goods id.
                if (result && goodsId == mGoodsId) {
                    finish();
                }
            }
        }
    };
}
