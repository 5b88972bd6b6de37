/*
 * Drives the account screens end to end against the stub server: registering with a name and
 * password, with or without a phone, logging in with an account, and resetting a forgotten
 * password through a phone code. fillRegister fills RegisterAccountActivity with the account name
 * typed last, and the callers then wait on the screen's checks. register() is package-visible so
 * other tests in the package can make accounts. Names get a suffix from System.nanoTime and phones
 * come from AppTest.newPhone, so a test's own names and phones are not already taken on the
 * server.
 */
package com.zalmeren.fClass.ui.account;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.requestCode;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.type;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.sp.UserSp;
import com.zalmeren.fClass.ui.MainActivity;
import com.zalmeren.fClass.util.MyClickableSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account login, register, forgot/reset password (JOBS A4, A6, A7). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Both password fields are filled before the account name, so the form is complete when the
     * name, typed last, is checked.
     */
    private static RegisterAccountActivity fillRegister(String account, String password) {
        RegisterAccountActivity activity = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        type(activity, R.id.et_input_password, password);
        type(activity, R.id.et_sure_password, password);
        type(activity, R.id.et_input_account, account);
        return activity;
    }

    /** Registers an account through the screen, with a phone and its code. */
    static void register(String account, String password, String phone) {
        RegisterAccountActivity activity = fillRegister(account, password);
        // The finish button's text turns white once the form is accepted; a taken name leaves it
        // gray_text_color_89, as nameChangedWhileItsCheckRunsIsCheckedAgain shows. Waiting here
        // means the name check has come back before the phone is typed.
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_register_account_end)).getCurrentTextColor()
                == activity.getColor(R.color.white));
        type(activity, R.id.phone_numer_edit, phone);
        // the code is sent once the phone is known to be free
        waitFor(() -> requestCodeIfFree(activity, phone));
        // The code typed is the one the stub server recorded for this phone.
        type(activity, R.id.password_edit, server().smsCode(phone));
        click(activity, R.id.tv_register_account_end);
        waitForToast("注册成功");
        // Registration ends with the success toast and then the screen finishing; both are waited
        // on because the server replies asynchronously.
        waitFor(activity::isFinishing);
    }

    /**
     * Clicks the code button only while the server holds no code for the phone, then reports
     * whether one exists. Used as a waitFor condition, it keeps clicking until a request goes
     * through and never asks for a second code after one has arrived.
     */
    private static boolean requestCodeIfFree(Activity activity, String phone) {
        if (server().smsCode(phone) == null) {
            click(activity, R.id.request_login_code);
        }
        return server().smsCode(phone) != null;
    }

    @Test
    public void registeredAccountLogsIn() {
        // The modulo keeps the suffix short. For example, a nanoTime of 98765432123456 gives
        // 123456 and the name user123456.
        String account = "user" + System.nanoTime() % 1000000;
        String phone = AppTest.newPhone();
        register(account, "secret12", phone);
        // The account and the phone resolve to the same user id, so a register with a phone
        // attaches the name to that phone's user.
        assertEquals(server().userIdOf(phone), server().userIdOf(account));

        LoginActivity login = AppTest.accountLogin(account, "secret12");
        assertEquals(MainActivity.class.getName(), AppTest.nextScreen(login).getComponent().getClassName());
        assertEquals(account, UserSp.getInstance(login).getLoginName(""));
        // An account login stores login type 2. The 1 is only the default passed to the getter.
        assertEquals(2, UserSp.getInstance(login).getLoginType(1));
    }

    @Test
    public void accountLoginRefusesWrongPasswordAndEmptyFields() {
        LoginActivity login = AppTest.accountLogin("", "whatever");
        // The empty-account and empty-password refusals are read from the latest toast right after
        // the click, because they happen before any request. The server's wrong-password refusal
        // has to be waited for.
        assertEquals(login.getString(R.string.please_input_account), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_account, "nobody99");
        type(login, R.id.et_account_password, "");
        click(login, R.id.login_btn);
        assertEquals(login.getString(R.string.please_input_password), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_account_password, "wrongpass");
        click(login, R.id.login_btn);
        waitForToast("账号或密码错误");
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerWithoutPhoneAfterConfirmAndTakenNameOrPhoneIsReminded() {
        String account = "solo" + System.nanoTime() % 1000000;
        RegisterAccountActivity activity = fillRegister(account, "secret12");
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_register_account_end)).getCurrentTextColor()
                == activity.getColor(R.color.white));
        // With no phone entered, the finish button opens a confirmation dialog instead of
        // registering at once.
        click(activity, R.id.tv_register_account_end);
        // no phone: the dialog tells a new account is made; OK registers it
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_point_ok).performClick();
        waitForToast("注册成功");
        assertNotNull(server().userIdOf(account));

        // Registering the same name again makes the check find it taken and show its reminder row.
        RegisterAccountActivity again = fillRegister(account, "secret12");
        waitFor(() -> again.findViewById(R.id.ll_remind_account_is_used).getVisibility() == View.VISIBLE);
        // loginNewUser returns a phone that already has a user, so typing it shows the phone-taken
        // reminder.
        String phone = AppTest.loginNewUser();
        type(again, R.id.phone_numer_edit, phone);
        waitFor(() -> again.findViewById(R.id.ll_remind_phone_is_used).getVisibility() == View.VISIBLE);
    }

    @Test
    public void nameChangedWhileItsCheckRunsIsCheckedAgain() {
        String taken = "taken" + System.nanoTime() % 1000000;
        // The taken name is added on the server directly, so the screen learns of it only through
        // its own check.
        server().addAccount(taken, "secret12");
        // the free name's check is under way when the name is changed to a taken one
        RegisterAccountActivity activity = fillRegister("free" + System.nanoTime() % 1000000, "secret12");
        // The name is changed while the check of the free name may still be running. The test
        // expects the shown result to match the current text.
        type(activity, R.id.et_input_account, taken);
        waitFor(() -> activity.findViewById(R.id.ll_remind_account_is_used).getVisibility() == View.VISIBLE);
        assertEquals(activity.getColor(R.color.gray_text_color_89),
                ((TextView) activity.findViewById(R.id.tv_register_account_end)).getCurrentTextColor());
        // With the button in its gray state, a click opens no dialog, unlike the phoneless
        // register flow above.
        click(activity, R.id.tv_register_account_end);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void protocolLinkOpensTheAgreement() {
        RegisterAccountActivity activity = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        TextView protocol = activity.findViewById(R.id.tv_register_protocol);
        // Finds every MyClickableSpan across the whole text and calls the first one's onClick
        // directly instead of simulating a tap. An empty array would throw
        // ArrayIndexOutOfBoundsException.
        MyClickableSpan[] spans = ((Spanned) protocol.getText()).getSpans(0, protocol.length(), MyClickableSpan.class);
        spans[0].onClick(protocol);
        assertEquals(RegisterProtocolActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordResetsItAndOnlyTheNewOneLogsIn() {
        String account = "forget" + System.nanoTime() % 1000000;
        String phone = AppTest.newPhone();
        register(account, "oldpass1", phone);

        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.password_edit, requestCode(forget, phone));
        click(forget, R.id.tv_reset_password);
        waitFor(forget::isFinishing);
        Intent next = shadowOf(forget).getNextStartedActivity();
        // The next screen receives the phone as an extra, and that intent is used unchanged to
        // start ResetPasswordActivity.
        assertEquals(phone, next.getStringExtra("phone"));

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
        type(reset, R.id.et_input_new_password, "newpass1");
        type(reset, R.id.et_input_sure_password, "newpass1");
        click(reset, R.id.tv_reset_password);
        waitForToast("密码重置成功");
        waitFor(reset::isFinishing);

        // After the reset, the old password gets the server's wrong account or password toast, and
        // only the new one reaches MainActivity.
        AppTest.accountLogin(account, "oldpass1");
        waitForToast("账号或密码错误");
        assertEquals(MainActivity.class.getName(),
                AppTest.nextScreen(AppTest.accountLogin(account, "newpass1")).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordRefusesWrongCode() {
        String phone = AppTest.newPhone();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        requestCode(forget, phone);
        // Picks a code that differs from the real one: 111111 when the server's code is 000000,
        // otherwise 000000.
        type(forget, R.id.password_edit, "000000".equals(server().smsCode(phone)) ? "111111" : "000000");
        click(forget, R.id.tv_reset_password);
        waitForToast("验证码错误");
        assertNull(shadowOf(forget).getNextStartedActivity());
    }
}
