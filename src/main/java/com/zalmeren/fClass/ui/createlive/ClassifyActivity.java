/*
 * Lists the category names from the lecture_classify string array and returns the tapped one. The
 * back button finishes without a result, so the caller gets RESULT_CANCELED.
 */
package com.zalmeren.fClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;

/**
 * The lecture categories; a tap returns the category as classifyName and classifyId (its place in
 * the list, 0 = 全部).
 */
public class ClassifyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.lecture_sort);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The array is final so the click listener can read it. The adapter and the result index
        // the same array, so row N maps straight to names[N].
        final String[] names = getResources().getStringArray(R.array.lecture_classify);
        ListView listView = findViewById(R.id.lv_classify);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // classifyId is the row position. Tapping the third row returns 2, so reordering
                // the array in resources changes the ids callers receive.
                setResult(RESULT_OK, new Intent().putExtra("classifyName", names[position]).putExtra("classifyId", position));
                finish();
            }
        });
    }
}
