/*
 * Drives the lecture order screen against the test server, starting from the lecture pay screen
 * and going through payment. orderFromPayScreen opens the pay screen with the extras a lecture
 * list would send, taps buy, and builds the order screen from the intent that was started. The
 * tests then pay by Alipay or WeChat and read the user's orders back from the server. They check
 * ownership, the pay-result broadcast, the result screen that is started, and whether the coupon
 * was used. AlipayPaid decides whether an Alipay payment completes, and tearDown sets it back to
 * false.
 */
package com.zalmeren.fClass.ui.pay;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AlipayPaid;
import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.helper.FinishActivityHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.CouponApi;
import stubserver.PayApi;

@RunWith(RobolectricTestRunner.class)
public class OtherOrderActivityTest {
    /**
     * Buyer's server id, used for orders, ownership and coupon lookups.
     */
    private String userId;
    /**
     * The lecture being bought; the result screen must receive it as both itemId and lectureId.
     */
    private int lectureId;
    /**
     * The teacher's circle, which the coupon templet is added to.
     */
    private int circleId;
    /**
     * Goods id of the lecture. The pay screen receives it, and the coupon chooser and the pay
     * broadcast must carry it on.
     */
    private long goodsId;

    /** A logged-in user and someone else's live lecture on sale for 20, promoted to 15. */
    @Before
    public void setUp() {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        userId = server().userIdOf(phone);
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        circleId = server().addCircle("数学圈", teacher);
        lectureId = server().addLecture(circleId, teacher, "微积分");
        goodsId = PayApi.of(server()).sell(1, lectureId, 20, 15, null);
    }

