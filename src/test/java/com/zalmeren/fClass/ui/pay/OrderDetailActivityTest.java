/*
 * Exercises the order detail screen for three kinds of order on the test server. The first is an
 * unpaid lecture order, paid again through the order screen and then shown as done. The second is
 * an order aged past expiry, whose action starts nothing. The third is a membership order, routed
 * to the circle order screen. Each test places an order, opens the detail by order id and type,
 * and reads labels by id. Payments complete only while AlipayPaid is set, and tearDown clears that
 * switch after every test.
 */
package com.zalmeren.fClass.ui.pay;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.AlipayPaid;
import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.home.LiveRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.PayApi;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {
    /**
     * Server id of the logged-in buyer, used to place orders and to look them up.
     */
    private String userId;
    /**
     * Goods id returned by sell for the lecture; placeOrder needs it to create an order.
     */
    private long goodsId;

    /** A logged-in user and someone else's live lecture on sale for 20. */
    @Before
    public void setUp() {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        userId = server().userIdOf(phone);
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        int lectureId = server().addLecture(server().addCircle("英语圈", teacher), teacher, "语法");
        goodsId = PayApi.of(server()).sell(1, lectureId, 20, 0, null);
    }

    @After
    public void tearDown() {
        // Resets the Alipay switch so that a later test starts with payments not completing.
        AlipayPaid.set(false);
    }

    /**
     * Casts the found view to TextView, so it only suits ids of text views.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Defaults to type 1, the type the lecture goods were sold under in setUp.
     */
    private OrderDetailActivity open(String orderId) {
        return open(orderId, 1);
    }

    private OrderDetailActivity open(String orderId, int type) {
        Intent intent = new Intent(MyApplication.getInstance(), OrderDetailActivity.class)
                .putExtra("orderId", orderId).putExtra("type", type);
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // The status label stays empty until the detail has been shown, so a non-empty status
        // marks that the order's fields can be read.
        waitFor(() -> !text(activity, R.id.tv_trade_status_value).isEmpty());
        return activity;
    }

    @Test
    public void unpaidOrderIsPaidAgainAndShowsDone() {
        String orderId = PayApi.of(server()).placeOrder(userId, goodsId);
        OrderDetailActivity activity = open(orderId);
        assertEquals("待付款", text(activity, R.id.tv_trade_status_value));
        assertEquals("讲座-语法", text(activity, R.id.tv_trade_description_value));
        assertEquals("¥20.00", text(activity, R.id.tv_truly_price_value));
        assertEquals("去支付", text(activity, R.id.tv_operate));

        // The pay action starts the order screen with orderDetail set to true, as the next lines
        // check.
        click(activity, R.id.tv_operate);
        Intent payAgain = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtherOrderActivity.class.getName(), payAgain.getComponent().getClassName());
        assertTrue(payAgain.getBooleanExtra("orderDetail", false));
        // The order screen is built from the very intent the detail screen sent.
        OtherOrderActivity order = Robolectric.buildActivity(OtherOrderActivity.class, payAgain).setup().get();
        AlipayPaid.set(true);
        ((RadioButton) order.findViewById(R.id.rb_ali_pay)).setChecked(true);
        click(order, R.id.tv_submit_order);
        waitFor(order::isFinishing);
        // the same order was paid
        assertEquals(1, PayApi.of(server()).ordersOf(userId).size());

        // Hands the order screen's result code back to the detail screen as the answer to
        // payAgain. After that, the test waits for the status to read done and the pay type to
        // name Alipay.
        shadowOf(activity).receiveResult(payAgain, shadowOf(order).getResultCode(), null);
        waitFor(() -> "已完成".equals(text(activity, R.id.tv_trade_status_value)));
        assertEquals("支付宝", text(activity, R.id.tv_trade_type_value));
        // the bought lecture opens in its room
        click(activity, R.id.fl_other_order);
        assertEquals(LiveRoomActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredOrderCannotBePaid() {
        String orderId = PayApi.of(server()).placeOrder(userId, goodsId);
        // Ages the order by 31 * 60 * 1000 = 1,860,000 ms, that is thirty-one minutes, after which
        // the detail must show it as expired.
        PayApi.of(server()).ageOrder(orderId, 31 * 60 * 1000L);
        OrderDetailActivity activity = open(orderId);
        assertEquals("已失效", text(activity, R.id.tv_trade_status_value));
        assertEquals("订单已失效", text(activity, R.id.tv_operate));
        // Tapping the action of an expired order must start no screen at all.
        click(activity, R.id.tv_operate);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void membershipOrderIsPaidOnTheCircleOrderScreen() {
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        int circleId = server().addCircle("会员圈", teacher);
        // Membership goods are sold as type 3 for the circle, with m3 as the last argument; the
        // description and term labels then name a three-month membership.
        long membership = PayApi.of(server()).sell(3, circleId, 50, 0, "m3");
        // Opened with type 3, so the detail reads the order as a membership rather than a lecture.
        OrderDetailActivity activity = open(PayApi.of(server()).placeOrder(userId, membership), 3);
        assertEquals("会员-会员圈-3个月会员", text(activity, R.id.tv_trade_description_value));
        assertEquals("3个月", text(activity, R.id.tv_term_of_validity_value));

        click(activity, R.id.tv_operate);
        Intent payAgain = shadowOf(activity).getNextStartedActivity();
        assertEquals(CircleOrderActivity.class.getName(), payAgain.getComponent().getClassName());
        CircleOrderActivity order = Robolectric.buildActivity(CircleOrderActivity.class, payAgain).setup().get();
        assertEquals("¥50.00", text(order, R.id.tv_pay_amount));
        AlipayPaid.set(true);
        ((RadioButton) order.findViewById(R.id.rb_ali_pay)).setChecked(true);
        click(order, R.id.tv_submit_order);
        waitFor(order::isFinishing);
        // Paying on the circle order screen must grant the circle under type 3.
        assertTrue(PayApi.of(server()).isOwned(userId, 3, circleId));
        // The screen started as the order screen finishes carries the bought type and circle id.
        Intent result = shadowOf(order).getNextStartedActivity();
        assertEquals(3, result.getIntExtra("type", 0));
        assertEquals(circleId, result.getIntExtra("circleId", 0));
    }
}
