/*
 * Checks QuestionnaireShareActivity, which shows a share link built from the paper id. Copying
 * that link puts it on the clipboard with a success toast, and a blank field gives a prompt
 * instead. The test decodes the QR image with ZXing, compares the result with the link, and then
 * saves the image with a long press.
 */
package com.zalmeren.fClass.ui.homework;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireShareActivityTest {

    @Test
    public void copiesTheLinkShowsItsQRCodeAndSavesIt() throws Exception {
        String phone = AppTest.newPhone();
        AppTest.codeLogin(phone);
        int circleId = server().addCircle("历史圈", server().userIdOf(phone));
        // addQuestionnaire returns the exam id; paperIdOf maps it to the paper id, which the
        // screen receives as an int extra.
        int paperId = server().exam.paperIdOf(server().exam.addQuestionnaire(circleId, "课后反馈", "反馈问卷", 0));

        QuestionnaireShareActivity activity = Robolectric.buildActivity(QuestionnaireShareActivity.class,
                new Intent(MyApplication.getInstance(), QuestionnaireShareActivity.class).putExtra("paperId", paperId)).setup().get();
        String link = MyApplication.getInstance().getConfig().NAIRE_SHARE + "?paperId=" + paperId;
        assertEquals(link, ((TextView) activity.findViewById(R.id.et_share_url)).getText().toString());
        click(activity, R.id.tv_share_copy);
        waitForToast("复制成功！");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A field holding only spaces counts as empty, so copying it gives the prompt toast rather
        // than the success toast.
        AppTest.type(activity, R.id.et_share_url, "  ");
        click(activity, R.id.tv_share_copy);
        waitForToast("请输入分享链接！");

        // the QR image the server draws holds the link
        ImageView qrCode = (ImageView) activity.findViewById(R.id.iv_naire_qrcode);
        // The image arrives asynchronously, so the test waits until the view holds a
        // BitmapDrawable before reading it.
        waitFor(() -> qrCode.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qrCode.getDrawable()).getBitmap();
        // getPixels writes ARGB ints row by row, with a stride equal to the width; a 300 by 300
        // image fills 90000 entries, the layout RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // If the decoder finds no QR code it throws, which fails the test instead of an assertion
        // doing so.
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
        qrCode.performLongClick();
        waitForToast("保存成功!");
    }
}