    @After
    public void tearDown() {
        // Clears the Alipay switch set by the paid tests.
        AlipayPaid.set(false);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the lecture's pay screen as a lecture list does, taps buy; returns the order screen. */
    private OtherOrderActivity orderFromPayScreen() {
        // The price does not come from these extras. The screen must show the goods' promoted
        // ¥15.00 rather than 20.
        Intent pay = new Intent(MyApplication.getInstance(), PayLiveLectureActivity.class)
                .putExtra("lectureId", String.valueOf(lectureId)).putExtra("liveId", "live" + lectureId)
                .putExtra("lectureTitle", "微积分").putExtra("lectureDesc", "极限与导数")
                .putExtra("startTime", "12-01 20:00").putExtra("state", 3)
                .putExtra("goodsId", goodsId).putExtra("hideAll", true);
        PayLiveLectureActivity payScreen = Robolectric.buildActivity(PayLiveLectureActivity.class, pay).setup().get();
        // The price label fills in after loading, so the buy tap waits for the promoted price to
        // appear.
        waitFor(() -> "¥15.00".equals(text(payScreen, R.id.tv_lecture_price)));
        click(payScreen, R.id.tv_buy_lecture);
        Intent order = shadowOf(payScreen).getNextStartedActivity();
        assertEquals(OtherOrderActivity.class.getName(), order.getComponent().getClassName());
        OtherOrderActivity activity = Robolectric.buildActivity(OtherOrderActivity.class, order).setup().get();
        assertEquals("微积分", text(activity, R.id.tv_order_name));
        assertEquals("¥15.00", text(activity, R.id.tv_pay_amount));
        return activity;
    }

    private JSONObject onlyOrder() {
        // Asserts that exactly one order exists, so a second payment attempt on the same screen
        // must reuse the order rather than place another.
        List<JSONObject> orders = PayApi.of(server()).ordersOf(userId);
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    @Test
    public void unpaidPaymentLeavesTheOrderUnpaid() {
        OtherOrderActivity activity = orderFromPayScreen();
        ((RadioButton) activity.findViewById(R.id.rb_ali_pay)).setChecked(true);
        click(activity, R.id.tv_submit_order);
        // Without AlipayPaid, the payment comes back unfinished: a toast appears, the screen stays
        // open and payState stays 0.
        waitForToast(activity.getString(R.string.pay_not_done));
        assertFalse(activity.isFinishing());
        assertEquals(0, onlyOrder().getIntValue("payState"));

        // WeChat: no WeChat app takes the request; the same order is paid again
        ((RadioButton) activity.findViewById(R.id.rb_wx_pay)).setChecked(true);
        click(activity, R.id.tv_submit_order);
        waitForToast(activity.getString(R.string.wx_not_installed));
        // After the WeChat attempt there is still one order with payState 0, and the lecture is
        // not owned after either attempt.
        assertEquals(0, onlyOrder().getIntValue("payState"));
        assertFalse(PayApi.of(server()).isOwned(userId, 1, lectureId));
    }

    @Test
    public void paidPaymentOwnsTheLectureAndOpensThePayResult() {
        OtherOrderActivity activity = orderFromPayScreen();
        AlipayPaid.set(true);
        ((RadioButton) activity.findViewById(R.id.rb_ali_pay)).setChecked(true);
        click(activity, R.id.tv_submit_order);
        // A completed payment finishes the screen with RESULT_OK and marks the single order paid,
        // with payState 1.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, onlyOrder().getIntValue("payState"));
        assertTrue(PayApi.of(server()).isOwned(userId, 1, lectureId));

        Intent paid = null;
        // Scans every broadcast the application has sent and keeps the last one with the
        // pay-result action.
        for (Intent i : shadowOf(MyApplication.getInstance()).getBroadcastIntents()) {
            if (FinishActivityHelper.ACTION_PAY_RESULT.equals(i.getAction())) paid = i;
        }
        // The broadcast must report success and name the goods id of what was paid.
        assertTrue(paid.getBooleanExtra("payResult", false));
        assertEquals(goodsId, paid.getLongExtra("goodsId", 0));

        // The result screen must get type 1, the lecture id as a long itemId and as a string
        // lectureId, state 3 and the title, all matching the pay screen's extras.
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("type", 0));
        assertEquals(lectureId, result.getLongExtra("itemId", 0));
        assertEquals(String.valueOf(lectureId), result.getStringExtra("lectureId"));
        assertEquals(3, result.getIntExtra("lectureState", 0));
        assertEquals("微积分", result.getStringExtra("name"));
    }

    /** A coupon chosen on the order screen lowers the amount; the paid order uses it up. */
    @Test
    public void chosenCouponLowersTheAmountAndIsUsedOncePaid() {
        // Creates a coupon templet in the seller's circle and has the buyer claim one coupon from
        // it.
        int templetId = CouponApi.of(server()).addTemplet(circleId, 10, 1, 10, 5);
        String couponId = CouponApi.of(server()).claim(userId, templetId);
        OtherOrderActivity activity = orderFromPayScreen();
        click(activity, R.id.tv_order_coupon);
        // The coupon chooser must have been started for a result, carrying the goods id.
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CouponsChooseActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals(goodsId, choose.getLongExtra("goodsId", 0));
        // Plays the chooser's answer: the coupon id and a discount of 5.0. The amount is then 15 -
        // 5 = 10, shown as ¥10.00.
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putExtra("couponId", couponId).putExtra("discount", 5.0));
        assertEquals("¥10.00", text(activity, R.id.tv_pay_amount));

        AlipayPaid.set(true);
        ((RadioButton) activity.findViewById(R.id.rb_ali_pay)).setChecked(true);
        click(activity, R.id.tv_submit_order);
        waitFor(activity::isFinishing);
        assertEquals(1, onlyOrder().getIntValue("payState"));
        // A non-zero usedTime on the claimed coupon shows that paying the order consumed it.
        assertTrue(CouponApi.of(server()).claimsOf(userId, templetId).get(0).getLongValue("usedTime") > 0);

        // the order's detail shows the discount in its coupon row, not as a redeem code's
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent(MyApplication.getInstance(),
                OrderDetailActivity.class).putExtra("orderId", onlyOrder().getString("orderId")).putExtra("type", 1)).setup().get();
        // The coupon row becomes visible once the detail has loaded. Its amount is the discount
        // with a minus sign, -¥5.00, while the redeem code row stays gone.
        waitFor(() -> detail.findViewById(R.id.fl_coupon).getVisibility() == View.VISIBLE);
        assertEquals("-¥5.00", text(detail, R.id.tv_coupon_price));
        assertEquals(View.GONE, detail.findViewById(R.id.fl_redeem_code).getVisibility());
    }
}
