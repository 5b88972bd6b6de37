/*
 * Tests the "me" tab of MainActivity under Robolectric. Each test signs a user in through the
 * AppTest helpers against the test server, builds MainActivity, taps the tab and reads the header
 * TextViews. The three cases are an account login, a phone-code login that follows another user's
 * logout, and an account bound after login, checked when the tab is opened again.
 */
package com.zalmeren.fClass.ui.home.zdview;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.MainActivity;
import com.zalmeren.fClass.ui.me.AccountAddActivity;
import com.zalmeren.fClass.ui.me.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZdMeFragmentTest {

    /**
     * Builds the activity from the intent and runs setup() (create, start, resume), then taps the
     * tab so the header views exist before any lookup.
     */
    private MainActivity openMeTab(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        click(main, R.id.tv_tab_me);
        return main;
    }

    /**
     * Casts without checking, so an id that is not a TextView, or is not on screen, fails the test
     * with an exception rather than an assertion.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAccountAndNameAndOpensSettings() {
        String account = "me" + AppTest.newPhone();
        server().addAccount(account, "secret1");
        MainActivity main = openMeTab(AppTest.nextScreen(AppTest.accountLogin(account, "secret1")));
        assertEquals(account, text(main, R.id.tv_user_job_num));
        // no name given: the nickname, which is the account for a registered account
        assertEquals(account, text(main, R.id.tv_user_name));

        // Tapping the right header icon must start SettingActivity; getNextStartedActivity takes
        // that intent off the shadow's queue.
        main.findViewById(R.id.lv_img_share_right).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneUserWithoutAccountShowsNickname() {
        // an account user logs out first: the next user is not shown that account
        String account = "me" + AppTest.newPhone();
        server().addAccount(account, "secret1");
        openMeTab(AppTest.nextScreen(AppTest.accountLogin(account, "secret1")));
        // The logout runs on a SettingActivity built on its own, so the stored session is cleared
        // before the phone user logs in.
        click(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.tv_logout);

        String phone = AppTest.newPhone();
        MainActivity main = openMeTab(AppTest.codeLogin(phone));
        assertEquals(main.getString(R.string.home_no_account), text(main, R.id.tv_user_job_num));
        // The name shows the first three characters, four stars, then everything from index 7; an
        // 11-character number abcdefghijk shows as abc****hijk.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(main, R.id.tv_user_name));
    }

    @Test
    public void boundAccountShowsWhenTheTabOpensAgain() {
        AppTest.loginNewUser();
        String name = AppTest.newLoginName();
        AccountAddActivity add = AppTest.bindAccount(name, "secret1");
        // Waiting for the bind screen to finish makes sure the binding request has completed
        // before the tab is rebuilt.
        AppTest.waitFor(add::isFinishing);
        // An empty intent works here because the login and the binding are already stored.
        assertEquals(name, text(openMeTab(new Intent()), R.id.tv_user_job_num));
    }
}
