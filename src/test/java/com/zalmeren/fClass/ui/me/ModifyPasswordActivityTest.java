/*
 * Robolectric tests of changing the password of a bound account. setUp logs in a fresh phone user
 * and binds a new name with the password "secret1", so an old password exists to change. modify
 * builds a fresh screen, fills the three fields and taps finish. It returns at once, so tests wait
 * for the screen to close or for a toast. The tests cover a successful change checked by logging
 * in, a wrong old password and three local checks.
 */
package com.zalmeren.fClass.ui.me;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.type;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.account.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {
    private String name;

    @Before
    public void setUp() {
        // a phone user has no password: bind an account with one first
        AppTest.loginNewUser();
        name = AppTest.newLoginName();
        AccountAddActivity add = AppTest.bindAccount(name, "secret1");
        waitFor(add::isFinishing);
    }

    /**
     * Each call builds a new screen, so the local checks in one test do not carry field contents
     * or state into the next.
     */
    private ModifyPasswordActivity modify(String oldPassword, String newPassword, String sure) {
        ModifyPasswordActivity activity = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(activity, R.id.et_input_old_password, oldPassword);
        type(activity, R.id.et_input_new_password, newPassword);
        type(activity, R.id.et_sure_password, sure);
        click(activity, R.id.tv_modify_finish);
        return activity;
    }

    @Test
    public void changePasswordThenOnlyTheNewOneLogsIn() {
        ModifyPasswordActivity activity = modify("secret1", "newpass2", "newpass2");
        waitFor(activity::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // After the change the old password must fail to log in, and only the new one succeeds.
        AppTest.accountLogin(name, "secret1");
        waitForToast("账号或密码错误");
        LoginActivity login = AppTest.accountLogin(name, "newpass2");
        waitFor(login::isFinishing);
    }

    @Test
    public void serverRefusesWrongOldPassword() {
        ModifyPasswordActivity activity = modify("wrong99", "newpass2", "newpass2");
        // The refusal arrives as the server's toast, and the screen stays open.
        waitForToast("原密码错误");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void localChecksStopTheChange() {
        // An empty old password is refused first; "abc" gets the old_password_wrong message;
        // mismatched new passwords show the mismatch row and their own toast.
        ModifyPasswordActivity activity = modify("", "newpass2", "newpass2");
        assertEquals(activity.getString(R.string.old_password_no_empty), ShadowToast.getTextOfLatestToast());
        activity = modify("abc", "newpass2", "newpass2");
        assertEquals(activity.getString(R.string.old_password_wrong), ShadowToast.getTextOfLatestToast());
        activity = modify("secret1", "newpass2", "newpass3");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_password_is_equal).getVisibility());
        assertEquals(activity.getString(R.string.newd_password_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
