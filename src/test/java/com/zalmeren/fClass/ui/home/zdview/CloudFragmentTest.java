package com.zalmeren.fClass.ui.home.zdview;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.CloudCourseware;
import com.zalmeren.fClass.ui.MainActivity;
import com.zalmeren.fClass.sp.SPUtils;
import com.zalmeren.fClass.ui.createlive.CloudCoursewareActivity;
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
    private MainActivity main;
    private String userId;
    private CloudApi cloud;

    /** A new user on the main screen's Cloud tab. */
    private void start() {
        String phone = AppTest.newPhone();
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
        return list(activity).getAdapter().getCount() - 1;
    }

    private static CloudCourseware row(Activity activity, int i) {
        return (CloudCourseware) list(activity).getAdapter().getItem(i + 1);
    }

    private static View rowView(Activity activity, int i) {
        ListView lv = list(activity);
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    @Test
    public void browseListsTheFolderAndOpensASubfolder() throws Exception {
        start();
        int folder = cloud.addFolder(userId, 0, "教案");
        cloud.addFile(userId, folder, "第一课.pdf", new byte[]{1});
        cloud.addFile(userId, 0, "封面.jpg", new byte[]{1});
        openCloudTab();
        waitFor(() -> rows(main) == 2);
        assertEquals("云端课件", ((TextView) CloudFragment.getInstance().findViewById(R.id.tv_actionbar_title)).getText().toString());
        assertEquals("教案", row(main, 0).getName());
        assertEquals("封面", row(main, 1).getName());

        rowView(main, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudCoursewareActivity.class.getName(), intent.getComponent().getClassName());
        CloudCoursewareActivity sub = Robolectric.buildActivity(CloudCoursewareActivity.class, intent).setup().get();
        waitFor(() -> rows(sub) == 1);
        assertEquals("教案", ((TextView) sub.findViewById(R.id.tv_actionbar_title)).getText().toString());
        assertEquals("第一课", row(sub, 0).getName());
        assertEquals(folder, row(sub, 0).getParentId());
    }

    /** A PDF of the given number of blank pages. */
    static byte[] pdf(int pages) throws IOException {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < pages; i++) doc.addPage(new PDPage());
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** Answers the activity's last request with the result that the screen it started finished with. */
    private static void answer(Activity from, Activity started) {
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** Taps "upload" on the Cloud tab; returns the screen of file kinds that opens. */
    private LocalFileSortActivity openUpload() {
        click(main, R.id.ll_upload_courseware);
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LocalFileSortActivity.class, intent).setup().get();
    }

    @Test
    public void uploadedDocumentAndPictureAreListed() throws Exception {
        start();
        File wechat = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/Download");
        wechat.mkdirs();
        Files.write(new File(wechat, "讲义.pdf").toPath(), pdf(2));
        File picture = new File(main.getFilesDir(), "照片.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        openCloudTab();

        // the first upload tells what can be uploaded; "don't remind" keeps it away
        click(main, R.id.ll_upload_courseware);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_not_remind).performClick();
        assertEquals(true, SPUtils.get(userId + "&1", false));
        LocalFileSortActivity sort = Robolectric.buildActivity(LocalFileSortActivity.class,
                shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
        click(sort, R.id.tv_file_kind_pdf);
        KindFileActivity kind = Robolectric.buildActivity(KindFileActivity.class,
                shadowOf(sort).peekNextStartedActivityForResult().intent).setup().get();
        ListView files = (ListView) kind.findViewById(R.id.lv_file_list);
        waitFor(() -> files.getAdapter().getCount() == 1);
        files.performItemClick(null, 0, 0);
        answer(sort, kind);
        answer(main, sort);
        AppTest.waitForToast(main.getString(R.string.upload_success));
        waitFor(() -> rows(main) == 1);
        assertEquals("讲义", row(main, 0).getName());
        int pdfId = row(main, 0).getFolderId();
        waitFor(() -> cloud.page(pdfId) == 2);

        // a picture through the picker
        sort = openUpload();
        click(sort, R.id.tv_file_kind_image);
        PickActivity pick = Robolectric.buildActivity(PickActivity.class, shadowOf(sort).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult system = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, system.intent.getAction());
        shadowOf(pick).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        answer(main, sort);
        waitFor(() -> rows(main) == 2);
        assertEquals("照片", row(main, 1).getName());
        assertEquals(1, row(main, 1).getType());
    }
}
