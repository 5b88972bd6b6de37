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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LearningTopicsActivityTest {

    /** Opened as the forum's quote picker opens it; a tap returns the topic. */
    @Test
    public void listsTheCircleTopicsAndReturnsTheChosenOne() {
        String userId = server().userIdOf(AppTest.loginNewUser());
        int circleId = server().addCircle("数学圈", userId);
        int algebra = server().addTopic(circleId, "代数专题", server().addLecture(circleId, userId, "方程"),
                server().addLecture(circleId, userId, "函数"));
        server().addTopic(circleId, "几何专题");
        server().addTopic(server().addCircle("别的圈", userId), "别的专题");

        LearningTopicsActivity activity = Robolectric.buildActivity(LearningTopicsActivity.class,
                new Intent(MyApplication.getInstance(), LearningTopicsActivity.class).putExtra("circleId", circleId)
                        .putExtra("hideCircle", true).putExtra("isForumChoose", true)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.xlv_topic);
        // the refresh header and the footer are rows too
        waitFor(() -> list.getAdapter().getCount() - 2 == 2);
        TextView row = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_lecture_name);
        assertEquals("代数专题", row.getText().toString());
        assertEquals("2个讲座", ((TextView) list.getAdapter().getView(2, null, list)
                .findViewById(R.id.tv_lecture_time)).getText().toString());

        list.performItemClick(null, 2, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(algebra, shadowOf(activity).getResultIntent().getIntExtra("quoteId", 0));
        assertEquals("代数专题", shadowOf(activity).getResultIntent().getStringExtra("quoteName"));
    }
}
