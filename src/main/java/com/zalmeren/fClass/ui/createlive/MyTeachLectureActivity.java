package com.zalmeren.fClass.ui.createlive;

import android.os.Bundle;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.home.AllLectureAcitivity;

import java.util.HashMap;

/**
 * 我的讲座：用户开讲的讲座，分页，可下拉刷新、上拉加载更多
 */
public class MyTeachLectureActivity extends AllLectureAcitivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.home_my_teach_lecture);
    }

    @Override
    protected String getListUrl() {
        return mConfig.LIST_TEACH_LECTURE;
    }

    @Override
    protected void putListParams(HashMap<String, String> params) {
    }
}
