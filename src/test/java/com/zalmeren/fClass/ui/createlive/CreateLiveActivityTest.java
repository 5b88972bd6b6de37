/*
 * Robolectric tests of the lecture creation screen and the screens it opens for results (classify,
 * introduction, tags, courseware picker, gallery and crop), run against the stub server. A child
 * screen is built from the Intent its caller recorded: open peeks at that Intent and leaves it
 * queued. After the test drives the child, returnTo takes the Intent and hands the child's result
 * code and data back to the caller. loginWithFiles gives a fresh user generated PNG files in the
 * cloud, and LectureApi reads or creates lecture records on the server for the checks. Other tests
 * cover saving and discarding drafts, editing, an album cover, and a user without a phone.
 */
package com.zalmeren.fClass.ui.createlive;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.type;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.NewChairs;
import com.zalmeren.fClass.sp.UserSp;
import com.zalmeren.fClass.ui.me.MyBaseInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.LectureApi;

@RunWith(RobolectricTestRunner.class)
public class CreateLiveActivityTest {

    @Test
    public void createsALectureThatTheTeachListShows() throws Exception {
        // Two pictures lie in the user's cloud and become the courseware below.
        String userId = loginWithFiles("第一页.png", "第二页.png");
        CreateLiveActivity create = Robolectric.buildActivity(CreateLiveActivity.class).setup().get();

        click(create, R.id.rl_create_sort);
        ClassifyActivity classify = open(create, ClassifyActivity.class);
        ((ListView) classify.findViewById(R.id.lv_classify)).performItemClick(null, 2, 2);
        // The classify chosen at position 2 is then shown as 数学.
        returnTo(create, classify);
        click(create, R.id.rl_create_content_introduce);
        LectureIntroduceActivity intro = open(create, LectureIntroduceActivity.class);
        type(intro, R.id.et_lecture_introduce, "从零讲起");
        click(intro, R.id.tv_introduce_save);
        returnTo(create, intro);
        click(create, R.id.rl_create_tag);
        LectureTagActivity tag = open(create, LectureTagActivity.class);
        type(tag, R.id.et_lecture_tag, "函数");
        click(tag, R.id.tv_tag_add);
        type(tag, R.id.et_lecture_tag, "入门");
        click(tag, R.id.tv_tag_add);
        click(tag, R.id.tv_tag_save);
        returnTo(create, tag);
        // Positions 0 and 1 pick both files.
        pickCourseware(create, 0, 1);
        type(create, R.id.et_lecture_name, "函数入门");
        ListView rows = (ListView) create.findViewById(R.id.lv_lecture_courseware);
        // Moving row 1 up puts 第二页 before 第一页, which is the order the server record must keep.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_courseware_up).performClick();
        assertEquals("数学", text(create, R.id.tv_sort_content));

        click(create, R.id.tv_create_live); // the built-in cover is rendered and uploaded first
        waitForToast("讲座创建成功");
        assertTrue(create.isFinishing());
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(MyTeachLectureActivity.class.getName(), next.getComponent().getClassName());

        MyTeachLectureActivity teach = Robolectric.buildActivity(MyTeachLectureActivity.class, next).setup().get();
        ListView list = (ListView) teach.findViewById(R.id.xlv_lecture);
        // The list loads from the server, so the test waits for the rows.
        waitFor(() -> list.getAdapter().getCount() == 3);
        NewChairs.LectureListEntity listed = (NewChairs.LectureListEntity) list.getAdapter().getItem(1);
        assertEquals("函数入门", listed.getName());
        // The listed lecture's id is used to fetch its full record from the stub server.
        JSONObject lecture = LectureApi.lecture(server(), listed.getId());
        assertEquals(userId, lecture.getString("userId"));
        assertEquals("数学", lecture.getString("classifyname"));
        assertEquals("从零讲起", lecture.getString("description"));
        // Tags are stored joined by a comma in the order they were added.
        assertEquals("函数,入门", lecture.getString("tagname"));
        // Courseware is named by its file name without the extension: 第二页.png becomes 第二页.
        assertEquals("第二页", lecture.getJSONArray("sourceList").getJSONObject(0).getString("name"));
        assertEquals("第一页", lecture.getJSONArray("sourceList").getJSONObject(1).getString("name"));
        assertTrue(lecture.getString("coverurl").endsWith("cover.jpg"));
    }

