/*
 * Robolectric tests of the screen where a buyer picks one of their claimed coupons for an order,
 * started with a goods id and an order count. The first test claims three coupons of which only
 * one fits the lecture's order, picks it and checks the id, discount and minimum sent back;
 * reopened with that id preset, the "use none" control sends back an empty id. The second test
 * makes the first answer unreadable, then loads two pages of coupons and checks that a choice on
 * page two is still marked and returned after a pull-down refresh.
 */
package com.zalmeren.fClass.ui.pay;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.Coupon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.CouponApi;
import stubserver.PayApi;

@RunWith(RobolectricTestRunner.class)
public class CouponsChooseActivityTest {

    @Test
    public void onlyCouponsThatFitTheOrderAreOfferedAndTheChoiceGoesBack() {
        String buyer = server().userIdOf(AppTest.loginNewUser());
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        int circleId = server().addCircle("生物圈", teacher);
        // The lecture's order falls between the two minimums used below: a coupon needing 100
        // fits, one needing 500 does not.
        long goodsId = PayApi.of(server()).sell(1, server().addLecture(circleId, teacher, "细胞"), 200, 0, null);
        CouponApi coupons = CouponApi.of(server());
        // Only this coupon is both in the lecture's circle and small enough in its minimum; its
        // claimed id is kept to compare with the result.
        String fits = coupons.claim(buyer, coupons.addTemplet(circleId, 10, 1, 100, 20));
        coupons.claim(buyer, coupons.addTemplet(circleId, 10, 1, 500, 50)); // the order is too small
        coupons.claim(buyer, coupons.addTemplet(server().addCircle("地理圈", teacher), 10, 1, 100, 30)); // another circle

        CouponsChooseActivity choose = Robolectric.buildActivity(CouponsChooseActivity.class,
                new Intent().putExtra("goodsId", goodsId).putExtra("orderNum", 1)).setup().get();
        ListView list = choose.findViewById(R.id.xlv_coupons);
        // 3 is the list header, the single fitting coupon and the footer, which agrees with the
        // caption counting one usable coupon.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("有1张优惠券可用", ((TextView) choose.findViewById(R.id.tv_use_num)).getText().toString());
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).findViewById(R.id.iv_choose).performClick();
        // Back finishes with the choice as the result; idling the main looper runs the posted work
        // before the result is read.
        choose.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(choose).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals(fits, back.getStringExtra("couponId"));
        // Discount 20 and minimum 100 are the values the fitting template was made with.
        assertEquals(20.0, back.getDoubleExtra("discount", 0), 0);
        assertEquals(100, back.getIntExtra("minRequire", 0));

        // opened again with it chosen, "use none" sends no coupon back
        CouponsChooseActivity again = Robolectric.buildActivity(CouponsChooseActivity.class,
                new Intent().putExtra("goodsId", goodsId).putExtra("couponId", fits)).setup().get();
        waitFor(() -> ((ListView) again.findViewById(R.id.xlv_coupons)).getAdapter().getCount() == 3);
        // With a coupon preset, iv_choose_use clears the choice, and the result then carries an
        // empty couponId instead of the preset one.
        click(again, R.id.iv_choose_use);
        again.onBackPressed();
        assertEquals("", shadowOf(again).getResultIntent().getStringExtra("couponId"));
    }

    @Test
    public void theListLoadsAfterAnUnreadableAnswerAndAChoiceOnPageTwoOutlivesARefresh() throws Exception {
        String buyer = server().userIdOf(AppTest.loginNewUser());
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        int circleId = server().addCircle("化石圈", teacher);
        long goodsId = PayApi.of(server()).sell(1, server().addLecture(circleId, teacher, "三叶虫"), 200, 0, null);
        CouponApi coupons = CouponApi.of(server());
        String last = null;
        // Thirteen claims are one more than the page of 12, so page two holds a single coupon;
        // last keeps the id of the final claim, which is the one that lands there.
        for (int i = 0; i < 13; i++) last = coupons.claim(buyer, coupons.addTemplet(circleId, 10, 1, 100, 20));

        // the first answer is a page the app can't read; a pull-up then loads the first page
        HttpServer page = CouponCenterActivityTest.pageServer();
        // The chooser's first request goes to a local HTTP server whose answer the app cannot
        // read, so it shows the error_data toast.
        CouponCenterActivityTest.useServer("http://127.0.0.1:" + page.getAddress().getPort() + "/");
        CouponsChooseActivity choose = Robolectric.buildActivity(CouponsChooseActivity.class,
                new Intent().putExtra("goodsId", goodsId).putExtra("orderNum", 1)).setup().get();
        waitForToast(choose.getString(R.string.error_data));
        // The page server is stopped at once and the stub server restored, so the next pull is
        // answered normally.
        page.stop(0);
        CouponCenterActivityTest.useStubServer();
        ListView list = choose.findViewById(R.id.xlv_coupons);
        // After the failed answer the list is empty, and this load-more fetches the first page.
        choose.onLoadMore();
        CouponCenterActivityTest.afterPull();
        waitFor(() -> list.getAdapter().getCount() == 14); // header, a page of 12, footer

        // the coupon chosen on page two is still the chosen one after a pull-down
        choose.onLoadMore();
        CouponCenterActivityTest.afterPull();
        waitFor(() -> list.getAdapter().getCount() == 15);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Row 12 is the first and only row of page two, the last claimed coupon.
        rows.getView(12, null, list).findViewById(R.id.iv_choose).performClick();
        // The refresh drops the list back to one page (14), so the chosen row leaves the list;
        // loading page two again must bring it back still marked as chosen.
        choose.onRefresh();
        CouponCenterActivityTest.afterPull();
        waitFor(() -> list.getAdapter().getCount() == 14);
        choose.onLoadMore();
        CouponCenterActivityTest.afterPull();
        waitFor(() -> list.getAdapter().getCount() == 15);
        assertTrue(((Coupon) rows.getItem(12)).isChoose());
        choose.onBackPressed();
        // The result still names the coupon chosen before the refresh.
        assertEquals(last, shadowOf(choose).getResultIntent().getStringExtra("couponId"));
    }
}
