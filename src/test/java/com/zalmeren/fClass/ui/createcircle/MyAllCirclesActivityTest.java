/*
 * Robolectric tests that drive the screen listing the user's own learning circles against the stub
 * server from AppTest. Each test logs in a fresh phone user, seeds circles on the server, builds
 * the activity, and polls with waitFor until the list adapter shows the expected rows, since loads
 * finish asynchronously. The helpers read rows through the adapter rather than the laid-out
 * ListView. They use the shared fields activity and list, which each test must set before calling
 * any helper.
 */
package com.zalmeren.fClass.ui.createcircle;

import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.LearningCircle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyAllCirclesActivityTest {
    private MyAllCirclesActivity activity;
    private ListView list;

    /**
     * The list's adapter is wrapped in a HeaderViewListAdapter, so unwrapping it gives counts and
     * items of circles only, without header or footer rows.
     */
    private ListAdapter circles() {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The row of the top circle, as the list shows it now. */
    private View row(int position) {
        // Passing a null convertView builds a fresh row each time, so the expand and collapse
        // checks below only pass if the adapter keeps the expanded children itself and rebuilds
        // them on every getView.
        return circles().getView(position, null, list);
    }

    private static LinearLayout children(View row) {
        // Rows of every lower level go flat into this one container: after 乙 is expanded under 甲,
        // it holds 乙 at index 0 and 丙 at index 1.
        return (LinearLayout) row.findViewById(R.id.ll_child_circles);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_circle_name)).getText().toString();
    }

    private static void tap(View row, int id) {
        row.findViewById(id).performClick();
    }

    /**
     * Published: 甲 with 乙 under it and 丙 under 乙, and 丁 (no children); a draft 戊. Expands and
     * collapses the levels, opens rows, and deletes the draft.
     */
    @Test
    public void listsExpandsOpensAndDeletesTheUsersCircles() {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        String userId = server().userIdOf(phone);
        // The tail of the phone number after its first seven characters makes the circle names
        // unique to this run's user, so circles left by other tests don't match.
        String s = phone.substring(7);
        // The third argument is the parent id, with 0 for a top-level circle, and the last one
        // marks the circle published (true) or draft (false).
        int jia = server().addCircle("甲" + s, userId, 0, true);
        int yi = server().addCircle("乙" + s, userId, jia, true);
        server().addCircle("丙" + s, userId, yi, true);
        server().addCircle("丁" + s, userId, 0, true);
        int wu = server().addCircle("戊" + s, userId, 0, false);

        activity = Robolectric.buildActivity(MyAllCirclesActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.xlv_first_circles);
        // Only 甲 and 丁 are top-level and published; 乙 and 丙 have parents, and the draft 戊 belongs
        // to the other tab.
        waitFor(() -> circles().getCount() == 2);
        // 丁 was added after 甲 and is listed first.
        assertEquals("丁" + s, name(row(0)));
        assertEquals("甲" + s, name(row(1)));

        // level 2, then level 3 under it, then level 3 collapsed
        tap(row(1), R.id.tv_spread);
        // Children are fetched from the server on expand, so the test waits for the row to fill.
        waitFor(() -> children(row(1)).getChildCount() == 1);
        assertEquals("乙" + s, name(children(row(1)).getChildAt(0)));
        tap(children(row(1)).getChildAt(0), R.id.tv_spread);
        waitFor(() -> children(row(1)).getChildCount() == 2);
        assertEquals("丙" + s, name(children(row(1)).getChildAt(1)));
        // 丙 is on the third level, the deepest one, so its row offers no expand button.
        assertEquals(View.GONE, children(row(1)).getChildAt(1).findViewById(R.id.tv_spread).getVisibility());
        tap(children(row(1)).getChildAt(0), R.id.tv_spread);
        // Collapsing needs no server call, so the count is checked at once without waiting.
        assertEquals(1, children(row(1)).getChildCount());

        // a circle without children stays collapsed
        tap(row(0), R.id.tv_spread);
        // No child row ever appears to wait for, so the test polls the private mIsLoading flag by
        // reflection until the fetch ends. Renaming that field breaks this test.
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(activity, "mIsLoading"));
        assertEquals(0, children(row(0)).getChildCount());
        assertEquals(activity.getString(R.string.circle_spread),
                ((TextView) row(0).findViewById(R.id.tv_spread)).getText().toString());

        // the user's own published circle opens its info page
        tap(row(1), R.id.tv_circle_name);
        // A top-level circle opens its info page for a result with level 1 and request code 12.
        ShadowActivity.IntentForResult info = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyCircleInfoActivity.class.getName(), info.intent.getComponent().getClassName());
        assertEquals(jia, info.intent.getIntExtra("circleId", 0));
        assertEquals(1, info.intent.getIntExtra("level", 0));
        assertEquals(12, info.requestCode);

        // the draft: opens for editing, then is deleted
        AppTest.click(activity, R.id.tv_no_publish);
        // Switching to the drafts tab reloads the list, so the wait checks both the count and that
        // the row really is 戊.
        waitFor(() -> circles().getCount() == 1 && ((LearningCircle) circles().getItem(0)).getCircleId() == wu);
        tap(row(0), R.id.tv_circle_name);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateCircleActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isEdit", false));
        assertEquals(wu, edit.getIntExtra("circleId", 0));
        assertEquals("戊" + s, edit.getStringExtra("circleName"));
        tap(row(0), R.id.tv_delete_circle);
        // The toast confirms the server call, and the server lookup below confirms the circle is
        // gone.
        waitForToast("学习圈删除成功！");
        waitFor(() -> circles().getCount() == 0);
        assertNull(server().circleNamed("戊" + s));

        // create: a new circle comes back with refreshFlag, and the list reloads
        AppTest.click(activity, R.id.btn_actionbar_right);
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CreateCircleActivity.class.getName(), create.intent.getComponent().getClassName());
        // The new circle is put on the server directly, and the create screen is never driven;
        // only its result is fed back.
        server().addCircle("己" + s, userId, 0, false);
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, new Intent().putExtra("refreshFlag", true));
        // The list is still on the drafts tab, so the draft 己 is its only row.
        waitFor(() -> circles().getCount() == 1);
        assertEquals("己" + s, name(row(0)));
    }

    /** Pages of 12: load more brings the rest, and the footer then says there is no more. */
    @Test
    public void loadsMoreInPagesOfTwelve() {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        String userId = server().userIdOf(phone);
        for (int i = 0; i < 13; i++) {
            server().addCircle("页" + i + "_" + phone.substring(7), userId, 0, true);
        }
        activity = Robolectric.buildActivity(MyAllCirclesActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.xlv_first_circles);
        // Thirteen circles exist, and the first page holds twelve.
        waitFor(() -> circles().getCount() == 12);
        activity.onLoadMore();
        // Advancing the main looper's clock by one second runs delayed work posted by onLoadMore.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> circles().getCount() == 13);
        // The first circle added, 页0, ends the list at index 12.
        assertEquals("页0_" + phone.substring(7), name(row(12)));
        TextView footer = (TextView) activity.findViewById(R.id.xlistview_footer_hint_textview);
        assertEquals(activity.getString(R.string.xlistview_footer_hint_no_more_data), footer.getText().toString());
    }

    /** The drafts tab chosen while the next page of published circles loads shows the drafts, and opens them for editing. */
    @Test
    public void aTabChosenDuringALoadShowsThatTab() {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        String userId = server().userIdOf(phone);
        for (int i = 0; i < 13; i++) {
            server().addCircle("页" + i + "_" + phone.substring(7), userId, 0, true);
        }
        // The draft is the one circle the drafts tab must show once the late page arrives.
        int draft = server().addCircle("稿_" + phone.substring(7), userId, 0, false);
        activity = Robolectric.buildActivity(MyAllCirclesActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.xlv_first_circles);
        waitFor(() -> circles().getCount() == 12);
        activity.onLoadMore();
        // the tab is chosen right after the second page is asked for
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> activity.findViewById(R.id.tv_no_publish).performClick(), 1000);
        // This single one-second advance runs both the page request and the delayed tab click, so
        // the page of published circles can answer after the tab has changed. The wait then checks
        // that it didn't overwrite the drafts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> circles().getCount() == 1 && ((LearningCircle) circles().getItem(0)).getCircleId() == draft);
        tap(row(0), R.id.tv_circle_name);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateCircleActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(draft, edit.getIntExtra("circleId", 0));
    }
}
