/*
 * Keeps the tags in mTags, seeded from the incoming comma-joined keyword, and rebuilds the tag row
 * from that list after each change. Adding and removing both change mTags and then call showTags,
 * so the list is the only state. Save joins it back with commas, and the back control finishes
 * without a result.
 */
package com.zalmeren.fClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the tags of the lecture (extras lecturName, keyword: the tags joined by commas): a typed tag
 * is added, a tapped one removed; save returns the tags as keyword.
 */
public class LectureTagActivity extends BaseActivity implements View.OnClickListener {
    private final List<String> mTags = new ArrayList<>();
    private EditText mTagEt;
    private FlowLayout mTagFl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_tag);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.lecture_tag);
        ((TextView) findViewById(R.id.tv_tag_lecture_name)).setText(getString(R.string.lecture_tag_of,
                getIntent().getStringExtra("lecturName")));
        String keyword = getIntent().getStringExtra("keyword");
        // An empty or missing keyword leaves the list empty instead of being split.
        if (!TextUtils.isEmpty(keyword)) {
            mTags.addAll(StringUtils.splitString(keyword));
        }
        mTagEt = findViewById(R.id.et_lecture_tag);
        mTagFl = findViewById(R.id.fl_lecture_tag);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.tv_tag_add).setOnClickListener(this);
        findViewById(R.id.tv_tag_save).setOnClickListener(this);
        showTags();
    }

    /**
     * Rebuilds every chip and reattaches the listeners, pairing child i with mTags.get(i), so
     * setTags must add exactly one child per tag in list order. Each listener captures its tag
     * string, so a tap removes that tag by value and redraws.
     */
    private void showTags() {
        mTagFl.setTags(mTags, true);
        for (int i = 0; i < mTagFl.getChildCount(); i++) {
            final String tag = mTags.get(i);
            mTagFl.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTags.remove(tag);
                    showTags();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tag_add:
                // a comma would split the tag in two
                String tag = mTagEt.getText().toString().replace(",", "").replace("，", "").trim();
                // Empty and already present tags are dropped silently, and the field is cleared
                // either way.
                if (!tag.isEmpty() && !mTags.contains(tag)) {
                    mTags.add(tag);
                    showTags();
                }
                mTagEt.setText("");
                break;
            case R.id.tv_tag_save:
                // Uses the same comma form the keyword extra is split from: tags math and art
                // return "math,art", and no tags return "".
                setResult(RESULT_OK, new Intent().putExtra("keyword", TextUtils.join(",", mTags)));
                finish();
                break;
            // The back control lands here and finishes without a result.
            default:
                finish();
                break;
        }
    }
}
