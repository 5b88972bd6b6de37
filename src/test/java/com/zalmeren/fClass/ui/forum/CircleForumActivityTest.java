package com.zalmeren.fClass.ui.forum;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.helper.LoginHelper;
import com.zalmeren.fClass.ui.home.LiveRoomActivity;
import com.zalmeren.fClass.ui.pay.PayLiveLectureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ForumApi;
import stubserver.PayApi;

@RunWith(RobolectricTestRunner.class)
public class CircleForumActivityTest {

    /** The page's sn:// link that starts so, as the page hands it to the WebView when tapped. */
    static String link(String page, String start) {
        Matcher m = Pattern.compile("href=\"(" + Pattern.quote(start) + "[^\"]*)\"").matcher(page);
        // The prefix doubles as the failure message, so a missing link names itself.
        assertTrue(start, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    /** Hands a link of the page to the screen's WebViewClient, as a tap on it does. */
    static void tap(Activity activity, int id, String url) {
        // TbsBridgeWebView wraps the real view, and the shadow must come from the inner WebView
        // that getView returns.
        WebView view = (WebView) ((TbsBridgeWebView) activity.findViewById(id)).getView();
        // A true result means the screen took the link itself and the WebView did not try to load
        // it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
    }

    /** The green 发表 button and the title stand on a title bar of another colour, so they can be read. */
    static void assertPublishButtonReadable(Activity activity) {
        // Both parents' backgrounds are cast to ColorDrawable, so a bar drawn any other way fails
        // with a ClassCastException, not an assertion.
        int green = ((TextView) activity.findViewById(R.id.btn_actionbar_right)).getCurrentTextColor();
        for (int id : new int[] {R.id.btn_actionbar_right, R.id.tv_actionbar_title}) {
            assertNotEquals(green, ((ColorDrawable) ((View) activity.findViewById(id).getParent()).getBackground()).getColor());
        }
    }

    /** The requests that share windows hand to WeChat (not on this device: each is refused). */
    public static List<BaseReq> wxRequests() throws ReflectiveOperationException {
        // Requests are appended in order, so index 0 is the first share sent.
        List<BaseReq> requests = new ArrayList<>();
        Field api = MyApplication.class.getDeclaredField("mWxApi");
        api.setAccessible(true);
        // Swaps the app's private WeChat API for a lambda that records each request and returns
        // false. Each send therefore reports a refusal. The tests install it before building the
        // activity.
        api.set(MyApplication.getInstance(), (IWXAPI) req -> requests.add(req) && false);
        return requests;
    }

    @Test
    public void showsTheCirclesForumOpensAQuoteSharesAndPosts() throws Exception {
        String userId = server().userIdOf(AppTest.loginNewUser());
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        int circleId = server().addCircle("音乐圈", teacher);
        server().joinCircle(userId, circleId);
        int lectureId = server().addLecture(circleId, teacher, "乐理");
        // Putting the lecture on sale makes the quote's tap go to the pay screen. The same type
        // code 1 appears below as quoteType=1 and in the grant.
        long goodsId = PayApi.of(server()).sell(1, lectureId, 8, 0, null);
        PublishForumActivityTest.submitPost(circleId, "content=%E5%90%AC%E5%90%AC&quoteId=" + lectureId + "&quoteType=1&quoteName=x");
        List<BaseReq> shared = wxRequests();

        CircleForumActivity activity = Robolectric.buildActivity(CircleForumActivity.class, new Intent(MyApplication.getInstance(),
                CircleForumActivity.class).putExtra("circleId", circleId).putExtra("circleName", "音乐圈")).setup().get();
        ShadowWebView web = PublishForumActivityTest.page(activity, R.id.wv_show_forum);
        // The forum page is addressed by circle id, the URI-encoded circle name and the current
        // access token, in that order.
        String url = MyApplication.getInstance().getConfig().forumUrl + "forum/discuss?blockId=" + circleId + "&blockName=" + Uri.encode("音乐圈") + "&accessToken="
                + LoginHelper.getAccessToken();
        assertEquals(url, web.getLastLoadedUrl());
        assertPublishButtonReadable(activity);
        // Fetches the same page over HTTP so its links can be read. The shadow WebView never
        // renders it.
        String page = PublishForumActivityTest.download(url);
        assertTrue(page.contains("听听"));

        // the quoted lecture is sold and not bought: its pay screen
        tap(activity, R.id.wv_show_forum, link(page, "sn://superforum_openquote?"));
        // The quote's target is chosen only after a lookup, so the test waits for it. Peeking
        // leaves the intent in place for the next line to take.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayLiveLectureActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(goodsId, pay.getLongExtra("goodsId", 0));
        // The pay screen gets lectureId as a string, while circleId goes as an int.
        assertEquals(String.valueOf(lectureId), pay.getStringExtra("lectureId"));
        assertEquals("乐理", pay.getStringExtra("lectureTitle"));
        assertEquals(circleId, pay.getIntExtra("circleId", 0));
        // once bought: the live room
        PayApi.of(server()).grant(userId, 1, lectureId);
        // The same link as before now leads to the live room, because the purchase was granted.
        tap(activity, R.id.wv_show_forum, link(page, "sn://superforum_openquote?"));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LiveRoomActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // share the post: the window goes to a WeChat chat with the post's share page
        tap(activity, R.id.wv_show_forum, link(page, "sn://superforum_sharebbs?"));
        // The share window is shown through the application, so its shadow holds the latest popup.
        PopupWindow window = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(R.id.share_to_wx_chat).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) shared.get(0);
        assertTrue(req.message.title.endsWith("在“音乐圈”发布的话题"));
        // The shared webpage URL must resolve to a page holding the post's text.
        assertTrue(PublishForumActivityTest.download(req.message.mediaObject.webpageUrl).contains("听听"));

        // post: page audio stops, the editor opens, and the forum reloads after a publish
        click(activity, R.id.btn_actionbar_right);
        // The trailing space is part of the loaded URL, and the assertion compares it exactly.
        assertEquals("javascript:stopAllAudio() ", web.getLastLoadedUrl());
        ShadowActivity.IntentForResult publish = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PublishForumActivity.class.getName(), publish.intent.getComponent().getClassName());
        assertEquals(circleId, publish.intent.getIntExtra("circleId", 0));
        // A RESULT_OK from the editor must reload the forum at its original URL, which the next
        // line checks.
        shadowOf(activity).receiveResult(publish.intent, Activity.RESULT_OK, new Intent());
        assertEquals(url, web.getLastLoadedUrl());
    }

