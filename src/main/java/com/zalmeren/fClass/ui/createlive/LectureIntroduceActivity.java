/*
 * Lets the user edit one text and hand it back. The incoming content extra fills the field, save
 * returns the trimmed text with RESULT_OK, and the back control finishes with no result, so the
 * caller keeps its old text.
 */
package com.zalmeren.fClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;

/**
 * Edits the lecture's introduction (extra content); save returns it as content.
 */
public class LectureIntroduceActivity extends BaseActivity implements View.OnClickListener {
    private EditText mContentEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_introduce);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.lecture_introduce);
        mContentEt = findViewById(R.id.et_lecture_introduce);
        // A missing content extra gives null, which TextView shows as an empty field.
        mContentEt.setText(getIntent().getStringExtra("content"));
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.tv_introduce_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_introduce_save) {
            // Trimmed before returning, so "  intro  " comes back as "intro" and a field of only
            // spaces returns an empty string.
            setResult(RESULT_OK, new Intent().putExtra("content", mContentEt.getText().toString().trim()));
        }
        finish();
    }
}
