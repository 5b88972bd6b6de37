/*
 * Robolectric tests that drive the lecture recording screen end to end against the test server
 * reached through server(). Setup logs in a new teacher and seeds a lecture whose sources are a
 * two-page PDF and an image, plus a third cloud file. It also replaces the microphone with a tone
 * paced in real time and gives the media player a duration taken from a file's size. Each test
 * opens the screen from the teacher's lecture list and waits for the counter "1/3". It then clicks
 * views and runs the main looper's clock, checking toasts, texts, files under savePath() and what
 * the server stored. The controller field holds the open screen so that close() can tear it down.
 */
package com.zalmeren.fClass.ui.recording;

import static com.zalmeren.fClass.AppTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.createlive.CloudCoursewareActivity;
import com.zalmeren.fClass.ui.createlive.DocumentsPreviewActivity;
import com.zalmeren.fClass.ui.createlive.MyTeachLectureActivity;
import com.zalmeren.fClass.ui.createlive.UploadCoursewareActivity;
import com.zalmeren.fClass.ui.recording.view.RecordEditDialog;
import com.zalmeren.fClass.util.AppDirsUtil;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.LectureApi;

@RunWith(RobolectricTestRunner.class)
public class RecordLectureActivityTest {
    /**
     * Set by seedLecture before every test; thirdId is uploaded to the user's cloud but is not a
     * source of the lecture, which the add and replace tests rely on.
     */
    private int lectureId, pdfId, imageId, thirdId;
    private String userId;
    /**
     * Holds only the latest screen opened by openFromTeachList, so a test that reopens must
     * destroy the first one itself before calling it again.
     */
    private ActivityController<RecordLectureActivity> controller;