    /** A topic of pictures alone: its share link's content is empty, and it is shared all the same. */
    @Test
    public void aTopicWithNoTextIsShared() throws Exception {
        String userId = server().userIdOf(AppTest.loginNewUser());
        int circleId = server().addCircle("摄影圈", userId);
        // An empty text gives a topic without text, whose share link carries an empty content
        // parameter.
        ForumApi.of(server()).addPost(circleId, userId, "");
        List<BaseReq> shared = wxRequests();

        CircleForumActivity activity = Robolectric.buildActivity(CircleForumActivity.class, new Intent(MyApplication.getInstance(),
                CircleForumActivity.class).putExtra("circleId", circleId).putExtra("circleName", "摄影圈")).setup().get();
        String page = PublishForumActivityTest.download(PublishForumActivityTest.page(activity, R.id.wv_show_forum).getLastLoadedUrl());
        String share = link(page, "sn://superforum_sharebbs?");
        // The empty content sits between other parameters, so it shows as "&content=&".
        assertTrue(share, share.contains("&content=&"));
        tap(activity, R.id.wv_show_forum, share);
        PopupWindow window = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(R.id.share_to_wx_chat).performClick();
        assertTrue(((SendMessageToWX.Req) shared.get(0)).message.title.endsWith("在“摄影圈”发布的话题"));
    }

    @Test
    public void inCommentModeBackClosesTheCommentFirst() {
        String userId = server().userIdOf(AppTest.loginNewUser());
        CircleForumActivity activity = Robolectric.buildActivity(CircleForumActivity.class, new Intent(MyApplication.getInstance(),
                CircleForumActivity.class).putExtra("circleId", server().addCircle("书法圈", userId)).putExtra("circleName", "书法圈"))
                .setup().get();
        ShadowWebView web = PublishForumActivityTest.page(activity, R.id.wv_show_forum);
        // Opening a comment hides the publish button until the comment is closed.
        tap(activity, R.id.wv_show_forum, "sn://superforum_showComment");
        assertEquals(View.GONE, activity.findViewById(R.id.btn_actionbar_right).getVisibility());
        activity.onBackPressed();
        // The first back does not leave. It asks the page to close its comment and shows the
        // button again.
        assertEquals("javascript:closeComment()", web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_actionbar_right).getVisibility());
        assertFalse(activity.isFinishing());
        // With no comment open, back finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
