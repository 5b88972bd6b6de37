/*
 * Robolectric tests of TopicDetailActivity and DefaultTopicDetailActivity against the stub server.
 * setUp logs in a user, has a second account create a circle with two lectures and a topic over
 * them, sells one lecture and the topic, and sets the topic's page. Each test opens a page through
 * an Intent carrying topicId as a String, circleId and, in most tests, searchFlag. It waits for
 * the lectures to load, then taps views or calls onShare or onGive and checks the next started
 * Intent, a toast, a dialog or the latest popup. Started Intents and broadcasts are consumed or
 * cleared after each check, so a later check sees only what its own step caused.
 */
package com.zalmeren.fClass.ui.topic;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.home.LiveRoomActivity;
import com.zalmeren.fClass.ui.home.WxShareWindow;
import com.zalmeren.fClass.ui.pay.OtherOrderActivity;
import com.zalmeren.fClass.ui.pay.PayLiveLectureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PayApi;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {
    /**
     * The id the stub server gives the phone logged in by setUp; boughtTopic grants the topic to
     * this user.
     */
    private String userId;
    /**
     * Ids handed out by the stub server; the circle and topic ids go to each page as extras, the
     * topic id as a String.
     */
    private int circleId, soldLectureId, topicId;
    /**
     * Goods ids returned by PayApi.sell, compared with the goodsId extra of the pay screen and the
     * gift order screen.
     */
    private long soldGoodsId, topicGoodsId;

    /** A logged-in user; someone else's topic of a sold and a free lecture, the topic sold too, with a syllabus and a source. */
    @Before
    public void setUp() {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        userId = server().userIdOf(phone);
        // A second account owns the circle, lectures and topic, so the logged-in user holds
        // nothing until a test grants it.
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        circleId = server().addCircle("历史圈", teacher);
        soldLectureId = server().addLecture(circleId, teacher, "唐朝");
        int freeLectureId = server().addLecture(circleId, teacher, "宋朝");
        topicId = server().addTopic(circleId, "中国史", soldLectureId, freeLectureId);
        // Only the first lecture is put on sale; the second stays free, which is why tapping it
        // opens the live room directly in the first test.
        soldGoodsId = PayApi.of(server()).sell(1, soldLectureId, 10, 0, null);
        // The fourth argument, 25, is the promotionPrice the gift order screen is expected to
        // carry, not the price of 30.
        topicGoodsId = PayApi.of(server()).sell(2, topicId, 30, 25, null);
        // The source path given here is the one the PDF screen must receive once the topic is
        // bought.
        PayApi.of(server()).setTopicPage(topicId, "限时优惠", "<p>专题介绍</p>", "files/history.pdf",
                "第一章", "隋唐", "第二章", "宋元");
    }

    private TopicDetailActivity open(int searchFlag) {
        Intent intent = new Intent(MyApplication.getInstance(), TopicDetailActivity.class)
                .putExtra("topicId", String.valueOf(topicId)).putExtra("circleId", circleId).putExtra("searchFlag", searchFlag);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before the wait below.
        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        // Assertions need the loaded topic, so this polls until the layout has two children and
        // the list two rows, one per lecture.
        waitFor(() -> ((LinearLayout) activity.findViewById(R.id.ll_topic_all)) != null
                && ((LinearLayout) activity.findViewById(R.id.ll_topic_all)).getChildCount() == 2
                && ((ListView) activity.findViewById(R.id.lv_topic_lecture)).getAdapter().getCount() == 2);
        return activity;
    }

    private static Intent tapLecture(Activity activity, int position) {
        ListView lectures = (ListView) activity.findViewById(R.id.lv_topic_lecture);
        // A null view and id 0 are enough here; the list's item-click listener is driven by the
        // position.
        lectures.performItemClick(null, position, 0);
        // peek leaves the Intent queued for the wait, and get on the next line removes it, so a
        // later tap cannot pass on this tap's start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheTopicAndOpensItsLecturesThroughTheTradeCheck() {
        TopicDetailActivity activity = open(0);
        assertEquals("中国史", ((TextView) activity.findViewById(R.id.tv_theme_name)).getText().toString());
        // Expected to be 1, with one of the topic's two lectures put on sale in setUp.
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_private_lecture_num)).getText().toString());
        // not bought: the source is closed
        click(activity, R.id.tv_look_original);
        waitForToast("加入学习圈才能查看");

        // Position 0 is the sold, unbought lecture and leads to the pay screen with its goods id
        // and title; position 1, the free lecture, goes straight to the live room.
        Intent pay = tapLecture(activity, 0);
        assertEquals(PayLiveLectureActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(soldGoodsId, pay.getLongExtra("goodsId", 0));
        assertEquals("唐朝", pay.getStringExtra("lectureTitle"));
        Intent room = tapLecture(activity, 1);
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("宋朝", room.getStringExtra("lectureTitle"));

        // share of a private topic: only its toast; give: the order screen for a gift
        activity.onShare();
        waitForToast(activity.getString(R.string.private_topic));
        activity.onGive();
        // onGive is expected to start the order screen at once, so no wait comes before reading
        // the Intent.
        Intent give = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtherOrderActivity.class.getName(), give.getComponent().getClassName());
        assertEquals(2, give.getIntExtra("state", 0));
        assertEquals(topicGoodsId, give.getLongExtra("goodsId", 0));
        // 25, the topic's promotion price from setUp; the 0.001 delta absorbs the double's
        // rounding.
        assertEquals(25.0, give.getDoubleExtra("promotionPrice", 0), 0.001);
    }

    @Test
    public void boughtTopicOpensItsSourceAndLectures() {
        // The grant is made before the page opens, so its first load sees the topic as bought;
        // kind 2 matches the topic sale in setUp.
        PayApi.of(server()).grant(userId, 2, topicId);
        TopicDetailActivity activity = open(2);
        // The source link is polled for until it is shown, and only then clicked.
        waitFor(() -> activity.findViewById(R.id.tv_look_original).isShown());
        click(activity, R.id.tv_look_original);
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("files/history.pdf", pdf.getStringExtra("source"));
        // Bought with the topic, the sold lecture at position 0 now opens the live room instead of
        // the pay screen.
        Intent room = tapLecture(activity, 0);
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
    }

    @Test
    public void defaultTopicShowsItsCountsAndOpensItsLectures() {
        // Opened by hand rather than through open, since this page is waited on only through its
        // lecture list.
        Intent intent = new Intent(MyApplication.getInstance(), DefaultTopicDetailActivity.class)
                .putExtra("topicId", String.valueOf(topicId)).putExtra("circleId", circleId).putExtra("searchFlag", 2);
        DefaultTopicDetailActivity activity = Robolectric.buildActivity(DefaultTopicDetailActivity.class, intent).setup().get();
        ListView lectures = (ListView) activity.findViewById(R.id.lv_topic_lecture);
        waitFor(() -> lectures.getAdapter().getCount() == 2);
        assertEquals("中国史", ((TextView) activity.findViewById(R.id.tv_default_topic_name)).getText().toString());
        // Two lectures and zero clicks, in the page's fixed format with two spaces on each side of
        // the bar.
        assertEquals("讲座数量：2  |  点击量：0",
                ((TextView) activity.findViewById(R.id.tv_default_topic_content)).getText().toString());
        Intent pay = tapLecture(activity, 0);
        assertEquals(PayLiveLectureActivity.class.getName(), pay.getComponent().getClassName());
        // a public topic is shared at once, in the share window of a topic
        activity.onShare();
        // A public topic skips any prompt; the application shadow records the latest popup window
        // of any activity.
        assertTrue(shadowOf(MyApplication.getInstance()).getLatestPopupWindow() instanceof WxShareWindow);
    }

    @Test
    public void halfPublicTopicAsksBeforeSharing() {
        // searchFlag 1 gives the half-public case, which prompts before sharing.
        TopicDetailActivity activity = open(1);
        activity.onShare();
        Dialog point = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.half_public_topic),
                ((TextView) point.findViewById(R.id.tv_point_content)).getText().toString());
        // Confirming the prompt is what opens the share popup checked next.
        point.findViewById(R.id.tv_point_ok).performClick();
        assertTrue(shadowOf(MyApplication.getInstance()).getLatestPopupWindow().isShowing());
    }

    /** Tapped again while its room is on the stack a lecture opens nothing, and the next tap still opens its lecture (both topic pages). */
    @Test
    public void aLectureTappedAgainLeavesLaterTapsWorking() {
        tapAgainThenAnother(open(0));
        // Empties getActivityJA before the second page, so what the first page's taps left there
        // does not carry over.
        MyApplication.getInstance().getActivityJA().clear();
        // This page gets no searchFlag extra.
        Intent intent = new Intent(MyApplication.getInstance(), DefaultTopicDetailActivity.class)
                .putExtra("topicId", String.valueOf(topicId)).putExtra("circleId", circleId);
        DefaultTopicDetailActivity activity = Robolectric.buildActivity(DefaultTopicDetailActivity.class, intent).setup().get();
        waitFor(() -> ((ListView) activity.findViewById(R.id.lv_topic_lecture)).getAdapter().getCount() == 2);
        tapAgainThenAnother(activity);
    }

    /**
     * Opens lecture 1's live room, taps it again expecting only a finish broadcast, then checks
     * that lecture 0 still reaches the pay screen.
     */
    private static void tapAgainThenAnother(Activity activity) {
        assertEquals(LiveRoomActivity.class.getName(), tapLecture(activity, 1).getComponent().getClassName());
        ((ListView) activity.findViewById(R.id.lv_topic_lecture)).performItemClick(null, 1, 0);
        // The finish broadcast is what the test waits on as the sign that the repeated tap was
        // handled before the next tap.
        waitFor(() -> shadowOf(MyApplication.getInstance()).getBroadcastIntents().stream()
                .anyMatch(i -> "action.finish.topic.activity".equals(i.getAction())));
        // Cleared so the second page's call cannot pass on the broadcast the first page sent.
        shadowOf(MyApplication.getInstance()).clearBroadcastIntents();
        // Position 0, the unbought lecture, still reaches the pay screen after the repeated tap.
        assertEquals(PayLiveLectureActivity.class.getName(), tapLecture(activity, 0).getComponent().getClassName());
    }

    /** Share tapped before the topic has arrived does nothing; once it is there, it opens the share window. */
    @Test
    public void shareBeforeTheTopicArrivesDoesNothing() {
        Intent intent = new Intent(MyApplication.getInstance(), TopicDetailActivity.class)
                .putExtra("topicId", String.valueOf(topicId)).putExtra("circleId", circleId).putExtra("searchFlag", 2);
        // Only create() runs here, so onShare is called before start, resume and visible.
        ActivityController<TopicDetailActivity> controller = Robolectric.buildActivity(TopicDetailActivity.class, intent).create();
        TopicDetailActivity activity = controller.get();
        activity.onShare();
        // Robolectric resets its shadows between tests, so null here means this onShare opened no
        // popup.
        assertNull(shadowOf(MyApplication.getInstance()).getLatestPopupWindow());
        controller.start().resume().visible();
        // The theme name appearing is taken as the topic having arrived.
        waitFor(() -> "中国史".equals(((TextView) activity.findViewById(R.id.tv_theme_name)).getText().toString()));
        activity.onShare();
        // With searchFlag 2 the share window opens without the half-public prompt.
        assertTrue(shadowOf(MyApplication.getInstance()).getLatestPopupWindow() instanceof WxShareWindow);
    }
}
