package com.zalmeren.fClass.ui.forum;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.luck.picture.lib.PickActivity;
import com.zalmeren.fClass.AppConfig;
import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.helper.LoginHelper;
import com.zalmeren.fClass.ui.home.AllLectureAcitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PublishForumActivityTest {
    /**
     * Read once per class from the application singleton; its forumUrl and downloadUrl build every
     * address the tests compare.
     */
    private static final AppConfig CONFIG = MyApplication.getInstance().getConfig();

    /**
     * TbsBridgeWebView is not itself a WebView, so getView returns the platform WebView it wraps.
     * Robolectric can shadow that one to read the loaded URLs and the WebViewClient.
     */
    static ShadowWebView page(Activity activity, int id) {
        return shadowOf((WebView) ((TbsBridgeWebView) activity.findViewById(id)).getView());
    }

    /**
     * Writes the text as UTF-8 into the app cache directory, replacing any file of that name, so
     * the picker can return a file: URI with known bytes that a later download must give back.
     */
    static File file(String name, String text) throws IOException {
        File file = new File(MyApplication.getInstance().getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** GETs the URL as a WebView loads it: characters a URL can't hold are percent-encoded. */
    static String download(String url) throws Exception {
        java.net.URL u = new java.net.URL(url);
        // The multi-argument URI constructor quotes characters that are illegal in each part, and
        // toASCIIString turns non-ASCII ones into UTF-8 percent escapes, so Chinese text in a
        // query still reaches the server. The fragment is dropped.
        String ascii = new java.net.URI(u.getProtocol(), null, u.getHost(), u.getPort(), u.getPath(), u.getQuery(), null).toASCIIString();
        // Reads the whole body as UTF-8; an error status makes openStream throw, which fails the
        // test.
        try (java.io.InputStream in = new java.net.URL(ascii).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Posts the form to the server; returns its answer. */
    static String post(String url, String form) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // With output enabled HttpURLConnection sends a POST, and the body is written before
        // getInputStream asks for the answer.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Plays the editor page: posts its form (content plus what the app handed to its JS) as submit_event does. */
    static String submitPost(int circleId, String form) throws IOException {
        // Uses the same address the activity is asserted to load below, and puts submit=1 in front
        // of the caller's fields.
        return post(CONFIG.forumUrl + "forum/publish?blockId=" + circleId + "&accessToken=" + LoginHelper.getAccessToken(),
                "submit=1&" + form);
    }

    static void touch(View view, int action) {
        // The event carries no position or meta state, only the action, so a DOWN followed at once
        // by an UP is the shortest possible hold.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    @Test
    public void publishesAPostWithPicturesVoiceAndAQuote() throws Exception {
        // The user returned by loginNewUser owns both the circle and the lecture that the quote
        // step later picks.
        String userId = server().userIdOf(AppTest.loginNewUser());
        int circleId = server().addCircle("摄影圈", userId);
        int lectureId = server().addLecture(circleId, userId, "构图基础");
        PublishForumActivity activity = Robolectric.buildActivity(PublishForumActivity.class,
                new Intent(MyApplication.getInstance(), PublishForumActivity.class).putExtra("circleId", circleId)).setup().get();
        ShadowWebView web = page(activity, R.id.wv_publish_forum);
        // The editor page is loaded with the circle as blockId and the login's access token;
        // submitPost rebuilds this same address.
        assertEquals(CONFIG.forumUrl + "forum/publish?blockId=" + circleId + "&accessToken=" + LoginHelper.getAccessToken(),
                web.getLastLoadedUrl());
        // The page itself is fetched to be sure it defines the addPic function the app will call.
        assertTrue(download(web.getLastLoadedUrl()).contains("function addPic"));
        CircleForumActivityTest.assertPublishButtonReadable(activity);

        // two pictures from the picker, put one by one to the forum bucket, then handed to the page
        click(activity, R.id.ll_add_picture);
        // The picture button starts the library's PickActivity. Building it from that Intent and
        // answering its own request for a result stands in for the user choosing files.
        PickActivity pick = Robolectric.buildActivity(PickActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult system = shadowOf(pick).getNextStartedActivityForResult();
        // Two file URIs in one ClipData are how a multi-select picker returns its choice.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(file("a.jpg", "picture one")));
        clip.addItem(new ClipData.Item(Uri.fromFile(file("b.jpg", "picture two"))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(pick).receiveResult(system.intent, Activity.RESULT_OK, picked);
        // Uploads finish asynchronously, so the test polls until the app has handed the pictures
        // to the page.
        waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:addPic("));
        String call = web.getLastLoadedUrl();
        // Cuts the call down to its JSON argument: from javascript:addPic([...]) the prefix and
        // the final ) are removed, leaving [...] with one object per picture.
        JSONArray pictures = JSON.parseArray(call.substring("javascript:addPic(".length(), call.length() - 1));
        assertEquals(2, pictures.size());
        // ossUrl holds the bucket key; the keys are reused in the submitted form and in the forum
        // page check.
        String[] keys = {pictures.getJSONObject(0).getString("ossUrl"), pictures.getJSONObject(1).getString("ossUrl")};
        // viewUrl is the download address plus the zg-source-forum bucket and the key, and
        // fetching it must return the second file's text.
        assertEquals(CONFIG.downloadUrl + "zg-source-forum/" + keys[1], pictures.getJSONObject(1).getString("viewUrl"));
        assertEquals("picture two", download(pictures.getJSONObject(1).getString("viewUrl")));
        // Whatever dialog was shown last must be dismissed by now.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // hold to record: the voice is put to the bucket with its length in the key
        View voice = activity.findViewById(R.id.ll_add_video);
        touch(voice, MotionEvent.ACTION_DOWN);
        touch(voice, MotionEvent.ACTION_UP);
        // Recording and upload finish asynchronously, so the test waits for the save_record_app
        // call.
        waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:save_record_app("));
        // Group 1 is the view URL, group 2 the bucket key ending in @seconds@.mp3, group 3 the
        // seconds inside that key and group 4 the seconds passed as the last argument. For a key
        // like x@0@.mp3, group 3 is 0 and the call must end with ,0).
        Matcher record = Pattern.compile("javascript:save_record_app\\(\"(.+)\",\"(.+@(\\d+)@\\.mp3)\",(\\d+)\\)").matcher(web.getLastLoadedUrl());
        assertTrue(web.getLastLoadedUrl(), record.matches());
        // The view URL must be built from the key exactly as for pictures, and the length in the
        // key must equal the length argument.
        assertEquals(CONFIG.downloadUrl + "zg-source-forum/" + record.group(2), record.group(1));
        assertEquals(record.group(3), record.group(4));
        // Even an instant hold must leave a non-empty file at that address.
        assertTrue(download(record.group(1)).length() > 0);

        // quote a lecture of the circle, chosen in the lecture list
        click(activity, R.id.ll_add_quote);
        // The quote button opens a dialog first, and choosing a lecture from it starts the lecture
        // list for a result.
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.tv_choose_lecture).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AllLectureAcitivity.class.getName(), chooser.intent.getComponent().getClassName());
        // The started Intent is used as it is, so the list opens with whatever extras the publish
        // screen set for choosing.
        AllLectureAcitivity lectures = Robolectric.buildActivity(AllLectureAcitivity.class, chooser.intent).setup().get();
        ListView list = (ListView) lectures.findViewById(R.id.xlv_lecture);
        // The adapter holds two rows beyond the lectures, so a count above 2 means the circle's
        // one lecture has loaded; position 1 is that lecture.
        waitFor(() -> list.getAdapter().getCount() > 2);
        list.performItemClick(null, 1, 0);
        // Robolectric does not pass results between activities built separately, so the list's
        // result code and Intent are handed back to the publish screen by hand.
        shadowOf(activity).receiveResult(chooser.intent, shadowOf(lectures).getResultCode(), shadowOf(lectures).getResultIntent());
        // The quote reaches the page as id, name and type, each a quoted string.
        assertEquals("javascript:add_quote(\"" + lectureId + "\",\"构图基础\",\"1\")", web.getLastLoadedUrl());

        // submit: the page posts the form and answers sn://superforum_published
        click(activity, R.id.btn_actionbar_right);
        // The right action-bar button only asks the page to submit; the rest happens in the page's
        // script.
        assertEquals("javascript:submit_event()", web.getLastLoadedUrl());
        // Plays that script. It sends the picture keys joined by a comma, the voice key and its
        // seconds from group 3, and the quote as type 1 with its name percent-encoded.
        String answer = submitPost(circleId, "content=%E5%A4%95%E9%98%B3&pictures=" + keys[0] + "," + keys[1] + "&voice="
                + record.group(2) + "&voiceSec=" + record.group(3) + "&quoteId=" + lectureId + "&quoteType=1&quoteName=%E6%9E%84%E5%9B%BE%E5%9F%BA%E7%A1%80");
        assertTrue(answer.contains("sn://superforum_published"));
        WebView view = (WebView) ((TbsBridgeWebView) activity.findViewById(R.id.wv_publish_forum)).getView();
        // The test hands that link to the app's WebViewClient, as the page's navigation would.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "sn://superforum_published");
        // On that link the screen finishes with RESULT_OK for whoever opened it.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Reads the circle's forum page to see that the post was stored with its text, its first
        // picture path and its quote link. In the HTML, the link's & is escaped as &amp;.
        String forum = download(CONFIG.forumUrl + "forum/discuss?blockId=" + circleId + "&blockName=x&accessToken=" + LoginHelper.getAccessToken());
        assertTrue(forum.contains("夕阳"));
        assertTrue(forum.contains("/download/zg-source-forum/" + keys[0]));
        assertTrue(forum.contains("sn://superforum_openquote?quoteId=" + lectureId + "&amp;type=1"));
    }

    @Test
    public void aFailedUploadSaysSo() throws Exception {
        // Same start as the first case, in a fresh circle.
        String userId = server().userIdOf(AppTest.loginNewUser());
        PublishForumActivity activity = Robolectric.buildActivity(PublishForumActivity.class,
                new Intent(MyApplication.getInstance(), PublishForumActivity.class).putExtra("circleId", server().addCircle("画圈", userId)))
                .setup().get();
        click(activity, R.id.ll_add_picture);
        PickActivity pick = Robolectric.buildActivity(PickActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // the picked file is gone before it is put, so the put fails
        File gone = new File(MyApplication.getInstance().getCacheDir(), "gone.jpg");
        // No file is ever written at gone.jpg. A single choice comes back through setData rather
        // than ClipData.
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(gone)));
        // The failure message asks the user to submit again, and the dialog must still be
        // dismissed after a failure.
        AppTest.waitForToast("文件上传失败,请点击\"提交\"重试！");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
