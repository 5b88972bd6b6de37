package com.zalmeren.fClass.ui.forum;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.zalmeren.fClass.AppConfig;
import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.helper.LoginHelper;
import com.zalmeren.fClass.ui.pay.PayThemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.ForumApi;
import stubserver.PayApi;

@RunWith(RobolectricTestRunner.class)
public class MyForumActivityTest {

    /** The web view of the tab that lists these topics (1 created, 2 joined). */
    static WebView page(MyForumActivity activity, int itemType) {
        // Tabs are matched by their itemType argument and not by position, so the lookup still
        // works after recreation.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("itemType") == itemType) {
                return (WebView) ((TbsBridgeWebView) ((ForumTopicFragment) f).findViewById(R.id.wv_topic_forum)).getView();
            }
        }
        // Fails the test when neither fragment has the wanted type.
        throw new AssertionError("no tab " + itemType);
    }

    @Test
    public void showsMyTopicsAndTheJoinedOnesAndSharesOne() throws Exception {
        // The other account is added before this user logs in, and owns the circle and topic that
        // this user later comments on.
        String other = server().addAccount(AppTest.newLoginName(), "secret1");
        String userId = server().userIdOf(AppTest.loginNewUser());
        ForumApi.of(server()).addPost(server().addCircle("围棋圈", userId), userId, "定式");
        int circleId = server().addCircle("象棋圈", other);
        int joined = ForumApi.of(server()).addPost(circleId, other, "残局");
        AppConfig config = MyApplication.getInstance().getConfig();
        String token = LoginHelper.getAccessToken();
        // this user comments on the other's topic in its forum page, and gets that page back with the comment
        String back = "/web/forum/discuss?blockId=" + circleId + "&blockName=&accessToken=" + token;
        // substring(5) drops "/web/", so forumUrl plus the rest fetches that page. Its form must
        // echo the back path in a hidden field, with & escaped as &amp;.
        assertTrue(PublishForumActivityTest.download(config.forumUrl + back.substring(5)).contains("name=\"back\" value=\"" + back.replace("&", "&amp;")));
        // Commenting is how this user joins the other's topic, so the topic should then show only
        // in the joined tab.
        String answer = PublishForumActivityTest.post(config.forumUrl + "forum/comment", "bbsId=" + joined + "&accessToken=" + token
                + "&content=%E5%A5%BD&back=" + java.net.URLEncoder.encode(back, "UTF-8"));
        // The answer is the back page itself, holding the topic and the new comment paragraph.
        assertTrue(answer, answer.contains("残局") && answer.contains("<p class=\"comment\">"));
        List<BaseReq> shared = CircleForumActivityTest.wxRequests();

        MyForumActivity activity = Robolectric.buildActivity(MyForumActivity.class).setup().get();
        WebView created = page(activity, 1);
        // Each tab's URL carries the access token. The joined tab's path is spelled "JoinedBBs",
        // and the check compares it exactly.
        assertEquals(config.forumUrl + "forum/createdBBS?accessToken=" + token, shadowOf(created).getLastLoadedUrl());
        String createdPage = PublishForumActivityTest.download(shadowOf(created).getLastLoadedUrl());
        assertTrue(createdPage.contains("定式"));
        // Each tab lists only its own kind: the created tab omits the joined topic, and the joined
        // tab below omits the created one.
        assertFalse(createdPage.contains("残局"));
        WebView joinedTab = page(activity, 2);
        assertEquals(config.forumUrl + "forum/JoinedBBs?accessToken=" + token, shadowOf(joinedTab).getLastLoadedUrl());
        String joinedPage = PublishForumActivityTest.download(shadowOf(joinedTab).getLastLoadedUrl());
        assertTrue(joinedPage.contains("残局"));
        assertFalse(joinedPage.contains("定式"));

        // share from the created tab: the activity's share window
        shadowOf(created).getWebViewClient().shouldOverrideUrlLoading(created, CircleForumActivityTest.link(createdPage, "sn://superforum_sharebbs?"));
        PopupWindow window = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(R.id.share_to_wx_chat).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) shared.get(0);
        assertTrue(req.message.title.endsWith("在“围棋圈”发布的话题"));
        // The description begins with the topic's text followed by a newline.
        assertTrue(req.message.description.startsWith("定式\n"));

        // a comment open in the joined tab: the left button closes it, then leaves
        shadowOf(joinedTab).getWebViewClient().shouldOverrideUrlLoading(joinedTab, "sn://superforum_showComment");
        // With a comment open in the joined tab, the left button acts like back and closes the
        // comment rather than leaving.
        click(activity, R.id.lv_img_btn_left);
        assertEquals("javascript:closeComment()", shadowOf(joinedTab).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        click(activity, R.id.lv_img_btn_left);
        assertTrue(activity.isFinishing());
    }

    /** A topic of pictures alone: its share link's content is empty, and it is shared all the same. */
    @Test
    public void aTopicWithNoTextIsShared() throws Exception {
        String userId = server().userIdOf(AppTest.loginNewUser());
        ForumApi.of(server()).addPost(server().addCircle("摄影圈", userId), userId, "");
        List<BaseReq> shared = CircleForumActivityTest.wxRequests();

        MyForumActivity activity = Robolectric.buildActivity(MyForumActivity.class).setup().get();
        WebView created = page(activity, 1);
        String page = PublishForumActivityTest.download(shadowOf(created).getLastLoadedUrl());
        String share = CircleForumActivityTest.link(page, "sn://superforum_sharebbs?");
        // A topic without text still yields a share link, carrying an empty content parameter in
        // the middle of its query.
        assertTrue(share, share.contains("&content=&"));
        shadowOf(created).getWebViewClient().shouldOverrideUrlLoading(created, share);
        PopupWindow window = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(R.id.share_to_wx_chat).performClick();
        assertTrue(((SendMessageToWX.Req) shared.get(0)).message.title.endsWith("在“摄影圈”发布的话题"));
    }

    /** The tabs' pages carry the access token: an https page of them loads no http content. */
    @Test
    public void theTabsPagesLoadNoMixedContent() {
        AppTest.loginNewUser();
        MyForumActivity activity = Robolectric.buildActivity(MyForumActivity.class).setup().get();
        // Both tabs must refuse http content, because their pages carry the access token.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page(activity, 1).getSettings().getMixedContentMode());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page(activity, 2).getSettings().getMixedContentMode());
    }

    /** Made anew (a turn of the screen): back closes the comment open in the tab shown, and stays. */
    @Test
    public void afterARestoreBackClosesTheCommentOfTheTabShown() {
        AppTest.loginNewUser();
        // recreate() rebuilds the activity, and its tabs come from the fragment manager's restored
        // state.
        MyForumActivity activity = Robolectric.buildActivity(MyForumActivity.class).setup().recreate().get();
        WebView joinedTab = page(activity, 2);
        // A comment opened in the restored joined tab must still be known to the activity, so the
        // left button closes it.
        shadowOf(joinedTab).getWebViewClient().shouldOverrideUrlLoading(joinedTab, "sn://superforum_showComment");
        click(activity, R.id.lv_img_btn_left);
        assertEquals("javascript:closeComment()", shadowOf(joinedTab).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    /** A topic quoted in my post, sold and not bought: its pay screen, in the topic's circle. */
    @Test
    public void aQuotedTopicOpensItsPayScreen() throws Exception {
        String userId = server().userIdOf(AppTest.loginNewUser());
        int circleId = server().addCircle("茶艺圈", userId);
        // The topic belongs to one circle, while the post quoting it is made in a second circle.
        int topicId = server().addTopic(circleId, "品茶专题");
        // Type 2 matches the quoteType=2 of the post, marking the quote as a topic.
        PayApi.of(server()).sell(2, topicId, 20, 0, null);
        PublishForumActivityTest.submitPost(server().addCircle("闲聊圈", userId), "content=%E8%8C%B6&quoteType=2&quoteName=x&quoteId=" + topicId);

        MyForumActivity activity = Robolectric.buildActivity(MyForumActivity.class).setup().get();
        WebView created = page(activity, 1);
        String page = PublishForumActivityTest.download(shadowOf(created).getLastLoadedUrl());
        shadowOf(created).getWebViewClient().shouldOverrideUrlLoading(created, CircleForumActivityTest.link(page, "sn://superforum_openquote?"));
        AppTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayThemeActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen receives the topic's own circle, not the circle where the quoting post
        // was made.
        assertEquals(circleId, pay.getIntExtra("circleId", 0));
        assertEquals(String.valueOf(topicId), pay.getStringExtra("topicId"));
        // hideCircle is set when the pay screen is opened from a quote.
        assertTrue(pay.getBooleanExtra("hideCircle", false));
    }
}
