/*
 * Robolectric tests of the main screen: keeping or dropping a stored login when the app starts
 * again, switching between the course and me tabs, and passing activity results on to the screen's
 * fragments. Each test first logs in a fresh phone through AppTest.codeLogin and starts
 * MainActivity with the intent that call returns. The restart tests also clear the application's
 * mUserStatusChecked flag, so the stored login is checked again, as the waits on mUserStatus
 * expect.
 */
package com.zalmeren.fClass.ui;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.helper.LoginHelper;
import com.zalmeren.fClass.sp.UserSp;
import com.zalmeren.fClass.ui.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Logs a new user in, then opens the main screen as on a later start of the app. */
    private MainActivity startAfterRestart(String accessToken) {
        // The login runs first, so an accessToken given here overwrites the token that this login
        // stored.
        Intent intent = AppTest.codeLogin(AppTest.newPhone());
        // Clearing the flag before the activity is built makes the start behave like a later run
        // of the app.
        MyApplication.getInstance().mUserStatusChecked = false;
        // With null the token from the login stays, and the server accepts it. Any other string
        // replaces that token.
        if (accessToken != null) {
            UserSp.getInstance(MyApplication.getInstance()).setAccessToken(accessToken);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void storedLoginTheServerAcceptsStays() {
        MainActivity main = startAfterRestart(null);
        // The status changes asynchronously, so the test waits on it instead of asserting right
        // after setup.
        waitFor(() -> MyApplication.getInstance().mUserStatus == LoginHelper.STATUS_USER_VALIDATION);
        assertFalse(main.isFinishing());
        // No activity was started, which shows the screen kept the user instead of sending them to
        // login.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void storedLoginWithInvalidTokenGoesBackToLogin() {
        MainActivity main = startAfterRestart("no-such-token");
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After the server refuses the token, the user status is set to token overdue.
        assertEquals(LoginHelper.STATUS_USER_TOKEN_OVERDUE, MyApplication.getInstance().mUserStatus);
    }

    @Test
    public void tabsSwitch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                AppTest.codeLogin(AppTest.newPhone())).setup().get();
        // Fragments are looked up by tag. The course tab is the one shown after setup.
        Fragment course = main.getSupportFragmentManager().findFragmentByTag("tab_course");
        assertTrue(course.isVisible());
        assertTrue(main.findViewById(R.id.tv_tab_course).isSelected());

        click(main, R.id.tv_tab_me);
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("tab_me");
        assertTrue(me.isVisible());
        assertFalse(course.isVisible());
        assertTrue(main.findViewById(R.id.tv_tab_me).isSelected());

        click(main, R.id.tv_tab_course);
        // The same course instance becomes visible again, so switching tabs shows and hides the
        // existing fragments rather than replacing them.
        assertTrue(course.isVisible());
        assertFalse(me.isVisible());
    }

    /**
     * A fragment with no view that records the request code and data it is given, so the test can
     * see what the activity passes on.
     */
    public static class ResultFragment extends Fragment {
        int requestCode;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.data = data;
        }
    }

    @Test
    public void activityResultReachesTheFragments() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                AppTest.codeLogin(AppTest.newPhone())).setup().get();
        ResultFragment fragment = new ResultFragment();
        // commitNow attaches the fragment synchronously, before the result is delivered.
        main.getSupportFragmentManager().beginTransaction().add(fragment, "result").commitNow();

        Intent request = new Intent(Intent.ACTION_PICK);
        // The request is started from the activity itself, and the test expects the fragment to
        // receive exactly 2002.
        main.startActivityForResult(request, 2002);
        Intent data = new Intent().putExtra("path", "/sdcard/a.ppt");
        // Delivers the result for the pending request. The fragment's fields are set only if
        // MainActivity passes the result on.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, data);
        assertEquals(2002, fragment.requestCode);
        assertEquals("/sdcard/a.ppt", fragment.data.getStringExtra("path"));
    }
}
