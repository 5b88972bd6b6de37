/*
 * Opens the circle share screen with the extras the share window passes, then decodes the QR image
 * it draws with ZXing to check the encoded share link. It then long-presses the image and checks
 * the success toast and that the saved file is not empty.
 */
package com.zalmeren.fClass.ui.home;

import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CircleShareQRCodeActivityTest {

    /** Opened as WxShareWindow's Code button opens it. */
    @Test
    public void showsTheShareLinkAsAQRCodeAndSavesItOnALongPress() throws Exception {
        // The logo address points at port 1 on the local host, where no image can be loaded.
        CircleShareQRCodeActivity activity = Robolectric.buildActivity(CircleShareQRCodeActivity.class,
                new Intent(MyApplication.getInstance(), CircleShareQRCodeActivity.class).putExtra("circleId", "1001")
                        .putExtra("circleName", "化学圈").putExtra("circleLogo", "http://127.0.0.1:1/logo.png")).setup().get();
        assertEquals("化学圈", ((TextView) activity.findViewById(R.id.tv_circle_name)).getText().toString());

        ImageView qrCode = (ImageView) activity.findViewById(R.id.iv_qr_code);
        Bitmap bitmap = ((BitmapDrawable) qrCode.getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are read row by row into one array, the form RGBLuminanceSource
        // takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The link is the SHARE_CIRCLE prefix, then the circle id, then &appId=2.
        assertEquals(MyApplication.getInstance().getConfig().SHARE_CIRCLE + "1001&appId=2", text);

        assertTrue(qrCode.performLongClick());
        waitForToast("保存成功!");
        List<Intent> broadcasts = shadowOf(MyApplication.getInstance()).getBroadcastIntents();
        // The last broadcast sent carries the saved image's file URI, and its path must hold a
        // non-empty file.
        Uri saved = broadcasts.get(broadcasts.size() - 1).getData();
        assertTrue(new File(saved.getPath()).length() > 0);
    }
}
