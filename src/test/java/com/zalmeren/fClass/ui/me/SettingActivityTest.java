/*
 * Robolectric tests of the settings screen: its rows start their screens, the account row's result
 * updates the shown login name, and logging out clears the stored login, broadcasts a logout and
 * leaves only a login screen. setUp logs in a fresh user and builds the screen. assertOpens clicks
 * a row and compares the next started screen's class name.
 */
package com.zalmeren.fClass.ui.me;

import static com.zalmeren.fClass.AppTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.helper.LoginHelper;
import com.zalmeren.fClass.sp.UserSp;
import com.zalmeren.fClass.ui.MainActivity;
import com.zalmeren.fClass.ui.account.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private SettingActivity activity;

    @Before
    public void setUp() {
        AppTest.loginNewUser();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Each call consumes one started intent, so successive calls each check only the screen their
     * own click opened.
     */
    private void assertOpens(int row, Class<? extends Activity> screen) {
        click(activity, row);
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsOpenTheirScreens() {
        assertOpens(R.id.rl_modify_password, ModifyPasswordActivity.class);
        assertOpens(R.id.rl_question, QuestionActivity.class);
        assertOpens(R.id.rl_about, AboutActivity.class);
        click(activity, R.id.rl_account);
        // The account row is started for a result, so it is read from the for-result queue.
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AccountAddActivity.class.getName(), add.intent.getComponent().getClassName());

        // a bound account comes back RESULT_OK: the row shows the new login name
        UserSp.getInstance(activity).setLoginName("teacher01");
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, new Intent());
        assertEquals("teacher01", ((TextView) activity.findViewById(R.id.tv_setting_account)).getText().toString());
    }

    @Test
    public void logoutClearsLoginBroadcastsAndOpensLogin() {
        // the real flow: MainActivity (logged in) under the settings
        shadowOf(activity).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(activity, R.id.tv_logout);
        UserSp userSp = UserSp.getInstance(activity);
        assertEquals("", userSp.getUserId(""));
        assertEquals("", userSp.getAccessToken(""));
        // After logout the application's status returns to the plain phone-user value.
        assertEquals(LoginHelper.STATUS_USER_SIMPLE_TELPHONE, MyApplication.getInstance().mUserStatus);
        assertTrue(shadowOf(MyApplication.getInstance()).getBroadcastIntents().stream()
                .anyMatch(i -> LoginHelper.ACTION_LOGOUT.equals(i.getAction())));
        // MainActivity answers the broadcast: one login screen opens, both screens close
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Null here means exactly one login screen was started.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        assertTrue(main.isFinishing());
    }
}
