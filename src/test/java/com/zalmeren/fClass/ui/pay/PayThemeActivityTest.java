/*
 * Tests the topic pay screen against the test server. The first test sells a topic as type 2 and
 * waits until the screen shows the price, the lecture list and the circle list. It then buys
 * through the order screen with Alipay set to pay, and checks ownership, that the pay screen
 * closes itself, and that the result screen opens the topic. The second test taps present, buy and
 * share before the topic has loaded and expects nothing to start. It then completes the lifecycle
 * and expects buy to work. tearDown clears the Alipay switch.
 */
package com.zalmeren.fClass.ui.pay;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.AlipayPaid;
import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.topic.TopicDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.PayApi;

@RunWith(RobolectricTestRunner.class)
public class PayThemeActivityTest {
    @After
    public void tearDown() {
        // Restores the unpaid default so that payments in other tests do not complete.
        AlipayPaid.set(false);
    }

    /** Buys a topic from its pay screen: the order, a payment set to paid, the pay screen closes, the result opens the topic. */
    @Test
    public void buyTopicThroughOrderToResult() {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        String userId = server().userIdOf(phone);
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        int circleId = server().addCircle("艺术圈", teacher);
        int lectureId = server().addLecture(circleId, teacher, "素描");
        // The topic is created in the circle with the lecture; the screen's lecture list is then
        // expected to hold 3 rows and the circle list 1.
        int topicId = server().addTopic(circleId, "绘画基础", lectureId);
        long goodsId = PayApi.of(server()).sell(2, topicId, 30, 0, null);

        // Only the topic id, circle id and searchFlag 2 are passed; the screen loads title, price
        // and lists itself.
        Intent intent = new Intent(MyApplication.getInstance(), PayThemeActivity.class)
                .putExtra("topicId", String.valueOf(topicId)).putExtra("circleId", circleId).putExtra("searchFlag", 2);
        PayThemeActivity payTheme = Robolectric.buildActivity(PayThemeActivity.class, intent).setup().get();
        TextView buy = (TextView) payTheme.findViewById(R.id.tv_buy_money);
        ListView lectures = (ListView) payTheme.findViewById(R.id.puxlv_theme_lecture);
        ListView circles = (ListView) payTheme.findViewById(R.id.mlv_theme_circles);
        // All three parts load after setup, so the test waits for them together before reading the
        // title.
        waitFor(() -> "立即购买 ¥30.00".equals(buy.getText().toString())
                && lectures.getAdapter().getCount() == 3 && circles.getAdapter().getCount() == 1);
        assertEquals("绘画基础", ((TextView) payTheme.findViewById(R.id.tv_theme_title)).getText().toString());

        click(payTheme, R.id.tv_buy_money);
        // The buy tap starts the order screen with the topic's goods id, which is checked at the
        // end of the test.
        Intent orderIntent = shadowOf(payTheme).getNextStartedActivity();
        assertEquals(OtherOrderActivity.class.getName(), orderIntent.getComponent().getClassName());
        OtherOrderActivity order = Robolectric.buildActivity(OtherOrderActivity.class, orderIntent).setup().get();
        AlipayPaid.set(true);
        ((RadioButton) order.findViewById(R.id.rb_ali_pay)).setChecked(true);
        click(order, R.id.tv_submit_order);
        waitFor(order::isFinishing);
        assertTrue(PayApi.of(server()).isOwned(userId, 2, topicId));
        // the pay broadcast closes the pay screen of this goods
        waitFor(payTheme::isFinishing);

        // The result intent comes from the order screen. Its guide text must contain the topic
        // title joined to a fixed suffix.
        Intent resultIntent = shadowOf(order).getNextStartedActivity();
        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, resultIntent).setup().get();
        assertTrue(((TextView) result.findViewById(R.id.tv_guide)).getText().toString().contains("绘画基础专题"));
        click(result, R.id.tv_go_to);
        // Going on from the result opens the topic detail, with the topic id passed as a string.
        Intent topic = shadowOf(result).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(String.valueOf(topicId), topic.getStringExtra("topicId"));
        // orderIntent is still held here, so the test can confirm that the goods id from sell
        // reached the order screen.
        assertEquals(goodsId, orderIntent.getLongExtra("goodsId", 0));
    }

    /** Present, buy and share tapped before the topic has arrived do nothing; once it is there, buy opens the order. */
    @Test
    public void tapsBeforeTheTopicArrivesDoNothing() {
        AppTest.codeLogin(AppTest.newPhone());
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        int circleId = server().addCircle("书法圈", teacher);
        int topicId = server().addTopic(circleId, "楷书", server().addLecture(circleId, teacher, "永字八法"));
        PayApi.of(server()).sell(2, topicId, 30, 0, null);

        Intent intent = new Intent(MyApplication.getInstance(), PayThemeActivity.class)
                .putExtra("topicId", String.valueOf(topicId)).putExtra("circleId", circleId).putExtra("searchFlag", 2);
        // Only create() runs here, so start, resume and visibility have not happened and the topic
        // is not yet shown.
        ActivityController<PayThemeActivity> controller = Robolectric.buildActivity(PayThemeActivity.class, intent).create();
        PayThemeActivity payTheme = controller.get();
        // performClick is used directly on views that are not yet visible. None of the three taps
        // may start a screen.
        payTheme.findViewById(R.id.ll_pay_present).performClick();
        payTheme.findViewById(R.id.tv_buy_money).performClick();
        payTheme.findViewById(R.id.ll_pay_share).performClick();
        assertNull(shadowOf(payTheme).getNextStartedActivity());

        // Completing the lifecycle lets the topic arrive. The title check shows that it has, and
        // only then is buy tapped.
        controller.start().resume().visible();
        waitFor(() -> "楷书".equals(((TextView) payTheme.findViewById(R.id.tv_theme_title)).getText().toString()));
        click(payTheme, R.id.tv_buy_money);
        assertEquals(OtherOrderActivity.class.getName(),
                shadowOf(payTheme).getNextStartedActivity().getComponent().getClassName());
    }
}
