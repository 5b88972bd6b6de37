package com.zalmeren.fClass;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.type;
import static com.zalmeren.fClass.AppTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalmeren.fClass.ui.account.LoginActivity;

import org.robolectric.Robolectric;

/**
 * Logging in through the login screen, as a person does; each returns the Intent that opens the
 * main screen.
 */
public final class LoginSteps {
    private LoginSteps() {
    }

    /** Logs the phone in with an SMS code (the user is created on its first login). */
    public static Intent codeLogin(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_numer_edit, phone);
        click(login, R.id.request_login_code);
        // the countdown starts once the server sent the code (a code of an earlier login is kept)
        waitFor(() -> !login.findViewById(R.id.request_login_code).isClickable());
        type(login, R.id.password_edit, server().smsCode(phone));
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs an account in with its login name and password. */
    public static Intent accountLogin(String loginName, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_change_login_type);
        type(login, R.id.et_account, loginName);
        type(login, R.id.et_account_password, password);
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }
}
