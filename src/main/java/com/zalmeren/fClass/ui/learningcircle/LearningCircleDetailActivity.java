/*
 * Loads one circle's details once on creation and fills the page when the answer comes. The circle
 * name from that answer is kept in mCircleName for the lectures button, which forwards it with the
 * circle id to AllLectureAcitivity.
 */
package com.zalmeren.fClass.ui.learningcircle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.LearningCircle;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.home.AllLectureAcitivity;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

/**
 * 学习圈详情（extra circleId）：the circle from LEARNING_CIRCLE_DETAIL (name, logo, cover,
 * introduction), and its lectures (AllLectureAcitivity).
 */
public class LearningCircleDetailActivity extends BaseActivity implements View.OnClickListener {
    private int mCircleId;
    /**
     * Null until the detail answer arrives; a tap on the lectures button before then passes no
     * name, and AllLectureAcitivity falls back to its generic title.
     */
    private String mCircleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_circle_detail);
        // Reads as 0 when the extra is missing; it is sent as is, with no check.
        mCircleId = getIntent().getIntExtra("circleId", 0);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.tv_circle_lectures).setOnClickListener(this);
        loadCircle();
    }

    private void loadCircle() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        addDefaultRequest(new StringJsonObjectRequest<>(mConfig.LEARNING_CIRCLE_DETAIL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request only shows a toast; nothing retries, and the page keeps its
                // layout defaults.
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<LearningCircle>() {
            @Override
            public void onResponse(ObjectResult<LearningCircle> result) {
                // Both the parser's check and a non-null body are needed before anything is shown.
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    showCircle(result.getData());
                }
            }
        }, LearningCircle.class, params));
    }

    private void showCircle(LearningCircle circle) {
        mCircleName = circle.getName();
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(mCircleName);
        ((TextView) findViewById(R.id.tv_circle_name)).setText(mCircleName);
        // The introduction is rendered as HTML rather than shown as raw markup, and only when it
        // is non-empty.
        if (!TextUtils.isEmpty(circle.getIntroduce())) {
            ((TextView) findViewById(R.id.tv_circle_intro)).setText(Html.fromHtml(circle.getIntroduce(), Html.FROM_HTML_MODE_LEGACY));
        }
        // Cover and logo paths are relative to mConfig.downloadUrl; an empty one is skipped, so
        // the view keeps its image.
        if (!TextUtils.isEmpty(circle.getBackground())) {
            ImageLoader.getInstance().displayImage(mConfig.downloadUrl + circle.getBackground(), (ImageView) findViewById(R.id.iv_circle_cover));
        }
        if (!TextUtils.isEmpty(circle.getIcon())) {
            ImageLoader.getInstance().displayImage(mConfig.downloadUrl + circle.getIcon(), (ImageView) findViewById(R.id.civ_circle_logo));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_circle_lectures:
                startActivity(new Intent(this, AllLectureAcitivity.class).putExtra("circleId", mCircleId)
                        .putExtra("couresName", mCircleName));
                break;
            default:
                break;
        }
    }
}
