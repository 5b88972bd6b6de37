/*
 * Reuses the inherited lecture list, pointing it at the teacher's list URL with no extra
 * parameters. It adds two entry points: a create control, made visible here, and a row handler
 * that picks a screen by the lecture's state. Both lecture screens are started for a result, and a
 * RESULT_OK on return reloads the list through onRefresh.
 */
package com.zalmeren.fClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.LectureStatus;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.NewChairs;
import com.zalmeren.fClass.ui.home.AllLectureAcitivity;
import com.zalmeren.fClass.ui.recording.RecordLectureActivity;
import com.zalmeren.fClass.util.StringUtils;

import java.util.HashMap;

/**
 * 我的讲座：用户开讲的讲座，分页，可下拉刷新、上拉加载更多。
 * The create control opens a new lecture, a row opens the lecture for editing, or for recording
 * while it is not recorded or not published.
 */
public class MyTeachLectureActivity extends AllLectureAcitivity {
    /**
     * Request code shared by the recording and editing screens, so a RESULT_OK from either one
     * triggers the refresh.
     */
    private static final int EDIT_LECTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.home_my_teach_lecture);
        View create = findViewById(R.id.tv_create_lecture);
        create.setVisibility(View.VISIBLE);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a result, so a lecture made here does not refresh the list on
                // return.
                startActivity(new Intent(MyTeachLectureActivity.this, CreateLiveActivity.class));
            }
        });
        ((ListView) findViewById(R.id.xlv_lecture)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the adapter and checked by type, so a tap on a row
                // holding anything else does nothing.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof NewChairs.LectureListEntity) {
                    NewChairs.LectureListEntity lecture = (NewChairs.LectureListEntity) item;
                    String liveId = lecture.getLiveId();
                    // A lecture not recorded yet, or recorded but not published, opens the
                    // recording screen; any other state opens the editing screen with isJump 1.
                    if (lecture.getState() == LectureStatus.STATE_NO_RECORD || lecture.getState() == LectureStatus.STATE_RECORD_NO_PUBLISH) {
                        startActivityForResult(new Intent(MyTeachLectureActivity.this, RecordLectureActivity.class)
                                .putExtra("lectureId", lecture.getId()).putExtra("state", lecture.getState())
                                .putExtra("liveId", StringUtils.isNumeric(liveId) ? Integer.parseInt(liveId) : 0), EDIT_LECTURE);
                    } else startActivityForResult(new Intent(MyTeachLectureActivity.this, CreateLiveActivity.class)
                            .putExtra("lectureId", lecture.getId()).putExtra("isJump", 1)
                            .putExtra("state", lecture.getState()), EDIT_LECTURE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_LECTURE && resultCode == RESULT_OK) {
            onRefresh();
        }
    }

    @Override
    protected String getListUrl() {
        return mConfig.LIST_TEACH_LECTURE;
    }

    /**
     * Left empty, so no list parameters are added here.
     */
    @Override
    protected void putListParams(HashMap<String, String> params) {
    }
}