    @Test
    public void submitChecksTheNameAndThenTheCourseware() throws Exception {
        loginWithFiles();
        CreateLiveActivity create = Robolectric.buildActivity(CreateLiveActivity.class).setup().get();
        // The name is checked before the courseware: with both missing, only the name toast shows.
        click(create, R.id.tv_create_live);
        waitForToast("讲座名称不能为空");
        type(create, R.id.et_lecture_name, "没有课件");
        click(create, R.id.tv_create_live);
        waitForToast("讲座课件不能为空");
        assertFalse(create.isFinishing());
    }

    @Test
    public void aSavedDraftOpensAgainAndADiscardedOneDoesNot() throws Exception {
        loginWithFiles("甲.png", "乙.png");
        CreateLiveActivity create = Robolectric.buildActivity(CreateLiveActivity.class).setup().get();
        pickCourseware(create, 0, 1);
        ListView rows = (ListView) create.findViewById(R.id.lv_lecture_courseware);
        // Deleting row 0 removes 甲 and leaves only 乙.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_courseware_delete).performClick();
        type(create, R.id.et_lecture_name, "草稿");
        // Back with unsaved content asks first, through a dialog, instead of finishing.
        back(create);
        assertFalse(create.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_is_save_save).performClick();
        waitForToast("保存成功");
        assertTrue(create.isFinishing());

        // A new screen restores the saved name and the one remaining file.
        CreateLiveActivity again = Robolectric.buildActivity(CreateLiveActivity.class).setup().get();
        assertEquals("草稿", text(again, R.id.et_lecture_name));
        ListView restored = (ListView) again.findViewById(R.id.lv_lecture_courseware);
        assertEquals(1, restored.getAdapter().getCount());
        assertEquals("乙", ((TextView) restored.getAdapter().getView(0, null, restored)
                .findViewById(R.id.tv_courseware_name)).getText().toString());
        back(again);
        // Discarding here also clears the saved draft, so the next screen starts empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_is_save_ok).performClick();
        assertTrue(again.isFinishing());

        CreateLiveActivity fresh = Robolectric.buildActivity(CreateLiveActivity.class).setup().get();
        assertEquals("", text(fresh, R.id.et_lecture_name));
        assertEquals(0, ((ListView) fresh.findViewById(R.id.lv_lecture_courseware)).getAdapter().getCount());
    }

    @Test
    public void editsALectureFromTheServer() throws Exception {
        String userId = loginWithFiles("讲义.png");
        Map<String, String> params = new HashMap<>();
        // The lecture is created on the server as the user logged in above, through their access
        // token.
        params.put("access_token", UserSp.getInstance(MyApplication.getInstance()).getAccessToken(""));
        params.put("name", "旧名称");
        params.put("coverurl", "1/封面.jpg");
        // The courseware is given as the server id of the uploaded 讲义.png.
        params.put("sourceList", String.valueOf(sourceIdOf(userId, "讲义")));
        // classifyId 3 is shown on the screen as 科学.
        params.put("classifyId", "3");
        params.put("tagList", "物理");
        int lectureId = LectureApi.createLecture(server(), params);

        // With these extras the screen loads the lecture named by lectureId from the server and
        // edits it.
        CreateLiveActivity edit = Robolectric.buildActivity(CreateLiveActivity.class, new Intent()
                .putExtra("lectureId", lectureId).putExtra("isJump", 1).putExtra("state", 8)).setup().get();
        waitFor(() -> "旧名称".equals(text(edit, R.id.et_lecture_name)));
        assertEquals("科学", text(edit, R.id.tv_sort_content));
        assertEquals(1, ((ListView) edit.findViewById(R.id.lv_lecture_courseware)).getAdapter().getCount());
        // In edit mode, back asks for confirmation, and cancel keeps the screen open.
        back(edit);
        Dialog asked = ShadowDialog.getLatestDialog();
        assertEquals("退出将不保存修改的内容，确定退出吗?", ((TextView) asked.findViewById(R.id.tv_point_content)).getText().toString());
        asked.findViewById(R.id.tv_point_cancel).performClick();
        assertFalse(edit.isFinishing());

        type(edit, R.id.et_lecture_name, "新名称");
        click(edit, R.id.tv_create_live);
        waitForToast("讲座修改成功");
        // A successful edit returns RESULT_OK with isEdit set. Fields left untouched keep their
        // server values, as the cover and tag checks show.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("isEdit", false));
        JSONObject lecture = LectureApi.lecture(server(), lectureId);
        assertEquals("新名称", lecture.getString("name"));
        assertEquals("1/封面.jpg", lecture.getString("coverurl"));
        assertEquals("物理", lecture.getString("tagname"));
    }

