/*
 * Tests MainActivity's Cloud tab and the screens it opens against a stub server reached through
 * server() and its CloudApi. Those screens cover subfolders, upload pickers, moving, preview,
 * sharing, and the cover and replacement pickers. Each test signs in a new phone number, seeds
 * folders and files straight into the stub, then taps through the UI. It checks either the
 * ListView rows or the stub's state. Screens that would be started are built by hand from the
 * recorded Intents, and answer() passes a finished screen's result back to its starter, innermost
 * screen first. Position 0 of the list is a header holding uploads in progress, so the row helpers
 * shift every index by one.
 */
package com.zalmeren.fClass.ui.home.zdview;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.CloudCourseware;
import com.zalmeren.fClass.bean.CloudDocument;
import com.zalmeren.fClass.db.dao.CloudDocumentDao;
import com.zalmeren.fClass.ui.MainActivity;
import com.zalmeren.fClass.sp.SPUtils;
import com.zalmeren.fClass.util.AppDirsUtil;
import com.zalmeren.fClass.ui.createlive.CloudCoursewareActivity;
import com.zalmeren.fClass.ui.createlive.DocumentsPreviewActivity;
import com.zalmeren.fClass.ui.createlive.MoveCoursewareActivity;
import com.zalmeren.fClass.ui.createlive.UploadGuideActivity;
import com.zalmeren.fClass.ui.createlive.view.DocumentLayout;
import com.zalmeren.fClass.ui.share.ShareOperateActivity;
import com.zalmeren.fClass.ui.share.ShareSourceReviewActivity;
import com.zalmeren.fClass.ui.createlive.KindFileActivity;
import com.zalmeren.fClass.ui.createlive.LocalFileSortActivity;
import com.zalmeren.fClass.ui.home.zdview.CloudFragment;
import com.luck.picture.lib.PickActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import stubserver.CloudApi;

@RunWith(RobolectricTestRunner.class)
public class CloudFragmentTest {
    /**
     * Set by start(), or inline in the resumed-upload test. The helpers below read these fields,
     * so each test fills them first.
     */
    private MainActivity main;
    private String userId;
    private CloudApi cloud;

    /** A new user on the main screen's Cloud tab. */
    private void start() {
        String phone = AppTest.newPhone();
        // codeLogin returns the Intent MainActivity is built with. The stub's id for the phone
        // then owns every seeded folder and file.
        Intent intent = AppTest.codeLogin(phone);
        userId = server().userIdOf(phone);
        cloud = server().cloud();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private void openCloudTab() {
        click(main, R.id.tv_tab_cloud);
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.lv_document_file);
    }

    /** Rows of the list, without the header that holds the uploads. */
    private static int rows(Activity activity) {
        // Subtracts the header at position 0; for example, two seeded items give an adapter count
        // of 3 and 2 rows.
        return list(activity).getAdapter().getCount() - 1;
    }

    private static CloudCourseware row(Activity activity, int i) {
        // Item i of the list sits at adapter position i + 1, after the header.
        return (CloudCourseware) list(activity).getAdapter().getItem(i + 1);
    }

