/*
 * Robolectric tests of the coupon details screen, run against the stub server. Each test makes a
 * coupon template in a new circle, has two new accounts claim it a few milliseconds apart, and
 * opens CouponDetailsActivity with the template id, the circle name and an empty logo. The
 * activity holds two fragments, told apart by whether ll_details_table is visible: that one is the
 * claim table, and the other holds the web chart. The first test checks the chart's URL and page
 * and the table's sort. The second makes the table's first load fail, then checks that a pull-up
 * and a sort tapped during loading both still fill the table.
 */
package com.zalmeren.fClass.ui.pay;

import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.CouponApi;

@RunWith(RobolectricTestRunner.class)
public class CouponDetailsActivityTest {

    /**
     * Row indexes count only the wrapped adapter's rows, so the ListView's header and footer views
     * are skipped. getView with a null convertView inflates a fresh row on each call, so each call
     * reads the adapter's current data.
     */
    static String nameInRow(ListView list, int row) {
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        return ((TextView) rows.getView(row, null, list).findViewById(R.id.tv_coupon_nickname)).getText().toString();
    }

    @Test
    public void chartPageAndTableOfWhoClaimedSortedByClaimTime() throws Exception {
        // Two new login names make each claim recognisable by its nickname in the table.
        String first = AppTest.newLoginName(), second = AppTest.newLoginName();
        String owner = server().userIdOf(AppTest.loginNewUser());
        int templetId = CouponApi.of(server()).addTemplet(server().addCircle("历史圈", owner), 10, 1, 30, 3);
        CouponApi.of(server()).claim(server().addAccount(first, "secret1"), templetId);
        // The pause gives the second claim a later claim time than the first, so sorting by claim
        // time has one right answer: newest first puts the second account at row 0.
        Thread.sleep(5);
        CouponApi.of(server()).claim(server().addAccount(second, "secret1"), templetId);

        CouponDetailsActivity activity = Robolectric.buildActivity(CouponDetailsActivity.class, new Intent()
                .putExtra("templetId", templetId).putExtra("circleName", "历史圈").putExtra("circleLogo", "")).setup().visible().get();
        // The fragments attach asynchronously, and their views must exist before they are
        // inspected below.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
        View chart = null, table = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Any fragment whose ll_details_table is not visible is taken as the chart.
            if (f.getView().findViewById(R.id.ll_details_table).getVisibility() == View.VISIBLE) table = f.getView();
            else chart = f.getView();
        }

        // the chart is the server's page for this coupon
        String url = shadowOf((WebView) chart.findViewById(R.id.wv_details)).getLastLoadedUrl();
        // The address must carry an access token and end with this template's id; the URL is the
        // assertion message, so a failure shows it.
        assertTrue(url, url.contains("coupon_statis?access_token=") && url.endsWith("&templetId=" + templetId));
        // The page is fetched from the stub server, so this checks its content and not only its
        // address: 2 claims against the 10 given when the template was made.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("已领取 2 / 10"));
        }

        // the table starts with the latest claim; a tap on the column sorts it the other way
        ListView list = table.findViewById(R.id.xlv_coupon_data);
        waitFor(() -> list.getAdapter().getCount() == 5); // the list's header, the table's header, two rows, the footer
        // The default order is newest claim first, so the later claimer leads.
        assertEquals(second, nameInRow(list, 0));
        // Tapping the claim-time column reverses the order; the wait is needed because the reload
        // is asynchronous.
        table.findViewById(R.id.tv_get_time_tv).performClick();
        waitFor(() -> first.equals(nameInRow(list, 0)));
        assertEquals(second, nameInRow(list, 1));

        activity.findViewById(R.id.rl_check_state).performClick(); // the share window opens
    }

    @Test
    public void theTableLoadsAfterAFailureAndASortTappedWhileLoadingMoreRuns() throws Exception {
        String first = AppTest.newLoginName(), second = AppTest.newLoginName();
        String owner = server().userIdOf(AppTest.loginNewUser());
        int templetId = CouponApi.of(server()).addTemplet(server().addCircle("地质圈", owner), 10, 1, 30, 3);
        CouponApi.of(server()).claim(server().addAccount(first, "secret1"), templetId);
        Thread.sleep(5);
        CouponApi.of(server()).claim(server().addAccount(second, "secret1"), templetId);

        // the table's first load fails; a pull-up then loads it
        CouponCenterActivityTest.useServer("http://127.0.0.1:1/");
        // Nothing listens on port 1 of the loopback address, so the table's first request fails
        // while the activity starts.
        CouponDetailsActivity activity = Robolectric.buildActivity(CouponDetailsActivity.class, new Intent()
                .putExtra("templetId", templetId).putExtra("circleName", "地质圈").putExtra("circleLogo", "")).setup().visible().get();
        waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
        CouponDetailsFragment table = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView().findViewById(R.id.ll_details_table).getVisibility() == View.VISIBLE) table = (CouponDetailsFragment) f;
        }
        // The stub server is restored only after the error_data toast proves the first load
        // failed, so the next request is the one that succeeds.
        waitForToast(activity.getString(R.string.error_data));
        CouponCenterActivityTest.useStubServer();
        // Calling onLoadMore directly triggers the same loading a pull-up does.
        table.onLoadMore();
        CouponCenterActivityTest.afterPull();
        ListView list = table.getView().findViewById(R.id.xlv_coupon_data);
        // After the failure the load-more brings the first page: two rows, newest claim first.
        waitFor(() -> list.getAdapter().getCount() == 5 && second.equals(nameInRow(list, 0)));

        // a tap on the column while the next page is on its way sorts the table
        synchronized (server()) {
            table.onLoadMore();
            CouponCenterActivityTest.afterPull();
            table.getView().findViewById(R.id.tv_get_time_tv).performClick();
        }
        // The sort is applied even though it came during loading: the same two rows end oldest
        // first.
        waitFor(() -> list.getAdapter().getCount() == 5 && first.equals(nameInRow(list, 0)));
        assertEquals(second, nameInRow(list, 1));
    }
}
