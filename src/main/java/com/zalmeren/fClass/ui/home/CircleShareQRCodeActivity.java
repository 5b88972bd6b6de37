/*
 * Shows a circle's name and logo with a QR code of its share link, and lets a long press save that
 * code as a picture. onCreate builds the link from mConfig.SHARE_CIRCLE, the circleId extra and a
 * fixed appId. It draws the code once with createQRCode and keeps the bitmap in mQrCode, which the
 * long press hands to saveImageToGallery.
 */
package com.zalmeren.fClass.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.BitmapUtil;
import com.zalmeren.fClass.util.ToastUtil;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * 学习圈二维码（extra circleId、circleName、circleLogo）：学习圈分享链接的二维码，长按保存到相册。
 */
public class CircleShareQRCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Width and height of the code in pixels; createQRCode fills a QR_SIZE * QR_SIZE array, which
     * is 230400 ints for 480.
     */
    private static final int QR_SIZE = 480;

    private ImageView mQrCodeIv;
    /**
     * The drawn code, kept so that a long press saves the same bitmap that is shown; it is null
     * when encoding failed.
     */
    private Bitmap mQrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_share_qrcode);
        String circleId = getIntent().getStringExtra("circleId");
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.circle_qr_code_title);
        ((TextView) findViewById(R.id.tv_circle_name)).setText(getIntent().getStringExtra("circleName"));
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("circleLogo"),
                (ImageView) findViewById(R.id.civ_circle_logo));

        mQrCodeIv = findViewById(R.id.iv_qr_code);
        mQrCode = createQRCode(mConfig.SHARE_CIRCLE + circleId + "&appId=2");
        mQrCodeIv.setImageBitmap(mQrCode);
        mQrCodeIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToastUtil.showToast(mContext, saveImageToGallery(mContext, mQrCode) ? R.string.save_success : R.string.save_failed);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /** The QR code of the text, black on white; null if it can't be encoded. */
    private static Bitmap createQRCode(String text) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-ASCII characters in the text encode, and MARGIN 1 keeps the quiet border
        // around the code at one module.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // Packs the pixels row by row: pixel (x, y) lands at y * QR_SIZE + x, so x 3,
                    // y 2 gives 963. Each set module becomes black and every other pixel white.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            return null;
        }
    }

    /**
     * Saves the picture as a JPEG in the app's folder of the device's storage and tells the media
     * scanner, so the gallery shows it.
     *
     * @return false if there is no picture or it can't be written
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        // The name carries the current time in milliseconds, so each save writes a new file
        // instead of replacing the last one.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "zalmeren" + File.separator + "qrcode-" + System.currentTimeMillis() + ".jpg";
        if (!BitmapUtil.saveBitmapToSDCard(bitmap, path)) {
            return false;
        }
        // The scan broadcast is sent only after the file was written, so the gallery is pointed at
        // a finished picture.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lv_img_btn_left) {
            finish();
        }
    }
}
