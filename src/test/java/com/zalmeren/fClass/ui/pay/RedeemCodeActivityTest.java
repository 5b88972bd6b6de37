/*
 * Tests redeeming codes on the redeem screen against the test server. A code issued for a sold
 * lecture grants that lecture, shows a success dialog naming it, and leads to the bought list. A
 * second use of the same code is refused. An unknown code and a blank one each produce their own
 * toast. activate opens a fresh screen for every attempt, types the code and taps activate.
 */
package com.zalmeren.fClass.ui.pay;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.type;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PayApi;

@RunWith(RobolectricTestRunner.class)
public class RedeemCodeActivityTest {
    /**
     * Buyer's id, used for the ownership check after redeeming.
     */
    private String userId;
    /**
     * The sold lecture that the code is issued for.
     */
    private int lectureId;

    /** A logged-in user; a lecture of someone else's circle is sold. */
    @Before
    public void setUp() {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        userId = server().userIdOf(phone);
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        lectureId = server().addLecture(server().addCircle("物理圈", teacher), teacher, "力学入门");
        PayApi.of(server()).sell(1, lectureId, 20, 0, null);
    }

    /**
     * Builds a new screen on each call, so every attempt starts from an empty field and gets its
     * own dialog or toast.
     */
    private RedeemCodeActivity activate(String code) {
        RedeemCodeActivity activity = Robolectric.buildActivity(RedeemCodeActivity.class).setup().get();
        type(activity, R.id.et_redeem_code_value, code);
        click(activity, R.id.tv_code_activation);
        return activity;
    }

    @Test
    public void goodCodeGivesTheItemAndShowsIt() {
        // The code is tied to type 1 and the lecture, so redeeming it should make the buyer own
        // that lecture.
        String code = PayApi.of(server()).issueCode(1, lectureId);
        RedeemCodeActivity activity = activate(code);
        // The dialog appears after the server answers. Waiting for its content view as well
        // ensures the latest dialog is the success one before it is read.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_activation_content) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("激活成功！您已获得讲座：力学入门",
                ((TextView) dialog.findViewById(R.id.tv_activation_content)).getText().toString());
        assertTrue(PayApi.of(server()).isOwned(userId, 1, lectureId));

        dialog.findViewById(R.id.tv_go_bought).performClick();
        Intent bought = shadowOf(activity).getNextStartedActivity();
        assertEquals(HaveBoughtActivity.class.getName(), bought.getComponent().getClassName());
        // The bought list must be opened with itemType 4 and is then expected to show the lecture
        // by name.
        assertEquals(4, bought.getIntExtra("itemType", 0));
        HaveBoughtActivity boughtScreen = Robolectric.buildActivity(HaveBoughtActivity.class, bought).setup().get();
        TextView name = (TextView) boughtScreen.findViewById(R.id.tv_bought_name);
        waitFor(() -> "力学入门".equals(name.getText().toString()));

        // the code is used up
        activate(code);
        // Reusing the same code on a fresh screen must give the used-code toast.
        waitForToast("兑换码已被使用");
    }

    @Test
    public void unknownOrEmptyCodeShowsTheServerMessage() {
        activate("NOSUCHCODE");
        waitForToast("兑换码无效");
        // Two spaces count as no code and must give the enter-a-code toast.
        activate("  ");
        waitForToast("请输入兑换码");
    }
}
