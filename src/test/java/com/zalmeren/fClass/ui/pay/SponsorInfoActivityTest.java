/*
 * Follows the sponsor logo from the album pick, through crop and upload, to the result the sponsor
 * screen hands back. The test answers the album and crop requests itself and writes known bytes
 * where the crop was told to save. It then waits for the upload toast, types a padded name and
 * leaves through the back button. Finally it downloads the returned icon and compares its bytes.
 */
package com.zalmeren.fClass.ui.pay;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.type;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SponsorInfoActivityTest {

    @Test
    public void logoFromTheAlbumIsCroppedUploadedAndHandedBackWithTheName() throws Exception {
        AppTest.loginNewUser();
        SponsorInfoActivity sponsor = Robolectric.buildActivity(SponsorInfoActivity.class).setup().get();
        click(sponsor, R.id.logo_head_ll);
        // The dialog's album choice starts a pick for a result, answered below with a Uri to a
        // small temporary picture file.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(sponsor).getNextStartedActivityForResult();
        File picture = File.createTempFile("album", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        shadowOf(sponsor).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The album result makes the screen start a crop for a result, with the output Uri in
        // EXTRA_OUTPUT.
        ShadowActivity.IntentForResult crop = shadowOf(sponsor).getNextStartedActivityForResult();
        byte[] logo = {7, 8, 9, 10};
        // Writes the logo bytes to that output path, as the crop would, before reporting
        // RESULT_OK; the upload reads this file.
        Files.write(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), logo);
        shadowOf(sponsor).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitForToast("赞助商LOGO上传成功!");

        // The name is padded with spaces, and the returned sponsor name must come back trimmed.
        type(sponsor, R.id.company_name_et, " 某出版社 ");
        click(sponsor, R.id.lv_img_btn_left);
        Intent back = shadowOf(sponsor).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(sponsor).getResultCode());
        assertEquals("某出版社", back.getStringExtra("sponsor"));
        // getFullUrl turns the returned icon path into a URL. The bytes served there must equal
        // the cropped logo, not the album picture's 1, 2, 3.
        try (InputStream in = new URL(StringUtils.getFullUrl(back.getStringExtra("sponsorIcon"))).openStream()) {
            assertArrayEquals(logo, in.readAllBytes());
        }
    }
}