    private static View rowView(Activity activity, int i) {
        ListView lv = list(activity);
        // Passing a null convertView builds a fresh view for the row. Tests click it or its tool
        // buttons directly.
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    @Test
    public void browseListsTheFolderAndOpensASubfolder() throws Exception {
        start();
        // Parent 0 places the folder in the tab's top level; its id becomes the parent for the
        // file added next.
        int folder = cloud.addFolder(userId, 0, "教案");
        cloud.addFile(userId, folder, "第一课.pdf", new byte[]{1});
        cloud.addFile(userId, 0, "封面.jpg", new byte[]{1});
        openCloudTab();
        // The list fills in asynchronously. File names lose their extension, so "封面.jpg" is listed
        // as "封面".
        waitFor(() -> rows(main) == 2);
        assertEquals("云端课件", ((TextView) CloudFragment.getInstance().findViewById(R.id.tv_actionbar_title)).getText().toString());
        assertEquals("教案", row(main, 0).getName());
        assertEquals("封面", row(main, 1).getName());

        // Clicking a folder row starts CloudCoursewareActivity. When built from that Intent, it
        // shows only the folder's contents, under the folder's name as title.
        rowView(main, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudCoursewareActivity.class.getName(), intent.getComponent().getClassName());
        CloudCoursewareActivity sub = Robolectric.buildActivity(CloudCoursewareActivity.class, intent).setup().get();
        waitFor(() -> rows(sub) == 1);
        assertEquals("教案", ((TextView) sub.findViewById(R.id.tv_actionbar_title)).getText().toString());
        assertEquals("第一课", row(sub, 0).getName());
        assertEquals(folder, row(sub, 0).getParentId());
    }

    /** Waits until the server has processed the files (the first PDF it renders loads PDFBox, which takes a while). */
    private void processed(int... ids) throws InterruptedException {
        // All ids share one 60-second deadline rather than one each. When it passes, the loop
        // stops without failing, and the caller's assertions decide.
        long end = System.currentTimeMillis() + 60000;
        for (int id : ids) {
            // A page count of 0 means the stub has not processed the file yet. A processed PDF
            // reports its pages, and a broken file reports -1, as a later test checks.
            while (cloud.page(id) == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        }
    }

    /** A PDF of the given number of blank pages. */
    static byte[] pdf(int pages) throws IOException {
        // Both resources are closed by try-with-resources after the bytes have been taken. Zero
        // pages yields a saved document with no pages.
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < pages; i++) doc.addPage(new PDPage());
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** Answers the activity's last request with the result that the screen it started finished with. */
    private static void answer(Activity from, Activity started) {
        // Robolectric looks up the request code under which the started screen's Intent was
        // launched. The starter's onActivityResult therefore receives the code, result code and
        // data that screen finished with.
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** Taps "upload" on the Cloud tab; returns the screen of file kinds that opens. */
    private LocalFileSortActivity openUpload() {
        click(main, R.id.ll_upload_courseware);
        // peek reads the Intent started for a result without removing it from the shadow's record.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LocalFileSortActivity.class, intent).setup().get();
    }

    @Test
    public void uploadedDocumentAndPictureAreListed() throws Exception {
        start();
        // Writes a two-page PDF into the WeChat download folder on external storage. The PDF kind
        // list later shows exactly one entry.
        File wechat = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/Download");
        wechat.mkdirs();
        Files.write(new File(wechat, "讲义.pdf").toPath(), pdf(2));
        File picture = new File(main.getFilesDir(), "照片.png");
        // Four bytes that begin like a PNG signature; the picker path only needs a file at this
        // path.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        openCloudTab();

        // the first upload tells what can be uploaded; "don't remind" keeps it away
        click(main, R.id.ll_upload_courseware);
        // "Don't remind" stores true under the user id followed by "&1", which the next line reads
        // back.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_not_remind).performClick();
        assertEquals(true, SPUtils.get(userId + "&1", false));
        LocalFileSortActivity sort = Robolectric.buildActivity(LocalFileSortActivity.class,
                shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
        click(sort, R.id.tv_file_kind_pdf);
        KindFileActivity kind = Robolectric.buildActivity(KindFileActivity.class,
                shadowOf(sort).peekNextStartedActivityForResult().intent).setup().get();
        ListView files = (ListView) kind.findViewById(R.id.lv_file_list);
        waitFor(() -> files.getAdapter().getCount() == 1);
        // Picking the only file ends KindFileActivity. Its result goes to the kinds screen first,
        // then the kinds screen's result goes to main.
        files.performItemClick(null, 0, 0);
        answer(sort, kind);
        answer(main, sort);
        AppTest.waitForToast(main.getString(R.string.upload_success));
        waitFor(() -> rows(main) == 1);
        assertEquals("讲义", row(main, 0).getName());
        // The row's folder id is the id the stub uses for this file, so it is passed to processed
        // and page.
        int pdfId = row(main, 0).getFolderId();
        processed(pdfId);
        // The two blank pages written above give a page count of 2.
        assertEquals(2, (int) cloud.page(pdfId));

        // a picture through the picker
        sort = openUpload();
        click(sort, R.id.tv_file_kind_image);
        // PickActivity asks the system with ACTION_GET_CONTENT. The test answers with a file Uri
        // for the PNG, and then only the kinds screen's answer to main is needed.
        PickActivity pick = Robolectric.buildActivity(PickActivity.class, shadowOf(sort).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult system = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, system.intent.getAction());
        shadowOf(pick).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        answer(main, sort);
        waitFor(() -> rows(main) == 2);
        assertEquals("照片", row(main, 1).getName());
        // The new row is appended after the PDF and carries type 1.
        assertEquals(1, row(main, 1).getType());

        // a photo through the camera
        sort = openUpload();
        click(sort, R.id.tv_take_photo);
        PickActivity camera = Robolectric.buildActivity(PickActivity.class, shadowOf(sort).getNextStartedActivity()).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture Intent names its output file in EXTRA_OUTPUT. One byte is written at that
        // path before RESULT_OK is sent with no data, so the upload has a file to read.
        Files.write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[]{1});
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        answer(sort, camera);
        answer(main, sort);
        waitFor(() -> rows(main) == 3);
        // The photo's name is generated and starts with "IMG_", unlike picked files, which keep
        // their own names.
        assertTrue(row(main, 2).getName().startsWith("IMG_"));
    }

    @Test
    public void uploadFailuresShowTheirToastsAndRows() throws Exception {
        start();
        openCloudTab();
        CloudFragment cloudTab = CloudFragment.getInstance();
        File noExtension = new File(main.getFilesDir(), "README");
        Files.write(noExtension.toPath(), new byte[]{1});
        // Request code 2002 with a "path" extra is delivered straight to the fragment without the
        // pickers. A name with no extension is refused with can_not_upload.
        cloudTab.onActivityResult(2002, Activity.RESULT_OK, new Intent().putExtra("path", noExtension.getPath()));
        AppTest.waitForToast(main.getString(R.string.can_not_upload));
        // A path to a file that does not exist gives select_failed instead.
        cloudTab.onActivityResult(2002, Activity.RESULT_OK, new Intent().putExtra("path", main.getFilesDir() + "/gone.pdf"));
        AppTest.waitForToast(main.getString(R.string.select_failed));

        // the server refuses a login that has ended: the row shows the failure
        File doc = new File(main.getFilesDir(), "教案.doc");
        Files.write(doc.toPath(), new byte[]{1});
        // With this token the stub refuses the upload, and the failure text appears on the upload
        // row's tv_upload_state.
        main.mAccessToken = "ended";
        cloudTab.onActivityResult(2002, Activity.RESULT_OK, new Intent().putExtra("path", doc.getPath()));
        TextView state = (TextView) main.findViewById(R.id.tv_upload_state);
        waitFor(() -> main.getString(R.string.cloud_upload_failed).equals(state.getText().toString()));
    }

    @Test
    public void uploadGuideShowsPhoneThenPc() {
        start();
        openCloudTab();
        click(main, R.id.ll_upload_courseware);
        // This time the notice is closed with tv_know, and LocalFileSortActivity starts next.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_know).performClick();
        LocalFileSortActivity sort = Robolectric.buildActivity(LocalFileSortActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        click(sort, R.id.tv_upload_guide);
        UploadGuideActivity guide = Robolectric.buildActivity(UploadGuideActivity.class,
                shadowOf(sort).getNextStartedActivity()).setup().get();
        LinearLayout tabs = (LinearLayout) guide.findViewById(R.id.stb_guide_tabbar);
        // The second tab is the PC guide. The phone guide is visible first, and clicking the
        // second tab selects it once the looper idles.
        assertEquals("电脑上传", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.ll_guide_phone).getVisibility());
        tabs.getChildAt(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(tabs.getChildAt(1).isSelected());
    }

    /** Types into the dialog that shows and taps its OK. */
    private static void input(String text) {
        // Acts on the most recent dialog, so the input dialog must have been opened just before
        // this call.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_content)).setText(text);
        dialog.findViewById(R.id.tv_input_ok).performClick();
    }

    private void tool(int row, int id) {
        rowView(main, row).findViewById(id).performClick();
    }

    @Test
    public void newFolderRenameAndDelete() throws Exception {
        start();
        cloud.addFolder(userId, 0, "空");
        int full = cloud.addFolder(userId, 0, "满");
        cloud.addFile(userId, full, "一.jpg", new byte[]{1});
        // link marks this file so that deleting it is refused with can_not_delete further down.
        cloud.link(cloud.addFile(userId, 0, "图.jpg", new byte[]{1}));
        openCloudTab();
        waitFor(() -> rows(main) == 3);

        click(main, R.id.ll_new_folder);
        // A blank name is refused with invalid_name. The next input reuses the same latest dialog.
        input(" ");
        AppTest.waitForToast(main.getString(R.string.invalid_name));
        input("新文件夹");
        AppTest.waitForToast(main.getString(R.string.create_succ));
        waitFor(() -> rows(main) == 4);
        // The new folder lands at index 2, after the two existing folders and before the file 图.
        assertEquals("新文件夹", row(main, 2).getName());

        tool(2, R.id.tv_document_rename);
        // The rename dialog starts filled with the row's current name.
        assertEquals("新文件夹", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input_content)).getText().toString());
        input("改名");
        AppTest.waitForToast(main.getString(R.string.modify_succ));
        assertEquals("改名", row(main, 2).getName());

        // Row 1 is 满, which holds a file, so it is refused. Row 3 is the linked file, which is
        // also refused. Row 2, the renamed folder, goes after confirmation, leaving 3 rows.
        tool(1, R.id.tv_document_delete);
        AppTest.waitForToast("非空文件夹不可删除");
        tool(3, R.id.tv_document_delete);
        AppTest.waitForToast(main.getString(R.string.can_not_delete));
        tool(2, R.id.tv_document_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_point_ok).performClick();
        AppTest.waitForToast(main.getString(R.string.delete_success));
        waitFor(() -> rows(main) == 3);

        // many at once: a non-empty folder among them refuses the lot
        click(main, R.id.btn_actionbar_right);
        // After the action-bar button enters selection mode, clicking rows toggles them. Here 空
        // and 满 are selected.
        rowView(main, 0).performClick();
        rowView(main, 1).performClick();
        click(main, R.id.ll_delete_documents);
        AppTest.waitForToast("非空文件夹不可删除，请重新选择");
        // Clicking 满 again deselects it, so only 空 is deleted, leaving 满 and 图.
        rowView(main, 1).performClick();
        click(main, R.id.ll_delete_documents);
        waitFor(() -> rows(main) == 2);
        assertEquals("满", row(main, 0).getName());
    }

    @Test
    public void moveSelectedIntoAFolder() throws Exception {
        start();
        int folder = cloud.addFolder(userId, 0, "教案");
        int file = cloud.addFile(userId, 0, "讲稿.pdf", pdf(1));
        openCloudTab();
        // The folder is row 0 and the file row 1, so row 1 is the one selected to move.
        waitFor(() -> rows(main) == 2);
        click(main, R.id.btn_actionbar_right);
        rowView(main, 1).performClick();
        click(main, R.id.ll_move_documents);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The selected file's id travels as a string under moveCoursewareIds.
        assertEquals(String.valueOf(file), intent.getStringExtra("moveCoursewareIds"));
        MoveCoursewareActivity top = Robolectric.buildActivity(MoveCoursewareActivity.class, intent).setup().get();
        ListView folders = (ListView) top.findViewById(R.id.lv_move_folders);
        // The move screen lists only folders, so the one folder 教案 is its single entry.
        waitFor(() -> folders.getAdapter().getCount() == 1);
        folders.performItemClick(null, 0, 0);
        MoveCoursewareActivity into = Robolectric.buildActivity(MoveCoursewareActivity.class,
                shadowOf(top).getNextStartedActivity()).setup().get();
        assertEquals("教案", ((TextView) into.findViewById(R.id.tv_actionbar_title)).getText().toString());
        click(into, R.id.tv_move_here);
        waitFor(into::isFinishing);
        // tv_move_here moves the file into 教案 on the stub and finishes the inner screen.
        assertEquals(folder, cloud.parentOf(file));
        // Passing the inner screen's result to the outer screen makes the outer one finish as
        // well.
        answer(top, into);
        assertTrue(top.isFinishing());
        // both screens share one Intent filter, so the Cloud tab gets top's answer by its request code
        CloudFragment.getInstance().onActivityResult(13, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        // With the file moved, only 教案 is left at the top level.
        waitFor(() -> rows(main) == 1);
    }

    @Test
    public void openShowsThePagesAndShareSharesOnce() throws Exception {
        start();
        int pdf = cloud.addFile(userId, 0, "讲义.pdf", pdf(2));
        // Three bytes that are not a PDF, so processing fails and page reports -1.
        int broken = cloud.addFile(userId, 0, "坏.pdf", new byte[]{1, 2, 3});
        cloud.addFolder(userId, 0, "教案");
        processed(pdf, broken);
        assertEquals(-1, (int) cloud.page(broken));
        openCloudTab();
        // The rows are 教案, 讲义 and 坏: the folder is listed first even though it was added last.
        waitFor(() -> rows(main) == 3);

        rowView(main, 2).performClick();
        // A file whose processing failed shows this toast and starts no screen.
        AppTest.waitForToast("文件处理失败，不能打开");
        rowView(main, 1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        DocumentsPreviewActivity preview = Robolectric.buildActivity(DocumentsPreviewActivity.class, intent).setup().get();
        LinearLayout pages = (LinearLayout) preview.findViewById(R.id.ll_preview_pages);
        // The preview holds one child per page. Page images go under cacheDir/preview/<sourceId>/,
        // numbered from 1, so the second page is 2.png.
        assertEquals(2, pages.getChildCount());
        File second = new File(preview.getCacheDir(), "preview/" + row(main, 1).getSourceId() + "/2.png");
        waitFor(() -> second.length() > 0);

        // A folder cannot be shared. A file opens ShareOperateActivity, and submitting with an
        // explanation records one share on the stub.
        tool(0, R.id.tv_document_share);
        AppTest.waitForToast(main.getString(R.string.cannot_share_folder));
        tool(1, R.id.tv_document_share);
        ShareOperateActivity share = Robolectric.buildActivity(ShareOperateActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("讲义", ((TextView) share.findViewById(R.id.tv_share_name)).getText().toString());
        AppTest.type(share, R.id.et_share_explain, "第一讲的讲义");
        click(share, R.id.tv_share_submit);
        waitFor(share::isFinishing);
        assertEquals(1, cloud.shareTimes(pdf));
        answer(main, share);
        // Once the result comes back, the row's share count reads 1. Sharing again then opens the
        // review screen carrying the explanation.
        waitFor(() -> row(main, 1).getShareTimes() == 1);
        tool(1, R.id.tv_document_share);
        Intent review = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareSourceReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("第一讲的讲义", review.getStringExtra("sourceExplain"));
    }

    @Test
    public void replacePickerReturnsThePageOfTheFolder() throws Exception {
        start();
        int folder = cloud.addFolder(userId, 0, "教案");
        int pdf = cloud.addFile(userId, folder, "讲义.pdf", pdf(2));
        processed(pdf);
        Bundle extras = new Bundle();
        // An empty recordSource list together with isReplaceSource true opens the picker in
        // replace mode, as used here.
        extras.putSerializable("recordSource", new java.util.ArrayList<>());
        extras.putBoolean("isReplaceSource", true);
        CloudCoursewareActivity picker = Robolectric.buildActivity(CloudCoursewareActivity.class,
                new Intent().putExtras(extras)).setup().get();
        waitFor(() -> rows(picker) == 1);
        rowView(picker, 0).performClick();
        CloudCoursewareActivity sub = Robolectric.buildActivity(CloudCoursewareActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        waitFor(() -> rows(sub) == 1);
        rowView(sub, 0).performClick();
        DocumentsPreviewActivity preview = Robolectric.buildActivity(DocumentsPreviewActivity.class,
                shadowOf(sub).getNextStartedActivity()).setup().get();
        ((LinearLayout) preview.findViewById(R.id.ll_preview_pages)).getChildAt(1).performClick();
        answer(sub, preview);
        answer(picker, sub);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(pdf, ((CloudCourseware) result.getSerializableExtra("courseware")).getFolderId());
        assertEquals(1, result.getIntExtra("position", -1));
    }

    @Test
    public void coverPickerCropsAPicture() throws Exception {
        start();
        cloud.addFile(userId, 0, "封面.jpg", new byte[]{1, 2, 3});
        CloudCoursewareActivity picker = Robolectric.buildActivity(CloudCoursewareActivity.class,
                new Intent().putExtra("isSelectCover", true)).setup().get();
        waitFor(() -> rows(picker) == 1);
        rowView(picker, 0).performClick();
        // the picture is downloaded first, then goes to the crop app
        Intent[] started = new Intent[1];
        // Each poll takes one started Intent off the record, so Intents that are not the crop
        // action are skipped until the crop shows up.
        waitFor(() -> (started[0] = shadowOf(picker).getNextStartedActivity()) != null
                && "com.android.camera.action.CROP".equals(started[0].getAction()));
        Intent crop = started[0];
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A RESULT_OK from the crop finishes the picker with coverUrl set to the crop's output
        // path. The downloaded source stays at the crop's input Uri.
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertTrue(picker.isFinishing());
        assertEquals(output.getPath(), shadowOf(picker).getResultIntent().getStringExtra("coverUrl"));
        assertTrue(new File(crop.getData().getPath()).exists());
    }

    @Test
    public void coverPickerDownloadsAgainOverAPartLeftBehind() throws Exception {
        start();
        cloud.addFile(userId, 0, "封面.jpg", new byte[]{1, 2, 3});
        CloudCoursewareActivity picker = Robolectric.buildActivity(CloudCoursewareActivity.class,
                new Intent().putExtra("isSelectCover", true)).setup().get();
        waitFor(() -> rows(picker) == 1);
        // an earlier download of the picture broke off and left its part
        String url = row(picker, 0).getPublishurl();
        String name = url.substring(url.lastIndexOf('/') + 1);
        File dir = new File(AppDirsUtil.getCropSourceDir(), String.valueOf(row(picker, 0).getSourceId()));
        dir.mkdirs();
        // The part file takes the name up to and including its first dot, then "temp"; for
        // example, "a.jpg" becomes "a.temp", inside cropSourceDir/<sourceId>.
        Files.write(new File(dir, name.substring(0, name.indexOf('.') + 1) + "temp").toPath(), new byte[]{1});
        rowView(picker, 0).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(picker).getNextStartedActivity()) != null
                && "com.android.camera.action.CROP".equals(started[0].getAction()));
        // The file handed to the crop holds all 3 bytes of the picture, not the 1-byte part.
        assertEquals(3, new File(started[0].getData().getPath()).length());
    }

    /** The upload rows on the Cloud tab, by their file paths. */
    private java.util.List<String> uploadRows() {
        // Adapter position 0 is the header LinearLayout. Each of its children is a DocumentLayout
        // for one upload in progress.
        LinearLayout header = (LinearLayout) list(main).getAdapter().getView(0, null, list(main));
        java.util.List<String> paths = new java.util.ArrayList<>();
        for (int i = 0; i < header.getChildCount(); i++) {
            paths.add(((DocumentLayout) header.getChildAt(i)).getDocumentPath());
        }
        return paths;
    }

    @Test
    public void aResumedUploadIsPolledOnItsOwnRow() throws Exception {
        // start() is not used because the upload records must be saved before MainActivity is
        // built.
        String phone = AppTest.newPhone();
        Intent intent = AppTest.codeLogin(phone);
        userId = server().userIdOf(phone);
        cloud = server().cloud();
        // a closed Cloud tab left two uploads: one queued, and one that was being sent
        File dir = org.robolectric.RuntimeEnvironment.getApplication().getFilesDir();
        String[] paths = {new File(dir, "教案.doc").getPath(), new File(dir, "讲稿.doc").getPath()};
        // Record i gets number i and state i + 1. That gives 教案 number 0 and state 1, and 讲稿
        // number 1 and state 2.
        for (int i = 0; i < 2; i++) {
            Files.write(new File(paths[i]).toPath(), new byte[]{1});
            CloudDocument left = new CloudDocument();
            left.setUserId(userId);
            left.setParentFolderId(0);
            left.setPath(paths[i]);
            left.setNumber(i);
            left.setState(i + 1);
            CloudDocumentDao.getInstance().save(left);
        }
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        openCloudTab();
        // both end up listed (the queue sends the second on after the first), and the polls of the
        // one that was being sent see it end once, without taking another row or queue entry
        waitFor(() -> {
            // Each poll advances the main looper one second so scheduled polling work runs. It
            // stops once both rows are listed and the header has no uploads left.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return rows(main) == 2 && uploadRows().isEmpty();
        });
        // Five more seconds let any remaining polls run. The checks that follow show they added no
        // row.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals("教案", row(main, 0).getName());
        assertEquals("讲稿", row(main, 1).getName());
    }
}
