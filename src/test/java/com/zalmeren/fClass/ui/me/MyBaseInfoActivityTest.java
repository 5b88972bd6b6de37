/*
 * A Robolectric test that the base info screen shows the logged-in phone user's number, a masked
 * nickname and a placeholder for the unset login name.
 */
package com.zalmeren.fClass.ui.me;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyBaseInfoActivityTest {

    /**
     * Reads a TextView's text as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheLoggedInUser() {
        String phone = AppTest.loginNewUser();
        MyBaseInfoActivity activity = Robolectric.buildActivity(MyBaseInfoActivity.class).setup().get();
        assertEquals(phone, text(activity, R.id.tv_telephone));
        // The nickname hides the middle digits: 13812345678 gives "138" + "****" + "5678".
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(activity, R.id.tv_nick_name));
        // A phone user who has bound no name sees the "未填写" placeholder.
        assertEquals("未填写", text(activity, R.id.tv_login_name));
    }
}
