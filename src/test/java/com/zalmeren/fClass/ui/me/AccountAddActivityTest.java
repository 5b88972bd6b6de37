/*
 * Robolectric tests of binding a login name and password to a user who signed in by phone, run
 * against the stub server reached through AppTest. setUp logs in a fresh phone user and keeps the
 * phone number. Each test binds through AppTest.bindAccount and then waits, because the bind
 * completes asynchronously. The tests check the server, the local user table, the shared
 * preferences and the screen as it looks when reopened.
 */
package com.zalmeren.fClass.ui.me;

import static com.zalmeren.fClass.AppTest.bindAccount;
import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.type;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.db.dao.UserDao;
import com.zalmeren.fClass.sp.UserSp;
import com.zalmeren.fClass.ui.account.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountAddActivityTest {
    private String phone;

    @Before
    public void setUp() {
        // The phone number is kept so that the server's user id can be looked up by it later.
        phone = AppTest.loginNewUser();
    }

    @Test
    public void bindFreeNameThenLogInWithIt() {
        String name = AppTest.newLoginName();
        AccountAddActivity add = bindAccount(name, "secret1");
        // The bind answers asynchronously; waitFor polls until the screen closes before anything
        // is checked.
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        String userId = server().userIdOf(phone);
        // The same user id under both the phone number and the name shows that the name was added
        // to the existing user, not to a new one.
        assertEquals(userId, server().userIdOf(name));
        assertEquals(name, UserDao.getInstance().getUserByUserId(userId).getLoginName());
        assertEquals(name, UserSp.getInstance(add).getLoginName(""));

        // now bound: the screen shows the name instead of the form
        AccountAddActivity again = Robolectric.buildActivity(AccountAddActivity.class).setup().get();
        // Built after the bind, this screen reads the stored name and hides the form.
        assertEquals(View.GONE, again.findViewById(R.id.ll_add_account).getVisibility());
        assertEquals(name, ((TextView) again.findViewById(R.id.tv_account)).getText().toString());

        // Logging in with the bound name must give back the same user id.
        LoginActivity login = AppTest.accountLogin(name, "secret1");
        waitFor(login::isFinishing);
        assertEquals(userId, UserSp.getInstance(login).getUserId(""));
    }

    @Test
    public void takenNameShowsReminderAndServerRefusesIt() {
        String name = AppTest.newLoginName();
        AccountAddActivity first = bindAccount(name, "secret1");
        waitFor(first::isFinishing);

        // A second, fresh user tries to take the name the first user already bound.
        AppTest.loginNewUser();
        AccountAddActivity add = bindAccount(name, "secret2");
        waitFor(() -> add.findViewById(R.id.ll_remind_account_is_used).getVisibility() == View.VISIBLE);
        waitForToast("该账号已被注册");
        // After the refusal the screen stays open so that another name can be entered.
        assertFalse(add.isFinishing());
    }

    @Test
    public void localChecksStopTheBind() {
        AccountAddActivity add = Robolectric.buildActivity(AccountAddActivity.class).setup().get();
        // An all-digit name is refused with its own message; "abc12" then fails the length check.
        type(add, R.id.et_input_account, "12345678");
        click(add, R.id.tv_add_finish);
        assertEquals(add.getString(R.string.account_all_number), ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_input_account, "abc12");
        click(add, R.id.tv_add_finish);
        assertEquals(add.getString(R.string.account_over_min_lenght), ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_input_account, AppTest.newLoginName());
        type(add, R.id.et_input_password, "secret1");
        type(add, R.id.et_sure_password, "secret9");
        // The mismatch row appears while typing, before finish is tapped.
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_password_is_equal).getVisibility());
        click(add, R.id.tv_add_finish);
        assertEquals(add.getString(R.string.please_input_right_password), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }
}
