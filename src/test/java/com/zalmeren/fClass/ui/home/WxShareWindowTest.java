/*
 * Tests how WxShareWindow builds its WeChat share requests, using AboutActivity under Robolectric.
 * MyApplication's WeChat API field is replaced with a lambda that records each request and refuses
 * it. Each test sets up a window with a coupon, exam paper or circle invite and shows it at the
 * bottom of the activity's decor view. It then taps a target button and checks the recorded
 * SendMessageToWX.Req for its scene, title, description, link and thumbnail. Because every send is
 * refused, the window's not-installed path also runs.
 */
package com.zalmeren.fClass.ui.home;

import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.me.AboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WxShareWindowTest {
    private AboutActivity activity;
    /** The requests the window hands to WeChat, which is not on this device: each is refused. */
    private final List<BaseReq> requests = new ArrayList<>();

    @Before
    public void setUp() throws ReflectiveOperationException {
        // setup() runs the activity through create, start and resume, so its decor view can anchor
        // the popup.
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The field is set by reflection on the instance from getInstance() before any window is
        // tapped. Any share sent through MyApplication's API in this test therefore reaches the
        // recorder.
        Field api = MyApplication.class.getDeclaredField("mWxApi");
        api.setAccessible(true);
        // Returning false makes every send look refused, so the window takes the path that asks
        // the user to install WeChat.
        api.set(MyApplication.getInstance(), (IWXAPI) req -> {
            requests.add(req);
            return false;
        });
    }

    /**
     * Anchors the popup at bottom centre with no offset, and returns the same window so a call can
     * chain into tap.
     */
    private WxShareWindow show(WxShareWindow window) {
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return window;
    }

    /**
     * Idling the main looper after the click runs posted work, such as dismissal, toasts and
     * started activities, before the test asserts.
     */
    private static void tap(WxShareWindow window, int id) {
        window.getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void couponGoesToAChatWithTheBundledPicture() {
        WxShareWindow window = new WxShareWindow(activity, null);
        window.setShareType(5);
        // The logo URL points at port 1 on loopback, which cannot be fetched, yet the request
        // still carries thumbnail data.
        window.setShareNewCoupon("化学圈", "http://127.0.0.1:1/logo.png", 7);
        show(window);
        assertEquals(View.GONE, window.getContentView().findViewById(R.id.share_to_code).getVisibility());
        tap(window, R.id.share_to_wx_chat);

        assertFalse(window.isShowing());
        SendMessageToWX.Req req = (SendMessageToWX.Req) requests.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("“化学圈”送您一张优惠券", req.message.title);
        // The link is the configured SHARE_SEND prefix followed by the coupon's 7 and then
        // "&appId=2".
        assertEquals(MyApplication.getInstance().getConfig().SHARE_SEND + "7&appId=2", req.message.mediaObject.webpageUrl);
        assertNotNull(req.message.thumbData);
        // The recorder refused the request, so the window shows please_install_weixin.
        waitForToast(activity.getString(R.string.please_install_weixin));
    }

    /** OneExamPoolActivity keeps its window and sets the paper again each time it shows it. */
    @Test
    public void anExamPaperSharedTwiceFromOneWindowIsDescribedOnce() {
        WxShareWindow window = new WxShareWindow(activity, null);
        for (int i = 0; i < 2; i++) {
            // The paper is set again before each show, as its caller does. The second request must
            // still carry a single description, not one joined onto the first.
            window.setShareExamPaper(42, "期中考试", 4, 3, "2026-12-31");
            tap(show(window), R.id.share_to_wx_chat);
        }
        SendMessageToWX.Req req = (SendMessageToWX.Req) requests.get(1);
        assertEquals("期中考试", req.message.title);
        // The rate comes from the arguments 4 and 3: 3 out of 4 is 75%. A newline and the deadline
        // follow it.
        assertEquals("75%觉得准\n截止时间为2026-12-31", req.message.description);
        assertEquals(MyApplication.getInstance().getConfig().EXAM_POOL_SHARE + "?paperId=42", req.message.mediaObject.webpageUrl);
    }

    @Test
    public void circleInviteGoesToMomentsAndItsCodeButtonOpensTheQRCode() {
        WxShareWindow window = new WxShareWindow(activity, null);
        window.setShareType(2);
        // Makes the share_to_code target usable, which the second half of this test taps.
        window.showCodeBtn();
        // a logo that can't be fetched: the window sends the bundled one
        window.setShareCircleInvite("化学圈", "100001", "张老师", "http://127.0.0.1:1/logo.jpg", "1001", 1500000000000L, "token");
        tap(show(window), R.id.share_to_wx_circle);
        // The request is not yet recorded when tap returns, so the test polls until it appears.
        waitFor(() -> requests.size() == 1);
        SendMessageToWX.Req req = (SendMessageToWX.Req) requests.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("“化学圈”加圈邀请", req.message.title);
        assertTrue(req.message.description.startsWith("张老师邀请您加入"));
        // The link is the SHARE_CIRCLE prefix, then the circle id 1001, appId=2, the deadline
        // 1500000000000 and the user id 100001, in that order.
        assertEquals(MyApplication.getInstance().getConfig().SHARE_CIRCLE + "1001&appId=2&deadline=1500000000000&userId=100001",
                req.message.mediaObject.webpageUrl);
        assertTrue(req.message.thumbData.length > 0);

        // The same window is shown again. The code button dismisses it and starts
        // CircleShareQRCodeActivity with the circle's id, name and logo as extras.
        tap(show(window), R.id.share_to_code);
        assertFalse(window.isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CircleShareQRCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("circleId"));
        assertEquals("化学圈", next.getStringExtra("circleName"));
        assertEquals("http://127.0.0.1:1/logo.jpg", next.getStringExtra("circleLogo"));
    }
}
