/*
 * Previews a local image file and lets the user accept it or back out. Accepting returns the same
 * path as pictureImg with RESULT_OK, and the back control finishes without a result.
 */
package com.zalmeren.fClass.ui.createlive;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;

/**
 * Shows one picture of the cloud (extra pictureImg, a local file) to be taken; "use" returns it as
 * pictureImg.
 */
public class OperatePPTActivity extends BaseActivity implements View.OnClickListener {
    private String mPictureImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operate_ppt);
        mPictureImg = getIntent().getStringExtra("pictureImg");
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.cloud_operate_title);
        ((ImageView) findViewById(R.id.iv_operate_picture)).setImageBitmap(BitmapFactory.decodeFile(mPictureImg));
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.tv_operate_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_operate_ok) {
            // The path is returned unchanged; nothing is written to the file here.
            setResult(RESULT_OK, new Intent().putExtra("pictureImg", mPictureImg));
        }
        finish();
    }
}
