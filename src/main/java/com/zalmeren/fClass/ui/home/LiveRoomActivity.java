/*
 * Shows a lecture's details from its extras and offers a link to its circle. The lecturer and
 * self-learning subclasses change only the bar title through getRoomTitle, so everything else here
 * is shared by all three rooms.
 */
package com.zalmeren.fClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.learningcircle.LearningCircleDetailActivity;

/**
 * 直播间：the lecture it is handed (lectureId, liveId, lectureTitle, lectureDesc, lectureCoverUrl,
 * startTime, state, circleId), and a link to its circle unless hideCircle or hideAll.
 */
public class LiveRoomActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 0 when no circleId was passed; the circle link is offered only when it is above 0.
     */
    private int mCircleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_room);
        Intent intent = getIntent();
        mCircleId = intent.getIntExtra("circleId", 0);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(getRoomTitle());
        ((TextView) findViewById(R.id.tv_lecture_title)).setText(intent.getStringExtra("lectureTitle"));
        ((TextView) findViewById(R.id.tv_lecture_desc)).setText(intent.getStringExtra("lectureDesc"));
        String coverUrl = intent.getStringExtra("lectureCoverUrl");
        if (!TextUtils.isEmpty(coverUrl)) {
            // The cover extra is a path relative to mConfig.downloadUrl and is joined to it here;
            // an empty one leaves the image view as the layout sets it.
            ImageLoader.getInstance().displayImage(mConfig.downloadUrl + coverUrl, (ImageView) findViewById(R.id.iv_lecture_cover));
        }
        String startTime = intent.getStringExtra("startTime");
        TextView startTimeTv = findViewById(R.id.tv_lecture_start_time);
        if (!TextUtils.isEmpty(startTime)) {
            startTimeTv.setText(getString(R.string.home_lecture_start_time, startTime));
            startTimeTv.setVisibility(View.VISIBLE);
        }
        String[] states = getResources().getStringArray(R.array.lecture_states);
        // -1 marks a missing state. The bounds check then shows only valid indexes: with three
        // state names, only 0 to 2 are shown, and anything else leaves the state view as laid out.
        int state = intent.getIntExtra("state", -1);
        if (state >= 0 && state < states.length) {
            TextView stateTv = findViewById(R.id.tv_lecture_state);
            stateTv.setText(states[state]);
            stateTv.setVisibility(View.VISIBLE);
        }
        View circleTv = findViewById(R.id.tv_lecture_circle);
        // The listener is attached only when the link is shown, so the tv_lecture_circle branch of
        // onClick runs only with a circle id above 0.
        if (mCircleId > 0 && !intent.getBooleanExtra("hideCircle", false) && !intent.getBooleanExtra("hideAll", false)) {
            circleTv.setVisibility(View.VISIBLE);
            circleTv.setOnClickListener(this);
        }
    }

    /** The title of this kind of room. */
    protected int getRoomTitle() {
        return R.string.live_room_title;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_lecture_circle:
                startActivity(new Intent(this, LearningCircleDetailActivity.class).putExtra("circleId", mCircleId));
                break;
            default:
                break;
        }
    }
}
