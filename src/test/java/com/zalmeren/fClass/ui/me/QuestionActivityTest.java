/*
 * A Robolectric test that the help screen loads the help page from the configured share URL, with
 * the logged-in user's access token as a query parameter.
 */
package com.zalmeren.fClass.ui.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.sp.UserSp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {

    @Test
    public void loadsTheHelpPageWithTheToken() {
        AppTest.loginNewUser();
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        String token = UserSp.getInstance(activity).getAccessToken("");
        // The expected URL is shareUrl + "medu/questionHelp?access_token=" + the token stored at
        // login.
        assertEquals(MyApplication.getInstance().getConfig().shareUrl + "medu/questionHelp?access_token=" + token,
                shadowOf((WebView) activity.findViewById(R.id.wv_questions)).getLastLoadedUrl());
    }
}
