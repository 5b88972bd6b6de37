/*
 * Checks OneExamPoolActivity, which shows an exam or a user's report in a web view and switches
 * its header controls between the two. The first test follows a pay link, moves the page to the
 * report, and saves the page as an image, first without a size and then with one. It then shares
 * the page and fetches the shared link from the test server, and finally opens the screen straight
 * on the report. The second test swaps the app's config and checks that the page URL then goes
 * over https to a separate exam host.
 */
package com.zalmeren.fClass.ui.learningcircle;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.zalmeren.fClass.AppConfig;
import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.sp.UserSp;
import com.zalmeren.fClass.ui.forum.CircleForumActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OneExamPoolActivityTest {

    /**
     * examId and paperId go in as long extras, and state selects the first page: 0 for the exam
     * and 3 for the report.
     */
    private static OneExamPoolActivity open(int examId, int state) {
        return Robolectric.buildActivity(OneExamPoolActivity.class, new Intent(MyApplication.getInstance(), OneExamPoolActivity.class)
                .putExtra("examId", (long) examId).putExtra("paperId", (long) server().exam.paperIdOf(examId))
                .putExtra("examPoolName", "单元测验").putExtra("endTime", 1800000000000L).putExtra("state", state)
                .putExtra("goodFlag", 9).putExtra("submitNum", 12)).setup().get();
    }

    private static View popup(int id) {
        // Each tap on the more button shows a new popup, so the latest popup window is where the
        // menu entries are.
        return shadowOf(MyApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void examPageThenItsReportIsSharedAndSaved() throws Exception {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        String userId = server().userIdOf(phone);
        int examId = server().exam.addExam(server().addCircle("物理圈", userId), "单元测验", 5, 50, 30);
        server().exam.addAttempt(examId, userId, System.currentTimeMillis(), 42, true);

        OneExamPoolActivity activity = open(examId, 0);
        WebView page = (WebView) activity.findViewById(R.id.wv_exam_pool_content);
        ShadowWebView web = shadowOf(page);
        String token = UserSp.getInstance(activity).getAccessToken("");
        String url = MyApplication.getInstance().getConfig().EXAM_POOL_URL + "?examId=" + examId + "&access_token=" + token
                + "&paperId=" + server().exam.paperIdOf(examId) + "&device=Android";
        assertEquals(url, web.getLastLoadedUrl());
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("共5题（满分50分）"));
        }
        // On the exam page the submit button shows and the more menu is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_submit_apply).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_img_share_right).getVisibility());

        // a pay link of the page: the billing stand-in answers unpaid, so the page just goes on to it
        String pay = "https://mclient.alipay.com/h5pay?out_trade_no=7&notify_url=x";
        // A true return means the activity handled the link itself, and it loads the pay URL into
        // the same view.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page, pay));
        assertEquals(pay, web.getLastLoadedUrl());
        // the page opens the user's report: share and save move into the more menu
        web.getWebViewClient().shouldOverrideUrlLoading(page, url + "&userReport=1");
        assertEquals(View.GONE, activity.findViewById(R.id.tv_submit_apply).getVisibility());
        // no web engine here, so the page has no size yet: nothing to save
        click(activity, R.id.lv_img_share_right);
        popup(R.id.tv_search_choose_down).performClick();
        waitForToast("保存失败");
        // the size a device's engine gives the page (Robolectric's WebView ignores layout)
        ReflectionHelpers.setField(page, "mRight", 480);
        ReflectionHelpers.setField(page, "mBottom", 800);
        click(activity, R.id.lv_img_share_right);
        popup(R.id.tv_search_choose_down).performClick();
        waitForToast("保存成功");
        List<Intent> broadcasts = shadowOf(MyApplication.getInstance()).getBroadcastIntents();
        // The last broadcast carries the saved file's URI, and the file must exist and hold data.
        assertTrue(new File(broadcasts.get(broadcasts.size() - 1).getData().getPath()).length() > 0);
        click(activity, R.id.lv_img_share_right);
        popup(R.id.tv_search_choose_up).performClick();
        PopupWindow share = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        // wxRequests is read before the tap; index 0 is then expected to hold the request this tap
        // sends.
        List<BaseReq> shared = CircleForumActivityTest.wxRequests();
        share.getContentView().findViewById(R.id.share_to_wx_chat).performClick();
        // The toast says the chat app is missing, yet the request is still sent and the popup
        // closes.
        waitForToast(activity.getString(R.string.please_install_weixin));
        assertFalse(share.isShowing());
        // the shared link opens the exam's share page
        try (InputStream in = new URL(((SendMessageToWX.Req) shared.get(0)).message.mediaObject.webpageUrl).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("共5题（满分50分）"));
        }

        // opened on a report (state 3): the report page with the more menu
        OneExamPoolActivity report = open(examId, 3);
        // State 3 loads the same URL with &getReport=1 and shows the more menu at once.
        assertEquals(url + "&getReport=1", shadowOf((WebView) report.findViewById(R.id.wv_exam_pool_content)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, report.findViewById(R.id.lv_img_share_right).getVisibility());
        try (InputStream in = new URL(url + "&getReport=1").openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("42分　通过"));
        }
    }

    /** A server at 203.0.113.10 has its exams on the exam host: the page, with the user's token, goes over https. */
    @Test
    public void theExamHostsPageIsOpenedOverHttps() {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        int examId = server().exam.addExam(server().addCircle("化学圈", server().userIdOf(phone)), "单元测验", 5, 50, 30);
        // Reflection swaps the application's config for one built on a different base URL. The
        // screen built next reads its exam URL from that config, which points to the exam host
        // over https.
        ReflectionHelpers.setField(MyApplication.getInstance(), "mConfig", new AppConfig("http://203.0.113.10:8080/"));

        OneExamPoolActivity activity = open(examId, 0);
        assertEquals("https://exam-host.example/ExamSystem/evalStartPage?examId=" + examId + "&access_token="
                        + UserSp.getInstance(activity).getAccessToken("") + "&paperId=" + server().exam.paperIdOf(examId) + "&device=Android",
                shadowOf((WebView) activity.findViewById(R.id.wv_exam_pool_content)).getLastLoadedUrl());
    }
}
