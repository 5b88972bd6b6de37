/*
 * Checks where the pay result screen leads. For a lecture bought through an order, the go button
 * opens the lecture's live room once the buyer owns it. For a gift voucher, opened with state 2
 * and a templet id, the same button opens the coupon info screen, which the voucher success screen
 * also reaches. Each test logs a user in first.
 */
package com.zalmeren.fClass.ui.pay;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.home.LiveRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.PayApi;

@RunWith(RobolectricTestRunner.class)
public class PayResultActivityTest {
    /** From an order's detail, "go" asks GO_TO_LEARN and opens the bought lecture's room. */
    @Test
    public void goToLearnOpensTheBoughtLecture() {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        String userId = server().userIdOf(phone);
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        int lectureId = server().addLecture(server().addCircle("音乐圈", teacher), teacher, "乐理");
        // Sells the lecture at 8. The result screen itself is given only type, name, orderDetail
        // and itemId.
        PayApi.of(server()).sell(1, lectureId, 8, 0, null);
        Intent intent = new Intent(MyApplication.getInstance(), PayResultActivity.class)
                .putExtra("type", 1).putExtra("name", "乐理").putExtra("orderDetail", true).putExtra("itemId", (long) lectureId);

        // Ownership is granted before the screen is built, so the go-to-learn check finds the
        // lecture already bought.
        PayApi.of(server()).grant(userId, 1, lectureId);
        PayResultActivity paid = Robolectric.buildActivity(PayResultActivity.class, intent).setup().get();
        click(paid, R.id.tv_go_to);
        // The screen finishes after the tap, and the room intent is then read from the starts it
        // recorded.
        waitFor(paid::isFinishing);
        Intent room = shadowOf(paid).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        // The room must get the lecture id as a string and the title that was passed in as name.
        assertEquals(String.valueOf(lectureId), room.getStringExtra("lectureId"));
        assertEquals("乐理", room.getStringExtra("lectureTitle"));
    }

    /** A bought gift voucher: the result and the voucher page both open its coupon info. */
    @Test
    public void voucherResultOpensTheCouponInfo() {
        AppTest.loginNewUser();
        // State 2 with templetId 7 is expected to give the voucher title and to lead to the coupon
        // info screen.
        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, new Intent(MyApplication.getInstance(),
                PayResultActivity.class).putExtra("state", 2).putExtra("templetId", 7)).setup().get();
        assertEquals("赠送", ((TextView) result.findViewById(R.id.tv_actionbar_title)).getText().toString());
        click(result, R.id.tv_go_to);
        Intent info = shadowOf(result).getNextStartedActivity();
        assertEquals(CouponInfoActivity.class.getName(), info.getComponent().getClassName());
        CouponInfoActivity infoScreen = Robolectric.buildActivity(CouponInfoActivity.class, info).setup().get();
        // The info screen shows the templet id that was passed through, here 7.
        assertEquals("券编号：7", ((TextView) infoScreen.findViewById(R.id.tv_coupon_templet)).getText().toString());

        // Built without any intent, yet its look-ticket button must still open the coupon info
        // screen.
        PayVoucherSuccessActivity voucher = Robolectric.buildActivity(PayVoucherSuccessActivity.class).setup().get();
        click(voucher, R.id.tv_look_ticket_info);
        assertEquals(CouponInfoActivity.class.getName(),
                shadowOf(voucher).getNextStartedActivity().getComponent().getClassName());
    }
}
