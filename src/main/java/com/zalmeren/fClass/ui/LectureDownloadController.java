package com.zalmeren.fClass.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.bean.LectureSource;
import com.zalmeren.fClass.dataType.ResourceType;
import com.zalmeren.fClass.util.AppDirsUtil;
import com.zalmeren.fClass.util.DownloadTaskEx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a lecture's sources into "<downloads>/source/<lectureId>/<source id>/": each page of a
 * paged document as "<page><ext>" beside its first page on the server, any other source (image,
 * video, the script, the tracks) under its file name. Files already there are kept. Reports the
 * progress in percent of the files; a failed file ends in onSourceFail.
 */
public class LectureDownloadController {
    public static final int WORK_THREAD_IDLE = 1;
    public static final int WORK_THREAD_RUNNING = 2;
    public static final int WORK_THREAD_STOPPED = 3;
    public static final int WORK_THREAD_PAUSED = 4;

    private final String mSavePath;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private onLectureDownloadControllerListener mListener;
    private final List<String[]> mPending = new ArrayList<>();
    private int mWorkThreadState = WORK_THREAD_IDLE;
    private boolean mListSet;
    private boolean mRemind = true;
    private boolean mUpdated = true;
    private int mTotal;
    private int mDone;

    public interface onLectureDownloadControllerListener {
        void onSuccessConnection();

        void onSourceFail();
    }

    public LectureDownloadController(String lectureId) {
        mSavePath = AppDirsUtil.getDownloadsDir() + File.separator + "source" + File.separator + lectureId + File.separator;
    }

    public void setOnLectureDownloadControllerListener(onLectureDownloadControllerListener listener) {
        mListener = listener;
    }

    /** Connects to the downloader; the listener hears onSuccessConnection on the main thread. */
    public void bindResDownloadService(Context context) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSuccessConnection();
                }
            }
        });
    }

    public void unbindResDownloadService(Context context) {
        mListener = null;
        stopWorkThread();
    }

    /** Whether the user is to be reminded of downloads over the mobile network. */
    public void setDownloadServiceRemind(boolean remind) {
        mRemind = remind;
    }

    public int getWorkThreadState() {
        return mWorkThreadState;
    }

    public synchronized void startWorkThread() {
        mWorkThreadState = WORK_THREAD_RUNNING;
        startPending();
    }

    public synchronized void stopWorkThread() {
        mWorkThreadState = WORK_THREAD_STOPPED;
        mPending.clear();
    }

    /** False marks the lecture's sources as changed, so that the next list is fetched. */
    public synchronized void setUpdateState(boolean updated) {
        mUpdated = updated;
    }

    /** 0 to 100: the share of the list's files that are on the device. */
    public synchronized int getLectureDownloadProgress() {
        if (!mListSet) {
            return 0;
        }
        return mTotal == 0 ? 100 : mDone * 100 / mTotal;
    }

    /** The sources to download now (replaces the list before). */
    public synchronized void setmStudentSourceList(List<LectureSource> sources) {
        mPending.clear();
        mTotal = 0;
        mDone = 0;
        mListSet = true;
        mUpdated = false;
        for (LectureSource source : sources) {
            String url = source.getPublishurl();
            if (url == null || url.isEmpty()) {
                continue;
            }
            String dir = mSavePath + source.getId() + File.separator;
            if (source.getType() == ResourceType.PPT || source.getType() == ResourceType.PDF) {
                String ext = url.substring(url.lastIndexOf("."));
                String base = url.substring(0, url.lastIndexOf("/") + 1);
                for (int page = 1; page <= source.getPage(); page++) {
                    add(base + page + ext, dir + page + ext);
                }
            } else {
                add(url, dir + url.substring(url.lastIndexOf("/") + 1));
            }
        }
        startPending();
    }

    private void add(String url, String path) {
        mTotal++;
        if (new File(path).length() > 0) {
            mDone++;
        } else {
            mPending.add(new String[]{url, path});
        }
    }

    private void startPending() {
        if (mWorkThreadState != WORK_THREAD_RUNNING || mUpdated) {
            return;
        }
        String prefix = MyApplication.getInstance().getConfig().downloadUrl;
        for (String[] item : mPending) {
            new File(item[1]).getParentFile().mkdirs();
            String url = item[0].startsWith("http") ? item[0] : prefix + item[0];
            new DownloadTaskEx(url, item[1], 0, 0, "", new DownloadTaskEx.FileDownloadListener() {
                @Override
                public void onDownloadSuccess(int playId, int passId, String playName, String fileFullPath, String fileDownloadUrl) {
                    synchronized (LectureDownloadController.this) {
                        mDone++;
                    }
                }

                @Override
                public void onDownloadFailed(int playId, int passId, String playName, String filefullPath) {
                    new File(filefullPath).delete();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onSourceFail();
                            }
                        }
                    });
                }

                @Override
                public void onDownloadProgress(int liveId, int resId, String resName, long downloadProgress) {
                }

                @Override
                public void onDownloadProgress(int percent) {
                }
            }).start();
        }
        mPending.clear();
    }
}
