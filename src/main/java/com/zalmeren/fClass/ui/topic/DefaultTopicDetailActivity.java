/*
 * Shows one topic. It fetches the topic by id and fills a list header with its cover, title,
 * counts and HTML introduction, then fetches the topic's lectures page by page into an inner list
 * behind a second tab. The outer pull-up list holds a single placeholder row, and its scroll
 * offset sets how opaque the floating title bar is. The bar's popup menu leads to sharing or
 * gifting. Tapping a lecture first checks its trade status with the server, records the step in an
 * application-wide JSON array and opens a pay, self-learning, lecturer or live-room screen, while
 * a broadcast receiver lets other screens close this one.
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
import android.webkit.WebView;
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
 * Acts as its own click handler, popup-menu listener and load-more listener, so every user action
 * on this screen is handled in the methods below.
 */
public class DefaultTopicDetailActivity extends BaseActivity implements View.OnClickListener, CirclePopupWindow.CirclePopupWindowListener, PullUpXListView.IXListViewListener {
    private String mTopicId;
    private Handler mloadHandler;
    private View mAboutView;
    private List<NewChairs.LectureListEntity> mLectureList;
    /**
     * One-based page index sent as "index" for the lecture list. It only advances after a
     * non-empty page arrives, and nothing here sets it back to 1, so the list is cleared only for
     * the first page.
     */
    private int mStartPageNo = 1;
    private WebView mAboutWv;
    private SimpleDateFormat mSimpleDateFormat;
    private PullUpXListView mListLv;
    private View mHeaderView;
    private LinearLayout mTopicDescLl;
    private TextView mTopicAboutTv, mTopicLectureTv, mNameTv;
    private View mLeftBarV, mRightBarV;
    private View mLectureView;
    private MyListView mLectureMlv;
    private MyListViewAdapter<NewChairs.LectureListEntity> mLectureAdapter;
    private RelativeLayout mLecturerInfoRl;
    /**
     * True while a trade check is in flight. The check's error path, its early return and the end
     * of its response each set it back to false.
     */
    private boolean mIsChecking = false;
    private FrameLayout mMoreOperateFl, mBackFl;
    private ImageView mBackIv, mMoreOperateIv;
    private TextView mTitleTv;
    private TextView mContentTv;
    /**
     * Height of the 16:9 cover image, set in initView; the scroll listener uses it to work out how
     * far the title bar fades.
     */
    private int mCoverHeight;
    private ImageView mTopicImageView;
    /**
     * Threshold for the scroll ratio. The ratio is clamped to at most 1, so the title shows only
     * once the whole header height has been scrolled past.
     */
    private static double SHOW_TOPIC_TITLE = 1;
    /**
     * Read from the intent in onCreate. mSearchFlag picks the share behaviour in onShare, and an
     * mExitFlag of 1 keeps the private lecture count hidden.
     */
    private int mCircleId, mSearchFlag, mExitFlag;
    private CirclePopupWindow mCirclePopupWindow;
    private String mTopicTitle;
    private SharePointDialog mPointDialog;
    /**
     * Null until loadOneTheme succeeds, so the share and gift actions check it before use.
     */
    private Topic topic;
    private String imageUrl;
    private String desc;
    private WxShareWindow mWxShareWindow;
    private TextView mPrivateNumTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_topic_detail);
        // The topic id has no default and is used as-is for every request and JSON entry, while
        // the three int extras fall back to 0, 0 and -1.
        mTopicId = getIntent().getStringExtra("topicId");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mSearchFlag = getIntent().getIntExtra("searchFlag", 0);
        mExitFlag = getIntent().getIntExtra("exitFlag", -1);
        mloadHandler = new Handler();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        initDialog();
        loadOneTheme(mTopicId);
        // Registered after the views exist and unregistered in onDestroy, so a finish broadcast
        // can close this screen while it is alive.
        registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
    }

    private void initDialog() {
        mCirclePopupWindow = new CirclePopupWindow(this, this);
        // Hides the exit row; the give row is switched on later, in showTopic, only for topics
        // with a goods id.
        mCirclePopupWindow.setShowExitLl(false);
        mPointDialog = new SharePointDialog(this);
        mPointDialog.setContent(getString(R.string.half_public_topic));
        // Confirming the half-public notice goes straight to the WeChat share window anchored on
        // the tapped view.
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


        mListLv = findViewById(R.id.puxlv_listview);
        // The header is inflated once and added before setAdapter, so the topic content scrolls as
        // the top of the outer list.
        if (mHeaderView == null) {
            mHeaderView = LayoutInflater.from(this).inflate(R.layout.defaul_topic_detail_header, null);
        }
        mListLv.addHeaderView(mHeaderView);
        mListLv.setPullLoadEnable(false);
        mListLv.hideFooterHint();
        mListLv.setXListViewListener(this);
        mListLv.setOnScrollListener(mOnScrollListener);
        // The outer list's adapter holds one placeholder string; the visible content lives in the
        // header and its nested views.
        List<String> list = new ArrayList<String>();
        list.add("test");
        MyListViewAdapter<String> adapter = new MyListViewAdapter<String>(this, list);
        mListLv.setAdapter(adapter);

        mTopicImageView = mHeaderView.findViewById(R.id.iv_topic_image);
        int screenwidth = getWindowManager().getDefaultDisplay().getWidth();
        // Sizes the cover to full screen width at 16:9. For example, a width of 1080 gives 1080 *
        // 9 / 16 = 607 pixels after integer division.
        LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(screenwidth, screenwidth * 9 / 16);
        mCoverHeight = screenwidth * 9 / 16;
        mTopicImageView.setLayoutParams(sp_params);
        mNameTv = mHeaderView.findViewById(R.id.tv_default_topic_name);
        mContentTv = mHeaderView.findViewById(R.id.tv_default_topic_content);
        mTopicDescLl = mHeaderView.findViewById(R.id.ll_topic_desc);

        mTopicAboutTv = mHeaderView.findViewById(R.id.tv_topic_about);
        mTopicAboutTv.setOnClickListener(this);
        mTopicLectureTv = mHeaderView.findViewById(R.id.tv_topic_lecture);
        mTopicLectureTv.setOnClickListener(this);
        mLeftBarV = mHeaderView.findViewById(R.id.v_bar_line_left);
        mRightBarV = mHeaderView.findViewById(R.id.v_bar_line_right);
        if (mAboutView == null) {
            mAboutView = LayoutInflater.from(this).inflate(R.layout.fragment_default_about, null);
            mAboutWv = mAboutView.findViewById(R.id.wv_show_topic_about);
        }
        if (mLectureView == null) {
            mLectureView = LayoutInflater.from(this).inflate(R.layout.fragment_topic_lecture, null);
            mLectureMlv = mLectureView.findViewById(R.id.lv_topic_lecture);
            mPrivateNumTv = mLectureView.findViewById(R.id.tv_private_lecture_num);
            mLectureList = new ArrayList<>();
            mLectureAdapter = new MyListViewAdapter<>(this, mLectureList);
            mLectureMlv.setAdapter(mLectureAdapter);
            // The lecture view starts hidden, so the introduction tab is the one shown until the
            // user taps the lecture tab.
            mLectureView.setVisibility(View.GONE);
            mLectureMlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Guards the position against the list's current size before looking up the
                    // lecture and starting the trade check.
                    if (position >= 0 && position < mLectureList.size()) {
                        NewChairs.LectureListEntity curLecture = mLectureList.get(position);
                        checkTrade(curLecture);
                    }
                }
            });
        }
        mLecturerInfoRl = mHeaderView.findViewById(R.id.rl_lecturer_info);
        // Both tab views sit in the same container, and onClick switches between them by toggling
        // their visibility.
        mLecturerInfoRl.addView(mAboutView);
        mLecturerInfoRl.addView(mLectureView);
    }


    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The fade distance is the cover height plus 12dp minus 48dp. With a 607-pixel cover
            // at density 3, that is 607 + 36 - 144 = 499 pixels.
            int headerHeight = mCoverHeight + DisplayUtil.dip2px(mContext, 12) - DisplayUtil.dip2px(mContext, 48);
            // Clamps the scroll offset to [0, headerHeight], and the float cast keeps the division
            // fractional. A 250-pixel offset over 499 gives about 0.50, so the alpha below is
            // about 127.
            double ratio = (float) Math.min(Math.max(getScrollY((ListView) view), 0), headerHeight) / headerHeight;
            int newAlpha = (int) (ratio * 255);
            // mutate() lets the alpha change apply to this background alone rather than to a
            // drawable state shared with other views.
            findViewById(R.id.ll_float_bar).getBackground().mutate().setAlpha(newAlpha);
            // At full opacity, the bar switches to the white icons, nudges the back icon 3dp right
            // and shows the topic title; below that, it restores the dark icons and clears the
            // title.
            if (ratio >= SHOW_TOPIC_TITLE) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(DisplayUtil.dip2px(mContext, 3), 0, 0, 0);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                mBackIv.setLayoutParams(layoutParams);
                mBackIv.setImageResource(R.drawable.float_bar_back_white);
                mMoreOperateIv.setImageResource(R.drawable.more_operation_white);
                mTitleTv.setText(mTopicTitle);
            } else {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 0);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                mBackIv.setLayoutParams(layoutParams);
                mBackIv.setImageResource(R.drawable.float_bar_back);
                mMoreOperateIv.setImageResource(R.drawable.more_operation);
                mTitleTv.setText("");
            }
        }
    };

    public int getScrollY(ListView listview) {
        // Estimates the list's scroll offset from the first visible child, assuming every row has
        // that child's height. For example, a first position of 2, a height of 300 and a top of
        // -50 give 50 + 600 = 650.
        View c = listview.getChildAt(0);
        // With no children laid out there is nothing scrolled, so the offset is 0.
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listview.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender puts a JSON entry string in "topicStr". This screen rebuilds its own
            // entry in the same shape, with the topic id as key and the literal "topicId" as
            // value, and finishes only when the string matches.
            if (intent.getAction().equals("action.finish.topic.activity")) {
                String jsonString = intent.getStringExtra("topicStr");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(mTopicId, "topicId");
                if (jsonObject.toString().equals(jsonString)) {
                    finish();
                }
            }
        }
    };

    @Override
    public void onLoadMore() {
        // After a one-second delay, load-more reloads the topic, which also requests the next
        // lecture page. stopLoad runs at once and does not wait for those responses; onDestroy
        // removes the pending runnable.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadOneTheme(mTopicId);
                stopLoad();
            }
        }, 1000);
    }

    private void stopLoad() {
        mListLv.stopRefresh();
        mListLv.stopLoadMore();
    }

    private void showTopic(Topic topic) {
        if (topic != null) {
            // The gift option appears only for topics sold as goods, meaning a goods id greater
            // than 0.
            if (topic.getGoodsId() > 0) {
                mCirclePopupWindow.setShowGiveLl(true);
            }
            mTopicTitle = topic.getTitle();
            desc = topic.getIntroduce();
            mTitleTv.setText(topic.getTitle());
            mNameTv.setText(topic.getTitle());
            // The cover URL is the configured download base plus the topic's relative image path;
            // it is kept in a field for the share window.
            imageUrl = MyApplication.getInstance().getConfig().downloadUrl + topic.getCoverImg();
            ImageLoader.getInstance().displayImage(imageUrl, mTopicImageView);
            mContentTv.setText("讲座数量：" + topic.getLectureNum() + "  |  点击量：" + topic.getClickNum());
            // A null base URL loads the introduction as inline HTML with no page origin.
            mAboutWv.loadDataWithBaseURL(null, topic.getIntroduce(), "text/html", "utf-8", null);
            // Every successful topic load also fetches the lecture page at the current
            // mStartPageNo.
            loadLectureList();
            // The private lecture count is filled in only when the exit flag is not 1 and the
            // topic has private lectures; otherwise the view keeps its layout text.
            if (mExitFlag != 1&&topic.getPrivateLectureNum()>0) {
                mPrivateNumTv.setText(topic.getPrivateLectureNum() + "");
            }
        }
    }

    private void loadOneTheme(String themeId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("themeId", themeId);

        StringJsonObjectRequest<Topic> request = new StringJsonObjectRequest<Topic>(MyApplication.getInstance().getConfig().ONE_THEME, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Topic>() {
            @Override
            public void onResponse(ObjectResult<Topic> result) {
                // If the parse succeeds and there is data, the topic is stored and shown. If data
                // came back without success, a load-failure toast appears. Any other outcome is
                // treated as a missing topic and closes the screen.
                boolean success = Result.defaultParser(mContext, result, true);
                if (success && result.getData() != null) {
                    topic = result.getData();
                    showTopic(topic);
                } else {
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

    private void loadLectureList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("themeId", mTopicId);
        // Page size is 12. The response handler compares against the same number to decide whether
        // more pages may exist.
        params.put("rows", String.valueOf(12));
        StringJsonObjectRequest<NewChairs> request = new StringJsonObjectRequest<NewChairs>(MyApplication.getInstance().getConfig().THEME_LECTURE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<NewChairs>() {
            @Override
            public void onResponse(ObjectResult<NewChairs> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    NewChairs data = result.getData();
                    // An empty or missing payload leaves the list, page index and footer
                    // unchanged.
                    if (data == null || data.getLectureList() == null) {
                        return;
                    }
                    // Only a non-empty page is appended and advances the page index. The first
                    // page replaces the list, so a topic reload does not duplicate it.
                    if (data.getLectureList().size() > 0) {
                        if (mStartPageNo == 1) {
                            mLectureList.clear();
                        }
                        mLectureList.addAll(data.getLectureList());
                        mStartPageNo++;
                    }
                    // A full page of 12 keeps the normal footer hint; anything shorter shows the
                    // no-more-data hint.
                    if (data.getLectureList().size() == 12) {
                        mListLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    } else {
                        mListLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    }
                    // The footer hint is visible only while the lecture tab is showing, matching
                    // what onClick does on tab switches.
                    if (mLectureView.getVisibility() == View.VISIBLE) {
                        mListLv.showFooterHint();
                    } else {
                        mListLv.hideFooterHint();
                    }
                    mLectureAdapter.notifyDataSetChanged();
                }
            }
        }, NewChairs.class, params);
        addDefaultRequest(request);
    }

    private void showWxShareWindow(View v) {
        // The topic has not been loaded yet
        if (topic == null) {
            return;
        }
        mWxShareWindow = new WxShareWindow(mContext, this);
        mWxShareWindow.setShareType(4);
        mWxShareWindow.setShareTheme(mTopicTitle, topic.getLectureNum(), topic.getCircleName(), imageUrl, String.valueOf(mTopicId));
        mWxShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onExitCircleClicked() {

    }

    @Override
    public void onShare() {
        // Share behaviour depends on mSearchFlag: 0 only shows a private-topic toast, 1 shows the
        // notice dialog first, and 2 opens the share window at once. Any other value does nothing.
        if (mSearchFlag == 0) {
            ToastUtil.showToast(this, getString(R.string.private_topic));
        } else if (mSearchFlag == 1) {
            mPointDialog.showDialog();
        } else if (mSearchFlag == 2) {
            showWxShareWindow(mMoreOperateIv);
        }
    }

    @Override
    public void onInvite() {

    }

    @Override
    public void onGive() {
        // The gift order screen gets the topic's goods, prices and cover, with state and type
        // fixed at 2. Nothing happens until the topic has loaded.
        if (topic != null) {
            startActivity(new Intent(this, OtherOrderActivity.class)
                    .putExtra("logo", topic.getCoverImg())
                    .putExtra("name", topic.getTitle())
                    .putExtra("circleId", mCircleId)
                    .putExtra("goodsId", topic.getGoodsId())
                    .putExtra("state", 2)
                    .putExtra("type", 2)
                    .putExtra("price", topic.getPrice())
                    .putExtra("promotionPrice", topic.getPromotionPrice())
                    .putExtra("topicId", mTopicId));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_topic_about://介绍
                mAboutView.setVisibility(View.VISIBLE);
                mLectureView.setVisibility(View.GONE);
                mLeftBarV.setVisibility(View.VISIBLE);
                mRightBarV.setVisibility(View.GONE);
                // Pull-to-load is turned off on the introduction tab and turned on for the lecture
                // tab, so onLoadMore only fires while lectures are visible.
                mListLv.setPullLoadEnable(false);
                mListLv.hideFooterHint();
                break;
            case R.id.tv_topic_lecture://讲座列表
                mAboutView.setVisibility(View.GONE);
                mLectureView.setVisibility(View.VISIBLE);
                mLeftBarV.setVisibility(View.GONE);
                mRightBarV.setVisibility(View.VISIBLE);
                mListLv.setPullLoadEnable(true);
                mListLv.showFooterHint();
                break;
            case R.id.fl_bar_left:
                finish();
                break;
            case R.id.fl_bar_right:
                // Toggles the popup menu under the right bar icon, offset 8dp down.
                mCirclePopupWindow.setXYshowHideWindow(mMoreOperateIv, 0, DisplayUtil.dip2px(mContext, 8));
                break;
            default:
                break;
        }
    }

    private void checkTrade(final NewChairs.LectureListEntity curLecture) {
        // While one check is running, further taps only show a toast, so at most one trade request
        // and one navigation happen at a time.
        if (mIsChecking) {
            ToastUtil.showToast(this, getString(R.string.jump_checking));
        } else {
            mIsChecking = true;
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("access_token", LoginHelper.getAccessToken());
            requestParams.put("itemId", String.valueOf(curLecture.getId()));
            requestParams.put("itemType", String.valueOf(1));
            requestParams.put("typeId", String.valueOf(mTopicId));
            requestParams.put("type", "2");
            StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorNet(DefaultTopicDetailActivity.this);
                            mIsChecking = false;
                        }
                    }, new StringJsonObjectRequest.Listener<Boolean>() {
                @Override
                public void onResponse(ObjectResult<Boolean> result) {
                    boolean success = Result.defaultParser(DefaultTopicDetailActivity.this, result, true);
                    if (success) {
                        // The application-wide array records the chain of screens as one-key JSON
                        // objects. With fewer than two entries it is reset; otherwise this
                        // lecture's live entry is searched for, so that re-entering a lecture
                        // already in the chain winds it back instead of growing it.
                        JSONArray jsonArray = MyApplication.getInstance().getActivityJA();
                        if (jsonArray.size() >= 2) {
                            JSONObject object2 = new JSONObject();
                            object2.put(String.valueOf(curLecture.getLiveId()), "liveId");
                            for (int i = 0; i < jsonArray.size(); i++) {
                                if (jsonArray.get(i).equals(object2)) {
                                    String circleString = "";
                                    String topicString = "";

                                    // Entries after the match are removed from the end, and the
                                    // size is re-read each pass. For example, with three entries
                                    // and the match at index 0, the first pass saves entry 1 as
                                    // circleString and drops entry 2, then the second pass saves
                                    // entry 1 as topicString and drops it, leaving only the match.
                                    for (int j = jsonArray.size() - 1; j > i; j--) {
                                        if (jsonArray.size() - 1 - i > 1 && TextUtils.isEmpty(circleString)) {
                                            circleString = ((JSONObject) jsonArray.get(i + 1)).toString();
                                        } else if (TextUtils.isEmpty(topicString)) {
                                            topicString = ((JSONObject) jsonArray.get(j)).toString();
                                        }
                                        jsonArray.remove(j);
                                    }
                                    // Other screens listening for this action compare these
                                    // strings with their own entries and finish on a match. No new
                                    // screen is opened on this path.
                                    Intent intent = new Intent("action.finish.topic.activity");
                                    intent.putExtra("circleStr", circleString);
                                    intent.putExtra("topicStr", topicString);
                                    sendBroadcast(intent);
                                    mIsChecking = false;
                                    return;
                                }
                            }
                            // A live entry not yet in the chain is appended, and navigation
                            // continues below.
                            jsonArray.add(object2);
                        } else {
                            // Restarts the chain with this topic's entry followed by the lecture's
                            // live entry, the same key-value shape the receiver and onDestroy rely
                            // on.
                            jsonArray.clear();
                            JSONObject object1 = new JSONObject();
                            object1.put(mTopicId, "topicId");
                            jsonArray.add(object1);
                            JSONObject object2 = new JSONObject();
                            object2.put(String.valueOf(curLecture.getLiveId()), "liveId");
                            jsonArray.add(object2);
                        }
                        // State 1 lectures open the self-learning flow. A true server result
                        // routes to the pay screen with the goods id; false opens the lesson
                        // directly.
                        if (curLecture.getState() == 1) {
                            Intent intent;
                            if (result.getData()) {
                                intent = new Intent(DefaultTopicDetailActivity.this, PaySelfLearningActivity.class);
                                intent.putExtra("goodsId", curLecture.getGoodsId());
                            } else {
                                intent = new Intent(DefaultTopicDetailActivity.this, SelfLearningActivity.class);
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
                            Intent intent = new Intent(DefaultTopicDetailActivity.this, LecturerLiveRoomActivity.class);
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            startActivity(intent);
                        } else {
                            Intent intent;
                            // Other lectures go to the pay screen when the server result is true,
                            // otherwise straight to the live room, which also gets the start time
                            // and state.
                            if (result.getData()) {
                                intent = new Intent(DefaultTopicDetailActivity.this, PayLiveLectureActivity.class);
                                intent.putExtra("goodsId", curLecture.getGoodsId());
                                intent.putExtra("hideAll", true);
                            } else {
                                intent = new Intent(DefaultTopicDetailActivity.this, LiveRoomActivity.class);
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
                    // Reached on every response after the early-return branch, including a failed
                    // parse, so a new tap is accepted again.
                    mIsChecking = false;
                }
            }, Boolean.class, requestParams);
            addDefaultRequest(requestaa);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this topic's entry from the shared chain array, stops receiving finish
        // broadcasts and drops any pending delayed load so it cannot run after the screen is gone.
        MyApplication.getInstance().removeOneActivityJA(mTopicId, "topicId");
        unregisterReceiver(mFinishReceiver);
        mloadHandler.removeCallbacksAndMessages(null);
    }
}
