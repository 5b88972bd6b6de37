/*
 * A Robolectric test of the user's own coupon list, which groups claimed coupons by circle. The
 * test seeds a teacher's circle and a lecture sold as goods on the stub server, then two claimed
 * coupons, one of them limited to those goods. The screen holds several fragments; the test takes
 * the one whose useType argument is 1, whose list has a header and footer around group rows. Each
 * group row holds an inner list of its coupons, whose use buttons lead to the circle or to paying
 * for the lecture.
 */
package com.zalmeren.fClass.ui.pay;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.learningcircle.LearningCircleDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.CouponApi;
import stubserver.PayApi;

@RunWith(RobolectricTestRunner.class)
public class AllCouponsActivityTest {

    /** The coupon's row of the circle's group (both the first of their lists). */
    static View couponRow(ListView groups, int coupon) {
        // Builds group row 0 anew on each call and takes the coupon's row from its inner list,
        // which has no header to skip.
        ListAdapter outer = ((HeaderViewListAdapter) groups.getAdapter()).getWrappedAdapter();
        ListView inner = outer.getView(0, null, groups).findViewById(R.id.lv_circle_coupons);
        return inner.getAdapter().getView(coupon, null, inner);
    }

    @Test
    public void unusedCouponsByCircleLeadToTheCircleOrToPayForTheLecture() {
        String user = server().userIdOf(AppTest.loginNewUser());
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        int circleId = server().addCircle("音乐圈", teacher);
        int lectureId = server().addLecture(circleId, teacher, "乐理");
        long goodsId = PayApi.of(server()).sell(1, lectureId, 60, 0, null);
        CouponApi coupons = CouponApi.of(server());
        int forLecture = coupons.addTemplet(circleId, 10, 1, 50, 10);
        // Limiting the coupon to the goods gives its row the limited-goods use button instead of
        // the common one.
        coupons.limitToGoods(forLecture, goodsId);
        coupons.claim(user, forLecture);
        coupons.claim(user, coupons.addTemplet(circleId, 10, 1, 100, 5));

        // visible() attaches the window so the fragments' views are built and laid out.
        AllCouponsActivity activity = Robolectric.buildActivity(AllCouponsActivity.class).setup().visible().get();
        waitFor(() -> activity.getSupportFragmentManager().getFragments().size() >= 2);
        Fragment unused = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("useType") == 1) unused = f;
        }
        ListView groups = unused.getView().findViewById(R.id.xlv_coupon_use_state);
        // Three rows are the header, one group and the footer, since both coupons belong to the
        // same circle.
        waitFor(() -> groups.getAdapter().getCount() == 3);
        ListAdapter outer = ((HeaderViewListAdapter) groups.getAdapter()).getWrappedAdapter();
        View group = outer.getView(0, null, groups);
        assertEquals("音乐圈", ((TextView) group.findViewById(R.id.tv_circle_name)).getText().toString());
        assertEquals(2, ((ListView) group.findViewById(R.id.lv_circle_coupons)).getAdapter().getCount());

        // the newest claim (the whole circle's) leads to the circle
        couponRow(groups, 0).findViewById(R.id.ll_common_immediate_use).performClick();
        Intent circle = shadowOf(activity).getNextStartedActivity();
        assertEquals(LearningCircleDetailActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals(circleId, circle.getIntExtra("circleId", 0));

        // the lecture's coupon leads to paying for the lecture, not yet bought
        couponRow(groups, 1).findViewById(R.id.ll_limit_goods_immediate_use).performClick();
        // The pay screen is started only after an asynchronous step; peek waits without taking the
        // intent off the queue.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayLiveLectureActivity.class.getName(), pay.getComponent().getClassName());
        // The lecture id is passed as a String extra.
        assertEquals(String.valueOf(lectureId), pay.getStringExtra("lectureId"));

        click(activity, R.id.tv_get_more_coupons);
        // Runs what the click posted before the started screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CouponCenterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
