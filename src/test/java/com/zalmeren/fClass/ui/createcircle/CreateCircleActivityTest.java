/*
 * Tests CreateCircleActivity against the stub server: creating a draft with an uploaded logo and
 * cover, refusing a taken name, editing a draft and moving on to publish it, deleting a draft,
 * publishing a sub-circle, and the name length limit. setUp logs in a fresh phone and keeps a
 * suffix from it for circle names, along with the user id the server gave it. The helpers act out
 * what happens outside the activity. answerIntro answers the WebView's getContent() call,
 * chooseAndCrop plays the picker, camera and crop apps through Robolectric's result delivery, and
 * download fetches an uploaded file from the server for a byte comparison.
 */
package com.zalmeren.fClass.ui.createcircle;

import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;

import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CreateCircleActivityTest {
    /**
     * s is the phone from index 7 on, for example the last four characters of an 11-character
     * phone. It makes each test's circle names its own.
     */
    private String s, userId;

    @Before
    public void setUp() {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        s = phone.substring(7);
        userId = server().userIdOf(phone);
    }

    private static CreateCircleActivity open(Intent intent) {
        CreateCircleActivity activity = Robolectric.buildActivity(CreateCircleActivity.class, intent).setup().get();
        ViewPager covers = (ViewPager) activity.findViewById(R.id.vp_circle_cover);
        // The covers adapter is set only after the screen gets its cover list, so open waits for
        // it.
        waitFor(() -> covers.getAdapter() != null);
        return activity;
    }

    private static Intent intent() {
        return new Intent(MyApplication.getInstance(), CreateCircleActivity.class);
    }

    /** Answers the intro page's getContent() once the screen asks for it. */
    private static void answerIntro(CreateCircleActivity activity, String json) {
        WebView view = (WebView) activity.findViewById(R.id.wv_content);
        ShadowWebView page = shadowOf(view);
        // The screen asks the page for its content by evaluating javascript:getContent(). The test
        // waits until that is the last script and answers its callback with json, which must be
        // JSON text such as a quoted string.
        waitFor(() -> "javascript:getContent()".equals(page.getLastEvaluatedJavascript()));
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(json);
        view.evaluateJavascript("", null); // marks the call answered
    }

    /**
     * Plays the gallery (or the camera) and the crop app for the upload control; the crop app writes
     * these bytes, or nothing when null. Returns the bytes.
     */
    private static byte[] chooseAndCrop(CreateCircleActivity activity, int uploadId, boolean camera, byte[] cropped) throws Exception {
        AppTest.click(activity, uploadId);
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.tv_choose_take_photo : R.id.tv_choose_album).performClick();
        ShadowActivity.IntentForResult source = shadowOf(activity).getNextStartedActivityForResult();
        // For the camera, the picture goes to the EXTRA_OUTPUT uri the activity passed. For the
        // album, a temporary file is made and returned as the result's data.
        File picture = camera ? new File(((Uri) source.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : File.createTempFile("album", ".jpg");
        // The source picture's bytes do not matter. The tests compare downloads with the crop
        // output instead.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(source.intent, Activity.RESULT_OK,
                camera ? null : new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop has to be started on exactly the picture just chosen.
        assertEquals(Uri.fromFile(picture), crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // With null the output file is left unwritten, and the first test expects the upload to
        // fail.
        if (cropped != null) {
            Files.write(new File(output.getPath()).toPath(), cropped);
        }
        // The crop result carries no data either way, so the activity has to read the output file.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        return cropped;
    }

    private static byte[] download(String path) throws Exception {
        // Joins the app's configured downloadUrl with the stored path. readAllBytes needs Java 9
        // or later.
        try (InputStream in = new URL(MyApplication.getInstance().getConfig().downloadUrl + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Create: empty name refused; a logo from the album (a crop that wrote nothing fails first) and a
     * cover from the camera uploaded; empty intro refused; then saved as a draft.
     */
    @Test
    public void createsADraftWithAnUploadedLogo() throws Exception {
        CreateCircleActivity activity = open(intent());
        ViewPager covers = (ViewPager) activity.findViewById(R.id.vp_circle_cover);
        // 3 + 2 means three covers plus two extra pages that make the pager loop.
        assertEquals(3 + 2, covers.getAdapter().getCount()); // the server's default covers, looped
        AppTest.click(activity, R.id.tv_save);
        waitForToast("请先输入学习圈名称！");

        chooseAndCrop(activity, R.id.tv_upload_logo, false, null);
        waitForToast("学习圈LOGO上传失败,请重新上传!");
        byte[] logo = chooseAndCrop(activity, R.id.tv_upload_logo, false, new byte[]{4, 5, 6, 7});
        waitForToast("学习圈LOGO上传成功!");
        byte[] cover = chooseAndCrop(activity, R.id.tv_upload_cover, true, new byte[]{8, 9});
        waitForToast("学习圈背景图上传成功!");
        assertEquals(4 + 2, covers.getAdapter().getCount());
        // With four real covers, index 0 and index 5 are the looping pages, so index 4 is the
        // fourth real cover: the uploaded one, added after the defaults.
        assertEquals(4, covers.getCurrentItem());

        AppTest.type(activity, R.id.et_circle_name, "天文" + s);
        AppTest.click(activity, R.id.tv_save);
        answerIntro(activity, "\"\"");
        waitForToast("请先输入学习圈简介！");
        AppTest.click(activity, R.id.tv_save);
        answerIntro(activity, "\"\\u003Cp>星空\\u003C/p>\"");
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Saving returns RESULT_OK with refreshFlag set to true.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("refreshFlag", false));

        JSONObject circle = server().circleNamed("天文" + s);
        // ispublish 0 marks the circle as saved as a draft, not published.
        assertEquals(0, circle.getIntValue("ispublish"));
        assertEquals("<p>星空</p>", circle.getString("introduce"));
        // The stored icon and background are downloaded and must equal the cropped bytes exactly.
        assertArrayEquals(logo, download(circle.getString("icon")));
        assertArrayEquals(cover, download(circle.getString("background")));
    }

    /** A name another circle has is refused with the server's message. */
    @Test
    public void aTakenNameIsRefused() {
        server().addCircle("地理" + s, userId, 0, true);
        CreateCircleActivity activity = open(intent());
        AppTest.type(activity, R.id.et_circle_name, "地理" + s);
        AppTest.click(activity, R.id.tv_publish);
        waitForToast("该学习圈名称已存在，请重新输入");
    }

    /**
     * Edit a draft: its intro, with a backslash, a line break and quotes, is written into the page
     * as one string literal; publish goes on to RelevanceCircleActivity.
     */
    @Test
    public void editsADraftAndGoesOnToPublishIt() throws Exception {
        int draft = server().addCircle("历史" + s, userId, 0, false);
        // As a Java value, this holds a backslash, a newline, double quotes and single quotes.
        // Each one would break a JavaScript string literal if written in raw.
        String intro = "<p>古代\\近代</p>\n<p class='a'>\"史\"</p>";
        CreateCircleActivity activity = open(intent().putExtra("isEdit", true).putExtra("circleId", draft)
                .putExtra("circleName", "历史" + s).putExtra("circleCover", "default/circle_cover_2.png")
                .putExtra("circleIcon", "").putExtra("circleDes", intro).putExtra("isPublish", 0));
        WebView page = (WebView) activity.findViewById(R.id.wv_content);
        // Calls onPageFinished by hand with the loaded URL. Robolectric does not load the page,
        // and this is when the screen writes the intro into it.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        String script = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(script.startsWith("javascript:setContent(") && script.endsWith(")"));
        // A raw newline would end the JavaScript string, so the script must contain none.
        assertFalse(script.contains("\n"));
        // 22 is the length of javascript:setContent(, 11 + 11 characters. The text between that
        // prefix and the last ) must parse as a JSON string equal to intro.
        assertEquals(intro, new JSONTokener(script.substring(22, script.length() - 1)).nextValue());
        ViewPager covers = (ViewPager) activity.findViewById(R.id.vp_circle_cover);
        waitFor(() -> covers.getAdapter().getCount() == 4 + 2);
        // 4 + 2 counts three defaults plus the draft's own cover, with two looping pages. Index 4
        // is the last real cover.
        assertEquals(4, covers.getCurrentItem()); // the circle's own cover, after the defaults

        AppTest.type(activity, R.id.et_circle_name, "世界史" + s);
        AppTest.click(activity, R.id.tv_publish);
        answerIntro(activity, "\"<p>古代与近代</p>\"");
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RelevanceCircleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(draft, next.getIntExtra("circleId", 0));
        assertEquals("世界史" + s, next.getStringExtra("circleName"));
        JSONObject circle = server().circleNamed("世界史" + s);
        // After this screen, the draft keeps its cover path and ispublish is still 0.
        assertEquals("default/circle_cover_2.png", circle.getString("background"));
        assertEquals(0, circle.getIntValue("ispublish"));
    }

    /** Delete a draft after the confirmation. */
    @Test
    public void deletesADraftAfterConfirming() {
        int draft = server().addCircle("政治" + s, userId, 0, false);
        CreateCircleActivity activity = open(intent().putExtra("isEdit", true).putExtra("circleId", draft)
                .putExtra("circleName", "政治" + s).putExtra("circleCover", "").putExtra("circleIcon", "")
                .putExtra("circleDes", "").putExtra("isPublish", 0));
        // The right action bar button asks for confirmation, and OK in the dialog deletes the
        // draft.
        AppTest.click(activity, R.id.btn_actionbar_right);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_point_ok).performClick();
        waitForToast("学习圈删除成功！");
        assertTrue(activity.isFinishing());
        assertNull(server().circleNamed("政治" + s));
    }

    /** A sub-circle published from its parent's page goes straight to the success page. */
    @Test
    public void publishesASubCircle() {
        int parent = server().addCircle("语文" + s, userId, 0, true);
        // Without isEdit, a circleId and circleName make the new circle a child of that parent.
        CreateCircleActivity activity = open(intent().putExtra("circleId", parent).putExtra("circleName", "语文" + s));
        AppTest.type(activity, R.id.et_circle_name, "古诗" + s);
        AppTest.click(activity, R.id.tv_publish);
        answerIntro(activity, "\"<p>唐诗</p>\"");
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateCircleSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("语文" + s, next.getStringExtra("fatherCircleName"));
        JSONObject circle = server().circleNamed("古诗" + s);
        assertEquals(parent, circle.getIntValue("parentId"));
        assertEquals(1, circle.getIntValue("ispublish"));
        // The success page receives the new circle's id, which is not 0.
        assertFalse(next.getIntExtra("circleId", 0) == 0);
    }

    /** A name is at most 34 characters: a 35th typed is taken back, with a toast. */
    @Test
    public void aNameOverTheLimitIsCut() {
        CreateCircleActivity activity = open(intent());
        EditText name = (EditText) activity.findViewById(R.id.et_circle_name);
        // Three runs of ten characters plus four makes 34 characters, exactly the limit.
        String full = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四";
        name.setText(full);
        name.setSelection(full.length());
        // Appending a 35th character makes the screen take it back and show the limit toast. The
        // counter stays at 34/34.
        name.getText().append("五");
        waitForToast("超出字数限制!");
        assertEquals(full, name.getText().toString());
        assertEquals("34/34", ((TextView) activity.findViewById(R.id.tv_name_num)).getText().toString());
    }
}
