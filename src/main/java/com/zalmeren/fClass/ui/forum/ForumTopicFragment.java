package com.zalmeren.fClass.ui.forum;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.ThemeAndLecture;
import com.zalmeren.fClass.helper.LoginHelper;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.base.EasyFragment;
import com.zalmeren.fClass.ui.evbus.ForumTopicEvent;
import com.zalmeren.fClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.fClass.ui.home.LiveRoomActivity;
import com.zalmeren.fClass.ui.home.SelfLearningActivity;
import com.zalmeren.fClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.fClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.fClass.ui.pay.PayThemeActivity;
import com.zalmeren.fClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.fClass.ui.topic.TopicDetailActivity;
import com.zalmeren.fClass.util.DateFormatUtil;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Expects to be hosted by a BaseActivity and to receive an "itemType" int argument; both are read
 * when the view is first created.
 */
public class ForumTopicFragment extends EasyFragment {
    /**
     * Host activity, used for the access token, toasts, starting screens and queueing network
     * requests.
     */
    private BaseActivity    mBaseActivity;
    /**
     * 1 for topics the user created; any other value for topics the user joined.
     */
    private int             mItemType;
    private TbsBridgeWebView  mForumWv;
    /**
     * Set when the page navigates to the show-comment URL and cleared only by closeComment; the
     * host reads it to decide whether back closes the comment panel or the whole screen.
     */
    private boolean isCommenting;
    /**
     * True while a CHECK_IS_TRADE request is in flight; it is reset on both the response path and
     * the error path, so a later tap can check again.
     */
    private boolean mIsChecking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_froum_topic;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {
        // Setup runs only when the base class reports a newly created view, so the web view is
        // configured and loaded once per created view.
        if(createView) {
            mBaseActivity = (BaseActivity) getActivity();
            // Defaults to 1 when the argument is missing, so a fragment without arguments shows
            // created topics.
            mItemType = getArguments().getInt("itemType", 1);
            initView();
        }
    }

