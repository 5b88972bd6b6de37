/*
 * Robolectric tests of the about screen: it shows the app name and version, its call row dials the
 * phone number, and a double tap on the app icon opens a dialog that leads to the student or the
 * teacher config screen. setUp builds a fresh screen before each test. touchIcon sends real down
 * and up events through the window and then runs the main looper. chooseSide taps twice, picks an
 * item in the latest dialog and returns the class name of the screen that was started.
 */
package com.zalmeren.fClass.ui.me;

import static com.zalmeren.fClass.AppTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.fClass.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private AboutActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    /** A tap (down and up) on the icon, through the window as a finger would. */
    private void touchIcon() {
        View icon = activity.findViewById(R.id.iv_app);
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        // The touch lands on the icon's centre in window coordinates; an icon at (100, 200) sized
        // 80x60 is touched at (140, 230).
        float x = at[0] + icon.getWidth() / 2f, y = at[1] + icon.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the touch posted, so a dialog opened by it exists before the caller looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String chooseSide(int which) {
        touchIcon();
        // The second tap is what opens the dialog; oneTapOpensNothing checks that one tap alone
        // does not.
        touchIcon();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择要修改的配置", shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(which);
        // getNextStartedActivity takes the intent off the queue, so each call of chooseSide sees
        // only the screen its own choice opened.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsNameAndVersionAndDials() {
        assertEquals("F课堂 2.6.0", ((TextView) activity.findViewById(R.id.version_tv)).getText().toString());
        click(activity, R.id.rl_call_me);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + activity.getString(R.string.me_phone_number), dial.getDataString());
    }

    @Test
    public void twoTouchesOnTheIconOpenStudentOrTeacherConfig() {
        assertEquals(SettingStudentExceptionValue.class.getName(), chooseSide(0));
        assertEquals(SettingTeacherExceptionValue.class.getName(), chooseSide(1));
        // The teacher screen is built on its own to check the title it sets.
        SettingTeacherExceptionValue teacher = Robolectric.buildActivity(SettingTeacherExceptionValue.class).setup().get();
        assertEquals("教师端配置", ((TextView) teacher.findViewById(R.id.tv_actionbar_title)).getText().toString());
    }

    @Test
    public void oneTapOpensNothing() {
        touchIcon();
        // Null means no dialog was shown in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
