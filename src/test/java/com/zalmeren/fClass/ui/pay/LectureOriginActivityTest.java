/*
 * Checks the list of circles that sell a lecture. The test server gets a teacher's circle and
 * lecture on sale, and the screen is opened with a lecture bean. The test checks the single row's
 * circle name and price. A tap on that row leads to the pay screen while the lecture is unowned,
 * and to the live room once the lecture has been granted.
 */
package com.zalmeren.fClass.ui.pay;

import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.Find;
import com.zalmeren.fClass.ui.home.LiveRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.PayApi;

@RunWith(RobolectricTestRunner.class)
public class LectureOriginActivityTest {
    /** The circles that sell a lecture; a row goes through CHECK_IS_TRADE to the pay screen, or to the room once owned. */
    @Test
    public void rowOpensThePayScreenOrTheRoom() {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        String userId = server().userIdOf(phone);
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        int circleId = server().addCircle("生物圈", teacher);
        int lectureId = server().addLecture(circleId, teacher, "细胞");
        // Puts the lecture on sale at 12 with 0 as the fourth argument, so the row is expected to
        // show ¥12.00.
        PayApi.of(server()).sell(1, lectureId, 12, 0, null);
        Find.Lecture.ClassifyListBean lecture = new Find.Lecture.ClassifyListBean();
        lecture.setId(lectureId);
        lecture.setName("细胞");
        lecture.setLiveId("live" + lectureId);
        lecture.setState(3);
        lecture.setUserId(Integer.parseInt(teacher));

        // The screen receives the lecture only through this lectureSort extra, so every field it
        // later reads is set on the bean above.
        Intent intent = new Intent(MyApplication.getInstance(), LectureOriginActivity.class).putExtra("lectureSort", lecture);
        LectureOriginActivity activity = Robolectric.buildActivity(LectureOriginActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_lecture_origin);
        // The row fills in after loading, so the test polls until the single selling circle is
        // listed.
        waitFor(() -> list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("生物圈", ((TextView) row.findViewById(R.id.tv_origin_circle_name)).getText().toString());
        assertEquals("¥12.00", ((TextView) row.findViewById(R.id.tv_lecture_origin_price)).getText().toString());

        // performItemClick with a null view fires the list's item listener for position 0. While
        // the lecture is not owned, the expected start is the pay screen, carrying the circle id.
        list.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so the wait after the second tap
        // only sees the new start.
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayLiveLectureActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(circleId, pay.getIntExtra("circleId", 0));

        // Granting the lecture on the server is all that changes, yet the same tap must now open
        // the room.
        PayApi.of(server()).grant(userId, 1, lectureId);
        list.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LiveRoomActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
