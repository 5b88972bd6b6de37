/*
 * Robolectric tests of the info page for one of the user's circles, opened with a circle id and a
 * level. They check what the page shows, which screens its buttons start and with which extras,
 * and what it passes back. A deleted circle and a third-level circle each hide some actions. The
 * open helper waits for the circle's name to load, and every other check depends on that wait.
 */
package com.zalmeren.fClass.ui.createcircle;

import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.learningcircle.LearningCircleDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MyCircleInfoActivityTest {

    /**
     * The page loads the circle from the server, so its name text stays empty until the response
     * arrives; the wait on it makes every later check see loaded data.
     */
    private static MyCircleInfoActivity open(int circleId, int level) {
        MyCircleInfoActivity activity = Robolectric.buildActivity(MyCircleInfoActivity.class, new Intent(MyApplication.getInstance(),
                MyCircleInfoActivity.class).putExtra("circleId", circleId).putExtra("level", level)).setup().get();
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_circle_name)).getText().length() > 0);
        return activity;
    }

    /** A published circle: its name and introduction; enter, create a sub-circle, edit, and a refresh passed back. */
    @Test
    public void showsTheCircleAndOpensItsActions() {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        String s = phone.substring(7);
        int circle = server().addCircle("生物" + s, server().userIdOf(phone), 0, true);
        // The introduction is stored as HTML.
        server().setCircleInfo(circle, "", "<p>细胞与遗传</p>");

        MyCircleInfoActivity activity = open(circle, 1);
        assertEquals("生物" + s, ((TextView) activity.findViewById(R.id.tv_circle_name)).getText().toString());
        // The introduction reaches the WebView through loadDataWithBaseURL, and the shadow records
        // the data of the last such call.
        assertEquals("<p>细胞与遗传</p>", shadowOf((WebView) activity.findViewById(R.id.wv_learning_circle_desc)).getLastLoadDataWithBaseURL().data);
        // The closed notice stays hidden while the circle exists.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_close_circle).getVisibility());

        AppTest.click(activity, R.id.tv_into_circle);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(LearningCircleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(circle, detail.getIntExtra("circleId", 0));

        AppTest.click(activity, R.id.tv_create_son_circle);
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CreateCircleActivity.class.getName(), create.intent.getComponent().getClassName());
        assertEquals(circle, create.intent.getIntExtra("circleId", 0));
        assertEquals("生物" + s, create.intent.getStringExtra("circleName"));

        AppTest.click(activity, R.id.btn_actionbar_right);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(edit.intent.getBooleanExtra("isEdit", false));
        assertEquals("<p>细胞与遗传</p>", edit.intent.getStringExtra("circleDes"));
        // isPublish is 1 for this published circle.
        assertEquals(1, edit.intent.getIntExtra("isPublish", 0));

        // After an edit returns with refreshFlag, the page finishes and passes the flag on in its
        // own result, so the screen that opened it can reload.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("refreshFlag", true));
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("refreshFlag", false));
    }

    /** A third-level circle offers no sub-circle; a deleted one shows its notice and can't be entered. */
    @Test
    public void aDeletedCircleShowsItsNotice() {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        String s = phone.substring(7);
        String userId = server().userIdOf(phone);
        int top = server().addCircle("化学" + s, userId, 0, true);
        // The inner call makes the second-level circle 化合物 under the top one, and 有机 is created
        // under it on the third level.
        int third = server().addCircle("有机" + s, userId, server().addCircle("化合物" + s, userId, top, true), true);
        // Level 3 is passed in the intent, and at that level the page hides the create-sub-circle
        // action.
        assertEquals(View.GONE, open(third, 3).findViewById(R.id.tv_create_son_circle).getVisibility());

        // Reopening after the delete makes the page load the circle in its deleted state.
        server().deleteCircle(third);
        MyCircleInfoActivity activity = open(third, 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_close_circle).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_into_circle).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_actionbar_right).getVisibility());
    }
}
