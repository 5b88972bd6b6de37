package com.zalmeren.fClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.home.zdview.CloudFragment;

/**
 * A folder of the cloud courseware (extras parentFolderId, parentFolderName), as the Cloud tab
 * shows it, with a back button. Its callers may open it as a picker: isSelectCover (returns
 * coverUrl), isOperate (returns pictureImg), isReplaceSource with recordSource or isAddAudio
 * (return courseware and position); the list hands its extras on to the folders it opens.
 */
public class CloudCoursewareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_courseware);
        if (savedInstanceState == null) {
            CloudFragment fragment = new CloudFragment();
            Bundle args = getIntent().getExtras();
            fragment.setArguments(args == null ? new Bundle() : args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_cloud_content, fragment).commitNow();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The list hides the back button (the Cloud tab has none); a folder has one.
        View back = findViewById(R.id.lv_img_btn_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests the list started through this activity (the crop of a cover) go on to it.
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
