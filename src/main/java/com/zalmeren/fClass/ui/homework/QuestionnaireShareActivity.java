/*
 * Lets the user share a questionnaire by link or by QR code. The link field is filled with the
 * share address plus paperId, and the QR image is fetched by URL through the image loader.
 * Long-pressing the image saves what the view currently shows to the gallery, and the copy button
 * copies whatever text is in the field at that moment.
 */
package com.zalmeren.fClass.ui.homework;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.home.CircleShareQRCodeActivity;
import com.zalmeren.fClass.util.BitmapUtil;
import com.zalmeren.fClass.util.SystemUtil;
import com.zalmeren.fClass.util.ToastUtil;

public class QuestionnaireShareActivity extends BaseActivity implements View.OnClickListener {
    private EditText mShareUrlEt;
    private TextView mShareCopyTv;
    private ImageView mQrCodeIv;

    /**
     * 0 when the intent has no paperId extra; it is used in both the share link and the QR image
     * request.
     */
    private int mPaperId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_share);
        mPaperId = getIntent().getIntExtra("paperId", 0);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.share);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mShareUrlEt = findViewById(R.id.et_share_url);
        mShareCopyTv = findViewById(R.id.tv_share_copy);
        mShareCopyTv.setOnClickListener(this);
        mQrCodeIv = findViewById(R.id.iv_naire_qrcode);

        // The field stays editable, and copying reads its current text, so any edit the user makes
        // is what gets copied.
        mShareUrlEt.setText(MyApplication.getInstance().getConfig().NAIRE_SHARE + "?paperId=" + mPaperId);

        String showUrl = MyApplication.getInstance().getConfig().GET_PAPER_POOL + "?paperIdList=" + mPaperId +
                "&version=8&paperType=5";
        // The QR image is loaded asynchronously, so the view may still be empty when the user
        // long-presses it.
        ImageLoader.getInstance().displayImage(showUrl, mQrCodeIv);

        mQrCodeIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The bitmap is taken from the image view itself. A toast appears only when saving
                // reports success; a failed save shows nothing.
                if (CircleShareQRCodeActivity.saveImageToGallery(mContext, BitmapUtil.getBitmap(mContext, mQrCodeIv))) {
                    ToastUtil.showToast(mContext, "保存成功!");
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_share_copy:
                // The text is trimmed first, so a field holding only spaces counts as empty and
                // shows the prompt instead of copying.
                String copyStr = mShareUrlEt.getText().toString().trim();
                if (TextUtils.isEmpty(copyStr)) {
                    ToastUtil.showToast(mContext, "请输入分享链接！");
                } else {
                    SystemUtil.copyText(mContext, copyStr);
                    ToastUtil.showToast(mContext, "复制成功！");
                }
                break;
        }
    }
}
