/*
 * Robolectric tests of a circle owner's coupon management screen, driven by data seeded on the
 * stub server: circles, coupon templates and claims. The list has a header and a footer, so the
 * helpers unwrap the HeaderViewListAdapter and count rows from the first coupon. They click views
 * in a freshly built row view and read the Coupon behind a row, which shows the data after a
 * reload. The tests cover stopping, starting, deleting and refused edits, reloads that race with a
 * delete dialog or a next page, and row views recycled between the adapter's two kinds of item.
 */
package com.zalmeren.fClass.ui.pay;

import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.CouponsManageAdapter;
import com.zalmeren.fClass.bean.Coupon;
import com.zalmeren.fClass.bean.CouponData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.CouponApi;

@RunWith(RobolectricTestRunner.class)
public class AdministratorCouponsActivityTest {

    /** Clicks a view of the list's row (the first row is the list's header). */
    static void clickInRow(ListView list, int row, int id) {
        // The wrapped adapter leaves out the header, so row 0 is the first coupon.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The row view is built anew and not attached to the list; clicking it runs the adapter's
        // listener, and idle then runs what that listener posted.
        adapter.getView(row, null, list).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The state of the row's coupon as the screen holds it; it changes once the list has reloaded. */
    static int stateInRow(ListView list, int row) {
        // Reads the item rather than a view, so the value changes only once the adapter holds
        // reloaded data.
        return ((Coupon) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(row)).getState();
    }

    @Test
    public void ownerStopsStartsDeletesAndOpensHisCoupons() {
        String owner = server().userIdOf(AppTest.loginNewUser());
        int circleId = server().addCircle("化学圈", owner);
        CouponApi coupons = CouponApi.of(server());
        int claimed = coupons.addTemplet(circleId, 10, 1, 100, 20);
        int fresh = coupons.addTemplet(circleId, 5, 1, 50, 5);
        String fan = server().addAccount(AppTest.newLoginName(), "secret1");
        coupons.claim(fan, claimed);

        AdministratorCouponsActivity activity = Robolectric.buildActivity(AdministratorCouponsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_manage_coupons);
        // Also waits for the first load, which arrives asynchronously.
        waitFor(() -> list.getAdapter().getCount() == 4); // header, the two coupons, footer
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The fresh coupon was added last and is shown first.
        View newest = rows.getView(0, null, list);
        // The issued column is claims over the template's total: "0/5" for the unclaimed coupon of
        // 5 and "1/10" for the coupon of 10 claimed once.
        assertEquals("0/5", ((TextView) newest.findViewById(R.id.tv_issue_num)).getText().toString());
        assertEquals("1/10", ((TextView) rows.getView(1, null, list).findViewById(R.id.tv_issue_num)).getText().toString());

        // stop and start claiming of the fresh coupon
        clickInRow(list, 0, R.id.tv_stop_use_coupon);
        waitForToast("停用成功");
        assertEquals(0, coupons.templet(fresh).getIntValue("state"));
        // Waits for the reload so the next click acts on a row built from the new state, not on
        // the old one.
        waitFor(() -> stateInRow(list, 0) == 0); // the reload that follows, before the next step
        clickInRow(list, 0, R.id.tv_start_use_coupon);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("预约启用成功");
        assertEquals(1, coupons.templet(fresh).getIntValue("state"));
        waitFor(() -> stateInRow(list, 0) == 1);
        // The start records a receive time within 120000 ms, two minutes, of the current clock.
        assertTrue(Math.abs(coupons.templet(fresh).getLongValue("receiveTime") - System.currentTimeMillis()) < 120000);

        // a claimed coupon is neither edited nor deleted
        clickInRow(list, 1, R.id.tv_edit_coupon);
        // Both refusals come as toasts, and the claimed coupon stays in the list.
        waitForToast("该优惠券已有人领取，不可编辑！");
        clickInRow(list, 1, R.id.tv_delete_coupon);
        waitForToast("该优惠券已有人领取，不可删除！");

        // the unclaimed one is deleted after asking
        clickInRow(list, 0, R.id.tv_delete_coupon);
        // The delete confirmation is a custom layout, so its OK view is clicked by id.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_point_ok).performClick();
        // The count drops from 4 to 3 as the fresh coupon's row goes.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertNull(coupons.templet(fresh));

        // a row opens the coupon's details
        list.performItemClick(list, 1, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouponDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(claimed, details.getIntExtra("templetId", 0));
        assertEquals("化学圈", details.getStringExtra("circleName"));
    }

    /**
     * Reads the template id of the row's coupon, counted from the first coupon.
     */
    static int templetInRow(ListView list, int row) {
        return ((Coupon) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(row)).getTempletId();
    }

    @Test
    public void aReloadWhileAskingToDeleteOrLoadingMoreShowsAndDeletesTheRightCoupons() {
        String owner = server().userIdOf(AppTest.loginNewUser());
        int circleId = server().addCircle("物理圈", owner);
        CouponApi coupons = CouponApi.of(server());
        int last = 0;
        // Thirteen templates are one more than a page of 12; last keeps the id of the newest.
        for (int i = 0; i < 13; i++) last = coupons.addTemplet(circleId, 5, 1, 50, 5);

        AdministratorCouponsActivity activity = Robolectric.buildActivity(AdministratorCouponsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_manage_coupons);
        int newest = last;
        waitFor(() -> list.getAdapter().getCount() == 14 && templetInRow(list, 0) == newest); // header, a page of 12, footer

        // the list reloads with a new coupon on top while the delete of the newest is being asked
        clickInRow(list, 0, R.id.tv_delete_coupon);
        int added = coupons.addTemplet(circleId, 5, 1, 50, 5);
        activity.onRefresh();
        CouponCenterActivityTest.afterPull();
        // After the reload the new coupon is on row 0, so confirming must delete the coupon the
        // dialog was opened for, not the row's current one.
        waitFor(() -> templetInRow(list, 0) == added);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_point_ok).performClick();
        waitFor(() -> coupons.templet(newest) == null);
        assertNotNull(coupons.templet(added));

        // a pull-down while the next page is on its way shows the first page, with the coupon made meanwhile
        waitFor(() -> templetInRow(list, 1) != newest);
        activity.onLoadMore();
        int later = coupons.addTemplet(circleId, 5, 1, 50, 5);
        // The refresh comes before the next page has arrived; afterwards the list must hold one
        // fresh first page, 14 rows with the newest template on top, and not that page with the
        // old next page appended.
        activity.onRefresh();
        CouponCenterActivityTest.afterPull();
        waitFor(() -> list.getAdapter().getCount() == 14 && templetInRow(list, 0) == later);
    }

    @Test
    public void aRowOfOneKindRecycledForTheOtherIsMadeAnew() {
        AdministratorCouponsActivity activity = Robolectric.buildActivity(AdministratorCouponsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_manage_coupons);
        CouponData claim = new CouponData();
        claim.setUsername("小林");
        CouponsManageAdapter<Object> rows = new CouponsManageAdapter<>(activity, Arrays.asList(claim, new Coupon()));
        View details = rows.getView(0, null, list);
        View coupon = rows.getView(1, details, list);
        assertNotNull(coupon.findViewById(R.id.tv_issue_num));
        assertEquals("小林", ((TextView) rows.getView(0, coupon, list).findViewById(R.id.tv_coupon_nickname)).getText().toString());
    }
}
