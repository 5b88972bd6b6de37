/*
 * Checks that StatisticalResultActivity loads the statistics page for one exam and paper into its
 * bridge web view, and that the page content matches one seeded attempt. Before closing, both the
 * header back button and the system back key ask the page which view it shows by evaluating
 * JavaScript. Any answer above 1 makes the activity call showPage(1) and stay open. An answer of 1
 * closes the screen, and so do the odd answers the second test feeds in.
 */
package com.zalmeren.fClass.ui.homework;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StatisticalResultActivityTest {

    @Test
    public void showsTheStatisticsPageAndBackAsksThePage() throws Exception {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        String userId = server().userIdOf(phone);
        int circleId = server().addCircle("语文圈", userId);
        int examId = server().exam.addQuestionnaire(circleId, "阅读习惯调查", "阅读问卷", 0);
        // A single attempt, so the statistics page should report one copy.
        server().exam.addAttempt(examId, userId, System.currentTimeMillis(), 0, true);
        int paperId = server().exam.paperIdOf(examId);

        // examId goes in as a String extra and paperId as an int extra.
        StatisticalResultActivity activity = Robolectric.buildActivity(StatisticalResultActivity.class,
                new Intent(MyApplication.getInstance(), StatisticalResultActivity.class)
                        .putExtra("examId", String.valueOf(examId)).putExtra("paperId", paperId)).setup().get();
        TbsBridgeWebView page = (TbsBridgeWebView) activity.findViewById(R.id.wv_questionnaire);
        ShadowWebView web = shadowOf((WebView) page.getView());
        // The parameter here is examIds, plural, unlike the examId used by the questionnaire page.
        String url = MyApplication.getInstance().getConfig().CHECK_NAIRE_STATICS + "?examIds=" + examId + "&paperId=" + paperId;
        assertEquals(url, web.getLastLoadedUrl());
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("阅读习惯调查：1份"));
        }

        // the page shows a detail view: back sends it to view 1 and stays
        click(activity, R.id.lv_img_btn_left);
        assertEquals("javascript:getPage()", web.getLastEvaluatedJavascript());
        // The callback is fed the reply by hand because the shadow web view runs no script; "2"
        // stands for any view above the first.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        // The activity moves the page to view 1 through loadUrl with a javascript: URL, which is
        // why the last loaded URL holds it.
        assertEquals("javascript:showPage(1)", web.getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        // on view 1, the system back key closes the screen
        activity.onBackPressed();
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("1");
        assertTrue(activity.isFinishing());
    }

    /** A page that didn't load has no getPage ("null"), and a page may answer its view as a string: back closes the screen. */
    @Test
    public void backClosesTheScreenWhenThePageHasNoViewNumber() {
        AppTest.loginNewUser();
        // Each answer needs a new activity, because the first answer already finishes its screen.
        for (String answer : new String[] {"null", "\"1\""}) {
            StatisticalResultActivity activity = Robolectric.buildActivity(StatisticalResultActivity.class,
                    new Intent(MyApplication.getInstance(), StatisticalResultActivity.class)
                            .putExtra("examId", "1").putExtra("paperId", 1)).setup().get();
            ShadowWebView web = shadowOf((WebView) ((TbsBridgeWebView) activity.findViewById(R.id.wv_questionnaire)).getView());
            activity.onBackPressed();
            // The reply is passed exactly as evaluateJavascript would deliver it, including the
            // quotes in the second case.
            web.getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
            assertTrue(answer, activity.isFinishing());
        }
    }
}
