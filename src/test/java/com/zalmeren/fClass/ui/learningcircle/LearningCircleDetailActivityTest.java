/*
 * Checks LearningCircleDetailActivity, which loads one circle by its int id. It shows the circle's
 * name in the title and the body, and its HTML intro as plain text. A tap on lectures starts
 * AllLectureAcitivity with the circle's id and name. An id with no circle makes the server's
 * message appear as a toast.
 */
package com.zalmeren.fClass.ui.learningcircle;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.home.AllLectureAcitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LearningCircleDetailActivityTest {

    /**
     * Unlike several other screens, this one takes circleId as an int extra.
     */
    private static LearningCircleDetailActivity open(int circleId) {
        return Robolectric.buildActivity(LearningCircleDetailActivity.class, new Intent(MyApplication.getInstance(),
                LearningCircleDetailActivity.class).putExtra("circleId", circleId)).setup().get();
    }

    @Test
    public void showsTheCircleAndOpensItsLectures() {
        String phone = AppTest.loginNewUser();
        int circleId = server().addCircle("物理圈", server().userIdOf(phone));
        // The intro is HTML, and the expected text is the same content with its tags removed,
        // compared after trimming.
        server().setCircleInfo(circleId, "cover.jpg", "<p>力学与<b>电磁学</b></p>");
        LearningCircleDetailActivity activity = open(circleId);
        TextView name = (TextView) activity.findViewById(R.id.tv_circle_name);
        // The detail arrives asynchronously, so the test waits for the name before checking the
        // other fields.
        waitFor(() -> "物理圈".equals(name.getText().toString()));
        assertEquals("物理圈", ((TextView) activity.findViewById(R.id.tv_actionbar_title)).getText().toString());
        assertEquals("力学与电磁学", ((TextView) activity.findViewById(R.id.tv_circle_intro)).getText().toString().trim());

        click(activity, R.id.tv_circle_lectures);
        Intent lectures = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllLectureAcitivity.class.getName(), lectures.getComponent().getClassName());
        assertEquals(circleId, lectures.getIntExtra("circleId", 0));
        // The name travels under the key "couresName", spelled as the receiving screen reads it.
        assertEquals("物理圈", lectures.getStringExtra("couresName"));
    }

    @Test
    public void anUnknownCircleShowsTheServerMessage() {
        AppTest.loginNewUser();
        open(999999);
        waitForToast("学习圈不存在");
    }
}
