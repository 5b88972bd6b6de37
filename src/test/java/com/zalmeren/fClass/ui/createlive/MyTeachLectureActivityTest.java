/*
 * Checks the screen that lists the lectures the logged-in user teaches, against a server seeded by
 * the test. Each test logs in, adds circles and lectures through server(), builds
 * MyTeachLectureActivity and waits for its list to fill. The tests cover which lectures are
 * listed, the message shown when the access token is rejected, and the intents sent by the create
 * control and by a tapped row.
 */
package com.zalmeren.fClass.ui.createlive;

import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.bean.NewChairs;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.sp.UserSp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTeachLectureActivityTest {

    @Test
    public void listsTheLecturesTheUserTeaches() {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        String userId = server().userIdOf(phone);
        int circleId = server().addCircle("数学圈", userId);
        server().addLecture(circleId, userId, "函数");
        // A second user's lecture in the same circle must not be listed, so the wait below expects
        // one row rather than two.
        String other = AppTest.newPhone();
        AppTest.codeLogin(other);
        server().addLecture(circleId, server().userIdOf(other), "别人的讲座");
        // Logging back in as the first user makes the activity load that user's lectures rather
        // than the second user's.
        AppTest.codeLogin(phone);

        MyTeachLectureActivity activity = Robolectric.buildActivity(MyTeachLectureActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.xlv_lecture);
        // The adapter holds two rows beyond the lectures, one of them ahead of the data, so with
        // one lecture the count is 3 and position 1 holds it.
        waitFor(() -> list.getAdapter().getCount() - 2 == 1);
        assertEquals("函数", ((NewChairs.LectureListEntity) list.getAdapter().getItem(1)).getName());
    }

    @Test
    public void expiredLoginShowsTheServerMessage() {
        AppTest.codeLogin(AppTest.newPhone());
        // Replaces the stored token with one the server does not know, so the list request fails
        // and the screen should toast the server's message.
        UserSp.getInstance(MyApplication.getInstance()).setAccessToken("no-such-token");
        Robolectric.buildActivity(MyTeachLectureActivity.class).setup();
        waitForToast("登录已过期，请重新登录");
    }

    @Test
    public void theCreateControlAndARowOpenTheLectureScreen() {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        String userId = server().userIdOf(phone);
        int lectureId = server().addLecture(server().addCircle("物理圈", userId), userId, "力学");

        MyTeachLectureActivity activity = Robolectric.buildActivity(MyTeachLectureActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.xlv_lecture);
        waitFor(() -> list.getAdapter().getCount() - 2 == 1);
        AppTest.click(activity, R.id.tv_create_lecture);
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateLiveActivity.class.getName(), create.getComponent().getClassName());
        // The create control starts the lecture screen with no extras, while a row passes
        // lectureId together with isJump 1 and state 3.
        assertNull(create.getExtras());
        // Position 1 is the first lecture, past the leading extra row.
        list.performItemClick(null, 1, 1);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateLiveActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(lectureId, edit.getIntExtra("lectureId", 0));
        assertEquals(1, edit.getIntExtra("isJump", 0));
        assertEquals(3, edit.getIntExtra("state", 0));
    }
}
