/*
 * Tests the my-courses XListView on MainActivity, which lists the user's circles from the stub
 * server in pages. Adapter position 0 is the header and the last position is the footer. start(n)
 * puts a new user in n circles before MainActivity is built. Tests load more by clicking the
 * footer text and refresh by sending a synthetic pull gesture. Each time, afterDelay advances the
 * main looper one second so the list's delayed work runs, and waitFor then polls for the rows.
 */
package com.zalmeren.fClass.ui.home.zdview;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.BriefUserCircles;
import com.zalmeren.fClass.ui.MainActivity;
import com.zalmeren.fClass.ui.createlive.MyTeachLectureActivity;
import com.zalmeren.fClass.ui.home.AllLectureAcitivity;
import com.zalmeren.fClass.view.xListView.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyCourseFragmentTest {
    private MainActivity main;
    private XListView list;
    private String userId;

    /** A new user in the given number of circles ("圈1", "圈2", …), on the main screen. */
    private void start(int circles) {
        String phone = AppTest.newPhone();
        Intent intent = AppTest.codeLogin(phone);
        userId = server().userIdOf(phone);
        for (int i = 1; i <= circles; i++) {
            server().addCircle("圈" + i, userId);
        }
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        list = (XListView) main.findViewById(R.id.xlv_my_course);
    }

    /** Rows without the list's header and footer. */
    private int rows() {
        ListAdapter adapter = list.getAdapter();
        // Removes the header and footer; a full first page of 12 circles gives an adapter count of
        // 14.
        return adapter.getCount() - 2;
    }

    private String footer() {
        return ((TextView) main.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString();
    }

    private BriefUserCircles row(int i) {
        // Circle i sits at adapter position i + 1, after the header.
        return (BriefUserCircles) list.getAdapter().getItem(i + 1);
    }

    private void afterDelay() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void pullDown() {
        // Every event shares downTime t. The finger goes down at y 10, moves through 200 to 500,
        // and lifts at 500 within 150 ms.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    @Test
    public void myCirclesLoadAndMorePagesFollow() {
        start(13);
        // The first page shows 12 of the 13 circles, and the footer offers the normal hint because
        // more remain.
        waitFor(() -> rows() == 12);
        assertEquals("圈1", row(0).getCircleName());
        assertEquals(main.getString(R.string.xlistview_footer_hint_normal), footer());

        main.findViewById(R.id.xlistview_footer_hint_textview).performClick();
        afterDelay();
        // The second page brings only 圈13, and the footer switches to the no-data text.
        waitFor(() -> rows() == 13);
        assertEquals("圈13", row(12).getCircleName());
        assertEquals(main.getString(R.string.xlistview_footer_no_data), footer());

        // the end was reached: a further load adds nothing
        main.findViewById(R.id.xlistview_footer_hint_textview).performClick();
        afterDelay();
        waitFor(() -> footer().equals(main.getString(R.string.xlistview_footer_no_data)));
        // Loading past the end leaves the count at 13.
        assertEquals(13, rows());
    }

    @Test
    public void pullDownRefreshesTheList() {
        start(1);
        waitFor(() -> rows() == 1);
        server().addCircle("新圈", userId);

        pullDown();
        // After release, the header shows the loading text until the delayed refresh runs.
        assertEquals(main.getString(R.string.xlistview_header_hint_loading),
                ((TextView) main.findViewById(R.id.xlistview_header_hint_textview)).getText().toString());
        afterDelay();
        waitFor(() -> rows() == 2);
        assertEquals("新圈", row(1).getCircleName());
        assertEquals(main.getString(R.string.xlistview_header_hint_normal),
                ((TextView) main.findViewById(R.id.xlistview_header_hint_textview)).getText().toString());
    }

    @Test
    public void pullDownWhileMoreIsLoadingShowsTheFirstPageAndPagingGoesOn() {
        start(14);
        waitFor(() -> rows() == 12);
        // 圈1 is deleted: the first page now starts at 圈2, the second holds 圈14 alone
        server().deleteCircle(row(0).getCircleId());

        // a refresh asked for while the second page is loading
        main.findViewById(R.id.xlistview_footer_hint_textview).performClick();
        pullDown();
        afterDelay();
        waitFor(() -> "圈2".equals(row(0).getCircleName()));
        // The refreshed first page shows 12 rows starting at 圈2, with nothing from the earlier
        // second-page load appended.
        assertEquals(12, rows());

        main.findViewById(R.id.xlistview_footer_hint_textview).performClick();
        afterDelay();
        // Paging continues from the refreshed first page, so the next load adds only 圈14, for 13
        // rows.
        waitFor(() -> rows() == 13);
        assertEquals("圈14", row(12).getCircleName());
    }

    @Test
    public void circleOpensItsLecturesAndTeachOpensMyLectures() {
        start(2);
        waitFor(() -> rows() == 2);
        // Position 2 is the second circle because the header takes position 0. The Intent carries
        // that circle's id and its name under "couresName".
        list.performItemClick(null, 2, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AllLectureAcitivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(row(1).getCircleId(), intent.getIntExtra("circleId", 0));
        assertEquals("圈2", intent.getStringExtra("couresName"));

        click(main, R.id.iv_want_to_teach);
        assertEquals(MyTeachLectureActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
