package com.zalmeren.fClass.ui.home;

import com.zalmeren.fClass.R;

/**
 * 讲师直播间：the room of a lecture the user teaches, with the lecture it is handed (lectureId,
 * liveId, lectureTitle, lectureDesc, circleId).
 */
public class LecturerLiveRoomActivity extends LiveRoomActivity {

    @Override
    protected int getRoomTitle() {
        return R.string.lecturer_live_room_title;
    }
}
