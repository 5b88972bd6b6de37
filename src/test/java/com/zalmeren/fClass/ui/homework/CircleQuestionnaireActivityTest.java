/*
 * Drives CircleQuestionnaireActivity from its paged list to one questionnaire shown in
 * QuestionnaireActivity's web view. The test seeds thirteen questionnaires in one circle and one
 * in another circle, then expects only the first circle's items, newest first, over two loads. It
 * then checks the exact URL the web view loads, fetches that URL from the test server to confirm
 * what the page contains, and uses the shadow web view's history to check the back button.
 */
package com.zalmeren.fClass.ui.homework;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.Questionnaire;
import com.zalmeren.fClass.sp.UserSp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CircleQuestionnaireActivityTest {

    @Test
    public void listsTheCircleQuestionnairesAndOpensOne() throws Exception {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        String userId = server().userIdOf(phone);
        int circleId = server().addCircle("英语圈", userId);
        // Thirteen items is one more than the first page shows, so the thirteenth can only arrive
        // through load more.
        for (int i = 1; i <= 13; i++) {
            server().exam.addQuestionnaire(circleId, "问卷" + i, "试卷" + i, 0);
        }
        // A questionnaire in another circle must not appear; if it did, the exact counts of 12 and
        // 13 below would be off.
        server().exam.addQuestionnaire(server().addCircle("别的圈", userId), "别的问卷", "别的试卷", 0);

        CircleQuestionnaireActivity activity = Robolectric.buildActivity(CircleQuestionnaireActivity.class,
                new Intent(MyApplication.getInstance(), CircleQuestionnaireActivity.class)
                        .putExtra("circleId", String.valueOf(circleId))).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.xlv_naire_list);
        // The adapter counts the refresh header and the footer as rows, hence the minus 2; the
        // first page holds 12 items.
        waitFor(() -> list.getAdapter().getCount() - 2 == 12);
        // load more brings the 13th, the oldest
        activity.findViewById(R.id.xlistview_footer_hint_textview).performClick();
        // Idling the main looper for a second runs the work the footer click posted, before
        // waiting for the list to grow to 13.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> list.getAdapter().getCount() - 2 == 13);
        // Position 0 is the header, so position 1 is the first data row. It holds the
        // questionnaire added last, and position 13 holds the one added first.
        Questionnaire newest = (Questionnaire) list.getAdapter().getItem(1);
        assertEquals("问卷13", newest.getExamName());
        assertEquals("问卷1", ((Questionnaire) list.getAdapter().getItem(13)).getExamName());

        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), open.getComponent().getClassName());

        QuestionnaireActivity naire = Robolectric.buildActivity(QuestionnaireActivity.class, open).setup().get();
        // The bridge view wraps a platform WebView, which getView exposes so it can be shadowed.
        ShadowWebView web = shadowOf((WebView) ((TbsBridgeWebView) naire.findViewById(R.id.wv_questionnaire)).getView());
        // The expected URL fixes the order of its parameters, so the activity must append them in
        // exactly this order for the equality to hold.
        String url = MyApplication.getInstance().getConfig().EXAM_NAIRE + "?examId=" + newest.getExamId()
                + "&access_token=" + UserSp.getInstance(naire).getAccessToken("") + "&paperId=" + newest.getPaperId()
                + "&device=Android&checkFlag=0";
        assertEquals(url, web.getLastLoadedUrl());
        // Fetching the URL shows that the test server actually serves this questionnaire under
        // these parameters.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>问卷13</h1><p>试卷：试卷13</p>"));
        }
        // the page went on to a second page: back steps back first, then closes the screen
        web.pushEntryToHistory(url);
        // With two history entries the page can go back, so the first back tap calls goBack once
        // and leaves the activity open. After that there is nothing left to go back to, and the
        // second tap finishes the screen.
        web.pushEntryToHistory(url + "#2");
        click(naire, R.id.lv_img_btn_left);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(naire.isFinishing());
        click(naire, R.id.lv_img_btn_left);
        assertTrue(naire.isFinishing());
    }
}
