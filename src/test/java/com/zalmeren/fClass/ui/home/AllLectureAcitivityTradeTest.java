/*
 * Checks how taps in a circle's lecture list go through the trade check. A lecture on sale opens
 * the pay screen with its goods id and title. The same lecture, once the user is granted a topic
 * that holds it, opens the live room, and so does a free lecture.
 */
package com.zalmeren.fClass.ui.home;

import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.pay.PayLiveLectureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.PayApi;

@RunWith(RobolectricTestRunner.class)
public class AllLectureAcitivityTradeTest {
    /** A circle's sold lecture opens its pay screen through CHECK_IS_TRADE; a free one, or one of a bought topic, its room. */
    @Test
    public void soldLectureOpensItsPayScreen() {
        String userId = server().userIdOf(AppTest.loginNewUser());
        // The lectures belong to a separate teacher account, so the logged-in user does not own
        // them.
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        int circleId = server().addCircle("地理圈", teacher);
        int soldId = server().addLecture(circleId, teacher, "气候");
        server().addLecture(circleId, teacher, "地形");
        // Puts the first lecture on sale; the goods id it returns is what the pay screen must
        // receive.
        long goodsId = PayApi.of(server()).sell(1, soldId, 6, 0, null);
        AllLectureAcitivity activity = Robolectric.buildActivity(AllLectureAcitivity.class,
                new Intent(MyApplication.getInstance(), AllLectureAcitivity.class).putExtra("circleId", circleId)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.xlv_lecture);
        // Two lectures plus the two extra adapter rows.
        waitFor(() -> list.getAdapter().getCount() - 2 == 2);

        list.performItemClick(null, 2, 0); // 气候, the older one
        // The trade check is a server round trip, so the test polls. peek leaves the Intent in
        // place for the get that follows.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayLiveLectureActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(goodsId, pay.getLongExtra("goodsId", 0));
        assertEquals("气候", pay.getStringExtra("lectureTitle"));
        // once the user owns a topic that holds it, it is not sold again: its room
        PayApi.of(server()).grant(userId, 2, server().addTopic(circleId, "气象专题", soldId));
        list.performItemClick(null, 2, 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LiveRoomActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Position 1 is 地形, which was never put on sale, so it goes straight to its room.
        list.performItemClick(null, 1, 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LiveRoomActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