    @Test
    public void aCoverFromTheAlbumIsCroppedAndUploaded() throws Exception {
        loginWithFiles();
        CreateLiveActivity create = Robolectric.buildActivity(CreateLiveActivity.class).setup().get();
        click(create, R.id.tv_more_cover);
        // Choosing the album starts an ACTION_PICK intent, answered below with a file in the cache
        // directory.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_album).performClick();
        File picked = new File(create.getCacheDir(), "album.png");
        Files.write(picked.toPath(), png());
        answer(create, Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(picked)));
        // The crop request is only peeked so that answer can take it next. It asks for a 16:9 crop
        // written to the Uri in MediaStore.EXTRA_OUTPUT.
        Intent crop = shadowOf(create).peekNextStartedActivityForResult().intent;
        assertEquals(16, crop.getIntExtra("aspectX", 0));
        assertEquals(9, crop.getIntExtra("aspectY", 0));
        Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The test writes the cropped image to that output Uri itself before it answers the crop.
        Files.write(new File(output.getPath()).toPath(), png());
        answer(create, "com.android.camera.action.CROP", new Intent());
        waitForToast("封面上传成功!");
        assertEquals(7, ((ViewPager) create.findViewById(R.id.vp_lecture_cover)).getCurrentItem());
    }

    @Test
    public void aUserWithoutAPhoneIsSentToTheBaseInfo() {
        // An account made with only a name and password has no phone, and the screen opens with a
        // dialog sending the user to their base info.
        String name = AppTest.newLoginName();
        server().addAccount(name, "secret1");
        AppTest.nextScreen(AppTest.accountLogin(name, "secret1"));
        CreateLiveActivity create = Robolectric.buildActivity(CreateLiveActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_info_ok).performClick();
        assertEquals(MyBaseInfoActivity.class.getName(),
                shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        assertTrue(create.isFinishing());
    }

    /** Logs a new user in with these pictures in the top folder of the cloud; returns the userId. */
    private static String loginWithFiles(String... names) throws Exception {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        String userId = server().userIdOf(phone);
        for (String name : names) {
            // Folder 0 is the top folder of the user's cloud.
            server().cloud().addFile(userId, 0, name, png());
        }
        return userId;
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 32 by 18 RGB image, a 16:9 ratio, encoded as PNG in memory.
        ImageIO.write(new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static int sourceIdOf(String userId, String name) {
        return LectureApi.sourceIdOf(server(), userId, name);
    }

    /** Opens the courseware picker of the screen, picks the files at these places and confirms. */
    private static void pickCourseware(CreateLiveActivity create, int... places) {
        click(create, R.id.rl_create_lecture_courseware);
        UploadCoursewareActivity picker = open(create, UploadCoursewareActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.lv_cloud_courseware);
        // The picker lists the cloud files from the server, so the test waits for at least one
        // row.
        waitFor(() -> list.getAdapter().getCount() > 0);
        for (int place : places) {
            // Each position is clicked with the same value as its row id.
            list.performItemClick(null, place, place);
        }
        click(picker, R.id.tv_courseware_submit);
        returnTo(create, picker);
    }

    /** The screen the caller started for a result, started with the caller's Intent. */
    private static <T extends Activity> T open(Activity caller, Class<T> type) {
        // Peeking leaves the Intent queued, so returnTo can take the same one later. Each open
        // must be followed by its returnTo before another screen is started.
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the child's result back to the caller that started it. */
    private static void returnTo(Activity caller, Activity child) {
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        // Idling the main looper runs work that the caller's result handling posts, so later
        // checks see its effect.
        shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the other app (gallery, crop) that the caller started with this action. */
    private static void answer(Activity caller, String action, Intent result) {
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        // Checking the action makes a call in the wrong order fail here instead of feeding the
        // result to the wrong request.
        assertEquals(action, started.getAction());
        shadowOf(caller).receiveResult(started, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses and releases the Back key on the screen. */
    private static void back(Activity activity) {
        // A full press of down then up is sent, and the looper is idled so any dialog it opens is
        // ready.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