    private void initView(){
        mForumWv = (TbsBridgeWebView)findViewById(R.id.wv_topic_forum);
        mForumWv.getSettings().setJavaScriptEnabled(true);
        mForumWv.getSettings().setBlockNetworkImage(false);
        // Every load fetches from the network, so the list reflects current topics each time the
        // fragment's view is built.
        mForumWv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //WebView加载web资源5.0以上不在https页面中加载http资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mForumWv.getSettings().setMixedContentMode(1);
        }
        if(mItemType == 1) {
            mForumWv.loadUrl(MyApplication.getInstance().getConfig().forumUrl + "forum/createdBBS?accessToken=" + mBaseActivity.mAccessToken);
        } else {
            mForumWv.loadUrl(MyApplication.getInstance().getConfig().forumUrl + "forum/JoinedBBs?accessToken=" + mBaseActivity.mAccessToken);
        }
        // The fields below belong to this one client instance and persist between navigations, so
        // a key absent from a later URL keeps the value parsed from an earlier one.
        mForumWv.setWebViewClient(new WebViewClient() {
            String quoteId="";//引用的课题Id
            String type="";
            String bbsId="";//话题ID
            String shareId="";//分享ID
            String content="";//话题内容
            String firstImg="";//话题的第一张图片
            String headUrl="";//发起话题人的头像地址
            String time = ""; //话题的发表时间
            String posterName = "";//话题发表人
            String blockName = "";//板块名称

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The converted URL is used only for logging and for the exact show-comment match;
                // the query parsing below works on the raw url and converts each value on its own.
                String newUrl = StringUtils.toUtf8(url);

                Log.i("aaa", "newUrl:" + newUrl);
                if (!TextUtils.isEmpty(newUrl)) {
                    // Only an exact match sets the flag; a show-comment URL that carries a query
                    // string would not set it.
                    if(newUrl.equals("sn://superforum_showComment")){
                        isCommenting = true;
                    }
                    String[] parts = url.split("[?]");
                    if(parts.length >= 2){
                        String path = url.split("[?]")[0];
                        String[] pairs = url.split("[?]")[1].split("&");

                        for(int i =0;i<pairs.length;i++){
                            // Each pair is split on "=", and element 1 is taken as the value.
                            // "a=b=c" yields "b". Values are decoded here, after the split.
                            String key = pairs[i].split("=")[0].trim();
                            if(key.equals("quoteId")){
                                quoteId = StringUtils.toUtf8(pairs[i].split("=", -1)[1]).trim();
                            }else if(key.equals("type")){
                                type = StringUtils.toUtf8(pairs[i].split("=", -1)[1]).trim();
                            }else if(key.equals("bbsId")){
                                bbsId = StringUtils.toUtf8(pairs[i].split("=", -1)[1]).trim();
                            }else if(key.equals("shareId")){
                                shareId = StringUtils.toUtf8(pairs[i].split("=", -1)[1]).trim();
                            }else if(key.equals("content")){
                                content = StringUtils.toUtf8(pairs[i].split("=", -1)[1]).trim();
                            }else if(key.equals("firstImg")){
                                // firstImg tolerates a pair with no "=": a bare "firstImg" splits
                                // to one element and gives an empty value, which the host then
                                // replaces with the head image.
                                if(pairs[i].split("=").length < 2){
                                    firstImg = "";
                                }else {
                                    firstImg = StringUtils.toUtf8(pairs[i].split("=", -1)[1]).trim();
                                }
                            }else if(key.equals("headUrl")){
                                headUrl = StringUtils.toUtf8(pairs[i].split("=", -1)[1]).trim();
                            }else if(key.equals("time")){
                                time = StringUtils.toUtf8(pairs[i].split("=", -1)[1]).trim();
                            }else if(key.equals("posterName")){
                                posterName = StringUtils.toUtf8(pairs[i].split("=", -1)[1]).trim();
                            }else if(key.equals("blockName")){
                                // blockName gets the same guard, so a bare "blockName" sets it to
                                // empty.
                                if(pairs[i].split("=").length < 2){
                                    blockName = "";
                                }else {
                                    blockName = StringUtils.toUtf8(pairs[i].split("=", -1)[1]).trim();
                                }
                            }
                        }

                        if(path.equals("sn://superforum_openquote")){
                            // type must be numeric, since goLearning later passes it through
                            // Integer.parseInt.
                            goLearning(quoteId,type);

                        }else if(path.equals("sn://superforum_sharebbs")){
                            // The event carries the web view itself along with the parsed topic
                            // fields, so the share window in the host can work with this page.
                            ForumTopicEvent forumTopicEvent = new ForumTopicEvent();
                            forumTopicEvent.setView(mForumWv);
                            forumTopicEvent.setContent(content);
                            forumTopicEvent.setBlockName(blockName);
                            forumTopicEvent.setPosterName(posterName);
                            forumTopicEvent.setTime(time);
                            forumTopicEvent.setFirstImg(firstImg);
                            forumTopicEvent.setHeadUrl(headUrl);
                            forumTopicEvent.setBbsId(bbsId);
                            forumTopicEvent.setShareId(shareId);
                            // Posted to the default bus; the host activity subscribes to
                            // ForumTopicEvent and opens its share window.
                            EventBus.getDefault().post(forumTopicEvent);

                        }
                    }
                }
                return true;
            }
        });
    }

    public boolean isCommenting(){
        return isCommenting;
    }

    /**
     * Asks the page to close its panel through its closeComment JavaScript function and clears the
     * flag at once, without waiting for the page to answer.
     */
    public void closeComment(){
        mForumWv.loadUrl("javascript:closeComment()");
        isCommenting = false;
    }



    /**
     * Looks up the quoted item on GO_TO_LEARN with the stored access token and hands the returned
     * details to checkTrade; a network error shows a toast, and a failed parse or empty data ends
     * the flow with nothing opened.
     */
    private void goLearning(final String mItemId, final String mType) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", LoginHelper.getAccessToken());
        requestParams.put("itemId", mItemId);
        requestParams.put("itemType", mType);
        StringJsonObjectRequest<ThemeAndLecture> requestaa = new StringJsonObjectRequest<ThemeAndLecture>(
                MyApplication.getInstance().getConfig().GO_TO_LEARN,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mBaseActivity);

                    }
                }, new StringJsonObjectRequest.Listener<ThemeAndLecture>() {
            @Override
            public void onResponse(ObjectResult<ThemeAndLecture> result) {
                boolean success = Result.defaultParser(mBaseActivity, result, true);
                if (success) {
                    if (result.getData() == null) {
                        return;
                    }
                    ThemeAndLecture themeAndLecture = result.getData();
                    // Integer.parseInt needs mType to be numeric; in checkTrade, 1 leads to the
                    // lecture screens and 2 to the topic screens.
                    checkTrade(Integer.parseInt(mType), mItemId, themeAndLecture);
                }
            }
        }, ThemeAndLecture.class, requestParams);
        mBaseActivity.addShortRequest(requestaa);
    }

    /**
     * Asks CHECK_IS_TRADE about the item, and its Boolean result picks the Pay screen when true
     * and the content screen when false; while a check is pending, a second call only shows a
     * toast and sends nothing.
     */
    private void checkTrade(final int type, final String itemId, final ThemeAndLecture curLecture) {
        if(mIsChecking){
            ToastUtil.showToast(mBaseActivity,getString(R.string.jump_checking));

        }else {
            mIsChecking = true;
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("access_token", LoginHelper.getAccessToken());
            requestParams.put("itemId", itemId);
            requestParams.put("itemType", String.valueOf(type));
            // Lecture checks also send the lecture's circle id as typeId and a fixed type of "3".
            if (type == 1) {
                requestParams.put("typeId", String.valueOf(curLecture.getCircleId()));
                requestParams.put("type", "3");
            }
            StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorNet(mBaseActivity);
                            mIsChecking = false;

                        }
                    }, new StringJsonObjectRequest.Listener<Boolean>() {
                @Override
                public void onResponse(ObjectResult<Boolean> result) {
                    boolean success = Result.defaultParser(mBaseActivity, result, true);
                    if (success) {
                        Intent intent;
                        // Topics: true opens PayThemeActivity; false opens TopicDetailActivity for
                        // themeType 0 and DefaultTopicDetailActivity otherwise, so false with
                        // themeType 2 opens DefaultTopicDetailActivity. Every branch gets the same
                        // circle, topic and flag extras below.
                        if (type == 2) {
                            if (result.getData()) {
                                intent = new Intent(mBaseActivity, PayThemeActivity.class);
                                intent.putExtra("hideCircle", true);
                                intent.putExtra("themeType", curLecture.getThemeType());
                            } else {
                                if (curLecture.getThemeType() == 0) {
                                    intent = new Intent(mBaseActivity, TopicDetailActivity.class);
                                } else {
                                    intent = new Intent(mBaseActivity, DefaultTopicDetailActivity.class);
                                }
                            }
                            intent.putExtra("circleId", curLecture.getCircleId());
                            intent.putExtra("topicId", itemId);
                            intent.putExtra("exitFlag", curLecture.getExitFlag());
                            intent.putExtra("searchFlag", curLecture.getSearchenableFlag());
                            startActivity(intent);
                        } else if (type == 1) {
                            // State 1 goes to the self-learning screens; any other state goes to
                            // the live screens.
                            if (curLecture.getState() == 1) {
                                if (result.getData()) {
                                    intent = new Intent(mBaseActivity, PaySelfLearningActivity.class);
                                    intent.putExtra("goodsId", curLecture.getGoodsId());
                                } else {
                                    intent = new Intent(mBaseActivity, SelfLearningActivity.class);
                                }
                                intent.putExtra("lectureId", String.valueOf(itemId));
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                intent.putExtra("circleId", curLecture.getCircleId());
                                intent.putExtra("hideCircle", true);
                                startActivity(intent);
                            } else {
                                // The lecture's owner goes straight to the lecturer room whatever
                                // the check returned; the two ids are compared as strings.
                                if (String.valueOf(curLecture.getUserId()).equals(mBaseActivity.mLoginUser.getUserId())) {
                                    intent = new Intent(mBaseActivity, LecturerLiveRoomActivity.class);
                                    intent.putExtra("lectureId", itemId);
                                    intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                    intent.putExtra("lectureTitle", curLecture.getName());
                                    intent.putExtra("lectureDesc", curLecture.getDescription());
                                    intent.putExtra("circleId", curLecture.getCircleId());
                                    startActivity(intent);
                                } else {
                                    // Other users get PayLiveLectureActivity when the check
                                    // returns true and LiveRoomActivity otherwise, with the start
                                    // time converted by DateFormatUtil.
                                    if (result.getData()) {
                                        intent = new Intent(mBaseActivity, PayLiveLectureActivity.class);
                                        intent.putExtra("goodsId", curLecture.getGoodsId());
                                        intent.putExtra("hideCircle", true);
                                    } else {
                                        intent = new Intent(mBaseActivity, LiveRoomActivity.class);
                                    }
                                    intent.putExtra("lectureId", itemId);
                                    intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                    intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStartTime()));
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
                    // Reset whether or not defaultParser succeeded, and also for types other than
                    // 1 and 2, which open nothing.
                    mIsChecking =false;
                }
            }, Boolean.class, requestParams);
            mBaseActivity.addDefaultRequest(requestaa);
        }
    }

}
