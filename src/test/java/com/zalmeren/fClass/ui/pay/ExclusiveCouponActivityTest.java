/*
 * Robolectric tests of the screen listing one circle's coupons to claim; it is started with a
 * first page of coupons in the intent plus the circle id, and fetches later pages from the server.
 * The first test claims one coupon, is refused a sold-out one, and checks that tapping the claimed
 * one again closes the screen. The second makes one load-more fail, checks that the next pull
 * brings that same page, then claims a coupon in the row scrolled to the top and checks that its
 * label changes in place.
 */
package com.zalmeren.fClass.ui.pay;

import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.Coupon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.CouponApi;

@RunWith(RobolectricTestRunner.class)
public class ExclusiveCouponActivityTest {

    @Test
    public void aCirclesCouponsAreClaimedHereUnlessSoldOut() {
        // The logged-in user claims here; the teacher is a second account used to use up the
        // sold-out coupon.
        String user = server().userIdOf(AppTest.loginNewUser());
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        int circleId = server().addCircle("摄影圈", teacher);
        CouponApi coupons = CouponApi.of(server());
        int open = coupons.addTemplet(circleId, 5, 1, 100, 10);
        // This template has a single copy, and the teacher's claim takes it, so it is sold out
        // before the screen opens.
        int soldOut = coupons.addTemplet(circleId, 1, 1, 100, 30);
        coupons.claim(teacher, soldOut);
        // The first page is built from the server's own templates and passed in the intent, so the
        // list shows it without a request.
        ArrayList<Coupon> firstPage = new ArrayList<>();
        firstPage.add(JSON.toJavaObject(coupons.templet(open), Coupon.class));
        firstPage.add(JSON.toJavaObject(coupons.templet(soldOut), Coupon.class));

        ExclusiveCouponActivity activity = Robolectric.buildActivity(ExclusiveCouponActivity.class,
                new Intent().putExtra("coupons", firstPage).putExtra("circleId", circleId)).setup().visible().get();
        ListView list = activity.findViewById(R.id.xlv_circle_coupon);
        // Rows 0 and 1 hold the open and the sold-out coupon, in the order they were added to the
        // page.
        AdministratorCouponsActivityTest.clickInRow(list, 0, R.id.ll_common_immediate_use);
        waitForToast("领取成功！");
        assertEquals(1, coupons.claimsOf(user, open).size());
        AdministratorCouponsActivityTest.clickInRow(list, 1, R.id.ll_common_immediate_use);
        waitForToast("该优惠券已领完！");
        // The sold-out coupon gives the user no claim.
        assertEquals(0, coupons.claimsOf(user, soldOut).size());

        // a claimed coupon for the whole circle is used there: the sheet closes
        AdministratorCouponsActivityTest.clickInRow(list, 0, R.id.ll_common_immediate_use);
        waitFor(activity::isFinishing);
    }

    @Test
    public void aPageThatFailedComesWithTheNextPullAndAClaimInTheTopRowShowsThere() {
        server().userIdOf(AppTest.loginNewUser());
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        int circleId = server().addCircle("航海圈", teacher);
        CouponApi coupons = CouponApi.of(server());
        ArrayList<Coupon> firstPage = new ArrayList<>();
        // Nine templates; the first three go in the intent, and the server hands out the rest
        // three at a time, as the counts below show.
        for (int i = 0; i < 9; i++) {
            int templetId = coupons.addTemplet(circleId, 5, 1, 100, 10);
            if (i < 3) firstPage.add(JSON.toJavaObject(coupons.templet(templetId), Coupon.class));
        }

        ExclusiveCouponActivity activity = Robolectric.buildActivity(ExclusiveCouponActivity.class,
                new Intent().putExtra("coupons", firstPage).putExtra("circleId", circleId)).setup().visible().get();
        ListView list = activity.findViewById(R.id.xlv_circle_coupon);
        // Nothing listens on port 1, so this load-more fails with the error_data toast.
        CouponCenterActivityTest.useServer("http://127.0.0.1:1/");
        activity.onLoadMore();
        CouponCenterActivityTest.afterPull();
        waitForToast(activity.getString(R.string.error_data));
        CouponCenterActivityTest.useStubServer();
        // The retry brings the page that failed, not the one after it: 8 is the header, six
        // coupons and the footer.
        activity.onLoadMore();
        CouponCenterActivityTest.afterPull();
        waitFor(() -> list.getAdapter().getCount() == 8); // header, two pages of 3, footer
        activity.onLoadMore();
        CouponCenterActivityTest.afterPull();
        // A third page brings all nine coupons: 11 rows.
        waitFor(() -> list.getAdapter().getCount() == 11);

        // Position 5 counts the header, so the top row is the fifth coupon; the assertion makes
        // sure the scroll took effect before getChildAt(0) is read.
        list.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, list.getFirstVisiblePosition());
        View top = list.getChildAt(0);
        top.findViewById(R.id.ll_common_immediate_use).performClick();
        waitForToast("领取成功！");
        // The top row's own view, still on screen, now shows the immediate_use label instead of
        // the claim one.
        assertEquals(activity.getString(R.string.immediate_use), ((TextView) top.findViewById(R.id.tv_common_immediate_use)).getText().toString());
    }
}
