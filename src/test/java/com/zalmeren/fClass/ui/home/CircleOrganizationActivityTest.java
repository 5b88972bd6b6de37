/*
 * Builds a three-level circle tree on the stub server and opens the organization screen from its
 * deepest circle. It checks which names fill the first-level label and the second- and third-level
 * lists, and that tapping a name opens that circle's detail screen. A second case checks the toast
 * for an unknown circle. open passes the circle and its display name as extras, nameAt reads a row
 * whichever bean type it holds, and tapName clicks the name view in a freshly built row.
 */
package com.zalmeren.fClass.ui.home;

import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.CircleGroup;
import com.zalmeren.fClass.ui.learningcircle.LearningCircleDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleOrganizationActivityTest {

    private static CircleOrganizationActivity open(int circleId, String structureName) {
        return Robolectric.buildActivity(CircleOrganizationActivity.class, new Intent(MyApplication.getInstance(),
                CircleOrganizationActivity.class).putExtra("circleId", circleId).putExtra("structureName", structureName)).setup().get();
    }

    private static String nameAt(ListView list, int position) {
        Object item = list.getAdapter().getItem(position);
        // Second-level rows hold SecondLevelCirclesBean and third-level rows hold
        // ChildrenListBean; any other type would fail the cast.
        return item instanceof CircleGroup.SecondLevelCirclesBean ? ((CircleGroup.SecondLevelCirclesBean) item).getName()
                : ((CircleGroup.SecondLevelCirclesBean.ChildrenListBean) item).getName();
    }

    /** Taps the name of the list's row. */
    private static void tapName(ListView list, int position) {
        // The row view is built anew from the adapter rather than taken from the screen, so the
        // click reaches whatever listener the adapter sets on the name.
        list.getAdapter().getView(position, null, list).findViewById(R.id.tv_circle_name).performClick();
    }

    /** A physics circle with mechanics (kinematics under it) and optics; opened from kinematics. */
    @Test
    public void showsTheTreeAroundTheCircleAndOpensATappedOne() {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        String userId = server().userIdOf(phone);
        // The phone's characters from index 7 on make these circle names differ from those of
        // other runs.
        String suffix = phone.substring(7);
        // Parent 0 makes physics the top, and each later circle names its parent. The last
        // argument is false only for the draft, which the tree leaves out.
        int physics = server().addCircle("物理" + suffix, userId, 0, true);
        int mechanics = server().addCircle("力学" + suffix, userId, physics, true);
        int optics = server().addCircle("光学" + suffix, userId, physics, true);
        int kinematics = server().addCircle("运动学" + suffix, userId, mechanics, true);
        server().addCircle("草稿" + suffix, userId, mechanics, false);

        // nothing in the app opens it: the host starts it through its Intent
        CircleOrganizationActivity activity = open(kinematics, "运动学" + suffix);
        // The tree loads asynchronously; the other-levels block turning visible marks its arrival.
        waitFor(() -> activity.findViewById(R.id.ll_other_class).getVisibility() == View.VISIBLE);
        assertEquals("物理" + suffix, ((TextView) activity.findViewById(R.id.tv_first_class_name)).getText().toString());
        ListView second = (ListView) activity.findViewById(R.id.lv_second_class);
        ListView third = (ListView) activity.findViewById(R.id.lv_third_class);
        assertEquals(2, second.getAdapter().getCount());
        assertEquals("力学" + suffix, nameAt(second, 0));
        assertEquals("光学" + suffix, nameAt(second, 1));
        // the row holding the circle is chosen, so its children show (the draft is not in the tree)
        assertEquals(1, third.getAdapter().getCount());
        assertEquals("运动学" + suffix, nameAt(third, 0));

        // Choosing optics, which has no children, empties the third list and opens the optics
        // detail screen.
        tapName(second, 1);
        assertEquals(0, third.getAdapter().getCount());
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(LearningCircleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(optics, detail.getIntExtra("circleId", 0));

        tapName(second, 0);
        // Tapping mechanics also starts a detail screen. This call takes that Intent away, so the
        // next one read belongs to the third-level row.
        shadowOf(activity).getNextStartedActivity();
        // In the third list it is the whole row, rl_item_group, that opens the detail.
        third.getAdapter().getView(0, null, third).findViewById(R.id.rl_item_group).performClick();
        assertEquals(kinematics, shadowOf(activity).getNextStartedActivity().getIntExtra("circleId", 0));

        // the first-level name opens its detail
        activity.findViewById(R.id.tv_first_class_name).performClick();
        assertEquals(physics, shadowOf(activity).getNextStartedActivity().getIntExtra("circleId", 0));
    }

    @Test
    public void anUnknownCircleShowsTheServerMessage() {
        AppTest.codeLogin(AppTest.newPhone());
        open(999999, "无");
        waitForToast("学习圈不存在");
    }
}
