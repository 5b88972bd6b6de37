/*
 * Robolectric tests that publish a saved draft circle, either at the top level or linked under a
 * parent found by name, and then drive the success page built from the Intent that publishing
 * starts. setUp gives each test a fresh user and one draft. The published helper presses publish,
 * waits for the screen to finish, and returns the success Intent. The tests check the published
 * circle's record on the server and what the success page's invite, enter and create-lecture
 * buttons start.
 */
package com.zalmeren.fClass.ui.createcircle;

import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.CircleClassInfo;
import com.zalmeren.fClass.ui.createlive.CreateLiveActivity;
import com.zalmeren.fClass.ui.home.CircleShareQRCodeActivity;
import com.zalmeren.fClass.ui.home.WxShareWindow;
import com.zalmeren.fClass.ui.learningcircle.LearningCircleDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Publishing a saved circle (RelevanceCircleActivity), then the success page (CreateCircleSuccessActivity). */
@RunWith(RobolectricTestRunner.class)
public class RelevanceCircleActivityTest {
    /**
     * Name suffix taken from the phone number and the draft's id, both set anew for each test in
     * setUp.
     */
    private String s;
    private int draft;

    @Before
    public void setUp() {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        s = phone.substring(7);
        // An unpublished top-level circle, which every test publishes.
        draft = server().addCircle("几何" + s, server().userIdOf(phone), 0, false);
    }

    /**
     * The extras give the draft's id and name, with an empty icon.
     */
    private RelevanceCircleActivity open() {
        return Robolectric.buildActivity(RelevanceCircleActivity.class, new Intent(MyApplication.getInstance(),
                RelevanceCircleActivity.class).putExtra("circleId", draft).putExtra("circleName", "几何" + s)
                .putExtra("icon", "")).setup().get();
    }

    private static Intent published(RelevanceCircleActivity activity) {
        AppTest.click(activity, R.id.tv_publish);
        // The screen finishes only once the publish request has come back, so waiting for that
        // also waits for the server.
        waitFor(activity::isFinishing);
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateCircleSuccessActivity.class.getName(), success.getComponent().getClassName());
        return success;
    }

    @Test
    public void publishesAsAFirstLevelCircleThenInvitesEntersAndCreatesALecture() {
        Intent intent = published(open());
        // A circle published at the top level gives type 1 to the success page; one linked under a
        // parent gives type 2.
        assertEquals(1, intent.getIntExtra("type", 0));
        JSONObject circle = server().circleNamed("几何" + s);
        assertEquals(1, circle.getIntValue("ispublish"));
        assertEquals(0, circle.getIntValue("parentId"));

        CreateCircleSuccessActivity success = Robolectric.buildActivity(CreateCircleSuccessActivity.class, intent).setup().get();
        assertEquals("几何" + s, ((TextView) success.findViewById(R.id.tv_circle_name)).getText().toString());
        assertEquals(View.GONE, success.findViewById(R.id.tv_circle_apply).getVisibility());
        AppTest.click(success, R.id.tv_invite_join);
        // The share window appears asynchronously, so the test polls the private mWxShareWindow
        // field by reflection until it shows.
        waitFor(() -> {
            WxShareWindow window = ReflectionHelpers.getField(success, "mWxShareWindow");
            return window.isShowing();
        });
        WxShareWindow window = ReflectionHelpers.getField(success, "mWxShareWindow");
        window.getContentView().findViewById(R.id.share_to_code).performClick();
        Intent code = shadowOf(success).getNextStartedActivity();
        assertEquals(CircleShareQRCodeActivity.class.getName(), code.getComponent().getClassName());
        // The QR-code screen gets the circle id as a String, while the other screens get an int.
        assertEquals(String.valueOf(draft), code.getStringExtra("circleId"));
        assertEquals("几何" + s, code.getStringExtra("circleName"));
        AppTest.click(success, R.id.tv_into_circle);
        Intent detail = shadowOf(success).getNextStartedActivity();
        assertEquals(LearningCircleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(draft, detail.getIntExtra("circleId", 0));
        AppTest.click(success, R.id.tv_create_lecture);
        assertEquals(CreateLiveActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    /** Invite, then back before the invitation's time has come: the closed page shows no share window. */
    @Test
    public void backBeforeTheInviteIsReadyShowsNoWindow() throws InterruptedException {
        CreateCircleSuccessActivity success = Robolectric.buildActivity(CreateCircleSuccessActivity.class,
                published(open())).setup().get();
        // Back is pressed right after invite, before the invite's work has posted anything to the
        // main thread.
        success.findViewById(R.id.tv_invite_join).performClick();
        success.findViewById(R.id.lv_img_btn_left).performClick();
        // The loop polls in real time, for at most ten seconds, until the page's mHandler has a
        // message with what code 2 queued. Idling the looper then handles it after the page is
        // already finishing, and the window must stay hidden.
        Handler handler = ReflectionHelpers.getField(success, "mHandler");
        long end = System.currentTimeMillis() + 10000;
        while (!handler.hasMessages(2) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(success.isFinishing());
        assertFalse(((WxShareWindow) ReflectionHelpers.getField(success, "mWxShareWindow")).isShowing());
    }

    @Test
    public void linksUnderAParentFoundByName() {
        // another user's circle
        int parent = server().addCircle("数学" + s, server().addAccount(AppTest.newLoginName(), "pw"), 0, true);
        RelevanceCircleActivity activity = open();
        // Choosing to link as a sub-circle makes a parent name required, as the toast below shows.
        AppTest.click(activity, R.id.iv_son_class);
        // no parent named yet
        AppTest.click(activity, R.id.tv_publish);
        waitForToast("请输入关联父级学习圈名称！");

        // Only a prefix is typed, so the suggestions come from a server search and may include
        // circles from other tests. The loop below picks the row by id, and the last matching row
        // wins.
        AppTest.type(activity, R.id.et_father_name, "数学" + s.substring(0, 2));
        ListView suggestions = (ListView) activity.findViewById(R.id.lv_father_name);
        waitFor(() -> suggestions.getVisibility() == View.VISIBLE);
        int position = -1;
        for (int i = 0; i < suggestions.getAdapter().getCount(); i++) {
            if (((CircleClassInfo) suggestions.getAdapter().getItem(i)).getId() == parent) {
                position = i;
            }
        }
        // If no row matched, position stays -1.
        suggestions.performItemClick(null, position, 0);
        assertEquals("数学" + s, ((TextView) activity.findViewById(R.id.et_father_name)).getText().toString());
        // Choosing a suggestion fills in the full name and hides the list.
        assertEquals(View.GONE, suggestions.getVisibility());

        Intent intent = published(activity);
        assertEquals(2, intent.getIntExtra("type", 0));
        assertEquals("数学" + s, intent.getStringExtra("fatherCircleName"));
        JSONObject circle = server().circleNamed("几何" + s);
        assertEquals(parent, circle.getIntValue("parentId"));
        // Linked under a top-level parent, the circle becomes level 2.
        assertEquals(2, circle.getIntValue("level"));

        CreateCircleSuccessActivity success = Robolectric.buildActivity(CreateCircleSuccessActivity.class, intent).setup().get();
        TextView apply = (TextView) success.findViewById(R.id.tv_circle_apply);
        assertEquals(View.VISIBLE, apply.getVisibility());
        // On the success page, a sub-circle shows a notice naming its parent.
        assertTrue(apply.getText().toString().contains("数学" + s));
    }
}
