/*
 * Opens each kind of lecture screen the way the lecture list does. setUp fills a circle with two
 * lectures by one teacher and one by the user, opens the list and waits for all three. tap clicks
 * a row, waits for the trade check to start a screen, checks its class and builds it. The cases
 * check the live room's texts and circle link, the self-learning screen of an ended lecture and
 * the lecturer room of the user's own lecture.
 */
package com.zalmeren.fClass.ui.home;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.learningcircle.LearningCircleDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The lecture rooms, opened as a circle's lecture list opens them for a tapped lecture. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomActivityTest {
    private int circleId;
    /**
     * The list opened in setUp; tap starts screens from it.
     */
    private AllLectureAcitivity lectures;

    /** A circle of three lectures: one of the user's, one of another teacher and one ended. */
    @Before
    public void setUp() {
        String teacher = server().userIdOf(AppTest.loginNewUser());
        circleId = server().addCircle("生物圈", teacher);
        // setLecture gives the teacher's two lectures the descriptions the rooms must show.
        server().setLecture(server().addLecture(circleId, teacher, "细胞"), 2, "细胞的结构");
        server().setLecture(server().addLecture(circleId, teacher, "遗传"), 1, "孟德尔定律");
        // A second new user is logged in after the teacher, joins the circle and adds the newest
        // lecture, so that lecture is this user's own.
        String me = server().userIdOf(AppTest.loginNewUser());
        server().joinCircle(me, circleId);
        server().addLecture(circleId, me, "我的讲座");
        lectures = Robolectric.buildActivity(AllLectureAcitivity.class, new Intent(MyApplication.getInstance(),
                AllLectureAcitivity.class).putExtra("circleId", circleId).putExtra("couresName", "生物圈")).setup().get();
        ListView list = (ListView) lectures.findViewById(R.id.xlv_lecture);
        // Three lectures plus the two extra adapter rows.
        waitFor(() -> list.getAdapter().getCount() - 2 == 3);
    }

    /** Taps the row (newest first: 1 mine, 2 ended, 3 live) and opens the screen it starts. */
    private Activity tap(int row, Class<? extends Activity> expected) {
        ((ListView) lectures.findViewById(R.id.xlv_lecture)).performItemClick(null, row, 0);
        // the list asks CHECK_IS_TRADE first
        waitFor(() -> shadowOf(lectures).peekNextStartedActivity() != null);
        // get, unlike peek, takes the Intent away, so a second tap in the same case sees only its
        // own Intent.
        Intent intent = shadowOf(lectures).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aLiveLectureOpensTheLiveRoomWithItsCircle() {
        Activity room = tap(3, LiveRoomActivity.class);
        assertEquals("直播间", text(room, R.id.tv_actionbar_title));
        assertEquals("细胞", text(room, R.id.tv_lecture_title));
        assertEquals("细胞的结构", text(room, R.id.tv_lecture_desc));
        assertEquals("直播中", text(room, R.id.tv_lecture_state));
        assertEquals(View.VISIBLE, room.findViewById(R.id.tv_lecture_start_time).getVisibility());
        // The circle link opens the circle detail with the lecture's circle id.
        click(room, R.id.tv_lecture_circle);
        Intent circle = shadowOf(room).getNextStartedActivity();
        assertEquals(LearningCircleDetailActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals(circleId, circle.getIntExtra("circleId", 0));
    }

    @Test
    public void anEndedLectureOpensSelfLearningAndTheUsersOwnTheLecturerRoom() {
        Activity self = tap(2, SelfLearningActivity.class);
        assertEquals("自学", text(self, R.id.tv_actionbar_title));
        assertEquals("遗传", text(self, R.id.tv_lecture_title));
        assertEquals("孟德尔定律", text(self, R.id.tv_lecture_desc));

        // The user's own lecture opens the lecturer room, which must stay open.
        Activity lecturer = tap(1, LecturerLiveRoomActivity.class);
        assertEquals("讲师直播间", text(lecturer, R.id.tv_actionbar_title));
        assertEquals("我的讲座", text(lecturer, R.id.tv_lecture_title));
        assertFalse(lecturer.isFinishing());
    }
}
