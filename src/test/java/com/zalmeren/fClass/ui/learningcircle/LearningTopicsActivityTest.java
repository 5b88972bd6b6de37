/*
 * Checks LearningTopicsActivity in two launch modes, chosen by its extras, listing only the topics
 * of the given circle, newest first. In picker mode a tap finishes the screen with the chosen
 * topic as the result. In the other mode a tap on a topic for sale opens PayThemeActivity, passing
 * on circleId and exitFlag, and a tap on a free topic opens TopicDetailActivity.
 */
package com.zalmeren.fClass.ui.learningcircle;

import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.pay.PayThemeActivity;
import com.zalmeren.fClass.ui.topic.TopicDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.PayApi;

@RunWith(RobolectricTestRunner.class)
public class LearningTopicsActivityTest {

    /** Opened as the forum's quote picker opens it; a tap returns the topic. */
    @Test
    public void listsTheCircleTopicsAndReturnsTheChosenOne() {
        String userId = server().userIdOf(AppTest.loginNewUser());
        int circleId = server().addCircle("数学圈", userId);
        // addTopic takes the ids of the lectures to attach, so this topic has two and its row
        // reads "2个讲座".
        int algebra = server().addTopic(circleId, "代数专题", server().addLecture(circleId, userId, "方程"),
                server().addLecture(circleId, userId, "函数"));
        // Added after the first topic, this lecture-less topic is the newer one and takes position
        // 1.
        server().addTopic(circleId, "几何专题");
        // A topic in another circle must not appear, keeping the count at 2.
        server().addTopic(server().addCircle("别的圈", userId), "别的专题");

        LearningTopicsActivity activity = Robolectric.buildActivity(LearningTopicsActivity.class,
                new Intent(MyApplication.getInstance(), LearningTopicsActivity.class).putExtra("circleId", circleId)
                        .putExtra("hideCircle", true).putExtra("isForumChoose", true)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.xlv_topic);
        // the refresh header and the footer are rows too
        waitFor(() -> list.getAdapter().getCount() - 2 == 2);
        // Position 2 holds the older topic, the one with the lectures, because the newer one comes
        // first.
        TextView row = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_lecture_name);
        assertEquals("代数专题", row.getText().toString());
        assertEquals("2个讲座", ((TextView) list.getAdapter().getView(2, null, list)
                .findViewById(R.id.tv_lecture_time)).getText().toString());

        // In picker mode the tap starts nothing; it sets RESULT_OK with quoteId and quoteName and
        // finishes.
        list.performItemClick(null, 2, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(algebra, shadowOf(activity).getResultIntent().getIntExtra("quoteId", 0));
        assertEquals("代数专题", shadowOf(activity).getResultIntent().getStringExtra("quoteName"));
    }

    /** Opened as 去使用 of a 限品类 专题 coupon opens it; a tap opens the topic, or its pay screen while unbought. */
    @Test
    public void aTapOpensTheTopicOrItsPayScreen() {
        String userId = server().userIdOf(AppTest.loginNewUser());
        // The topics belong to a separate teacher account, so the logged-in user has not bought
        // the one put on sale.
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        int circleId = server().addCircle("化学圈", teacher);
        int sold = server().addTopic(circleId, "有机专题");
        // Puts the first topic on sale through the pay API of the test server, so for this user it
        // is unbought.
        PayApi.of(server()).sell(2, sold, 30, 0, null);
        int free = server().addTopic(circleId, "无机专题");

        LearningTopicsActivity activity = Robolectric.buildActivity(LearningTopicsActivity.class,
                new Intent(MyApplication.getInstance(), LearningTopicsActivity.class).putExtra("circleId", circleId)
                        .putExtra("hideCircle", true).putExtra("exitFlag", 1)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.xlv_topic);
        waitFor(() -> list.getAdapter().getCount() - 2 == 2);

        // newest first: the free topic, then the sold one
        list.performItemClick(null, 2, 0);
        // The tap may reach the server before starting anything, so the test waits with peek,
        // which leaves the intent queued; getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayThemeActivity.class.getName(), pay.getComponent().getClassName());
        // topicId is passed as a String, while circleId and exitFlag are ints.
        assertEquals(String.valueOf(sold), pay.getStringExtra("topicId"));
        assertEquals(circleId, pay.getIntExtra("circleId", 0));
        assertEquals(1, pay.getIntExtra("exitFlag", -1));

        list.performItemClick(null, 1, 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(String.valueOf(free), topic.getStringExtra("topicId"));
    }
}
