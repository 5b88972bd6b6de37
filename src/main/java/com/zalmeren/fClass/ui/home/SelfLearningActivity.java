package com.zalmeren.fClass.ui.home;

import com.zalmeren.fClass.R;

/**
 * 自学：an ended lecture, learnt from its recording, with the lecture it is handed (lectureId,
 * liveId, lectureTitle, lectureDesc, lectureCoverUrl, circleId; hideCircle, hideAll).
 */
public class SelfLearningActivity extends LiveRoomActivity {

    @Override
    protected int getRoomTitle() {
        return R.string.self_learning_title;
    }
}