    /** A teacher with a lecture of two sources: a PDF of two pages and an image. */
    @Before
    public void seedLecture() throws Exception {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        userId = server().userIdOf(phone);
        // The lecture hangs off a new circle owned by the same user, so it shows on that user's
        // teaching list.
        lectureId = server().addLecture(server().addCircle("录制圈", userId), userId, "函数");
        server().setLecture(lectureId, 8, "");
        // Two blank pages, enough to give the screen two PDF pages to render to PNG files.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new BufferedImage has all pixels zero, so this is a plain black 64 by 36 PNG.
        ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "png", png);
        pdfId = server().record.addFile(userId, "讲义.pdf", pdf.toByteArray());
        imageId = server().record.addFile(userId, "图.png", png.toByteArray());
        // The order set here is the page order the screen shows: PDF pages 1 and 2, then the
        // image, giving the "1/3" counter.
        server().record.setSources(lectureId, pdfId, imageId);
        // Added after setSources, so this file is only in the cloud and is not a source yet.
        thirdId = server().record.addFile(userId, "第三.png", png.toByteArray());
        // The microphone: a tone, read at the pace of a real one (16 kHz, 16 bit, mono).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // A sawtooth: bytes i=0 and 1 get 0, i=2 and 3 get 2, up to 126 at i=126 and 127,
                // then back to 0 at i=128.
                for (int i = 0; i < size; i++) data[offset + i] = (byte) ((i / 2) % 64 * 2);
                // 16 kHz of 16-bit mono is 32,000 bytes a second, or 32 bytes a millisecond, so a
                // 3,200-byte read blocks for 100 ms of real time.
                sleep(size / 32);
                // Every read is reported as complete, so the recorder never sees a short read.
                return size;
            }
        });
        // The player knows an MP3's length from its size at the recorder's 32 kbit/s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The files are searched recursively from savePath(), so tracks inside the "-2000"
            // folder are found; lectureId is read when the player asks, not when the lambda is
            // made.
            for (File file : files(new File(savePath()))) {
                if (DataSource.toDataSource(file.getAbsolutePath()).equals(source)) {
                    // 32 kbit/s is 32 bits a millisecond, so the duration in ms is bits / 32; a
                    // 4,000-byte file gives 32,000 bits and 1,000 ms, with no preparation delay.
                    return new ShadowMediaPlayer.MediaInfo((int) (file.length() * 8 / 32), 0);
                }
            }
            // A source that matches no local file reports zero length.
            return new ShadowMediaPlayer.MediaInfo(0, 0);
        });
    }

    @After
    public void close() {
        // controller stays null in a test that never opens the recording screen, such as the edit
        // dialog test.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void loadsEachSourcesPagesBeforeAnyButtonWorks() {
        RecordLectureActivity activity = openFromTeachList();
        // Clicked before the pages are ready, start must only show the not-ready toast.
        click(activity, R.id.tv_record_start);
        assertEquals("资源还未准备就绪，请稍候！", ShadowToast.getTextOfLatestToast());

        advanceUntil(() -> "1/3".equals(text(activity, R.id.tv_record_page)));
        // Three thumbnails: the PDF's two pages plus the one image.
        assertEquals(3, ((MyHorizontalListView) activity.findViewById(R.id.mhlv_thum)).getAdapter().getCount());
        // PDF pages are rendered into a folder named after the file id, one PNG per page number,
        // while the image is stored under its own file name.
        assertTrue(new File(savePath() + pdfId + "/1.png").length() > 0);
        assertTrue(new File(savePath() + pdfId + "/2.png").length() > 0);
        assertTrue(new File(savePath() + imageId + "/图.png").length() > 0);
        click(activity, R.id.iv_record_last_page);
        assertEquals("当前已经是第一页", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.iv_record_next_page);
        MyHorizontalListView thumbnails = (MyHorizontalListView) activity.findViewById(R.id.mhlv_thum);
        // The list has no size until it is laid out, and without a layout getChildAt returns no
        // rows.
        thumbnails.layout(0, 0, 1080, 300);
        // After moving to page 2, the first thumbnail's cover is shown and the second's, now the
        // current page, is hidden.
        assertEquals(View.VISIBLE, thumbnails.getChildAt(0).findViewById(R.id.iv_cover_black).getVisibility());
        assertEquals(View.INVISIBLE, thumbnails.getChildAt(1).findViewById(R.id.iv_cover_black).getVisibility());
    }

    @Test
    public void recordsAPageToMp3WithPauseAndGoesOnOnTheNextPage() throws Exception {
        RecordLectureActivity activity = loaded();
        click(activity, R.id.tv_record_start);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_timer).getVisibility());
        // The timer runs on the looper clock, so two seconds of looper time show 00:00:02 with no
        // real wait.
        advance(2000);
        assertEquals("录制中 00:00:02", text(activity, R.id.tv_time));
        click(activity, R.id.tv_record_stop);
        assertEquals("暂停 00:00:02", text(activity, R.id.tv_time));
        click(activity, R.id.tv_record_continue);
        // The audio is read in real time, so a real sleep is needed for the recorder to write data
        // before the page changes.
        sleep(600);
        click(activity, R.id.iv_record_next_page);

        // savePath() ends with a slash, so this is the "-2000" folder inside the lecture's folder,
        // where the tracks go.
        File track = new File(savePath() + "-2000");
        advanceUntil(() -> names(track).contains(lectureId + "_0_"));
        File mp3 = track.listFiles((dir, name) -> name.endsWith("_" + pdfId + "@1.mp3"))[0];
        byte[] head = Files.readAllBytes(mp3.toPath());
        // An MPEG audio frame starts with 11 set sync bits: all of the first byte and the top
        // three bits of the second.
        assertTrue((head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0);
        // Splitting the name on "_" puts the length at index 2; it must be at least 400.
        String length = mp3.getName().split("_")[2];
        assertTrue(Integer.parseInt(length) >= 400);
        assertEquals("2/3", text(activity, R.id.tv_record_page));
        // The next page records on its own.
        advance(1000);
        assertEquals("录制中 00:00:01", text(activity, R.id.tv_time));
        click(activity, R.id.tv_move_left);
        assertEquals("录制中不可移动", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.tv_preview_current);
        assertEquals("录制中不可预览", ShadowToast.getTextOfLatestToast());

        // Re-record the first page: its file goes and a new recording starts on it.
        click(activity, R.id.tv_record_stop);
        click(activity, R.id.iv_record_next_page);
        advanceUntil(() -> names(track).contains("@2.mp3"));
        click(activity, R.id.iv_record_last_page);
        click(activity, R.id.iv_record_last_page);
        assertEquals("1/3", text(activity, R.id.tv_record_page));
        click(activity, R.id.tv_record_again);
        // The confirmation's OK button is what deletes the old track; idling then runs the work it
        // posts.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_point_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!mp3.exists());
        // The stop button showing means a new recording is under way on page 1.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_record_stop).getVisibility());
    }

    @Test
    public void submitUploadsEachPageAndTheScriptAndReopensRecorded() throws Exception {
        RecordLectureActivity activity = loaded();
        click(activity, R.id.tv_record_start);
        sleep(500);
        click(activity, R.id.iv_record_next_page);
        advanceUntil(() -> text(activity, R.id.tv_time).equals("录制中 00:00:01"));
        sleep(500);
        // Finish uploads the tracks and the script, then closes the screen with a result.
        click(activity, R.id.tv_record_finish);
        advanceUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isRecordFinish", false));

        // The server keeps one array per lecture: the page order at index 0, the script's path at
        // 1, then one entry per track.
        String[] recording = server().record.recording(lectureId);
        // Order, script and the two PDF tracks; the image page was never recorded, so it has no
        // track.
        assertEquals(4, recording.length);
        String script = new String(Files.readAllBytes(server().record.stored(recording[1]).toPath()), StandardCharsets.UTF_8);
        assertTrue(script, script.startsWith("{\"ver\":\"2.0\",\"script\":[{\"content\":\"" + pdfId + "@1\",\"type\":3,\"time\":0},{\"content\":\"" + pdfId + "@2\""));
        assertTrue(script.contains("{\"content\":\"end\",\"type\":0,"));
        assertTrue(recording[2].endsWith("_" + pdfId + "@1.mp3") && recording[3].endsWith("_" + pdfId + "@2.mp3"));
        // The first screen is torn down here because openFromTeachList replaces controller, and
        // close() would reach only the second.
        controller.pause().stop().destroy();

        // Opened again (the lecture is generated now): the recorded pages come back from the server.
        deleteRecursively(new File(savePath()));
        RecordLectureActivity again = openFromTeachList();
        advanceUntil(() -> "1/3".equals(text(again, R.id.tv_record_page)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_record_again).getVisibility());
        // The downloaded track keeps the name the server stored it under.
        assertTrue(names(new File(savePath() + "-2000")).contains(recording[2].substring(recording[2].lastIndexOf('/') + 1)));
        // exactly the two recorded pages are marked, each with its own track; the image was never recorded
        android.widget.ListAdapter pages = ((MyHorizontalListView) again.findViewById(R.id.mhlv_thum)).getAdapter();
        for (int i = 0; i < 3; i++) {
            com.zalmeren.fClass.bean.RecordSource page = (com.zalmeren.fClass.bean.RecordSource) pages.getItem(i);
            // Only the first two pages, the PDF's, count as finished.
            assertEquals(i < 2, page.isFinish());
            if (i < 2) assertTrue(page.getTrackUrl().endsWith("_" + pdfId + "@" + (i + 1) + ".mp3"));
        }
    }

    @Test
    public void aFailedUploadOffersToResume() throws Exception {
        RecordLectureActivity activity = loaded();
        click(activity, R.id.tv_record_start);
        sleep(400);
        click(activity, R.id.tv_record_stop);
        click(activity, R.id.iv_record_next_page);
        File track = new File(savePath() + "-2000");
        advanceUntil(() -> names(track).contains("@1.mp3"));
        // The folder holds only page 1's track at this point.
        File mp3 = track.listFiles()[0];
        // Renaming the track away makes its upload fail while the screen still counts it as
        // recorded.
        File away = new File(mp3.getPath() + ".away");
        assertTrue(mp3.renameTo(away));
        click(activity, R.id.tv_record_finish);
        advanceUntil(() -> "录制文件上传失败".equals(ShadowToast.getTextOfLatestToast()));
        android.app.Dialog resume = ShadowDialog.getLatestDialog();
        // The dialog counts the tracks that did not upload: here the single one.
        assertEquals("还有1个录制文件未上传成功，是否继续上传?", ((TextView) resume.findViewById(R.id.tv_point_content)).getText().toString());

        assertTrue(away.renameTo(mp3));
        resume.findViewById(R.id.tv_point_ok).performClick();
        advanceUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Order, script and the one track uploaded on resume.
        assertEquals(3, server().record.recording(lectureId).length);
    }

    @Test
    public void backAfterRecordingAsksToUpload() {
        RecordLectureActivity activity = loaded();
        click(activity, R.id.tv_record_start);
        sleep(400);
        click(activity, R.id.lv_img_btn_left);
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("已录制内容，是否确认上传", ((TextView) ask.findViewById(R.id.tv_point_content)).getText().toString());
        // Cancel declines the upload; the screen closes but keeps the local track.
        ask.findViewById(R.id.tv_point_cancel).performClick();
        advanceUntil(activity::isFinishing);
        assertTrue(names(new File(savePath() + "-2000")).contains("_" + pdfId + "@1.mp3"));
        // Nothing reaches the server, not even the page order, which stays empty.
        assertEquals("", server().record.recording(lectureId)[0]);
    }

    @Test
    public void previewsOnePageAndAllRecordedPages() {
        RecordLectureActivity activity = loaded();
        click(activity, R.id.tv_record_start);
        sleep(400);
        click(activity, R.id.iv_record_next_page);
        // Moving on while recording starts page 2's recording; the wait lets the looper show it.
        advanceUntil(() -> text(activity, R.id.tv_time).startsWith("录制中"));
        sleep(400);
        click(activity, R.id.tv_record_stop);
        click(activity, R.id.iv_record_next_page);
        advanceUntil(() -> names(new File(savePath() + "-2000")).contains("@2.mp3"));
        click(activity, R.id.iv_record_last_page);
        click(activity, R.id.iv_record_last_page);

        click(activity, R.id.tv_preview_current);
        assertTrue(text(activity, R.id.tv_time).startsWith("预览中"));
        // Page 1's preview ends after the length the media player gives, derived from the file's
        // size, and ends on the page it began on.
        advanceUntil(() -> "当前页预览完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1/3", text(activity, R.id.tv_record_page));

        // Clears the earlier toast so the next check can only see the move refusal.
        ShadowToast.reset();
        click(activity, R.id.tv_record_preview);
        click(activity, R.id.tv_move_right);
        assertEquals("预览中不可移动", ShadowToast.getTextOfLatestToast());
        // Preview of all recorded pages moves by itself to page 2, the last recorded one.
        advanceUntil(() -> "2/3".equals(text(activity, R.id.tv_record_page)));
        // The preview is over once its stop button is gone and the preview button is back.
        advanceUntil(() -> activity.findViewById(R.id.tv_record_preview_stop).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_record_preview).getVisibility());
    }

    @Test
    public void hidesAndMovesPagesAndBackSavesTheOrder() {
        RecordLectureActivity activity = loaded();
        click(activity, R.id.tv_move_left);
        assertEquals("当前已经是第一张", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.iv_record_next_page);
        click(activity, R.id.tv_record_hide);
        // Hiding a page flips the button's label to the show action.
        assertEquals("显示该页", text(activity, R.id.tv_record_hide));
        click(activity, R.id.tv_move_right);
        // Move right swaps the current page with the next one and the counter follows it to
        // position 3.
        assertEquals("3/3", text(activity, R.id.tv_record_page));
        click(activity, R.id.tv_move_right);
        assertEquals("当前已经是最后一张", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.tv_record_delete);
        assertEquals("该页还未录制,无法删除", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.tv_record_preview);
        assertEquals("还未录制，请录制后再预览", ShadowToast.getTextOfLatestToast());

        // Back with nothing recorded closes the screen and saves the page order.
        click(activity, R.id.lv_img_btn_left);
        advanceUntil(activity::isFinishing);
        // Each page is saved by file id and page number, images with page 0; the hidden page 2 of
        // the PDF now comes last with hideFlag 1.
        assertEquals("[{\"id\":" + pdfId + ",\"page\":1,\"hideFlag\":0,\"useFlag\":1},{\"id\":" + imageId
                + ",\"page\":0,\"hideFlag\":0,\"useFlag\":1},{\"id\":" + pdfId + ",\"page\":2,\"hideFlag\":1,\"useFlag\":1}]",
                server().record.recording(lectureId)[0]);
    }

    @Test
    public void addsAndDeletesASource() throws Exception {
        RecordLectureActivity activity = loaded();
        // Add: the picker opens on the user's cloud; the third file is picked.
        click(activity, R.id.tv_edit_souce);
        // The edit button opens a popup window; its upper choice adds a source and the lower one
        // deletes.
        popupChoice(R.id.tv_search_choose_up);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The picker is built from the exact intent the recording screen started, so it sees the
        // same extras.
        ActivityController<UploadCoursewareActivity> picker = Robolectric.buildActivity(UploadCoursewareActivity.class, pick).setup();
        ListView files = (ListView) picker.get().findViewById(R.id.lv_cloud_courseware);
        // The cloud holds the three files seeded for this user; they load in the background, so
        // the test waits.
        AppTest.waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() == 3);
        files.performItemClick(files.getChildAt(2), 2, 0);
        click(picker.get(), R.id.tv_courseware_submit);
        // The picker's result is handed back to the recording screen as if it had returned.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        advanceUntil(() -> "添加成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The added image's page brings the total to four.
        assertEquals("1/4", text(activity, R.id.tv_record_page));

        // Delete: the image goes, with its page.
        click(activity, R.id.tv_edit_souce);
        popupChoice(R.id.tv_search_choose_down);
        ListView sources = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_delete_source);
        // Row 1 of the delete list is the image, the second source.
        sources.performItemClick(sources.getChildAt(1), 1, 0);
        advanceUntil(() -> "删除课件成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1/3", text(activity, R.id.tv_record_page));
        // fastjson objects are mapped to their ids, and spaces are stripped from List.toString so
        // "[a, b]" becomes "[a,b]".
        assertEquals("[" + pdfId + "," + thirdId + "]", LectureApi.lecture(server(), lectureId).getJSONArray("sourceList").stream()
                .map(o -> String.valueOf(((com.alibaba.fastjson.JSONObject) o).getIntValue("id"))).collect(java.util.stream.Collectors.toList()).toString().replace(" ", ""));
    }

    @Test
    public void replacesAPageWithAFileOfTheCloud() {
        RecordLectureActivity activity = loaded();
        click(activity, R.id.tv_replace_current);
        Intent cloud = shadowOf(activity).getNextStartedActivity();
        ActivityController<CloudCoursewareActivity> folder = Robolectric.buildActivity(CloudCoursewareActivity.class, cloud).setup();
        ListView rows = (ListView) folder.get().findViewById(R.id.lv_document_file);
        // The cloud folder's list loads in the background; the test waits for four rows and opens
        // the one at index 3.
        AppTest.waitFor(() -> rows.getAdapter().getCount() == 4);
        rows.getChildAt(3).performClick();
        Intent preview = shadowOf(folder.get()).getNextStartedActivity();
        DocumentsPreviewActivity page = Robolectric.buildActivity(DocumentsPreviewActivity.class, preview).setup().get();
        ((android.view.ViewGroup) page.findViewById(R.id.ll_preview_pages)).getChildAt(0).performClick();
        // The results are passed back in order: preview to folder, then folder to the recording
        // screen.
        shadowOf(folder.get()).receiveResult(preview, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        shadowOf(activity).receiveResult(cloud, Activity.RESULT_OK, shadowOf(folder.get()).getResultIntent());

        advanceUntil(() -> "替换成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1/3", text(activity, R.id.tv_record_page));
        MyHorizontalListView thumbnails = (MyHorizontalListView) activity.findViewById(R.id.mhlv_thum);
        // The first page now comes from the third file, which is downloaded under its own name.
        assertEquals(thirdId, ((com.zalmeren.fClass.bean.RecordSource) thumbnails.getAdapter().getItem(0)).getSourceId());
        assertTrue(new File(savePath() + thirdId + "/第三.png").length() > 0);
        assertEquals(3, LectureApi.lecture(server(), lectureId).getJSONArray("sourceList").size());
    }

    /** Records the shown page for a moment and moves on, so that its file is written. */
    private void recordPage(RecordLectureActivity activity, String page) {
        click(activity, R.id.tv_record_start);
        sleep(400);
        click(activity, R.id.tv_record_stop);
        click(activity, R.id.iv_record_next_page);
        advanceUntil(() -> names(new File(savePath() + "-2000")).contains("_" + page + ".mp3"));
    }

    @Test
    public void aScriptThatCanNotBeWrittenEndsTheSubmit() throws Exception {
        RecordLectureActivity activity = loaded();
        recordPage(activity, pdfId + "@1");
        // a folder stands where the script file goes
        File script = new File(savePath() + "-1000/commands.txt");
        script.delete();
        assertTrue(script.mkdirs());
        click(activity, R.id.tv_record_finish);
        // The failure is shown at once on the click, with no looper advance needed.
        assertEquals("播放文件生成失败，请重新上传!", ShadowToast.getTextOfLatestToast());
        // Only an empty folder can be deleted, so this also proves nothing was written into it.
        assertTrue(script.delete());
        click(activity, R.id.tv_record_finish);
        advanceUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRefusedSaveLetsFinishBePressedAgain() throws Exception {
        RecordLectureActivity activity = loaded();
        recordPage(activity, pdfId + "@1");
        click(activity, R.id.tv_record_finish);
        advanceUntil(activity::isFinishing);
        controller.pause().stop().destroy();

        // reopened, every track is on the server, so a submit sends the script alone
        RecordLectureActivity again = loaded();
        String[] recording = server().record.recording(lectureId);
        // The wait lasts until the server's track for page 1 has been downloaded, so the screen
        // knows it as uploaded.
        advanceUntil(() -> names(new File(savePath() + "-2000")).contains(recording[2].substring(recording[2].lastIndexOf('/') + 1)));
        // With the server's copy gone, every submit is refused.
        assertTrue(server().record.stored(recording[2]).delete());
        // Two rounds show that a refused submit leaves finish usable again.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            click(again, R.id.tv_record_finish);
            advanceUntil(() -> "录制文件不存在，请重新上传".equals(ShadowToast.getTextOfLatestToast()));
        }
        // Both refusals leave the screen open.
        assertTrue(!again.isFinishing());
    }

    @Test
    public void localTracksKeepTheirUploadedNamesAcrossAVideo() throws Exception {
        // the lecture: an image, a video of one second (4000 bytes at 32 kbit/s) and the PDF
        int videoId = server().record.addFile(userId, "片.mp4", new byte[4000]);
        // Four pages: the image, the video, then the two PDF pages.
        server().record.setSources(lectureId, imageId, videoId, pdfId);
        RecordLectureActivity activity = openFromTeachList();
        advanceUntil(() -> "1/4".equals(text(activity, R.id.tv_record_page)));
        recordPage(activity, imageId + "@0");
        // The video page is skipped unrecorded; recordPage has already moved the screen to it.
        click(activity, R.id.iv_record_next_page);
        recordPage(activity, pdfId + "@1");
        click(activity, R.id.tv_record_finish);
        advanceUntil(activity::isFinishing);

        String[] recording = server().record.recording(lectureId);
        // Order, script and two tracks: the image's and page 1 of the PDF.
        assertEquals(4, recording.length);
        String local = names(new File(savePath() + "-2000"));
        for (int i = 2; i < 4; i++) {
            // Each uploaded track's file name is also the name of a local file.
            assertTrue(recording[i] + " in " + local, local.contains(recording[i].substring(recording[i].lastIndexOf('/') + 1)));
        }
    }

    @Test
    public void theEditDialogListsTheListItWasLastGiven() {
        // A plain activity is enough to host the dialog; no recording screen is needed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        java.util.List<RecordLectureActivity.SourceInfo> sources = new java.util.ArrayList<>();
        for (String name : new String[]{"讲义", "图"}) {
            RecordLectureActivity.SourceInfo source = new RecordLectureActivity.SourceInfo();
            source.setName(name);
            sources.add(source);
        }
        // The second list, empty here, is not checked by this test.
        RecordEditDialog dialog = new RecordEditDialog(activity, sources, new java.util.ArrayList<>());
        dialog.show();
        ListView rows = (ListView) dialog.findViewById(R.id.lv_source);
        assertEquals(2, rows.getAdapter().getCount());
        // the first source was deleted: the caller hands over its new list
        dialog.setSourceInfos(new java.util.ArrayList<>(sources.subList(1, 2)));
        assertEquals(1, rows.getAdapter().getCount());
        // The row is the same object that was handed over.
        assertEquals(sources.get(1), rows.getAdapter().getItem(0));
    }

    // ---------------------------------------------------------------- steps

    /** Taps the lecture's row on the teacher's list and opens the screen it starts. */
    private RecordLectureActivity openFromTeachList() {
        // The teacher's list loads the user's lectures from the server in the background.
        MyTeachLectureActivity list = Robolectric.buildActivity(MyTeachLectureActivity.class).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.xlv_lecture);
        // The list shows three rows once loaded, and the seeded lecture is the one at position 1.
        AppTest.waitFor(() -> listView.getAdapter().getCount() == 3);
        listView.performItemClick(listView.getChildAt(1), 1, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(RecordLectureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(lectureId, intent.getIntExtra("lectureId", 0));
        // setup() runs the screen through create, start and resume, and controller is kept for
        // teardown.
        controller = Robolectric.buildActivity(RecordLectureActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Only for the default lecture of three pages; a lecture of other sources must wait on its own
     * counter, as the video test does.
     */
    private RecordLectureActivity loaded() {
        RecordLectureActivity activity = openFromTeachList();
        advanceUntil(() -> "1/3".equals(text(activity, R.id.tv_record_page)));
        return activity;
    }

    private String savePath() {
        // The trailing slash lets callers append a file id or "-2000" to reach folders inside the
        // lecture's folder.
        return AppDirsUtil.getDownloadsDir() + "/source/" + lectureId + "/";
    }

    private static void popupChoice(int id) {
        // The popup belongs to the application's shadow, not the activity's, so it is found
        // through the application.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs what the click posted but does not move the clock, so delayed work waits for
        // advance().
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the main looper's clock run on by the time. */
    private static void advance(long millis) {
        // Only the looper's clock moves; background threads get no real time from this, which is
        // why tests also sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper's clock on, half a second a step, until the condition holds. */
    private static void advanceUntil(BooleanSupplier condition) {
        // The deadline is 20 seconds of real time, since the looper clock is moved by hand.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The clock is advanced before the first check, so at least 500 ms of looper time
            // always pass; a condition met after three steps has seen 1,500 ms.
            advance(500);
            if (condition.getAsBoolean()) return;
            // A short real pause lets background threads such as the recorder and uploads progress
            // between steps.
            sleep(20);
        }
        fail("timed out waiting");
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so lambdas and helpers need not declare InterruptedException.
            throw new IllegalStateException(e);
        }
    }

    private static String names(File dir) {
        String[] names = dir.list();
        // A missing folder gives "", so a contains check is simply false; names are joined with
        // commas, so a check can match part of any name.
        return names == null ? "" : String.join(",", names);
    }

    private static java.util.List<File> files(File dir) {
        java.util.List<File> all = new java.util.ArrayList<>();
        File[] children = dir.listFiles();
        // A missing folder or an unreadable one yields no children and an empty list.
        if (children != null) for (File f : children) {
            if (f.isDirectory()) all.addAll(files(f));
            else all.add(f);
        }
        return all;
    }

    private static void deleteRecursively(File file) {
        // Only files are deleted; the folders themselves remain.
        for (File f : files(file)) f.delete();
    }
}
