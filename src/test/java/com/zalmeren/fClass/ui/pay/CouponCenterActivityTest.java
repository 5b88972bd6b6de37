/*
 * Robolectric tests of the coupon center, where a user searches circles' coupons and claims them.
 * The static helpers are shared with other coupon tests. useServer swaps the application's config
 * so requests go to another address, and useStubServer points them back at the stub. pageServer
 * answers with an HTML page, afterPull runs the work a pull posts for a second later, and
 * couponsShown counts one circle's coupons across the groups. The tests cover search and claims, a
 * search overtaken by newer text with a failed and then a retried next page, and a claim made in a
 * row reached by scrolling.
 */
package com.zalmeren.fClass.ui.pay;

import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.type;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalmeren.fClass.AppConfig;
import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.UnusedCoupon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubserver.CouponApi;

@RunWith(RobolectricTestRunner.class)
public class CouponCenterActivityTest {

    /** Points the app's requests at another address: a closed port fails them, as a lost network does. */
    static void useServer(String address) {
        // Replaces the private mConfig field on the application, so requests made afterwards use
        // the new address.
        ReflectionHelpers.setField(MyApplication.getInstance(), "mConfig", new AppConfig(address));
    }

    static void useStubServer() {
        useServer("http://127.0.0.1:" + server().getPort() + "/");
    }

    /** A server that answers every request with a page in place of the app's JSON, as a proxy's notice does. */
    static HttpServer pageServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            byte[] page = "<html>请稍后再试</html>".getBytes(StandardCharsets.UTF_8);
            // The length is that of the UTF-8 bytes, not of the characters, so the declared body
            // length matches what is written.
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        http.start();
        return http;
    }

    /** Runs what a pull-down or a pull-up posted for one second later. */
    static void afterPull() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** How many coupons the groups show, all of the circle (a group of another circle counts 100). */
    static int couponsShown(ListView groups, String circleName) {
        ListAdapter rows = ((HeaderViewListAdapter) groups.getAdapter()).getWrappedAdapter();
        int n = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            UnusedCoupon group = (UnusedCoupon) rows.getItem(i);
            // A group of another circle adds 100, so one stray group turns an expected 12 into 112
            // and the equality check fails.
            n += circleName.equals(group.getCircleName()) ? group.getCouponList().size() : 100;
        }
        return n;
    }

    @Test
    public void searchClaimAndSoldOutRefused() {
        String user = server().userIdOf(AppTest.loginNewUser());
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        int circleId = server().addCircle("天文学圈", teacher);
        CouponApi coupons = CouponApi.of(server());
        int open = coupons.addTemplet(circleId, 5, 1, 100, 10);
        int soldOut = coupons.addTemplet(circleId, 1, 1, 100, 30);
        coupons.claim(teacher, soldOut);
        // A coupon in a circle with another name, which the search must leave out.
        coupons.addTemplet(server().addCircle("烹饪圈", teacher), 5, 1, 10, 1);

        CouponCenterActivity center = Robolectric.buildActivity(CouponCenterActivity.class).setup().get();
        ListView list = center.findViewById(R.id.xlv_circle_coupon);
        // At least four rows: the header, two circle groups and the footer.
        waitFor(() -> list.getAdapter().getCount() >= 4); // the first page (two circles at least) before searching
        type(center, R.id.et_search, "天文学");
        // The header sits at position 0, so item 1 is the only group.
        waitFor(() -> list.getAdapter().getCount() == 3
                && "天文学圈".equals(((UnusedCoupon) list.getAdapter().getItem(1)).getCircleName()));
        assertEquals(2, ((UnusedCoupon) ((HeaderViewListAdapter) list.getAdapter()).getItem(1)).getCouponList().size());

        // the coupons come in order: the open one, then the sold-out one
        AllCouponsActivityTest.couponRow(list, 0).findViewById(R.id.ll_common_immediate_use).performClick();
        waitForToast("领取成功！");
        assertEquals(1, coupons.claimsOf(user, open).size());
        TextView get = AllCouponsActivityTest.couponRow(list, 0).findViewById(R.id.tv_common_immediate_use);
        // After the claim, the button's text changes to the use label.
        waitFor(() -> get.getText().toString().equals(center.getString(R.string.immediate_use)));

        // The sold-out coupon has a total of 1, already taken by the teacher's claim.
        AllCouponsActivityTest.couponRow(list, 1).findViewById(R.id.ll_common_immediate_use).performClick();
        waitForToast("该优惠券已领完！");
        assertEquals(0, coupons.claimsOf(user, soldOut).size());
    }

    @Test
    public void theLastTextTypedIsSearchedAndItsNextPagesKeepTheName() {
        server().userIdOf(AppTest.loginNewUser());
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        String star = "星" + AppTest.newLoginName();
        CouponApi coupons = CouponApi.of(server());
        coupons.addTemplet(server().addCircle(star, teacher), 5, 1, 100, 10);
        int circleId = server().addCircle(star + "乙", teacher);
        // The second circle gets 13 coupons, one more than a page of 12; its name also contains
        // the first circle's name.
        for (int i = 0; i < 13; i++) coupons.addTemplet(circleId, 5, 1, 100, 10);

        CouponCenterActivity center = Robolectric.buildActivity(CouponCenterActivity.class).setup().get();
        ListView list = center.findViewById(R.id.xlv_circle_coupon);
        // the second text is typed while the first one's search is still on its way
        type(center, R.id.et_search, star);
        type(center, R.id.et_search, star + "乙");
        // Only the second text's result may remain: header, one group and footer, with all 12
        // coupons from the second circle and none from the first.
        waitFor(() -> list.getAdapter().getCount() == 3 && couponsShown(list, star + "乙") == 12);

        // the next page fails, then comes with the name's last coupon only
        useServer("http://127.0.0.1:1/");
        center.onLoadMore();
        afterPull();
        waitForToast(center.getString(R.string.error_data));
        useStubServer();
        center.onLoadMore();
        afterPull();
        // The retried page adds a second group row for the same circle: 12 + 1 = 13 coupons, all
        // of the searched name.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(13, couponsShown(list, star + "乙"));
    }

    @Test
    public void aCouponClaimedInARowFirstShownScrolledDownShowsItIsClaimed() {
        server().userIdOf(AppTest.loginNewUser());
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        String moon = "月" + AppTest.newLoginName();
        CouponApi coupons = CouponApi.of(server());
        // Twelve circles whose names all contain the searched text, one coupon each, fill exactly
        // one page.
        for (int i = 0; i < 12; i++) coupons.addTemplet(server().addCircle(moon + i, teacher), 5, 1, 100, 10);

        CouponCenterActivity center = Robolectric.buildActivity(CouponCenterActivity.class).setup().visible().get();
        ListView list = center.findViewById(R.id.xlv_circle_coupon);
        type(center, R.id.et_search, moon);
        // 14 rows are the header, 12 groups and the footer.
        waitFor(() -> list.getAdapter().getCount() == 14);
        list.setSelection(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, list.getFirstVisiblePosition());

        // After scrolling, child 0 is the group row at list position 8, built for that position
        // rather than for the rows first shown.
        ListView inner = list.getChildAt(0).findViewById(R.id.lv_circle_coupons);
        View row = inner.getChildAt(0);
        row.findViewById(R.id.ll_common_immediate_use).performClick();
        waitForToast("领取成功！");
        TextView get = row.findViewById(R.id.tv_common_immediate_use);
        // The claim must update the text of this row, the one that was clicked.
        waitFor(() -> get.getText().toString().equals(center.getString(R.string.immediate_use)));
    }
}
