package com.zalmeren.fClass.ui.recording;

/**
 * What Mp3RecordController reports, on the main thread; times are whole seconds recorded.
 */
public interface RecordLectureListener {
    void onRecordStart();

    void onRecordCancel();

    void onRecordPause(boolean isPause, int timeLen);

    void onRecordSuccess(String filePath, int timeLen);

    void onRecordTimer(int timeLen);
}
