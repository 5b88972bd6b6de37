/*
 * Opens the all-lecture list for a circle, both as a plain list and as a chooser for a forum
 * quote, and checks the server error for a missing circle. setUp gives the logged-in user a circle
 * of two lectures, plus another circle's lecture that must not appear. open waits for the list to
 * load, and nameAt reads the lecture at an adapter position.
 */
package com.zalmeren.fClass.ui.home;

import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.NewChairs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllLectureAcitivityTest {
    /**
     * Set by setUp and passed as the circleId extra.
     */
    private int circleId;

    /** A logged-in user with a circle of two lectures; another circle has one more. */
    @Before
    public void setUp() {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        String userId = server().userIdOf(phone);
        circleId = server().addCircle("化学圈", userId);
        server().addLecture(circleId, userId, "原子结构");
        server().addLecture(circleId, userId, "化学键");
        // A lecture in a second circle shows the list is filtered by circle.
        server().addLecture(server().addCircle("别的圈", userId), userId, "别的讲座");
    }

    private AllLectureAcitivity open(Intent intent) {
        AllLectureAcitivity activity = Robolectric.buildActivity(AllLectureAcitivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.xlv_lecture);
        // The adapter carries two rows beyond the lectures, so the wait ends when exactly this
        // circle's two lectures are in.
        waitFor(() -> list.getAdapter().getCount() - 2 == 2);
        return activity;
    }

    private static String nameAt(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.xlv_lecture);
        // Casts without checking, so it works only at positions that hold lectures: 1 and 2 here.
        return ((NewChairs.LectureListEntity) list.getAdapter().getItem(position)).getName();
    }

    @Test
    public void listsTheCircleLectures() {
        AllLectureAcitivity activity = open(new Intent(MyApplication.getInstance(), AllLectureAcitivity.class)
                .putExtra("circleId", circleId).putExtra("couresName", "化学圈"));
        assertEquals("化学圈", ((TextView) activity.findViewById(R.id.tv_actionbar_title)).getText().toString());
        // Newest first: 化学键 was added after 原子结构, so it sits at position 1.
        assertEquals("化学键", nameAt(activity, 1));
        assertEquals("原子结构", nameAt(activity, 2));
        ListView lectures = (ListView) activity.findViewById(R.id.xlv_lecture);
        // A start time above zero shows the server's time field was read.
        assertTrue(((NewChairs.LectureListEntity) lectures.getAdapter().getItem(1)).getStarttime() > 0);
        // not choosing: a tap stays here
        lectures.performItemClick(null, 1, 0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forumChooseReturnsTheTappedLecture() {
        AllLectureAcitivity activity = open(new Intent(MyApplication.getInstance(), AllLectureAcitivity.class)
                .putExtra("circleId", circleId).putExtra("hideCircle", true).putExtra("isForumChoose", true));
        // With hideCircle the title is the fixed all-lectures string, and no couresName extra is
        // passed here.
        assertEquals(activity.getString(R.string.home_all_lecture),
                ((TextView) activity.findViewById(R.id.tv_actionbar_title)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.xlv_lecture);
        // Position 2 is the older lecture, 原子结构.
        list.performItemClick(null, 2, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The chooser returns the tapped entry's id as quoteId and its name as quoteName; 0 would
        // mean the extra is absent.
        assertEquals(((NewChairs.LectureListEntity) list.getAdapter().getItem(2)).getId(), result.getIntExtra("quoteId", 0));
        assertEquals("原子结构", result.getStringExtra("quoteName"));
    }

    @Test
    public void unknownCircleShowsTheServerMessage() {
        // For circle 999999 the server reports the circle missing, and the list shows that message
        // as a toast.
        Robolectric.buildActivity(AllLectureAcitivity.class, new Intent(MyApplication.getInstance(),
                AllLectureAcitivity.class).putExtra("circleId", 999999)).setup();
        waitForToast("学习圈不存在");
    }
}
