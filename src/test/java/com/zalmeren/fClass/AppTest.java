package com.zalmeren.fClass;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.fClass.ui.account.LoginActivity;
import com.zalmeren.fClass.ui.me.AccountAddActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Shared steps of the tests: the stub server, waiting for the server's answers on the main looper,
 * and typing into the screens.
 */
public final class AppTest {
    private AppTest() {
    }

    public static ApiServer server() {
        return TestMyApplication.server();
    }

    /** Runs the main looper until the condition holds; the answers of the server arrive there. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Waits until a toast shows the text. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks for a code on the screen and waits until the server has "sent" it; returns it. */
    public static String requestCode(Activity activity, String phone) {
        type(activity, R.id.phone_numer_edit, phone);
        click(activity, R.id.request_login_code);
        waitFor(() -> !activity.findViewById(R.id.request_login_code).isClickable());
        return server().smsCode(phone);
    }

    /** A phone number no other test uses. */
    public static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }

    /** Logs the phone in with an SMS code (the user is made at its first login); returns the Intent that opens the main screen. */
    public static Intent codeLogin(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (login.findViewById(R.id.rl_account).getVisibility() == View.VISIBLE) {
            click(login, R.id.tv_change_login_type); // after an account login it opens in account mode
        }
        type(login, R.id.password_edit, requestCode(login, phone));
        click(login, R.id.login_btn);
        return nextScreen(login);
    }

    /** Waits until the login screen closes; returns the Intent it opened. */
    public static Intent nextScreen(LoginActivity login) {
        waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs a new user in through LoginActivity with an SMS code; returns the user's phone. */
    public static String loginNewUser() {
        String phone = newPhone();
        codeLogin(phone);
        return phone;
    }

    /** Starts a login through LoginActivity's account mode; returns the login screen. */
    public static LoginActivity accountLogin(String loginName, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (login.findViewById(R.id.rl_account).getVisibility() != View.VISIBLE) {
            click(login, R.id.tv_change_login_type);
        }
        type(login, R.id.et_account, loginName);
        type(login, R.id.et_account_password, password);
        click(login, R.id.login_btn);
        return login;
    }

    /** Fills in AccountAddActivity for the logged-in user and submits it; returns the screen. */
    public static AccountAddActivity bindAccount(String loginName, String password) {
        AccountAddActivity add = Robolectric.buildActivity(AccountAddActivity.class).setup().get();
        type(add, R.id.et_input_password, password);
        type(add, R.id.et_sure_password, password);
        type(add, R.id.et_input_account, loginName);
        shadowOf(Looper.getMainLooper()).idle();
        click(add, R.id.tv_add_finish);
        return add;
    }

    /** A login name no other test uses. */
    public static String newLoginName() {
        return "u" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }
}
