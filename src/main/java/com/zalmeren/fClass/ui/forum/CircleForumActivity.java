package com.zalmeren.fClass.ui.forum;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import com.zalmeren.fClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.fClass.ui.home.LiveRoomActivity;
import com.zalmeren.fClass.ui.home.SelfLearningActivity;
import com.zalmeren.fClass.ui.home.WxShareWindow;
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

/**
 * 圈子讨论区页面
 */

public class CircleForumActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_PUBLISH = 1;

    /**圈子ID*/
    private int mCircleId;
    /**
     * Sent URL-encoded as blockName whenever the forum page is loaded.
     */
    private String mCircleName;

    /**发表帖子按钮*/
    private Button mPublishBtn;

    /**是否正在评论*/
    private boolean isCommenting;

    /**讨论区内容展示*/
    private TbsBridgeWebView mForumWv;
    /**
     * Set while a trade check is in flight; checkTrade refuses new checks until that request's
     * error or response handler clears it.
     */
    private boolean mIsChecking;

    /**
     *  初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_circle_forum);

        // Defaults to 0 when the Intent carries no circleId. The id is reused as blockId, as
        // typeId for lecture checks and as an extra on every screen this page starts.
        mCircleId = getIntent().getIntExtra("circleId", 0);

        mCircleName = getIntent().getStringExtra("circleName");

        // initView must run before the load, since it finds mForumWv and installs the
        // WebViewClient that handles the page's links.
        initView();

        // The name is URL-encoded so spaces or '&' in it don't break the query; the same URL is
        // built again in onActivityResult.
        mForumWv.loadUrl(MyApplication.getInstance().getConfig().forumUrl + "forum/discuss?blockId=" + mCircleId +
                         "&blockName=" + Uri.encode(mCircleName) + "&accessToken=" + mAccessToken);

        // The logged URL leaves out the access token and carries the name unencoded.
        Log.e("ccc","url:" + MyApplication.getInstance().getConfig().forumUrl + "forum/discuss?blockId=" + mCircleId +
                "&blockName=" + mCircleName);
    }

    /**
     *  初始化界面
     */
    private void initView() {

        /**标题*/
        ((TextView)findViewById(R.id.tv_actionbar_title)).setText(R.string.discussion_area);

        /**返回*/
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        /**发表帖子*/
        mPublishBtn = findViewById(R.id.btn_actionbar_right);
        mPublishBtn.setText(getString(R.string.publish_homework));
        mPublishBtn.setTextColor(getResources().getColor(R.color.app_default_green));
        // Made visible here; it is hidden while the page is in comment mode and shown again when
        // that mode is closed.
        mPublishBtn.setVisibility(View.VISIBLE);
        mPublishBtn.setOnClickListener(this);

        /**加载讨论区*/
        mForumWv = findViewById(R.id.wv_show_forum);

        /**启用js*/
        mForumWv.getSettings().setJavaScriptEnabled(true);
        mForumWv.getSettings().setBlockNetworkImage(false);
        // Without the cache each load fetches the page fresh, so the reload after publishing shows
        // the new post.
        mForumWv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The mixed content setting is applied only on API level 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            mForumWv.getSettings().setMixedContentMode(1);
        }

        /**监听*/
        mForumWv.setWebViewClient(new WebViewClient() {

            // These fields live as long as the client and are never reset, so a key missing from a
            // later URL keeps the value parsed from an earlier one.
            String quoteId = "";
            String type= "";
            String bbsId = "";
            String shareId = "";
            String content = "";
            String firstImg = "";
            String headUrl = "";
            String time = "";
            String posterName = "";
            String blockName = "";

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                // The decoded URL is matched whole. Its query is split first and each value decoded
                // after, so an encoded '&' or '=' stays in its value.
                String newUrl = StringUtils.toUtf8(url);
                Log.i("aaa","newUrl:" + newUrl);

                if (!TextUtils.isEmpty(newUrl)) {
                    // The page asks for comment mode with this exact URL; the flag lets both back
                    // buttons close the comment first instead of leaving.
                    if (newUrl.equals("sn://superforum_showComment")) {
                        isCommenting = true;
                        mPublishBtn.setVisibility(View.GONE);
                    }
                    // Splitting uses the raw url, so the path below is compared undecoded; a URL
                    // with no '?' only reaches the comment check above.
                    String[] parts = url.split("[?]");
                    if (parts.length >= 2) {
                        String path = url.split("[?]")[0];
                        String[] pairs = url.split("[?]")[1].split("&");

                        for (int i = 0 ; i < pairs.length ; i++) {
                            // A value is the text between the first and second '=', so
                            // "content=a=b" yields "a". A key with no value gives an empty one.
                            String key = pairs[i].split("=")[0].trim();
                            // Keys are matched case-sensitively after trimming, and unknown keys
                            // are skipped.
                            if (key.equals("quoteId")) {
                                quoteId = StringUtils.toUtf8(pairs[i].split("=", -1)[1]).trim();
                            }else if (key.equals("type")) {
                                type = StringUtils.toUtf8(pairs[i].split("=", -1)[1]).trim();
                            }else if (key.equals("bbsId")) {
                                bbsId = StringUtils.toUtf8(pairs[i].split("=", -1)[1]).trim();
                            }else if (key.equals("shareId")) {
                                shareId = StringUtils.toUtf8(pairs[i].split("=", -1)[1]).trim();
                            }else if (key.equals("content")) {
                                content = StringUtils.toUtf8(pairs[i].split("=", -1)[1]).trim();
                            }else if (key.equals("firstImg")) {
                                // A split without a limit drops trailing empties, so both
                                // "firstImg=" and a bare "firstImg" give length 1 and an empty
                                // value here.
                                if (pairs[i].split("=").length < 2)
                                firstImg = "";
                                else
                                firstImg = StringUtils.toUtf8(pairs[i].split("=", -1)[1]).trim();
                            }else if (key.equals("headUrl")) {
                                headUrl = StringUtils.toUtf8(pairs[i].split("=", -1)[1]).trim();
                            }else if (key.equals("time")) {
                                time = StringUtils.toUtf8(pairs[i].split("=", -1)[1]).trim();
                            }else if (key.equals("posterName")) {
                                posterName = StringUtils.toUtf8(pairs[i].split("=", -1)[1]).trim();
                            }else if (key.equals("blockName")) {
                                if (pairs[i].split("=").length < 2)
                                    blockName = "";
                                else
                                    blockName = StringUtils.toUtf8(pairs[i].split("=", -1)[1]).trim();
                            }
                        }

                        // quoteId and type come from this URL, or from an earlier one if absent;
                        // goLearning fetches the item before any screen opens.
                        if (path.equals("sn://superforum_openquote")) {
                            goLearning(quoteId,type);
                        }else if (path.equals("sn://superforum_sharebbs")) {
                            WxShareWindow shareWindow = new WxShareWindow(CircleForumActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                            // The share image falls back to the poster's head image when firstImg
                            // is empty, so firstImg "" with headUrl "h.png" shares "h.png".
                            shareWindow.setShareForum(mForumWv,content,blockName,posterName,time,
                                                         firstImg.equals("") ? headUrl : firstImg, bbsId, shareId);
                            shareWindow.setShareType(6);
                            // Shown at the bottom centre, over the web view.
                            shareWindow.showAtLocation(mForumWv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     *  跳转到课堂主题
     */
    private void goLearning(final String mItemId, final String mType) {

        // Fetches the item's details from GO_TO_LEARN; only a parsed success carrying data moves
        // on to checkTrade, so a failure or empty data ends the flow here.
        final HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", LoginHelper.getAccessToken());
        requestParams.put("itemId", mItemId);
        requestParams.put("itemType", mType);

        StringJsonObjectRequest<ThemeAndLecture> request = new StringJsonObjectRequest<ThemeAndLecture>(
                MyApplication.getInstance().getConfig().GO_TO_LEARN, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<ThemeAndLecture>() {
            @Override
            public void onResponse(ObjectResult<ThemeAndLecture> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    if (result.getData() != null){
                        ThemeAndLecture themeAndLecture = result.getData();
                        // mType arrives as text from the link and is parsed to an int here, so "2"
                        // selects the theme branch in checkTrade.
                        checkTrade(Integer.parseInt(mType),mItemId,themeAndLecture);
                    }
                }
            }
        }, ThemeAndLecture.class, requestParams);
        addShortRequest(request);
    }

    /**
     *  检测是否购买
     */
    private void checkTrade(final int type, final String itemId, final ThemeAndLecture curLecture) {

        // A check already in flight makes this call show a toast and return without sending
        // anything.
        if (mIsChecking) {
            ToastUtil.showToast(this, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", LoginHelper.getAccessToken());
        requestParams.put("itemId", itemId);
        requestParams.put("itemType", String.valueOf(type));
        // Lectures (type 1) also send the circle id as typeId with type "3"; themes send only the
        // item id and type.
        if (type == 1) {
            requestParams.put("typeId", String.valueOf(mCircleId));
            requestParams.put("type", "3");
        }

        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<Boolean>(
                MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(CircleForumActivity.this);
                        // Clearing the flag on a network error lets the user try again.
                        mIsChecking = false;
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean success = Result.defaultParser(CircleForumActivity.this, result, true);
                if (success) {
                    // Type 2 is a theme. A true reply opens PayThemeActivity with hideCircle set;
                    // false opens the topic detail, TopicDetailActivity for themeType 0 and
                    // DefaultTopicDetailActivity otherwise.
                    if (type == 2) {
                        Intent intent;
                        if (result.getData()) {
                            intent = new Intent(CircleForumActivity.this, PayThemeActivity.class);
                            intent.putExtra("hideCircle", true);
                            intent.putExtra("themeType", curLecture.getThemeType());
                        } else {
                            if (curLecture.getThemeType() == 0) {
                                intent = new Intent(CircleForumActivity.this, TopicDetailActivity.class);
                            } else {
                                intent = new Intent(CircleForumActivity.this, DefaultTopicDetailActivity.class);
                            }
                        }
                        // These extras go to whichever of the three theme screens was chosen.
                        intent.putExtra("circleId", mCircleId);
                        intent.putExtra("topicId", itemId);
                        intent.putExtra("exitFlag", curLecture.getExitFlag());
                        intent.putExtra("searchFlag", curLecture.getSearchenableFlag());
                        startActivity(intent);
                    } else if (type == 1) {
                        // For lectures, state 1 leads to the self-learning screens: a true reply
                        // opens PaySelfLearningActivity with the goods id, and false opens
                        // SelfLearningActivity.
                        if (curLecture.getState() == 1) {
                            Intent intent;
                            if (result.getData()) {
                                intent = new Intent(CircleForumActivity.this, PaySelfLearningActivity.class);
                                intent.putExtra("goodsId", curLecture.getGoodsId());
                            } else {
                                intent = new Intent(CircleForumActivity.this, SelfLearningActivity.class);
                            }
                            intent.putExtra("lectureId", String.valueOf(itemId));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                            intent.putExtra("circleId", mCircleId);
                            intent.putExtra("hideCircle", true);
                            startActivity(intent);
                        } else {
                            // Any other state compares the lecture's owner with the logged-in
                            // user; the owner gets LecturerLiveRoomActivity whatever the server
                            // replied.
                            if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                                Intent intent = new Intent(CircleForumActivity.this, LecturerLiveRoomActivity.class);
                                intent.putExtra("lectureId", itemId);
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                intent.putExtra("circleId", mCircleId);
                                startActivity(intent);
                            } else {
                                Intent intent;
                                // Other users get PayLiveLectureActivity on a true reply and
                                // LiveRoomActivity otherwise, both with the start time, state and
                                // cover.
                                if (result.getData()) {
                                    intent = new Intent(CircleForumActivity.this, PayLiveLectureActivity.class);
                                    intent.putExtra("goodsId", curLecture.getGoodsId());
                                    intent.putExtra("hideCircle", true);
                                } else {
                                    intent = new Intent(CircleForumActivity.this, LiveRoomActivity.class);
                                }
                                intent.putExtra("lectureId", itemId);
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStartTime()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                intent.putExtra("state", curLecture.getState());
                                intent.putExtra("circleId", mCircleId);
                                startActivity(intent);
                            }
                        }
                    }
                }
                // Reached after every response, successful or not, and also for any type other
                // than 1 or 2, which opens nothing.
                mIsChecking = false;
            }
        }, Boolean.class, requestParams);

            addDefaultRequest(request);
    }

    /**
     *  点击监听
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.lv_img_btn_left:
                // The actionbar back button mirrors onBackPressed. In comment mode it calls the
                // page's closeComment(), shows the publish button again and stays on the page.
                if (isCommenting) {
                    mForumWv.loadUrl("javascript:closeComment()");
                    mPublishBtn.setVisibility(View.VISIBLE);
                    isCommenting = false;
                    return;
                }
                finish();
                break;

            case R.id.btn_actionbar_right:
                // Audio playing in the page is stopped before the publish screen covers it.
                mForumWv.loadUrl("javascript:stopAllAudio() ");
                // REQUEST_CODE_PUBLISH serves as the request code that onActivityResult checks.
                startActivityForResult(new Intent(this, PublishForumActivity.class).putExtra("circleId",mCircleId), REQUEST_CODE_PUBLISH);
                break;

            default:
                break;
        }
    }

    /**
     *  监听返回按钮
     */
    @Override
    public void onBackPressed()
    {
        // The first back press in comment mode only closes the comment; the next one finishes the
        // activity.
        if (isCommenting) {
            mForumWv.loadUrl("javascript:closeComment()");
            mPublishBtn.setVisibility(View.VISIBLE);
            isCommenting = false;
        } else {
            finish();
        }
    }

    /**
     *  发布完成后，回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the publish screen reloads the forum, using the same URL as
        // onCreate; a cancelled publish leaves the page as it was.
        if (resultCode == RESULT_OK &&  requestCode == REQUEST_CODE_PUBLISH) {
            mForumWv.loadUrl(MyApplication.getInstance().getConfig().forumUrl + "forum/discuss?blockId=" + mCircleId +
                    "&blockName=" + Uri.encode(mCircleName) + "&accessToken=" + mAccessToken);
        }
    }
}
