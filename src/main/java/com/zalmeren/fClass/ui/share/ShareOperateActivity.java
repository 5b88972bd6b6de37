/*
 * Shows the file's name and prefilled explanation and tag fields. A tap on submit sends them with
 * the access token and file id to SHARE_SOURCE. A successful reply shows the server's message,
 * returns RESULT_OK with isNeedRefresh true and closes the screen. Subclasses change only the
 * title, through getTitleId.
 */
package com.zalmeren.fClass.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

/**
 * Shares a cloud file (extras coursewareId, coursewareName) with its explanation and tags
 * (sourceExplain, tagName, filled in from the extras): SHARE_SOURCE, then returns isNeedRefresh.
 */
public class ShareOperateActivity extends BaseActivity implements View.OnClickListener {
    private EditText mExplainEt;
    private EditText mTagEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_operate);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(getTitleId());
        ((TextView) findViewById(R.id.tv_share_name)).setText(getIntent().getStringExtra("coursewareName"));
        mExplainEt = findViewById(R.id.et_share_explain);
        mTagEt = findViewById(R.id.et_share_tag);
        mExplainEt.setText(getIntent().getStringExtra("sourceExplain"));
        mTagEt.setText(getIntent().getStringExtra("tagName"));
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.tv_share_submit).setOnClickListener(this);
    }

    /**
     * ShareSourceReviewActivity overrides this, and onCreate reads it to set the action bar title.
     */
    protected int getTitleId() {
        return R.string.cloud_share_title;
    }

    private void share() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // A missing coursewareId extra is sent as "0".
        params.put("coursewareId", String.valueOf(getIntent().getIntExtra("coursewareId", 0)));
        // Both fields are trimmed, and empty text is sent as an empty string rather than left out.
        params.put("sourceExplain", mExplainEt.getText().toString().trim());
        params.put("tagName", mTagEt.getText().toString().trim());
        addDefaultRequest(new StringJsonObjectRequest<Integer>(mConfig.SHARE_SOURCE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only shows a toast, so the screen stays open for another
                        // try.
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(ObjectResult<Integer> result) {
                        // Result.defaultParser decides whether the reply counts as success; if
                        // not, the screen stays open and no result is set.
                        if (Result.defaultParser(mContext, result, true)) {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                            // This is the only result the screen sets; closing any other way
                            // leaves Android's default cancelled result.
                            setResult(RESULT_OK, new Intent().putExtra("isNeedRefresh", true));
                            finish();
                        }
                    }
                }, Integer.class, params));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_share_submit) {
            share();
        } else {
            // Any other click, here the back button, closes the screen without a result.
            finish();
        }
    }
}
