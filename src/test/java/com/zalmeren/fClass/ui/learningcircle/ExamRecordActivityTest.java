/*
 * Checks ExamRecordActivity, which lists the current user's attempts at one exam under a header
 * built from the exam's question count, full score and pass line. The test seeds three attempts by
 * the user and one by another account. It expects only the user's three, newest first, each with a
 * score, a status and a best-score badge. It then adds a better attempt, refreshes, and checks
 * that the badge moves. An exam id that does not exist shows the server's message in a toast.
 */
package com.zalmeren.fClass.ui.learningcircle;

import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExamRecordActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUsersAttemptsUnderTheExamHeader() {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        String userId = server().userIdOf(phone);
        // The other account's attempt must stay out of the list, so the count is 3 and not 4.
        String other = server().addAccount(AppTest.newLoginName(), "123456");
        int circleId = server().addCircle("数学圈", userId);
        // The arguments are the name, 10 questions, a full score of 100 and a pass line of 60. The
        // header shows them as "共10题（满分100分）" and "60.0分", the pass line printed as a decimal.
        int examId = server().exam.addExam(circleId, "期中考试", 10, 100, 60);
        // The timestamps are 600000 ms, ten minutes, apart and fix the order. The third attempt
        // has its last argument false and is shown as awaiting review, with "-" as its score.
        server().exam.addAttempt(examId, userId, 1000000000000L, 50, true);
        server().exam.addAttempt(examId, userId, 1000000600000L, 85, true);
        server().exam.addAttempt(examId, userId, 1000001200000L, 0, false);
        server().exam.addAttempt(examId, other, 1000001800000L, 99, true);

        ExamRecordActivity activity = Robolectric.buildActivity(ExamRecordActivity.class,
                new Intent(MyApplication.getInstance(), ExamRecordActivity.class)
                        .putExtra("examName", "期中考试").putExtra("examId", String.valueOf(examId))).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.xlv_exam_record_list);
        // Minus 2 for the refresh header and the footer rows.
        waitFor(() -> list.getAdapter().getCount() - 2 == 3);

        assertEquals("期中考试", ((TextView) activity.findViewById(R.id.tv_actionbar_title)).getText().toString());
        assertEquals("共10题（满分100分）", ((TextView) activity.findViewById(R.id.tv_exam_question_num)).getText().toString());
        assertEquals("考核通过线：60.0分", ((TextView) activity.findViewById(R.id.tv_exam_pass_line)).getText().toString());
        // newest first: waiting for review, then passed with the best score (badge), then failed
        View pending = list.getAdapter().getView(1, null, list);
        assertEquals("-", text(pending, R.id.tv_exam_record_score));
        assertEquals("待批阅", text(pending, R.id.tv_exam_record_result));
        // 85 is at least 60, so it passes, and it is the highest score, so it alone shows the
        // badge. 50 is below 60 and is shown as failed, with no badge.
        View best = list.getAdapter().getView(2, null, list);
        assertEquals("85", text(best, R.id.tv_exam_record_score));
        assertEquals("通过", text(best, R.id.tv_exam_record_result));
        assertEquals(View.VISIBLE, best.findViewById(R.id.iv_exam_record_max_img).getVisibility());
        View failed = list.getAdapter().getView(3, null, list);
        assertEquals("未通过", text(failed, R.id.tv_exam_record_result));
        assertEquals(View.GONE, failed.findViewById(R.id.iv_exam_record_max_img).getVisibility());

        // a refresh after a better attempt moves the best-score badge to it
        server().exam.addAttempt(examId, userId, 1000002400000L, 95, true);
        // onRefresh is called directly, as a pull-to-refresh would call it; idling the looper then
        // runs the work it posted.
        activity.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> list.getAdapter().getCount() - 2 == 4);
        View newBest = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, newBest.findViewById(R.id.iv_exam_record_max_img).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.iv_exam_record_max_img).getVisibility());
    }

    @Test
    public void unknownExamShowsTheServerMessage() {
        AppTest.loginNewUser();
        // Exam 999999 is never seeded, so the server answers with an error and the activity shows
        // its message.
        Robolectric.buildActivity(ExamRecordActivity.class, new Intent(MyApplication.getInstance(), ExamRecordActivity.class)
                .putExtra("examName", "期中考试").putExtra("examId", "999999")).setup();
        AppTest.waitForToast("考试不存在");
    }
}
