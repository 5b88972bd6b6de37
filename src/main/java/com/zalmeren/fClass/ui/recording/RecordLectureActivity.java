/*
 * Drives a screen where a lecturer records a spoken track page by page over the lecture's slides,
 * images and videos, then uploads the tracks with a timing script. onCreate wires the players, the
 * download controller and the recorder, then getSource (and getRecordInfo when a live id is given)
 * loads the source entries, and the handler polls download progress until it reaches 100 before
 * showLectureResources builds the page lists and views. mAllSources holds every page and
 * mRecordSources its used subset, while selectIndex, mRecordNum, isRecordStart, mIsPause and the
 * preview flags are shared by the click handlers, setSelection and the recorder callbacks.
 * Submitting runs generateScriptFile, then uploadFiles, then one upload per track, the script
 * upload, and saveRecordInfo.
 */
package com.zalmeren.fClass.ui.recording;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.LectureStatus;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.RecordSourceAdapter;
import com.zalmeren.fClass.bean.CloudCourseware;
import com.zalmeren.fClass.bean.LectureSource;
import com.zalmeren.fClass.bean.RecordInfoResult;
import com.zalmeren.fClass.bean.RecordSource;
import com.zalmeren.fClass.bean.UploadFileResult;
import com.zalmeren.fClass.db.dao.CloudCoursewareDao;
import com.zalmeren.fClass.dialog.DeleteSourceDialog;
import com.zalmeren.fClass.dialog.LoadingDialog;
import com.zalmeren.fClass.dialog.PointDialog;
import com.zalmeren.fClass.dialog.RecordLeadDialog;
import com.zalmeren.fClass.dialog.RecordUploadDialog;
import com.zalmeren.fClass.myokhttp.MyOkHttp;
import com.zalmeren.fClass.myokhttp.response.GsonResponseHandler;
import com.zalmeren.fClass.sp.SPUtils;
import com.zalmeren.fClass.ui.LectureDownloadController;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.createlive.CloudCoursewareActivity;
import com.zalmeren.fClass.ui.createlive.UploadCoursewareActivity;
import com.zalmeren.fClass.ui.home.view.SearchChoosePopupWindow;
import com.zalmeren.fClass.util.AppDirsUtil;
import com.zalmeren.fClass.util.DisplayUtil;
import com.zalmeren.fClass.util.FileUtil;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.SystemUtil;
import com.zalmeren.fClass.util.TimeUtils;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.view.CanotSlidingViewpager;
import com.zalmeren.fClass.view.ChoosePopupWindow;
import com.zalmeren.fClass.view.HorizontalListView;
import com.zalmeren.fClass.volley.ArrayResult;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonArrayRequest;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课件录制
 */
public class RecordLectureActivity extends BaseActivity implements View.OnClickListener,
        SearchChoosePopupWindow.SearchChoosePopupWindowListener,
        ChoosePopupWindow.ChoosePopupWindowListener,
        LectureDownloadController.onLectureDownloadControllerListener {
    /**
     * Update kinds passed to updateLecture and carried in msg.obj of the download-check message.
     * When downloads finish, the handler uses them to decide whether to rebuild all pages, append
     * added pages or apply a replacement.
     */
    private static final int ADD_SOURCE = 1;
    private static final int DELETE_SOURCE = 2;
    private static final int REPLACE_SOURCE = 3;
    /**
     * Request codes for startActivityForResult, which onActivityResult dispatches on. They share
     * values with the update kinds above, so the two sets must not be passed in each other's
     * place.
     */
    private static final int ADD_SOURCE_RESULT = 1;
    private static final int REPLACE_SOURCE_RESULT = 2;
    private static final int MSG_DOWNLOAD_TYPE_INTO = 1;
    private static final int MSG_DOWNLOAD_TYPE_CHANGE_SOURCE = 2;
    /**
     * Handler message codes: the one-second download progress poll, a finished file upload (arg1
     * tells track from script), an upload percent carried in arg1, and an upload failure that
     * closes the upload dialog.
     */
    private static final int MSG_DOWNLOAD_PROGRESS_CEHCK = 1000;
    private static final int MSG_FILE_UPLOADED = 1001;
    private static final int MSG_UPLOAD_SET_PERCENT = 1002;
    private static final int MSG_DIALOG_DISMISS = 1003;
    /**
     * Negative ids keep the script and track entries apart from real source ids. The same values
     * name their sub-folders under mSavePath: initRecordSources looks for track files there, and
     * writeScriptToFile puts commands.txt there.
     */
    private static final int SCRIPT_RESOURCE_ID = -1000;
    private static final int SCRIPT_RESOURCE_FOLDER = -1000;
    private static final int TRACK_RESOURCE_START_ID = -2000;
    private static final int TRACK_RESOURCE_FOLDER = -2000;
    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private ImageView mRecordMoreIv;
    private LinearLayout mRecordMoreLl;
    private FrameLayout mTopFl;
    private CanotSlidingViewpager viewPager;
    private ImageView mVideoPlayIv;
    private TextView mPageTv;
    private LinearLayout mOperateLl;
    private ImageView mArrowsIv;
    private TextView mEditSourceTv;
    private MyPagerAdapter pagerAdapter;
    private MyHorizontalListView mPictureMhlv;
    private RecordSourceAdapter mSourceAdapter;
    private TextView mContinueTv;
    private TextView mStopTv;
    private TextView mAgainTv;
    private TextView mFinishTv;
    private TextView mStartTv;
    /**
     * Position of the current page in mRecordSources. setSelection clamps it to 0..size-1 before
     * using it, and the buttons act on the page it points to.
     */
    private int selectIndex = 0;
    /**
     * width is the screen width in pixels. kong and error are derived from it in initView and feed
     * the thumbnail strip's spacing and the snap thresholds in pictureCenter.
     */
    private int width, kong;
    private int margin, itemWidth;
    /**
     * Set only by a touch scroll of the thumbnail strip, so pictureCenter snaps after a drag by
     * the user and ignores idle states reached in other ways.
     */
    private boolean mIsScroll = false;
    private int error;
    private List<View> mViews = new ArrayList<>();
    /**
     * Index shown before the last selection change. setSelection refreshes only when selectIndex
     * differs from it, then stores the new index here.
     */
    private int lastSelectIndex = 0;
    private TextView mDeleteTv;
    private TextView mHideTv;
    private TextView mMoveLeftTv;
    private TextView mMoveRightTv;
    private SearchChoosePopupWindow mMoreInfoPopupWindow;

    private TextView mReplaceTv;
    private TextView mPreviewCurrentTv;
    private TextView mPreviewTv;
    private TextView mPreviewStopTv;
    private ImageView mLastPageIv;
    private ImageView mNextPageIv;
    private LinearLayout mTimerLl;
    private TextView mTimeTv;
    private VideoView videoView;
    private MediaPlayer mediaPlayer;
    private AudioManager mAudioManager;
    private RecordUploadDialog mRecordUploadDialog;
    private PointDialog mRecordDialog;
    private RecordSource moveSource;
    private View moveView;
    private boolean mIsPause;

    private boolean isRecordStart = false;//是否开始录制
    /**
     * Once the first recording starts, the bottom bar offers Continue, Stop and Again instead of
     * Start; nothing in this class sets it back to false.
     */
    private boolean isFirstStart = false; //是否是第一次开始录制
    private boolean mIsPreviewing;//是否在预览
    private boolean mIsPreviewOnePage = false;
    /**
     * Size of the uploaded script file as reported by the upload response; saveRecordInfo sends it
     * as script_size.
     */
    private long mCommandSize = 0;
    /**
     * Sum of fileSize over the audio entries in every upload response of the current submit.
     * uploadFiles resets it and saveRecordInfo sends it as track_size.
     */
    private long mAudioSize;
    /**
     * True while recording should carry on across pages: setSelection then skips forward over
     * hidden pages. Start, Continue and re-record set it; Stop, Finish and the re-record prompt
     * shown after a page change clear it.
     */
    private boolean isNeedGoOnRecord = false;
    /**
     * mPrimaryVolume holds the music volume that setVolume saved before lowering it; 0 means
     * nothing is waiting to be restored.
     */
    private int mMaxVolume = 0, mCurrentVolume = 0, mPrimaryVolume = 0;

    /**
     * Values from the intent extras. A non-zero liveId makes getSource also call getRecordInfo,
     * and on back mState is compared with LectureStatus.STATE_TRANSCODING_SUCCESS to decide
     * whether a change of sources forces an upload.
     */
    private int mLectureId;
    private int mLiveId;
    private int mState;
    /**
     * Set in onSuccessConnection when the controller's work thread reports state 3 or 4. When
     * downloads reach 100, the handler then stops the thread unless the network is Wi-Fi.
     */
    private boolean isThreadStop = false;
    /**
     * Highest order handed to a source. It starts at the size of the server list and is raised by
     * one for each source that updateLecture adds.
     */
    private int mLastOrder;
    private TextView mNoPreviewTv;
    /**
     * Saved page order parsed from the server's dataEx field, or null. When null,
     * initRecordSources marks every page as used; when it has entries, sortRecordSources rebuilds
     * the page order from it.
     */
    private JSONArray mOrderArray = null;
    /**
     * One-based page of the courseware picked for a replace, or 0 when the whole source is taken.
     * Adds also reset it to 0. addInitAllSource and changeReplaceData read it.
     */
    private int mReplaceSourcePage;
    /**
     * Source id to drop after a replace, or 0. onActivityResult sets it when the replaced page is
     * the last used page of its source, or when that source is an image or a video.
     */
    private int needDeleteSourceId = 0;
    /**
     * Every page of every source, including pages with useFlag 0 that are not shown.
     * mRecordSources holds the same objects for the used pages only, so a flag set through either
     * list is seen through both.
     */
    private List<RecordSource> mAllSources;
    /**
     * Index of the page being recorded, or -1. onRecordStart sets it and onRecordSuccess resets
     * it. Back and Finish test it to know whether they must stop the recorder first and finish
     * their work in onRecordSuccess.
     */
    private int mRecordNum = -1;
    /**
     * Guards Finish against a second submit. It is cleared when the script cannot be built, when
     * the last track finishes uploading, on cancelling the upload-failure prompt, and on any
     * response to saveRecordInfo.
     */
    private boolean isSubmiting;
    private String mScriptFilePath;
    /**
     * Time of the last first-page or last-page toast. A new one shows only when more than 3000 ms
     * have passed.
     */
    private long lastToast = 0L;

    /**
     * Pending-submit flags. They are set before an active recording is stopped, so that
     * onRecordSuccess, after saving the page, either uploads (isBackSure true) or deletes stale
     * local files and finishes (isBackSure false).
     */
    private boolean isHaveNoRecord = false;
    private boolean isBackSure = true;
    private DeleteSourceDialog deleteSourceDialog;

    /**
     * Per-source summary passed to the add-courseware screen and the delete dialog. It is both
     * Serializable and Parcelable, and the parcel constructor must read the fields in exactly the
     * order writeToParcel writes them.
     */
    public static class SourceInfo implements Serializable, Parcelable {
        private int currentPage;
        private String name;
        private String postfix;
        private String sourceurl;
        private int sourceId;
        private int showFlag;

        public static final Parcelable.Creator<SourceInfo> CREATOR = new Parcelable.Creator<SourceInfo>() {
            @Override
            public SourceInfo createFromParcel(Parcel in) {
                return new SourceInfo(in);
            }

            @Override
            public SourceInfo[] newArray(int size) {
                return new SourceInfo[size];
            }
        };

        protected SourceInfo() {
        }

        /**
         * Reads sourceId, currentPage, the three strings and showFlag. Any change here needs the
         * same change in writeToParcel, or every later field is read shifted.
         */
        protected SourceInfo(Parcel in) {
            sourceId = in.readInt();
            currentPage = in.readInt();
            name = in.readString();
            postfix = in.readString();
            sourceurl = in.readString();
            showFlag = in.readInt();
        }

        public int getSourceId() {
            return sourceId;
        }

        public void setSourceId(int sourceId) {
            this.sourceId = sourceId;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPostfix() {
            return postfix;
        }

        public void setPostfix(String postfix) {
            this.postfix = postfix;
        }

        public String getSourceurl() {
            return sourceurl;
        }

        public void setSourceurl(String sourceurl) {
            this.sourceurl = sourceurl;
        }

        public int getShowFlag() {
            return showFlag;
        }

        public void setShowFlag(int showFlag) {
            this.showFlag = showFlag;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the same six fields in the order the parcel constructor reads them back.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(sourceId);
            dest.writeInt(currentPage);
            dest.writeString(name);
            dest.writeString(postfix);
            dest.writeString(sourceurl);
            dest.writeInt(showFlag);
        }
    }

    /**
     * One entry per source of the lecture. updateLecture builds its sourceList parameter from it,
     * and the add, delete and replace paths keep it in step with the server.
     */
    private List<SourceInfo> mSourceInfoList;
    /**
     * Raw entries from the server, plus the script entry (type 110) and the track entries (type
     * 111) that getRecordInfo appends. The list is handed to the download controller and matched
     * against pages in initRecordSources.
     */
    private List<LectureSource> mSourceList;
    /**
     * Only the sources added by the last add or replace, so addInitAllSource appends pages for
     * just those and the download controller fetches just them.
     */
    private List<LectureSource> mAddSourceList;
    private List<RecordSource> mRecordSources;
    private RecordLeadDialog mLeadDialog;
    private PointDialog mPointDialog;
    /**
     * Finished, visible pages from the selected page onward, captured when a full preview starts.
     * mPreviewNum indexes it, and each entry's id minus one gives its position in mRecordSources.
     */
    private List<RecordSource> mPreviewSources;
    private long mPreviewStartTime;
    private Timer mTimer;

    private Mp3RecordController mMp3RecordController;
    private int mPreviewNum;
    /**
     * currentAllIndex and beforeChangeAllSize hold the slot of the replaced page in mAllSources
     * and the size of that list before the replacement pages were appended.
     */
    private int currentAllIndex;
    private int beforeChangeAllSize;
    private boolean isItemPreview;
    /**
     * Builds the dialogs before setListener attaches their listeners. The upload dialog's back
     * callback asks for confirmation only once mRecordTrackInfos exists, which is after
     * uploadFiles has run; confirming dismisses the dialog and finishes the activity.
     */
    private void initDialog() {
        mLoadingDialog = new LoadingDialog(this);
        mPointDialog = new PointDialog(this);
        mPointDialog.setContent("已录制内容，是否确认上传");
        mRecordDialog = new PointDialog(this);
        mRecordDialog.setContent("当前资源已生成录音文件，是否删除并重新录制");
        mRecordUploadDialog = new RecordUploadDialog(this);
        mRecordUploadDialog.setRecordUploadListener(new RecordUploadDialog.RecordUploadListener() {
            @Override
            public void onBackListener() {
                if (mRecordTrackInfos != null) {
                    final PointDialog pointDialog = new PointDialog(RecordLectureActivity.this);
                    pointDialog.setContent("还有" + mRecordTrackInfos.size() + "个录音文件正在上传，退出可能会导致上传失败，是否确定退出？");
                    pointDialog.setListener(new PointDialog.OnClickListener() {
                        @Override
                        public void onOkClick() {
                            mRecordUploadDialog.dismissDialog();
                            finish();
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    });
                    pointDialog.showDialog();
                }
            }
        });
    }

    /**
     * Reads lectureId, liveId and state, keeps the screen on, and sets up the players, recorder,
     * download controller and lists before any callback can use them. initDialog must run before
     * setListener, which attaches listeners to the dialogs it creates. mSavePath is set before
     * getSource because the responses build every local path from it. getSource is asynchronous,
     * so pages appear only later, through the download-progress handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_lecture);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mLectureId = getIntent().getIntExtra("lectureId", 0);
        mLiveId = getIntent().getIntExtra("liveId", 0);
        mState = getIntent().getIntExtra("state", 0);
        mediaPlayer = new MediaPlayer();
        // Recorded tracks play on the ring stream. setVolume and restoreVolume change STREAM_MUSIC
        // instead, so lowering that stream leaves track playback through this player untouched.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        mediaPlayer.setOnCompletionListener(new MyMediaPlayerOnCompletionListener());
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        mDownloadController = new LectureDownloadController(String.valueOf(mLectureId));
        mDownloadController.setOnLectureDownloadControllerListener(this);
        mRecordSources = new ArrayList<>();
        mAllSources = new ArrayList<>();
        mMp3RecordController = new Mp3RecordController(this, mLectureId);
        mLeadDialog = new RecordLeadDialog(this);
        // The guide dialog shows only while the stored flag is still true. The flag is written
        // false right after, so later visits skip the guide unless the guide button is tapped.
        if ((boolean) SPUtils.get("lead_is_show", true))
            mLeadDialog.showDialog();
        SPUtils.put("lead_is_show", false);

        mSourceInfoList = new ArrayList<>();
        mBeginSourceIds = new ArrayList<>();
        mCloudSource = new ArrayList<>();
        initView();
        initDialog();
        setListener();
        mDownloadController.bindResDownloadService(mContext);
        mSourceList = new ArrayList<>();
        mAddSourceList = new ArrayList<>();
        mSavePath = AppDirsUtil.getDownloadsDir() + File.separator + "source" + File.separator + mLectureId + File.separator;
        getSource();
    }

    /**
     * Looks up the views, sizes the top frame to the screen width at 16:9, and works out the
     * thumbnail strip metrics that initResourcesView later passes to setPara.
     */
    private void initView() {
        mBackLl = findViewById(R.id.lv_img_btn_left);
        mTitleTv = findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.record_lecture);
        mEditSourceTv = findViewById(R.id.tv_edit_souce);
        mEditSourceTv.setVisibility(View.VISIBLE);
        mEditSourceTv.setOnClickListener(this);
        mOperateLl = findViewById(R.id.ll_operate);
        mArrowsIv = findViewById(R.id.iv_tool_arrows);

        mRecordMoreLl = findViewById(R.id.lv_img_share_right);
        mRecordMoreLl.setOnClickListener(this);
        mRecordMoreIv = findViewById(R.id.iv_actionbar_right);
        mRecordMoreIv.setBackgroundResource(R.drawable.guide);
        mRecordMoreIv.setVisibility(View.VISIBLE);
        mTopFl = findViewById(R.id.fl_top_window);
        viewPager = findViewById(R.id.vp_content);
        mPictureMhlv = findViewById(R.id.mhlv_thum);
        mMoreInfoPopupWindow = new SearchChoosePopupWindow(this, this);
        mMoreInfoPopupWindow.changeTopView();
        mMoreInfoPopupWindow.setUpContent(getString(R.string.add_source));
        mMoreInfoPopupWindow.setDownContent(getString(R.string.delete_source));
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        // Half of the screen width left over beside one 164 dp slot. Example: a width of 1080 px
        // at density 3 gives 492 px for the slot, so kong is (1080 - 492) / 2 = 294.
        kong = (width - DisplayUtil.dip2px(mContext, 164)) / 2;
        margin = DisplayUtil.dip2px(mContext, 4);
        itemWidth = DisplayUtil.dip2px(mContext, 156);
        mMoveLength = DisplayUtil.dip2px(mContext, 160);
        // The pixel left over by the integer halving in kong. With a width of 1080 it is 1080 -
        // 492 - 588 = 0; with a width of 1081 it is 589 - 588 = 1.
        error = width - DisplayUtil.dip2px(mContext, 164) - kong * 2;

        mPageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTopFl.getLayoutParams();
        params.width = width;
        // Height for a 16:9 frame: a width of 1080 gives 1080 * 9 / 16 = 607 after integer
        // division.
        params.height = (width * 9) / 16;
        mTopFl.setLayoutParams(params);

        mLastPageIv = findViewById(R.id.iv_record_last_page);
        mLastPageIv.setOnClickListener(this);
        mNextPageIv = findViewById(R.id.iv_record_next_page);
        mNextPageIv.setOnClickListener(this);
        mVideoPlayIv = findViewById(R.id.iv_video_play);
        mVideoPlayIv.setOnClickListener(this);

        mPageTv = findViewById(R.id.tv_record_page);

        mTimerLl = findViewById(R.id.ll_timer);
        mTimeTv = findViewById(R.id.tv_time);
        mReplaceTv = findViewById(R.id.tv_replace_current);
        mReplaceTv.setOnClickListener(this);
        mPreviewCurrentTv = findViewById(R.id.tv_preview_current);
        mPreviewCurrentTv.setOnClickListener(this);
        mDeleteTv = findViewById(R.id.tv_record_delete);
        mDeleteTv.setOnClickListener(this);
        mHideTv = findViewById(R.id.tv_record_hide);
        mHideTv.setOnClickListener(this);
        mMoveLeftTv = findViewById(R.id.tv_move_left);
        mMoveLeftTv.setOnClickListener(this);
        mMoveRightTv = findViewById(R.id.tv_move_right);
        mMoveRightTv.setOnClickListener(this);

        mPreviewTv = findViewById(R.id.tv_record_preview);
        mPreviewTv.setOnClickListener(this);
        mPreviewStopTv = findViewById(R.id.tv_record_preview_stop);
        mPreviewStopTv.setOnClickListener(this);
        mNoPreviewTv = findViewById(R.id.tv_record_no_preview);
        mStartTv = findViewById(R.id.tv_record_start);
        mStartTv.setOnClickListener(this);
        mContinueTv = findViewById(R.id.tv_record_continue);
        mContinueTv.setOnClickListener(this);
        mStopTv = findViewById(R.id.tv_record_stop);
        mStopTv.setOnClickListener(this);
        mAgainTv = findViewById(R.id.tv_record_again);
        mAgainTv.setOnClickListener(this);
        mFinishTv = findViewById(R.id.tv_record_finish);
        mFinishTv.setOnClickListener(this);
        findViewById(R.id.ll_tool_arrows).setOnClickListener(this);
    }

    /**
     * Returns true when any source id that the uploaded track names referred to (mBeginSourceIds,
     * filled by getRecordInfo) is missing from mSourceInfoList, which happens after a recorded
     * source is deleted or replaced. With no such ids it returns false.
     */
    private boolean isChangeSource() {
        for (int i = 0; i < mBeginSourceIds.size(); i++) {
            boolean isExistSource = false;
            for (int j = 0; j < mSourceInfoList.size(); j++) {
                if (mBeginSourceIds.get(i) == mSourceInfoList.get(j).getSourceId()) {
                    isExistSource = true;
                    break;
                }
            }
            if (!isExistSource) {
                return true;
            }

        }
        return false;
    }

    /**
     * Attaches the listeners for back, the dialogs, the thumbnail strip, the pager and the
     * recorder. Recording state changes land in the recorder listener; the click handlers only ask
     * the controller to start, pause or stop.
     */
    private void setListener() {
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first pauses an active recording, so the prompts below appear over a paused
                // session rather than a running one.
                if (isRecordStart) {
                    mMp3RecordController.pause();
                    mContinueTv.setVisibility(View.VISIBLE);
                    mStopTv.setVisibility(View.GONE);
                }
                // After transcoding, a changed source set leaves the published lecture out of
                // step. With nothing recorded and no page in progress, a toast holds the user
                // here; otherwise the dialog offers an upload, and cancel only saves the page
                // order.
                if (mState == LectureStatus.STATE_TRANSCODING_SUCCESS && isChangeSource()) {
                    if (!isRecordContent() && mRecordNum == -1) {
                        ToastUtil.showLongPeriodToast(mContext, "该讲座已经生成，为了不影响讲座播放，请录制上传后再退出！");
                    } else {
                        final PointDialog pointDialog = new PointDialog(RecordLectureActivity.this);
                        pointDialog.setContent("录制课件发生变化，不上传会影响讲座播放，是否上传？");
                        pointDialog.setListener(new PointDialog.OnClickListener() {
                            @Override
                            public void onOkClick() {
                                // A page still being recorded is stopped first, and the flags make
                                // onRecordSuccess run the upload once that page's file is saved.
                                if (mRecordNum != -1) {
                                    isHaveNoRecord = true;
                                    isBackSure = true;
                                    mMp3RecordController.stop();
                                } else {
                                    if (generateScriptFile()) {
                                        uploadFiles();
                                    }
                                }
                            }

                            @Override
                            public void onCancelClick() {
                                updateRecordOrder();
                            }
                        });
                        pointDialog.showDialog();
                    }
                } else {
                    // With nothing recorded and no page in progress, the screen closes at once
                    // when there are no pages; otherwise it saves the current order and closes
                    // when that request returns. Anything recorded goes through the confirm-upload
                    // dialog instead.
                    if (!RecordLectureActivity.this.isRecordContent() && mRecordNum == -1) {
                        if (mRecordSources == null || mRecordSources.size() <= 0) {
                            finish();
                        } else {
                            updateRecordOrder();
                        }
                    } else {
                        mPointDialog.showDialog();
                    }
                }
            }
        });
        mLeadDialog.setListener(new RecordLeadDialog.OnClickListener() {
            @Override
            public void onNextClick() {
            }

            @Override
            public void onCloseClick() {

            }
        });
        mPointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                // Ok on the upload prompt. As in the back handler, either a running page is
                // stopped and onRecordSuccess submits, or the script is built and the upload
                // starts now; uploadFiles is skipped when the script cannot be built.
                if (mRecordNum != -1) {
                    isHaveNoRecord = true;
                    isBackSure = true;
                    mMp3RecordController.stop();
                } else {
                    if (generateScriptFile()) {
                        uploadFiles();
                    }
                }
            }

            @Override
            public void onCancelClick() {
                // Cancel sends no new recordings to the server. A running page is stopped with
                // isBackSure false, so onRecordSuccess deletes stale files and finishes. Otherwise
                // local files whose names differ from their uploaded tracks are deleted and only
                // the order is saved.
                if (mRecordNum != -1) {
                    isHaveNoRecord = true;
                    isBackSure = false;
                    mMp3RecordController.stop();
                } else {
                    deleteRecordAgainFile();
                    updateRecordOrder();
                }
            }
        });
        mRecordDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                // Re-records the selected page: playback and preview are stopped, and the page's
                // track file is deleted and its time and path cleared before the recorder starts
                // again, so onRecordSuccess writes a fresh file for this page. A video page
                // restarts its video with the volume lowered.
                if (videoView != null && videoView.isPlaying())
                    videoView.stopPlayback();
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (mIsPreviewing) {
                    mPreviewStopTv.setVisibility(View.GONE);
                    mPreviewTv.setVisibility(View.VISIBLE);
                }
                RecordSource mRecordSource = mRecordSources.get(selectIndex);
                FileUtil.delFile(mRecordSource.getFilePath());
                mRecordSource.setFinish(false);
                mRecordSource.setTime(0);
                mRecordSource.setFilePath("");
                mRecordSources.set(selectIndex, mRecordSource);
                changePlayView(false, 0, selectIndex);
                mMp3RecordController.start();
                isNeedGoOnRecord = true;
                if (mRecordSource.getType() == 2) {
                    videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                    videoView.setVideoPath(mRecordSource.getSourceurl());
                    videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                    setVolume();
                    videoView.start();
                    mVideoPlayIv.setVisibility(View.GONE);
                }
                mAgainTv.setVisibility(View.GONE);
                mContinueTv.setVisibility(View.GONE);
                mStopTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelClick() {

            }
        });

        mPictureMhlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap on the selected thumbnail only toggles the tool bar. While recording, taps
                // on earlier pages are ignored, so recording can only move forward through the
                // strip.
                if (position == selectIndex) {
                    changeOperateLl();
                    return;
                }
                if (isRecordStart && position < lastSelectIndex) {
                    return;
                }
                selectIndex = position;
                setSelection();
            }
        });
        mPictureMhlv.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(ScrollState scrollState) {
                // Only a finished touch scroll triggers pictureCenter; flings and programmatic
                // moves leave mIsScroll false.
                if (scrollState == ScrollState.SCROLL_STATE_FLING) {

                } else if (scrollState == ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
                    mIsScroll = true;
                } else if (scrollState == ScrollState.SCROLL_STATE_IDLE) {
                    pictureCenter();
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping the pager goes through setSelection like every other page change, so the
                // strip, the buttons and the recording hand-off stay in step. Swiping is turned
                // off while recording.
                selectIndex = position;
                setSelection();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mMp3RecordController.setRecordListener(new RecordLectureListener() {
            @Override
            public void onRecordStart() {
                Log.i("aaa", "onRecordStart");
                if (mIsPreviewing || mIsPreviewOnePage) {
                    mIsPreviewing = false;
                    mIsPreviewOnePage = false;
                    mPreviewStopTv.setVisibility(View.GONE);
                    mPreviewTv.setVisibility(View.VISIBLE);
                    stopPreviewTime();
                }
                isRecordStart = true;
                isFirstStart = true;
                mRecordNum = selectIndex;
                mTimerLl.setVisibility(View.VISIBLE);
                mStopTv.setVisibility(View.VISIBLE);
                mStartTv.setVisibility(View.GONE);
                mPictureMhlv.setPlaying(isRecordStart, selectIndex);
                mPictureMhlv.setmIsStopScroll(isRecordStart, mMoveLength);
                viewPager.setScrollble(false);
                if (mRecordSources.get(mRecordNum).getType() == 2) {
                    videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                    videoView.setVideoPath(mRecordSources.get(mRecordNum).getSourceurl());
                    videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                    setVolume();
                    videoView.start();
                    mVideoPlayIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRecordCancel() {
                Log.i("aaa", "onRecordCancel");
                int index = mRecordNum + 1;
                ToastUtil.showToast(RecordLectureActivity.this, "第" + index + "页录制失败");
                isRecordStart = false;
                mPictureMhlv.setmIsStopScroll(false, mMoveLength);
                mPictureMhlv.setPlaying(isRecordStart, selectIndex);
                mMp3RecordController.start();
            }

            @Override
            public void onRecordPause(boolean isPasuse, int timeLen) {
                Log.i("aaa", "onRecordPause:" + isPasuse);
                mIsPause = isPasuse;
                if (isPasuse) {
                    mTimeTv.setText("暂停 " + TimeUtils.secToTime(timeLen));
                    isRecordStart = false;
                } else {
                    isRecordStart = true;
                }
                mPictureMhlv.setmIsStopScroll(false, mMoveLength);
                mPictureMhlv.setPlaying(isRecordStart, selectIndex);
            }

            @Override
            public void onRecordSuccess(String voiceFilePath, int timeLen) {
                isRecordStart = false;
                mPictureMhlv.setmIsStopScroll(false, mMoveLength);
                mPictureMhlv.setPlaying(isRecordStart, selectIndex);
                mTimeTv.setText("00:00:00");
                mTimerLl.setVisibility(View.GONE);
                Log.i("aaa", "mRecordNum:" + mRecordNum);
                Log.i("aaa", "onRecordSuccess:" + "filePath" + voiceFilePath + "----" + "timeLen:" + timeLen);
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(voiceFilePath);
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int mp3Length = mediaPlayer.getDuration();
                Log.i("aaa", "mp3Length:" + mp3Length);

                if (String.valueOf(mp3Length).length() < 9) {
                    RecordSource recordSource = mRecordSources.get(mRecordNum);
                    String newFileName = mLectureId + "_" + 0 + "_" + mp3Length + "_" + recordSource.getSourceId() + "@" + recordSource.getPage() + ".mp3";
                    String newFilePath = voiceFilePath.substring(0, voiceFilePath.lastIndexOf("/")) + File.separator + newFileName;
                    new File(voiceFilePath).renameTo(new File(newFilePath));
                    recordSource.setFilePath(newFilePath);
                    recordSource.setFinish(true);
                    recordSource.setTime(mp3Length);
                    mRecordSources.set(mRecordNum, recordSource);

                    // A submit or exit was waiting for this page to be saved. It runs now, after
                    // the page is marked finished, so the script and the upload include it.
                    if (isHaveNoRecord) {
                        isHaveNoRecord = false;
                        if (isBackSure) {
                            if (generateScriptFile()) {
                                uploadFiles();
                            } else {
                                isSubmiting = false;
                            }
                        } else {
                            deleteRecordAgainFile();
                            finish();
                        }
                    }
                    changePlayView(true, mp3Length, mRecordNum);
                }
                viewPager.setScrollble(true);
                RecordSource mRecordSource = mRecordSources.get(selectIndex);
                // setSelection stops the recorder when the user moves to another page, and
                // recording resumes on that page here. Hidden pages are refused, recorded pages
                // ask before re-recording, and other pages start at once. A pause leaves the
                // selection alone.
                if (!mIsPause && selectIndex != mRecordNum) {
                    if (mRecordSource.isHide()) {
                        ToastUtil.showToast(RecordLectureActivity.this, "该页已隐藏，不可录制");
                        mAgainTv.setVisibility(View.GONE);
                        mStopTv.setVisibility(View.GONE);
                        mContinueTv.setVisibility(View.VISIBLE);
                    } else {
                        if (mRecordSource.isFinish() && !mRecordSource.isHide()) {
                            mStopTv.setVisibility(View.GONE);
                            mContinueTv.setVisibility(View.GONE);
                            mAgainTv.setVisibility(View.VISIBLE);
                            isNeedGoOnRecord = false;
                            mRecordDialog.showDialog();
                        } else {
                            mMp3RecordController.start();
                        }
                    }
                }
                // Clearing mRecordNum last tells back, Finish and the page buttons that no page is
                // being recorded.
                mIsPause = false;
                mRecordNum = -1;
            }

            @Override
            public void onRecordTimer(int timeLen) {
                Log.i("aaa", "timeLen:" + timeLen);
                mTimeTv.setText("录制中 " + TimeUtils.secToTime(timeLen));
            }
        });
    }

    /**
     * Shows or hides the tool bar with the matching slide animation and arrow icon.
     */
    private void changeOperateLl() {
        if (mOperateLl.getVisibility() == View.VISIBLE) {
            mOperateLl.setVisibility(View.INVISIBLE);
            mOperateLl.setAnimation(AnimationUtils.loadAnimation(RecordLectureActivity.this, R.anim.operate_out));
            mArrowsIv.setBackgroundResource(R.drawable.tool_arrows_invisible);
        } else {
            mOperateLl.setVisibility(View.VISIBLE);
            mOperateLl.setAnimation(AnimationUtils.loadAnimation(RecordLectureActivity.this, R.anim.operate_in));
            mArrowsIv.setBackgroundResource(R.drawable.tool_arrows);
        }
    }

    /**
     * Updates a thumbnail's play icon and duration. The length is rounded up to whole seconds, so
     * 5300 ms shows 6 s and 5000 ms shows 5 s. A false flag hides both and resets the text.
     */
    private void changePlayView(boolean isfinish, int mp3Length, int index) {
        View localView = getViewByPosition(index, mPictureMhlv);
        ImageView playIv = localView.findViewById(R.id.iv_thum_play);
        TextView timeTv = localView.findViewById(R.id.tv_thum_time);
        if (isfinish) {
            int timeLen = mp3Length / 1000;
            if (mp3Length % 1000 > 0) {
                timeLen = timeLen + 1;
            }
            playIv.setVisibility(View.VISIBLE);
            timeTv.setVisibility(View.VISIBLE);
            timeTv.setText(TimeUtils.secToTime(timeLen));
        } else {
            playIv.setVisibility(View.INVISIBLE);
            timeTv.setVisibility(View.INVISIBLE);
            timeTv.setText("00:00:00");
        }

    }

    /**
     * Every button waits until the download progress reaches 100, then acts on the selected page.
     * The page is read before the switch, so the handler expects at least one page in
     * mRecordSources.
     */
    @Override
    public void onClick(View v) {
        if (percent < 100) {
            ToastUtil.showToast(RecordLectureActivity.this, "资源还未准备就绪，请稍候！");
            return;
        }
        RecordSource recordSource = mRecordSources.get(selectIndex);
        switch (v.getId()) {
            case R.id.iv_record_last_page:
                // Going back is blocked during recording and on the page being recorded. At the
                // first page, lastToast limits the toast to once per 3000 ms.
                if (isRecordStart || mRecordNum == selectIndex) {
                    return;
                }
                if (selectIndex == 0) {
                    long now = System.currentTimeMillis();
                    if (now - lastToast > 3000) {
                        ToastUtil.showToast(this, "当前已经是第一页");
                        lastToast = now;
                    }
                    return;
                }
                selectIndex--;
                setSelection();
                break;
            case R.id.iv_record_next_page:
                // Moving forward is allowed while recording; setSelection then stops the recorder,
                // and onRecordSuccess starts it on the new page.
                if (selectIndex == mRecordSources.size() - 1) {
                    long now = System.currentTimeMillis();
                    if (now - lastToast > 3000) {
                        ToastUtil.showToast(this, "当前已经是最后一页");
                        lastToast = now;
                    }
                    return;
                }
                selectIndex++;
                setSelection();
                break;
            case R.id.iv_video_play:
                // Plays the selected video page for viewing only, with no volume change and no
                // recording.
                videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                videoView.setVideoPath(recordSource.getSourceurl());
                videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                if (videoView != null)
                    videoView.start();
                mVideoPlayIv.setVisibility(View.GONE);
                break;
            case R.id.ll_tool_arrows:
                changeOperateLl();
                break;
            case R.id.tv_replace_current:
                // Parsed as (isFirstStart && isRecordStart) || mIsPause, so replace is refused
                // while a recording is running or paused.
                if (isFirstStart && isRecordStart || mIsPause) {
                    ToastUtil.showToast(mContext, "请先结束录制再进行此操作！");
                } else {
                    Intent intent = new Intent(this, CloudCoursewareActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole page list, used pages and unused ones, is passed along with a
                    // replace flag. The picked courseware and page come back in onActivityResult
                    // under REPLACE_SOURCE_RESULT.
                    bundle.putSerializable("recordSource", (Serializable) mAllSources);
                    bundle.putBoolean("isReplaceSource", true);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REPLACE_SOURCE_RESULT);
                }
                break;
            case R.id.tv_preview_current:
                // Plays the selected page's track through mediaPlayer, and a video page also
                // replays its video. mIsPreviewOnePage makes the completion listener stop after
                // this one page.
                if (isRecordStart || mRecordNum == selectIndex) {
                    ToastUtil.showToast(this, "录制中不可预览");
                    return;
                }
                if (mIsPreviewing) {
                    ToastUtil.showToast(this, "正在预览，请稍后点击");
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (videoView != null && videoView.isPlaying())
                    videoView.stopPlayback();
                if (recordSource.getType() == 2) {
                    videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                    videoView.setVideoPath(recordSource.getSourceurl());
                    videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                    videoView.start();
                    mVideoPlayIv.setVisibility(View.GONE);
                }
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(recordSource.getFilePath());
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mIsPreviewOnePage = true;
                mediaPlayer.start();
                mPreviewStartTime = System.currentTimeMillis();
                startPreviewTime();
                break;
            case R.id.tv_record_delete:
                // Any preview is stopped first, so the file is not deleted under a playing player.
                if (mIsPreviewing || mIsPreviewOnePage) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    if (videoView != null && videoView.isPlaying())
                        videoView.stopPlayback();
                    stopPreviewTime();
                    mIsPreviewing = false;
                    mIsPreviewOnePage = false;
                    mPreviewStopTv.setVisibility(View.GONE);
                    mPreviewTv.setVisibility(View.GONE);
                    mNoPreviewTv.setVisibility(View.VISIBLE);
                }
                // Only a recorded page can be cleared. Its file is deleted and its time and path
                // are reset, and once recording has begun the bar shows Continue for it.
                if (recordSource.isFinish()) {
                    FileUtil.delFile(recordSource.getFilePath());
                    recordSource.setFinish(false);
                    recordSource.setTime(0);
                    recordSource.setFilePath("");
                    mRecordSources.set(selectIndex, recordSource);
                    changePlayView(false, 0, selectIndex);
                    mPreviewCurrentTv.setVisibility(View.GONE);
                    mDeleteTv.setVisibility(View.GONE);
                    if (!mIsPreviewing) {
                        mNoPreviewTv.setVisibility(View.VISIBLE);
                        mPreviewTv.setVisibility(View.GONE);
                    }
                    if (isFirstStart) {
                        mAgainTv.setVisibility(View.GONE);
                        mStopTv.setVisibility(View.GONE);
                        mContinueTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.showToast(this, "该页还未录制,无法删除");
                }

                if (mIsPreviewOnePage) {
                    mediaPlayer.stop();
                }
                // If a full preview was running, it skips to the next page in mPreviewSources.
                // Each source's id minus one is its index in mRecordSources, because
                // updateRecordSource numbers the used pages from 1 in list order.
                if (mIsPreviewing) {
                    mPreviewNum++;
                    if (mPreviewNum < mPreviewSources.size()) {
                        selectIndex = mPreviewSources.get(mPreviewNum).getId() - 1;
                        setSelection();
                        if (mPreviewSources.get(mPreviewNum).getType() == 2) {
                            videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                            videoView.setVideoPath(mPreviewSources.get(mPreviewNum).getSourceurl());
                            videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                            videoView.start();
                            mVideoPlayIv.setVisibility(View.GONE);
                        }
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(mPreviewSources.get(mPreviewNum).getFilePath());
                            mediaPlayer.prepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mediaPlayer.start();
                    } else {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        if (videoView != null && videoView.isPlaying())
                            videoView.stopPlayback();
                        mPreviewNum = 0;
                        mIsPreviewing = false;
                        mPreviewStopTv.setVisibility(View.GONE);
                        if (recordSource.isFinish()) {
                            mPreviewTv.setVisibility(View.VISIBLE);
                            mNoPreviewTv.setVisibility(View.GONE);
                        } else {
                            mNoPreviewTv.setVisibility(View.VISIBLE);
                            mPreviewTv.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case R.id.tv_record_hide:
                // Hiding is refused only for the page being recorded. Hidden pages are left out of
                // previews, the script and uploads, but a hidden page keeps its recording, so
                // showing it again restores its play icon and buttons.
                if (mRecordNum == selectIndex) {
                    ToastUtil.showToast(this, "录制中,不可隐藏");
                    return;
                }
                View localView = getViewByPosition(selectIndex, mPictureMhlv);
                ImageView playIv = localView.findViewById(R.id.iv_thum_play);
                TextView timeTv = localView.findViewById(R.id.tv_thum_time);
                ImageView imageView = localView.findViewById(R.id.iv_hide);
                if (recordSource.isHide()) {
                    if (recordSource.isFinish()) {
                        playIv.setVisibility(View.VISIBLE);
                        timeTv.setVisibility(View.VISIBLE);
                        if (!mIsPreviewing) {
                            mPreviewTv.setVisibility(View.VISIBLE);
                            mNoPreviewTv.setVisibility(View.GONE);
                        }
                        mPreviewCurrentTv.setVisibility(View.VISIBLE);
                        mDeleteTv.setVisibility(View.VISIBLE);
                        if (isFirstStart) {
                            mAgainTv.setVisibility(View.VISIBLE);
                            mStopTv.setVisibility(View.GONE);
                            mContinueTv.setVisibility(View.GONE);
                        }
                    }
                    recordSource.setHide(false);
                    mHideTv.setText("隐藏该页");
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    if (isFirstStart) {
                        mAgainTv.setVisibility(View.GONE);
                        mStopTv.setVisibility(View.GONE);
                        mContinueTv.setVisibility(View.VISIBLE);
                    }
                    if (recordSource.isFinish()) {
                        playIv.setVisibility(View.GONE);
                        timeTv.setVisibility(View.GONE);
                    }
                    if (!mIsPreviewing) {
                        mPreviewTv.setVisibility(View.GONE);
                        mNoPreviewTv.setVisibility(View.VISIBLE);
                    }
                    mPreviewCurrentTv.setVisibility(View.GONE);
                    mDeleteTv.setVisibility(View.GONE);
                    recordSource.setHide(true);
                    mHideTv.setText("显示该页");
                    imageView.setVisibility(View.VISIBLE);
                }
                mRecordSources.set(selectIndex, recordSource);
                break;
            case R.id.tv_move_left:
                if (isRecordStart || mRecordNum == selectIndex) {
                    ToastUtil.showToast(this, "录制中不可移动");
                    return;
                }
                if (mIsPreviewing) {
                    ToastUtil.showToast(this, "预览中不可移动");
                    return;
                }
                if (selectIndex == 0) {
                    ToastUtil.showToast(this, "当前已经是第一张");
                    return;
                }
                Log.i("aaa", "left:" + selectIndex);
                // Swaps the page with its left neighbour in both the view list and mRecordSources,
                // and rewrites the ids so each still equals position plus one. Example: at index
                // 3, the moved page becomes id 3 at index 2 and its neighbour becomes id 4 at
                // index 3. The pager adapter is set again because its view list changed.
                moveView = mViews.get(selectIndex);
                mViews.set(selectIndex, mViews.get(selectIndex - 1));
                mViews.set(selectIndex - 1, moveView);
                moveSource = mRecordSources.get(selectIndex);
                moveSource.setId(selectIndex);
                RecordSource mLastSource = mRecordSources.get(selectIndex - 1);
                mLastSource.setId(selectIndex + 1);
                mRecordSources.set(selectIndex, mLastSource);
                mRecordSources.set(selectIndex - 1, moveSource);
                pagerAdapter.setViews(mViews);
                pagerAdapter.setmSourceList(mRecordSources);
                viewPager.setAdapter(pagerAdapter);
                selectIndex--;
                setSelection();
                mSourceAdapter.MoveToMiddle(selectIndex);
                mSourceAdapter.notifyDataSetChanged();

                break;
            case R.id.tv_move_right:
                if (isRecordStart || mRecordNum == selectIndex) {
                    ToastUtil.showToast(this, "录制中不可移动");
                    return;
                }
                if (mIsPreviewing) {
                    ToastUtil.showToast(this, "预览中不可移动");
                    return;
                }
                if (selectIndex == mRecordSources.size() - 1) {
                    ToastUtil.showToast(this, "当前已经是最后一张");
                    return;
                }
                Log.i("aaa", "right:" + selectIndex);
                // Mirror of move left: at index 3, the moved page becomes id 5 at index 4 and its
                // neighbour becomes id 4 at index 3.
                moveView = mViews.get(selectIndex);
                mViews.set(selectIndex, mViews.get(selectIndex + 1));
                mViews.set(selectIndex + 1, moveView);
                moveSource = mRecordSources.get(selectIndex);
                moveSource.setId(selectIndex + 2);
                RecordSource mNextSource = mRecordSources.get(selectIndex + 1);
                mNextSource.setId(selectIndex + 1);
                mRecordSources.set(selectIndex, mNextSource);
                mRecordSources.set(selectIndex + 1, moveSource);
                pagerAdapter.setViews(mViews);
                pagerAdapter.setmSourceList(mRecordSources);
                viewPager.setAdapter(pagerAdapter);
                selectIndex++;
                setSelection();
                mSourceAdapter.MoveToMiddle(selectIndex);
                mSourceAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_record_preview:
                // Full preview collects the finished, visible pages from the selected one to the
                // end and plays them in turn, and the media player's completion listener moves on
                // to the next. With none recorded, only a toast is shown.
                if (isRecordStart || mRecordNum == selectIndex) {
                    ToastUtil.showToast(this, "录制中不可预览");
                    return;
                }
                mIsPreviewOnePage = false;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (videoView != null && videoView.isPlaying())
                    videoView.stopPlayback();
                mPreviewSources = new ArrayList<>();
                for (int i = selectIndex; i < mRecordSources.size(); i++) {
                    if (mRecordSources.get(i).isFinish() && !mRecordSources.get(i).isHide())
                        mPreviewSources.add(mRecordSources.get(i));

                }
                mPreviewNum = 0;
                if (mPreviewSources.size() > 0) {
                    selectIndex = mPreviewSources.get(mPreviewNum).getId() - 1;
                    setSelection();
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(mPreviewSources.get(mPreviewNum).getFilePath());
                        mediaPlayer.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mPreviewSources.get(mPreviewNum).getType() == 2) {
                        videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                        videoView.setVideoPath(mPreviewSources.get(mPreviewNum).getSourceurl());
                        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                        videoView.start();
                        mVideoPlayIv.setVisibility(View.GONE);
                    }
                    isItemPreview = false;
                    mediaPlayer.start();
                    mPreviewStartTime = System.currentTimeMillis();
                    startPreviewTime();
                    mIsPreviewing = true;
                    mPreviewStopTv.setVisibility(View.VISIBLE);
                    mPreviewTv.setVisibility(View.GONE);
                } else {
                    ToastUtil.showToast(this, "还未录制，请录制后再预览");
                }
                break;
            case R.id.tv_record_preview_stop:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (videoView != null && videoView.isPlaying())
                    videoView.stopPlayback();
                stopPreviewTime();
                mIsPreviewing = false;
                mPreviewStopTv.setVisibility(View.GONE);
                // The preview button comes back only if the page where the preview stopped can be
                // previewed; otherwise the no-preview label shows.
                if (recordSource.isFinish() && !recordSource.isHide()) {
                    mPreviewTv.setVisibility(View.VISIBLE);
                } else {
                    mNoPreviewTv.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_record_start:
                // Hidden pages cannot be recorded, and a recorded page goes through the re-record
                // prompt rather than being overwritten.
                if (recordSource.isHide()) {
                    ToastUtil.showToast(this, "该页已隐藏，不可录制");
                    return;
                }
                if (recordSource.isFinish()) {
                    mRecordDialog.showDialog();
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (videoView != null && videoView.isPlaying())
                    videoView.stopPlayback();
                if (recordSource.getType() == 2) {
                    videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                    videoView.setVideoPath(recordSource.getSourceurl());
                    videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                    setVolume();
                    videoView.start();
                    mVideoPlayIv.setVisibility(View.GONE);
                }

                // The session actually begins in onRecordStart, and isNeedGoOnRecord lets it carry
                // on as the user pages forward.
                mMp3RecordController.start();
                isNeedGoOnRecord = true;
                break;
            case R.id.tv_record_stop:
                // Pauses the recorder and any page video; the video keeps its position, so
                // Continue can resume it.
                if (recordSource.getType() == 2) {
                    videoView.pause();
                }
                isNeedGoOnRecord = false;
                mMp3RecordController.pause();
                mContinueTv.setVisibility(View.VISIBLE);
                mStopTv.setVisibility(View.GONE);
                break;
            case R.id.tv_record_continue:
                if (recordSource.isHide()) {
                    ToastUtil.showToast(this, "该页已隐藏，不可录制");
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (videoView != null && videoView.isPlaying())
                    videoView.stopPlayback();
                // A fresh start is made when nothing is running or paused, such as after moving to
                // a new page. Otherwise the running or paused session goes through pause() instead
                // of start(), and a video page starts its video again with the volume lowered.
                if (!isRecordStart && !mIsPause) {
                    if (recordSource.getType() == 2) {
                        videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                        videoView.setVideoPath(recordSource.getSourceurl());
                        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                        setVolume();
                        videoView.start();
                        mVideoPlayIv.setVisibility(View.GONE);
                    }
                    mMp3RecordController.start();
                } else {
                    if (recordSource.getType() == 2) {
                        setVolume();
                        videoView.start();
                    }
                    mMp3RecordController.pause();
                }
                isNeedGoOnRecord = true;
                mContinueTv.setVisibility(View.GONE);
                mStopTv.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_record_again:
                mRecordDialog.showDialog();
                break;
            case R.id.tv_record_finish:
                // Only one submit runs at a time. A page still being recorded is stopped first,
                // and onRecordSuccess submits once it is saved, using isBackSure as last set (true
                // unless a back-cancel cleared it). Otherwise at least one visible recorded page
                // or visible video is needed before the script is built and the uploads start.
                if (isSubmiting) {
                    ToastUtil.showToast(RecordLectureActivity.this, "正在提交中...");
                    return;
                }
                isNeedGoOnRecord = false;
                isSubmiting = true;
                if (mRecordNum != -1) {
                    isHaveNoRecord = true;
                    mMp3RecordController.stop();
                } else {
                    if (isSubmitRecord()) {
                        if (generateScriptFile()) {
                            uploadFiles();
                        } else {
                            isSubmiting = false;
                        }
                    } else {
                        isSubmiting = false;
                        ToastUtil.showToast(this, "还未录制，不可提交");
                    }
                }
                break;
            case R.id.tv_edit_souce:
                mMoreInfoPopupWindow.showHideWindow(mEditSourceTv);
                break;
            case R.id.lv_img_share_right:
                mLeadDialog.showDialog();
                break;
        }
    }

    /**
     * Lowers the music volume to a third of its maximum while a video plays under recording, and
     * saves the old level. Example: with a maximum of 15 and a current level of 9, it saves 9 and
     * sets 5. A current level of 5 or less is left alone and nothing is saved.
     */
    private void setVolume() {
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mCurrentVolume > mMaxVolume / 3) {
            mPrimaryVolume = mCurrentVolume;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMaxVolume / 3, 0);
            ToastUtil.showToast(RecordLectureActivity.this, "为了提升录制质量，视频音量自动降低，视频录制完成后自动恢复");
        }
    }

    /**
     * Restores the saved level only if the volume still equals the lowered third, so a change the
     * user made meanwhile is kept. The saved level is cleared either way.
     */
    private void restoreVolume() {
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mPrimaryVolume > 0) {
            if (mCurrentVolume == mMaxVolume / 3) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mPrimaryVolume, 0);
            }
            mPrimaryVolume = 0;

        }
    }

    /**
     * Shows the preview timer and refreshes it once per second from mPreviewStartTime, which the
     * callers set just before. The Timer runs on its own thread, so the text is set through
     * runOnUiThread. Any older timer is cancelled first, so only one ticks at a time.
     */
    private void startPreviewTime() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimerLl.setVisibility(View.VISIBLE);
        mTimeTv.setText("预览中 00:00:00");
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                final int mTime = (int) ((System.currentTimeMillis() - mPreviewStartTime) / (1000));

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mTimeTv.setText("预览中 " + TimeUtils.secToTime(mTime));
                    }
                });
            }
        };
        mTimer = new Timer();
        mTimer.schedule(task, 1000, 1000);
    }

    /**
     * Cancels the timer if there is one and hides the timer row; onDestroy calls it too.
     */
    private void stopPreviewTime() {
        mTimeTv.setText("00:00:00");
        if (mTimer != null)
            mTimer.cancel();
        mTimer = null;
        mTimerLl.setVisibility(View.GONE);
    }

    /**
     * True when some page is both recorded and visible, which is what previews and the exit
     * prompts check for.
     */
    public boolean isRecordContent() {
        boolean isHaveNotHideSource = false;
        for (int i = 0; i < mRecordSources.size(); i++) {
            if (mRecordSources.get(i).isFinish() && !mRecordSources.get(i).isHide()) {
                isHaveNotHideSource = true;
                break;
            }
        }
        return isHaveNotHideSource;
    }

    /**
     * Wider test used by Finish: a visible video page counts even without a recording, because
     * generateScript can build a timeline from video lengths alone.
     */
    public boolean isSubmitRecord() {
        boolean isHaveNotHideSource = false;
        for (int i = 0; i < mRecordSources.size(); i++) {
            RecordSource mRecordSource = mRecordSources.get(i);
            if ((mRecordSource.getType() == 2 || mRecordSource.isFinish()) && !mRecordSource.isHide()) {
                isHaveNotHideSource = true;
                break;
            }
        }
        return isHaveNotHideSource;
    }

    /**
     * Snaps the strip to one thumbnail after a drag by the user. While recording, only a move
     * forward of more than kong/2 advances one page, and a positive distance leaves the selection
     * as it is. Otherwise the middle of the visible range is picked (first 2 and last 6 give 4),
     * then adjusted by the drag distance and corrected for two-page lists and for the end of the
     * strip. With kong 294 the threshold is 147 px.
     */
    private void pictureCenter() {
        if (mIsScroll) {
            mIsScroll = false;
            if (isRecordStart) {
                if (!(mPictureMhlv.getDistance() > 0)) {
                    if (0 - mPictureMhlv.getDistance() > kong / 2) {
                        selectIndex++;
                    }
                    setSelection();
                }
            } else {
                selectIndex = (mPictureMhlv.getFirstVisiblePosition() + mPictureMhlv.getLastVisiblePosition()) / 2;
                if (selectIndex == lastSelectIndex && mPictureMhlv.getLastVisiblePosition() - mPictureMhlv.getFirstVisiblePosition() < 3) {
                    if (0 - mPictureMhlv.getDistance() > kong / 2 && selectIndex < mRecordSources.size() - 1) {
                        selectIndex++;
                    } else if (mPictureMhlv.getDistance() > kong / 2 && selectIndex > 0) {
                        selectIndex--;
                    }
                }
                if (mRecordSources.size() == 2) {//两张的情况
                    if (0 - mPictureMhlv.getDistance() > kong / 2) {
                        selectIndex = mRecordSources.size() - 1;
                    } else if (mPictureMhlv.getDistance() > kong / 2) {
                        selectIndex = 0;
                    } else {
                        selectIndex = lastSelectIndex;
                    }
                    setSelection();
                } else if (mPictureMhlv.getFirstVisiblePosition() == mRecordSources.size() - 2) {
                    selectIndex = mRecordSources.size() - 1;
                    setSelection();
                } else if (mPictureMhlv.getLastVisiblePosition() - mPictureMhlv.getFirstVisiblePosition() == 3 && mPictureMhlv.getDistance() < 0) {
                    selectIndex++;
                    setSelection();
                } else {
                    setSelection();
                }

            }
        }

    }

    /**
     * 删除与已上传音轨文件名不一致的本地录音文件
     */
    private void deleteRecordAgainFile() {
        // The names are compared with their leading slash. Pages with no local file or no uploaded
        // track are skipped, so recordings that were never uploaded are kept.
        for (int i = 0; i < mRecordSources.size(); i++) {
            if (TextUtils.isEmpty(mRecordSources.get(i).getFilePath()) || TextUtils.isEmpty(mRecordSources.get(i).getTrackUrl())) {
                continue;
            }
            String fileName = mRecordSources.get(i).getFilePath().substring(mRecordSources.get(i).getFilePath().lastIndexOf("/"));
            String trackNmae = mRecordSources.get(i).getTrackUrl().substring(mRecordSources.get(i).getTrackUrl().lastIndexOf("/"));
            Log.i("aaa", "fileName:" + fileName + "---" + "trackNmae:" + trackNmae);
            if (!fileName.equals(trackNmae)) {
                FileUtil.delFile(mRecordSources.get(i).getFilePath());
            }
        }
    }


    /**
     * Central page change. It clamps selectIndex and moves the strip, the pager and the page
     * label. When the page really changed, it also stops any video, stops the recorder so
     * onRecordSuccess can carry recording to this page, sets the buttons for the page's recorded
     * and hidden state, and moves the dark cover from the new thumbnail to the old one.
     */
    private void setSelection() {
        if (selectIndex < 0) {
            selectIndex = 0;
        } else if (selectIndex >= mRecordSources.size()) {
            selectIndex = mRecordSources.size() - 1;
        }
        mPictureMhlv.setSelection(selectIndex);
        viewPager.setCurrentItem(selectIndex);
        mPageTv.setText((selectIndex + 1) + "/" + mRecordSources.size());

        if (selectIndex != lastSelectIndex) {
            if (videoView != null && videoView.isPlaying()) {
                restoreVolume();
                videoView.stopPlayback();
            }
            RecordSource mRecordSource = mRecordSources.get(selectIndex);
            // Parsed as (isFirstStart && isRecordStart) || mIsPause. A running or paused recording
            // is stopped here; onRecordSuccess saves its file and then starts or offers recording
            // on this page.
            if (isFirstStart && isRecordStart || mIsPause) {
                mMp3RecordController.stop();
            }
            if (mRecordSource.isHide()) {
                mHideTv.setText("显示该页");
                hideCurrent(false);
            } else {
                mHideTv.setText("隐藏该页");
                if (mRecordSource.isFinish()) {
                    hideCurrent(true);
                } else {
                    hideCurrent(false);
                }

            }
            if (mRecordSource.isFinish()) {
                mContinueTv.setVisibility(View.GONE);
                mStopTv.setVisibility(View.GONE);
                if (isFirstStart) {
                    if (mRecordSource.isHide()) {
                        mAgainTv.setVisibility(View.GONE);
                        mContinueTv.setVisibility(View.VISIBLE);
                    } else {
                        mAgainTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    mStartTv.setVisibility(View.GONE);
                    mAgainTv.setVisibility(View.VISIBLE);
                }
                if (mIsPreviewing) {
                    mPreviewStopTv.setVisibility(View.VISIBLE);
                    mPreviewTv.setVisibility(View.GONE);
                } else {
                    if (mRecordSource.isHide()) {
                        mPreviewTv.setVisibility(View.GONE);
                        mNoPreviewTv.setVisibility(View.VISIBLE);
                    } else {
                        mPreviewTv.setVisibility(View.VISIBLE);
                        mNoPreviewTv.setVisibility(View.GONE);
                    }
                }
            } else {
                if (mIsPreviewing) {
                    mPreviewStopTv.setVisibility(View.VISIBLE);
                    mPreviewTv.setVisibility(View.GONE);
                } else {
                    mPreviewTv.setVisibility(View.GONE);
                    mNoPreviewTv.setVisibility(View.VISIBLE);
                }
                mAgainTv.setVisibility(View.GONE);
                if (isFirstStart) {
                    if (!isRecordStart) {
                        mContinueTv.setVisibility(View.VISIBLE);
                        mStopTv.setVisibility(View.GONE);
                    } else {
                        mStopTv.setVisibility(View.VISIBLE);
                        mContinueTv.setVisibility(View.GONE);
                    }
                } else {
                    mStartTv.setVisibility(View.VISIBLE);
                }
            }
            if (mRecordSource.getType() == 2) {
                videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                videoView.setVideoPath(mRecordSource.getSourceurl());
                videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                // A video page plays automatically only when it is the page being recorded and has
                // no track yet; otherwise the play button is offered.
                if (!mRecordSource.isFinish() && selectIndex == mRecordNum) {
                    setVolume();
                    videoView.start();
                    mVideoPlayIv.setVisibility(View.GONE);
                } else {
                    mVideoPlayIv.setVisibility(View.VISIBLE);
                }
            } else {
                mVideoPlayIv.setVisibility(View.GONE);
            }
            mSourceAdapter.MoveToMiddle(-1);
            View localView0 = getViewByPosition(lastSelectIndex, mPictureMhlv);
            ImageView mBg0 = localView0.findViewById(R.id.iv_cover_black);
            mBg0.setVisibility(View.VISIBLE);
            View localView = getViewByPosition(selectIndex, mPictureMhlv);
            ImageView mBg = localView.findViewById(R.id.iv_cover_black);
            mBg.setVisibility(View.INVISIBLE);
            lastSelectIndex = selectIndex;
            // While recording carries on, a hidden page is skipped by selecting the next one. At
            // the last page the clamp leaves selectIndex equal to lastSelectIndex, so the
            // recursion stops.
            if (isNeedGoOnRecord && mRecordSource.isHide()) {
                selectIndex++;
                setSelection();
            }
        }
    }

    /**
     * The hide and move buttons always end up visible. A true argument also shows the
     * preview-current and delete buttons, which apply to a recorded page; false leaves those two
     * gone.
     */
    public void hideCurrent(boolean isHide) {
        mPreviewCurrentTv.setVisibility(View.GONE);
        mDeleteTv.setVisibility(View.GONE);

        mHideTv.setVisibility(View.GONE);
        mMoveRightTv.setVisibility(View.GONE);
        mMoveLeftTv.setVisibility(View.GONE);
        mHideTv.setVisibility(View.VISIBLE);
        mMoveRightTv.setVisibility(View.VISIBLE);
        mMoveLeftTv.setVisibility(View.VISIBLE);
        if (isHide) {
            mPreviewCurrentTv.setVisibility(View.VISIBLE);
            mDeleteTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the on-screen child for a position. For any other position it returns a freshly
     * built adapter view that is not in the list, so changes to that view do not appear on screen.
     */
    public View getViewByPosition(int pos, MyHorizontalListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * mBeginSourceIds holds the distinct source ids parsed from uploaded track names, which
     * isChangeSource reads. mCloudSource holds the coursewares of the current add or replace that
     * are handed to updateLecture.
     */
    private List<Integer> mBeginSourceIds;
    private List<CloudCourseware> mCloudSource;

    @Override
    public void OnFirstClicked() {
    }

    @Override
    public void OnSecondClicked() {
    }

    @Override
    public void OnDismiss() {
    }


    /**
     * Once the download service is bound, setDownloadServiceRemind(false) is called and the work
     * thread is started. States 3 and 4 set isThreadStop, so the thread is stopped off Wi-Fi when
     * the downloads complete.
     */
    @Override
    public void onSuccessConnection() {
        mDownloadController.setDownloadServiceRemind(false);
        int state = mDownloadController.getWorkThreadState();
        if (state == 3 || state == 4) {
            Log.i("aaa", "onSuccessConnection");
            isThreadStop = true;
        }
        mDownloadController.startWorkThread();
    }

    private LoadingDialog mLoadingDialog;
    private int percent;
    private LectureDownloadController mDownloadController;
    private String mSavePath;

    /**
     * The resources failed to load. A dialog lets the user leave; cancel keeps the screen open.
     */
    @Override
    public void onSourceFail() {
        PointDialog pointDialog = new PointDialog(RecordLectureActivity.this);
        pointDialog.setContent(getString(R.string.source_fail));
        pointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                finish();
            }

            @Override
            public void onCancelClick() {

            }
        });
        pointDialog.showDialog();
    }

    private long mDuration;

    /**
     * Builds mAllSources from the server list. It then applies the saved order if there is one,
     * which also fills mRecordSources, or otherwise uses every page in list order, and finally
     * creates the views.
     */
    private void showLectureResources() {
        initRecordSources();
        if (mOrderArray != null && mOrderArray.length() > 0) {
            sortRecordSources(mOrderArray);
        } else {
            mRecordSources.addAll(mAllSources);
        }
        initResourcesView();
    }

    /**
     * Expands each source into pages. Types 3 and 5 give one entry per page, with pages numbered
     * from 1; types 1 and 2 give a single entry with page 0; other types, such as the script and
     * track entries, give none. Example: a 3-page type 3 source followed by a type 2 video gives
     * ids 1 to 3 with pages 1 to 3 and order 1, then id 4 with page 0 and order 2. Each entry's
     * sourceurl is the expected local path under mSavePath.
     */
    private void initRecordSources() {
        int mId = 1;
        String resSavePath;
        for (int i = 0; i < mSourceList.size(); i++) {
            LectureSource mLectureSource = mSourceList.get(i);
            if (mLectureSource.getType() == 3 || mLectureSource.getType() == 5) {
                for (int j = 0; j < mLectureSource.getPage(); j++) {
                    // Local file for one page: mSavePath, the source id, a separator, the page
                    // number and the extension from the publish URL's last dot, so page 2 of a
                    // .png source becomes .../88/2.png.
                    resSavePath = mSavePath + mLectureSource.getId() + File.separator + (j + 1) + mLectureSource.getPublishurl().substring(mLectureSource.getPublishurl().lastIndexOf("."));
                    RecordSource mRecordSource = new RecordSource();
                    mRecordSource.setId(mId);
                    mRecordSource.setOrder(i + 1);
                    mRecordSource.setPage(j + 1);
                    mRecordSource.setSourceId(mLectureSource.getId());
                    mRecordSource.setSourceurl(resSavePath);
                    mRecordSource.setFilePath("");
                    mRecordSource.setType(mLectureSource.getType());
                    mRecordSource.setFinish(false);
                    mRecordSource.setHide(false);
                    mRecordSource.setSortFlag(false);

                    if (mOrderArray == null)
                        mRecordSource.setUseFlag(1);
                    mAllSources.add(mRecordSource);
                    mId++;
                }
            } else if (mLectureSource.getType() == 1) {
                resSavePath = mSavePath + mLectureSource.getId() + File.separator + mLectureSource.getPublishurl().substring(mLectureSource.getPublishurl().lastIndexOf("/") + 1);
                RecordSource mRecordSource = new RecordSource();
                mRecordSource.setId(mId);
                mRecordSource.setOrder(i + 1);
                mRecordSource.setPage(0);
                mRecordSource.setSourceId(mLectureSource.getId());
                mRecordSource.setSourceurl(resSavePath);
                mRecordSource.setFilePath("");
                mRecordSource.setType(1);
                mRecordSource.setFinish(false);
                mRecordSource.setHide(false);
                mRecordSource.setSortFlag(false);
                if (mOrderArray == null)
                    mRecordSource.setUseFlag(1);
                mAllSources.add(mRecordSource);
                mId++;
            } else if (mLectureSource.getType() == 2) {
                resSavePath = mSavePath + mLectureSource.getId() + File.separator + mLectureSource.getPublishurl().substring(mLectureSource.getPublishurl().lastIndexOf("/") + 1);
                RecordSource mRecordSource = new RecordSource();
                mRecordSource.setId(mId);
                mRecordSource.setOrder(i + 1);
                mRecordSource.setPage(0);
                mRecordSource.setSourceId(mLectureSource.getId());
                mRecordSource.setSourceurl(resSavePath);
                mRecordSource.setFilePath("");
                mRecordSource.setType(2);
                mRecordSource.setFinish(false);
                mRecordSource.setHide(false);
                mRecordSource.setSortFlag(false);
                if (mOrderArray == null)
                    mRecordSource.setUseFlag(1);
                mAllSources.add(mRecordSource);
                mId++;
            }
        }

        // 和音频列表匹配
        for (int mss_cnt = 0; mss_cnt < mAllSources.size(); mss_cnt++) {
            RecordSource mss_rs = mAllSources.get(mss_cnt);
            int mss_sourceid = mss_rs.getSourceId();
            int mss_page = mss_rs.getPage();
            int mss_oder = mss_rs.getOrder();
            String mss_id = "_" + mss_sourceid + "@" + mss_page + ".";
            String mss_page_id = "_" + mss_oder + "@" + mss_page + ".";
            boolean mss_isFind = false;
            for (int mss_cnt_t = 0; mss_cnt_t < mSourceList.size(); mss_cnt_t++) {
                LectureSource mss_source_t = mSourceList.get(mss_cnt_t);
                if (mss_source_t.getType() == 111) {
                    if (!StringUtils.isEmpty(mss_source_t.getPublishurl())) {
                        String fileName = mss_source_t.getPublishurl().substring(mss_source_t.getPublishurl().lastIndexOf("/") + 1);
                        String filePath = mSavePath + TRACK_RESOURCE_FOLDER + File.separator + fileName;
                        if (fileName.contains(mss_id) || fileName.contains(mss_page_id)) {
                            mss_rs.setFilePath(filePath);
                            String[] mss_strings = fileName.split("_");
                            int mss_time = Integer.valueOf(mss_strings[2]) - Integer.valueOf(mss_strings[1]);
                            mss_rs.setTime(mss_time);

                            String down_Url = MyApplication.getInstance().getConfig().downloadUrl;
                            mss_rs.setTrackUrl(down_Url + mss_source_t.getPublishurl());
                            mss_rs.setFinish(true);
                            mss_rs.setHide(false);

                            mss_isFind = true;
                            break;
                        }

                    }
                }
            }

            // 没有找到的，检查下按照原文件名称
            if (!mss_isFind) {
                // With no server track, a local file in the track folder whose path contains
                // _sourceId@page. is used instead. Its track URL is left empty, so uploadFiles
                // treats it as new. If the track folder does not exist, the whole method returns
                // here.
                String filepath_t = mSavePath + TRACK_RESOURCE_FOLDER;
                File file_t = new File(filepath_t);
                if (!file_t.exists())
                    return;
                String[] filelist_t = file_t.list();
                for (int index_t = 0; index_t < filelist_t.length; index_t++) {
                    String filepath = mSavePath + TRACK_RESOURCE_FOLDER + File.separator + filelist_t[index_t];
                    if (filepath.contains(mss_id)) {
                        mss_rs.setFilePath(filepath);
                        String[] mss_strings = filelist_t[index_t].split("_");
                        int mss_time = Integer.valueOf(mss_strings[2]) - Integer.valueOf(mss_strings[1]);
                        mss_rs.setTime(mss_time);
                        mss_rs.setTrackUrl("");
                        mss_rs.setFinish(true);
                        mss_rs.setHide(false);

                        break;
                    }
                }
            }
        }

        // A recorded first page shows its preview and delete buttons from the start.
        if (mAllSources.size() > 0 && mAllSources.get(0).isFinish()) {
            mContinueTv.setVisibility(View.GONE);
            mStopTv.setVisibility(View.GONE);
            if (isFirstStart) {
                mAgainTv.setVisibility(View.VISIBLE);
            }
            mPreviewCurrentTv.setVisibility(View.VISIBLE);
            mDeleteTv.setVisibility(View.VISIBLE);
        }
    }

    private int mMoveLength;
    private ViewGroup.LayoutParams mPageParams;

    /**
     * Creates one pager view per page: an ImageView for types 1, 3 and 5, and an inflated video
     * layout for type 2. Both adapters are created anew on each call, so add, replace and delete
     * call this to refresh the screen, and the selection and button state are applied again for
     * selectIndex.
     */
    private void initResourcesView() {
        int viewWidth = width;
        int viewHight = (width * 9) / 16;
        mViews.clear();
        for (int i = 0; i < mRecordSources.size(); i++) {
            RecordSource mSource = mRecordSources.get(i);
            if (mSource.getType() == 3 || mSource.getType() == 5) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(mPageParams);
                mViews.add(imageView);
            } else if (mSource.getType() == 1) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(mPageParams);
                mViews.add(imageView);
            } else if (mSource.getType() == 2) {
                View view = (getLayoutInflater().inflate(R.layout.record_videoview, null));
                mViews.add(view);
            }
        }
        mSourceAdapter = new RecordSourceAdapter(mContext, mRecordSources);
        mPictureMhlv.setAdapter(mSourceAdapter);
        mPictureMhlv.setPara(itemWidth, mRecordSources.size(), kong, margin, error);
        pagerAdapter = new MyPagerAdapter(mContext);
        pagerAdapter.setViews(mViews);
        pagerAdapter.setPara(viewWidth, viewHight, mSavePath);
        pagerAdapter.setmSourceList(mRecordSources);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        mSourceAdapter.MoveToMiddle(selectIndex);
        mSourceAdapter.notifyDataSetChanged();
        mPictureMhlv.setSelection(selectIndex);
        viewPager.setCurrentItem(selectIndex);
        if (mRecordSources.size() > 0) {
            if (mRecordSources.get(selectIndex).getType() == 2) {
                mVideoPlayIv.setVisibility(View.VISIBLE);
            }
            if (mRecordSources.get(selectIndex).isFinish()) {
                mPreviewTv.setVisibility(View.VISIBLE);
                mNoPreviewTv.setVisibility(View.GONE);
                mStartTv.setVisibility(View.GONE);
                mStopTv.setVisibility(View.GONE);
                mContinueTv.setVisibility(View.GONE);
                mAgainTv.setVisibility(View.VISIBLE);
            } else {
                mNoPreviewTv.setVisibility(View.VISIBLE);
                mPreviewTv.setVisibility(View.GONE);
            }

        }

        mPageTv.setText((selectIndex + 1) + "/" + mRecordSources.size());
    }

    /**
     * Fetches the lecture's sources. On success it refills mSourceList, appends one SourceInfo per
     * source and parses the saved order from dataEx. It then either fetches the record info (live
     * id set) or hands the list to the download controller and starts the one-second progress
     * poll. Network errors only show a toast.
     */
    private void getSource() {
        final HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("lectureId", String.valueOf(mLectureId));
        requestParams.put("ROflag", "1");
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(RecordLectureActivity.this);
            }
        };
        StringJsonArrayRequest.Listener<LectureSource> listener = new StringJsonArrayRequest.Listener<LectureSource>() {
            @Override
            public void onResponse(ArrayResult<LectureSource> result) {
                boolean isSuccess = Result.defaultParser(RecordLectureActivity.this, result, true);
                if (isSuccess && result.getData() != null) {
                    mSourceList.clear();
                    mSourceList.addAll(result.getData());
                    mLastOrder = mSourceList.size();
                    for (int i = 0; i < result.getData().size(); i++) {
                        SourceInfo sourceInfo = new SourceInfo();
                        sourceInfo.setSourceId(result.getData().get(i).getId());
                        sourceInfo.setName(result.getData().get(i).getName());
                        sourceInfo.setPostfix(result.getData().get(i).getPostfix());
                        sourceInfo.setSourceurl(result.getData().get(i).getSourceurl());
                        sourceInfo.setCurrentPage(-1);
                        mSourceInfoList.add(sourceInfo);
                    }
                    mOrderArray = parseRecordOrder(result.getDataEx());

                    if (mLiveId != 0) {
                        getRecordInfo();
                    } else {
                        mDownloadController.setmStudentSourceList(mSourceList);
                        sendResDownloadCheckMsg(0);

                    }
                }
            }
        };
        StringJsonArrayRequest<LectureSource> requestSource = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LECTURE_SOURCE, errorListener, listener, LectureSource.class, requestParams);
        addDefaultRequest(requestSource);

    }

    /**
     * Fetches the saved recording for the live id and appends its script file (type 110) and its
     * tracks (type 111) to mSourceList, so the download controller fetches them along with the
     * slides. Only then does the progress poll start. A result code of 0 shows a toast and stops
     * there.
     */
    private void getRecordInfo() {
        final HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("liveId", String.valueOf(mLiveId));
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        StringJsonObjectRequest.Listener<RecordInfoResult> listener = new StringJsonObjectRequest.Listener<RecordInfoResult>() {
            @Override
            public void onResponse(ObjectResult<RecordInfoResult> result) {
                boolean isSuccess = Result.defaultParser(mContext, result, true);
                if (result.getResultCode() == 0) {
                    ToastUtil.showToast(mContext, R.string.lecture_outtime_failed);
                } else if (isSuccess && result != null) {
                    if (result.getData() == null) {
                        ToastUtil.showToast(mContext, R.string.fanhui_null);
                    } else {
                        if (result.getData().getScript() != null && !result.getData().getScript().trim().equals("")) {
                            String str = result.getData().getScript();
                            String c = str.substring(0, 4);
                            if (c.equals("http")) {
                                String[] strarry = str.split("u");
                                str = "u" + strarry[1];
                            }
                            String fileName = str.substring(str.lastIndexOf("/") + 1);
                            mScriptFilePath = mSavePath + SCRIPT_RESOURCE_FOLDER + File.separator + fileName;

                            LectureSource scriptSource = new LectureSource();
                            scriptSource.setId(SCRIPT_RESOURCE_ID);
                            scriptSource.setUserId(Integer.valueOf(mLoginUser.getUserId()));
                            scriptSource.setOrder(SCRIPT_RESOURCE_FOLDER);
                            scriptSource.setPage(1);
                            scriptSource.setSize(result.getData().getScriptSize());
                            scriptSource.setPublishurl(str);
                            scriptSource.setSourceurl(str);
                            String name = str.substring(str.lastIndexOf("/") + 1, str.lastIndexOf("."));
                            scriptSource.setName(name);
                            scriptSource.setType(110);

                            mSourceList.add(scriptSource);
                        }

                        if (result.getData().getTracks() != null && result.getData().getTracks().size() > 0) {
                            int trackId = TRACK_RESOURCE_START_ID;
                            List<String> tracks = result.getData().getTracks();
                            // Tracks are walked from last to first. Every entry gets the id
                            // TRACK_RESOURCE_START_ID with that id minus its index as its order,
                            // and only the first track carries the total track size.
                            for (int i = tracks.size() - 1; i >= 0; i--) {
                                String str = tracks.get(i);
                                if (str == null || str.trim().equals(""))
                                    continue;
                                LectureSource trackSource = new LectureSource();
                                trackSource.setId(trackId);
                                trackSource.setUserId(Integer.valueOf(mLoginUser.getUserId()));
                                trackSource.setOrder(trackId - i);
                                trackSource.setPage(1);
                                if (i == 0) {
                                    trackSource.setSize(result.getData().getTrackSize());
                                } else {
                                    trackSource.setSize(0);
                                }

                                trackSource.setPublishurl(str);
                                trackSource.setSourceurl(str);
                                String name = str.substring(str.lastIndexOf("/") + 1, str.lastIndexOf("."));
                                // Takes the source id from the part of the name before @, after
                                // its last _, keeping it only when it is longer than two
                                // characters: 12_0_5300_1088@3 gives 1088, while 12_0_5300_88@3
                                // gives 0 and is skipped. Each id is added only once.
                                String[] strings = name.split("@");
                                int beginSourceId = 0;
                                if (strings.length > 1) {
                                    String str_t = strings[0];
                                    String str_x = str_t.substring(str_t.lastIndexOf("_") + 1);
                                    if (str_x.length() > 2) {
                                        beginSourceId = Integer.parseInt(str_t.substring(str_t.lastIndexOf("_") + 1));
                                    }
                                }
                                Log.i("aaa", "beginSourceId:" + beginSourceId);
                                if (beginSourceId > 0) {
                                    if (mBeginSourceIds.size() > 0) {
                                        boolean isAdded = false;
                                        for (int j = 0; j < mBeginSourceIds.size(); j++) {
                                            if (mBeginSourceIds.get(j) == beginSourceId) {
                                                isAdded = true;
                                                break;
                                            }
                                        }
                                        if (!isAdded) {
                                            mBeginSourceIds.add(beginSourceId);
                                        }
                                    } else {
                                        mBeginSourceIds.add(beginSourceId);
                                    }
                                }
                                trackSource.setName(name);
                                trackSource.setType(111);
                                mSourceList.add(trackSource);
                            }
                        }

                        mDownloadController.setmStudentSourceList(mSourceList);
                        sendResDownloadCheckMsg(0);

                    }
                }
            }
        };
        StringJsonObjectRequest<RecordInfoResult> request = new StringJsonObjectRequest<>(mConfig.LECTURE_RECORD_INFO, errorListener, listener, RecordInfoResult.class, requestParams);
        addDefaultRequest(request);
    }

    /**
     * Leaving the screen pauses a running recording and any track playback, and the bar shows
     * Continue so the user resumes explicitly.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isRecordStart && !mIsPause) {
            mMp3RecordController.pause();
            mContinueTv.setVisibility(View.VISIBLE);
            mStopTv.setVisibility(View.GONE);
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Pending handler messages are removed first, so no download poll or upload step runs on a
     * destroyed activity. Then the timer, recorder and player are released and the download
     * service is unbound.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        stopPreviewTime();
        if (mMp3RecordController != null)
            mMp3RecordController.cancel();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        mDownloadController.unbindResDownloadService(this.mContext);
        super.onDestroy();
    }

    /**
     * Opens the add-courseware screen unless a recording is running or paused. The current source
     * list goes along, and the result comes back under ADD_SOURCE_RESULT.
     */
    @Override
    public void onLectureSearchClicked() {
        if (isFirstStart && isRecordStart || mIsPause) {
            ToastUtil.showToast(mContext, "请先结束录制再进行此操作！");
        } else {
            Intent intent = new Intent(RecordLectureActivity.this, UploadCoursewareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("sourceInfo", (Serializable) mSourceInfoList);
            bundle.putBoolean("isCourseware", true);
            intent.putExtras(bundle);
            startActivityForResult(intent, ADD_SOURCE_RESULT);
        }
    }

    /**
     * Opens the delete dialog over the source and page lists. A confirmed delete goes to the
     * server through updateLecture, and changeDeleteData updates the pages when it succeeds.
     */
    @Override
    public void onCircleSearchClicked() {
            if (isFirstStart && isRecordStart || mIsPause) {
                ToastUtil.showToast(mContext, "请先结束录制再进行此操作！");
            } else {
                deleteSourceDialog = new DeleteSourceDialog(RecordLectureActivity.this, mSourceInfoList, mAllSources);
                deleteSourceDialog.setDeleteSourceDialogListener(new DeleteSourceDialog.DeleteSourceDialogListener() {
                    @Override
                    public void onDeleteSuccess(int sourceId) {
                        updateLecture(DELETE_SOURCE, null, sourceId, false);
                    }
                });
                deleteSourceDialog.showDialog();
            }
    }


    /**
     * When a page video ends, the volume saved by setVolume is restored.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            ToastUtil.showToast(RecordLectureActivity.this, "视频播放完成");
            restoreVolume();
            videoView.stopPlayback();
        }

    }

    /**
     * Drives previews when a track ends. A one-page preview just stops. A full preview moves to
     * the next entry of mPreviewSources, selects it, starts its video if it has one, and plays its
     * track with a fresh timer. Past the last entry it resets and shows the preview button again
     * if the current page can be previewed.
     */
    class MyMediaPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {


        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mIsPreviewOnePage || mIsPreviewing) {
                ToastUtil.showToast(RecordLectureActivity.this, "当前页预览完成");
                stopPreviewTime();
                if (mIsPreviewOnePage) {
                    mIsPreviewOnePage = false;
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    if (videoView != null && videoView.isPlaying()) {
                        videoView.stopPlayback();
                    }
                } else if (!isItemPreview) {
                    if (!mIsPreviewing) {
                        mPreviewNum = 0;
                    } else {
                        mPreviewNum++;
                        if (mPreviewNum < mPreviewSources.size()) {
                            selectIndex = mPreviewSources.get(mPreviewNum).getId() - 1;
                            setSelection();
                            mSourceAdapter.MoveToMiddle(selectIndex);
                            mSourceAdapter.notifyDataSetChanged();
                            if (mPreviewSources.get(mPreviewNum).getType() == 2) {
                                videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                                videoView.setVideoPath(mPreviewSources.get(mPreviewNum).getSourceurl());
                                videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                                videoView.start();
                                mVideoPlayIv.setVisibility(View.GONE);
                            }
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(mPreviewSources.get(mPreviewNum).getFilePath());
                                mediaPlayer.prepare();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mediaPlayer.start();
                            mPreviewStartTime = System.currentTimeMillis();
                            startPreviewTime();
                        } else {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            if (videoView != null && videoView.isPlaying()) {
                                videoView.stopPlayback();
                            }
                            mPreviewNum = 0;
                            mIsPreviewing = false;
                            RecordSource mRecordSource = mRecordSources.get(selectIndex);
                            mPreviewStopTv.setVisibility(View.GONE);
                            if (mRecordSource.isFinish() && !mRecordSource.isHide()) {
                                mPreviewTv.setVisibility(View.VISIBLE);
                            } else {
                                mNoPreviewTv.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false when nothing is playable or the script file could not be written.
     */
    private boolean generateScriptFile() {
        String script = generateScript();
        if (TextUtils.isEmpty(script)) {
            ToastUtil.showToast(this, "播放文件生成失败，请重新上传!");
            return false;
        }
        mScriptFilePath = writeScriptToFile(script);
        if (mScriptFilePath == null) {
            ToastUtil.showToast(this, "播放文件生成失败，请重新上传!");
            return false;
        }
        return true;
    }

    /**
     * Builds the playback script as JSON: ver 2.0 and a script array. Each visible page that has a
     * track or is a video gets an entry with sourceId@page, type 3 and its start time in ms, and
     * an end entry of type 0 carries the total. Example: recorded 5300 ms, then an unrecorded
     * 20000 ms video, then recorded 4000 ms gives times 0, 5300 and 25300 and an end of 29300.
     * Returns an empty string when only the end entry exists.
     */
    private String generateScript() {
        long begin = 0;
        int duration = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ver", "2.0");
            JSONArray scriptObject = new JSONArray();
            int mIndex;
            for (mIndex = 0; mIndex < mRecordSources.size(); mIndex++) {
                RecordSource mRecordSource = mRecordSources.get(mIndex);
                if ((mRecordSource.getType() == 2 || mRecordSource.isFinish()) && !mRecordSource.isHide()) {
                    String content = mRecordSource.getSourceId() + "@" + mRecordSource.getPage();
                    JSONObject sourceObject = new JSONObject();
                    sourceObject.put("content", content);
                    sourceObject.put("type", 3);
                    sourceObject.put("time", duration);
                    // begin is taken only at index 0, where duration is still 0, so mDuration ends
                    // up equal to the end time that is sent as totalTime.
                    if (mIndex == 0) {
                        begin = duration;
                    }
                    scriptObject.put(sourceObject);
                    // An unrecorded video adds its own length, read by preparing the file; a
                    // recorded page, video or not, adds its track length.
                    if (mRecordSource.getType() == 2 && !mRecordSource.isFinish()) {
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(mRecordSource.getSourceurl());
                            mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        int videoLength = mediaPlayer.getDuration();
                        duration = duration + videoLength;
                    } else {
                        duration = duration + mRecordSource.getTime();
                    }
                }
            }
            JSONObject endObject = new JSONObject();
            endObject.put("content", "end");
            endObject.put("type", 0);
            endObject.put("time", duration);
            mDuration = duration - begin;
            scriptObject.put(endObject);
            if (scriptObject.length() < 2) {
                return "";
            }
            jsonObject.put("script", scriptObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String scriptInfo = jsonObject.toString();
        Log.e("script", scriptInfo);
        return scriptInfo;

    }

    /**
     * Writes the script to commands.txt in the script folder, creating the folders and the file as
     * needed and replacing any old content. Returns the file's path, or null if any step throws.
     */
    public String writeScriptToFile(String scriptInfo) {
        String filePath = null;
        String fileName = null;
        filePath = AppDirsUtil.getDownloadsDir() + File.separator + "source" + File.separator + mLectureId + File.separator + SCRIPT_RESOURCE_FOLDER;
        fileName = "commands.txt";

        String strFilePath = filePath + "/" + fileName;
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.d("TestFile", "Create the folder:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            BufferedWriter bufWriter = new BufferedWriter(new FileWriter(strFilePath));
            bufWriter.write(scriptInfo);
            bufWriter.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
            return null;
        }

        return strFilePath;
    }

    /**
     * Posts a progress check one second later. The type travels in obj so the handler knows what
     * to do when the downloads finish, and the handler posts the check again each second until
     * progress reaches 100.
     */
    private void sendResDownloadCheckMsg(int type) {
        Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS_CEHCK);
        msg.obj = type;
        mHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Cancels a pending progress check if one is queued.
     */
    private void clearResDownloadCheckMsg() {
        if (mHandler.hasMessages(MSG_DOWNLOAD_PROGRESS_CEHCK)) {
            mHandler.removeMessages(MSG_DOWNLOAD_PROGRESS_CEHCK);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity. Upload callbacks only send
     * messages here, so the queue, list and dialog changes all happen in handleMessage.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DOWNLOAD_PROGRESS_CEHCK:
                    // The loading dialog appears only on the first poll of a round, and only if
                    // the downloads are unfinished; later polls just update its percent.
                    int type = (int) msg.obj;
                    percent = mDownloadController.getLectureDownloadProgress();
                    Log.i("aaa", "percent:" + percent);
                    if (isFirstCheckProgress) {
                        if (percent < 100) {
                            mLoadingDialog.showDialog();
                        }
                    }
                    isFirstCheckProgress = false;
                    mLoadingDialog.setPercent(percent);

                    // At 100 the poll stops. The type then chooses between applying a replacement,
                    // appending added pages, or building every page from scratch.
                    if (percent >= 100) {
                        if (isThreadStop) {
                            int currentType = SystemUtil.getNetworkType(RecordLectureActivity.this);
                            if (currentType != ConnectivityManager.TYPE_WIFI) {
                                mDownloadController.stopWorkThread();
                            }
                        }
                        clearResDownloadCheckMsg();
                        if (mLoadingDialog.isShowDialog())
                            mLoadingDialog.dismissDialog();

                        if (type == REPLACE_SOURCE) {
                            changeReplaceData();
                            ToastUtil.showToast(mContext, "替换成功！");
                        } else if (type == ADD_SOURCE) {
                            changeAddData();
                            ToastUtil.showToast(mContext, "添加成功！");
                        } else {
                            mRecordSources.clear();
                            showLectureResources();
                        }

                    } else {
                        sendResDownloadCheckMsg(type);
                    }
                    break;
                case MSG_FILE_UPLOADED:
                    // 1: 音轨文件上传完成，其他: 脚本文件上传完成
                    if (msg.arg1 == 1) {
                        // A track has finished uploading. It is dropped from the head of the queue
                        // and the next one is uploaded, with done = total - remaining (3 files
                        // with 2 left gives 1 of 3). When the queue is empty, the script is
                        // uploaded last, so its message arrives after all the tracks.
                        if (mRecordTrackInfos.size() > 0) {
                            mRecordTrackInfos.remove(0);
                        }

                        if (mRecordTrackInfos.size() > 0) {
                            mRecordUploadDialog.setData(mUploadFileSize - mRecordTrackInfos.size(), mUploadFileSize, mAllFinishFileSize);
                            uploadTrackFile(mRecordTrackInfos.get(0));
                        } else {
                            mRecordUploadDialog.setData(mUploadFileSize, mUploadFileSize, mAllFinishFileSize);
                            isSubmiting = false;
                            if (mScriptInfo != null) {
                                uploadTrackFile(mScriptInfo);
                            }
                        }
                    } else {
                        // The script is uploaded. Each returned track URL is stored on its page,
                        // the local files are renamed to their final timeline names, and the
                        // record info is saved, which finishes the screen on success.
                        if (mUploadSuccessUrl.size() > 0) {
                            for (int i = 0; i < mUploadSuccessUrl.size(); i++) {
                                updateRecordSource(mUploadSuccessUrl.get(i));
                            }
                        }

                        renameAudioFiles();
                        saveRecordInfo();
                        mRecordTrackInfos.clear();
                        mUploadSuccessUrl.clear();
                        ToastUtil.showToast(RecordLectureActivity.this, getString(R.string.upload_success));
                    }
                    break;
                case MSG_UPLOAD_SET_PERCENT:
                    mRecordUploadDialog.setOnePercent(msg.arg1);
                    break;
                // An upload failure ends here. With tracks still queued, the user can resume from
                // the first unsent one; otherwise the submit is released.
                case MSG_DIALOG_DISMISS:
                    mRecordUploadDialog.dismissDialog();
                    ToastUtil.showToast(mContext, getString(R.string.record_upload_failed));
                    if (mRecordTrackInfos.size() > 0) {
                        PointDialog pointDialog = new PointDialog(RecordLectureActivity.this);
                        pointDialog.setContent("还有" + mRecordTrackInfos.size() + "个录制文件未上传成功，是否继续上传?");
                        pointDialog.setListener(new PointDialog.OnClickListener() {
                            @Override
                            public void onOkClick() {
                                mRecordUploadDialog.setData(mUploadFileSize - mRecordTrackInfos.size(), mUploadFileSize, mAllFinishFileSize);
                                uploadTrackFile(mRecordTrackInfos.get(0));
                            }

                            @Override
                            public void onCancelClick() {
                                isSubmiting = false;
                            }
                        });
                        pointDialog.showDialog();
                    } else {
                        isSubmiting = false;
                    }
                    break;
            }

        }
    };

    /**
     * Appends pages for the newly added sources, then rebuilds the used list and the views.
     */
    private void changeAddData() {
        // 添加课件后，根据课件列表按顺序更新资源
        addInitAllSource(mAllSources);
        updateRecordSource();
        initResourcesView();
    }

    /**
     * Applies a downloaded replacement. The selected page's slot in mAllSources is found and
     * marked unused, the new pages are appended, and the chosen page is swapped into the old slot,
     * so it takes the old page's place in the order. The old page's recording state moves with the
     * slot, and a source left with no used page is dropped.
     */
    private void changeReplaceData() {
        beforeChangeAllSize = mAllSources.size();
        for (int i = 0; i < mAllSources.size(); i++) {
            if (mRecordSources.get(selectIndex).getSourceId() == mAllSources.get(i).getSourceId()
                    && mRecordSources.get(selectIndex).getPage() == mAllSources.get(i).getPage()) {
                currentAllIndex = i;
                break;
            }
        }
        mAllSources.get(currentAllIndex).setUseFlag(0);
        addInitAllSource(mAllSources);
        // Index of the chosen page among the appended ones: with 10 entries before and page 3
        // picked, it is 10 + 3 - 1 = 12; with no page picked it is the first appended entry, 10.
        int replaceAllIndex = mReplaceSourcePage > 0 ? beforeChangeAllSize + mReplaceSourcePage - 1 : beforeChangeAllSize;
        Collections.swap(mAllSources, currentAllIndex, replaceAllIndex);
        updateAllSource(currentAllIndex, replaceAllIndex);
        if (needDeleteSourceId > 0) {
            deleteSourceAfterReplace(needDeleteSourceId);
        }
        updateRecordSource();
        initResourcesView();
    }

    /**
     * Same as changeReplaceData, but for a source already in the list, so no download is needed.
     * The chosen page is found among the existing entries by source id and page, marked used, and
     * swapped into the old page's slot.
     */
    private void changeReplaceNoDownLoadData(CloudCourseware mCloudCourseware) {
        for (int i = 0; i < mAllSources.size(); i++) {
            if (mRecordSources.get(selectIndex).getSourceId() == mAllSources.get(i).getSourceId()
                    && mRecordSources.get(selectIndex).getPage() == mAllSources.get(i).getPage()) {
                currentAllIndex = i;
                break;
            }
        }
        int replaceAllIndex = 0;
        for (int i = 0; i < mAllSources.size(); i++) {
            if (mAllSources.get(i).getSourceId() == mCloudCourseware.getSourceId()
                    && mAllSources.get(i).getPage() == mReplaceSourcePage) {
                replaceAllIndex = i;
                break;
            }
        }
        mAllSources.get(currentAllIndex).setUseFlag(0);
        mAllSources.get(replaceAllIndex).setUseFlag(1);
        Collections.swap(mAllSources, currentAllIndex, replaceAllIndex);
        updateAllSource(currentAllIndex, replaceAllIndex);
        if (needDeleteSourceId > 0) {
            deleteSourceAfterReplace(needDeleteSourceId);
        }
        Log.i("aaa", "alls:" + mAllSources.toString());
        updateRecordSource();
        initResourcesView();
        ToastUtil.showToast(mContext, "替换成功！");
    }

    /**
     * Called after the swap, when currentIndex holds the new page and beReplaceIndex the old one.
     * The recording, time, path and hide flag move to the new page and the old page is cleared, so
     * a recording stays at its position in the order.
     */
    private void updateAllSource(int currentIndex, int beReplaceIndex) {
        mAllSources.get(currentIndex).setFinish(mAllSources.get(beReplaceIndex).isFinish());
        mAllSources.get(currentIndex).setFilePath(mAllSources.get(beReplaceIndex).getFilePath());
        mAllSources.get(currentIndex).setTime(mAllSources.get(beReplaceIndex).getTime());
        mAllSources.get(currentIndex).setHide(mAllSources.get(beReplaceIndex).isHide());
        mAllSources.get(beReplaceIndex).setTime(0);
        mAllSources.get(beReplaceIndex).setFilePath("");
        mAllSources.get(beReplaceIndex).setFinish(false);
        mAllSources.get(beReplaceIndex).setHide(false);
    }

    /**
     * Applies a confirmed source delete. If the selected page belongs to that source, the
     * selection moves back by the number of its pages at or before the selection (index 5 with
     * three such pages gives 2, and anything below zero becomes 0). Otherwise the selected page's
     * source and page are noted and found again after the rebuild. The source's pages are removed
     * from mAllSources, and the track files of its recorded pages are deleted.
     */
    private void changeDeleteData(int deleteSourceId) {
        RecordSource mRecordSource = mRecordSources.get(selectIndex);
        int deleteIndex = 0;
        boolean isDeleteCurrent = false;
        int currentSId = 0, currentSPage = 0;
        if (mRecordSource.getSourceId() == deleteSourceId) {
            for (int i = 0; i <= selectIndex; i++) {
                if (mRecordSources.get(i).getSourceId() == deleteSourceId) {
                    deleteIndex++;
                }
            }
            if (selectIndex + 1 - deleteIndex > 0) {
                selectIndex = selectIndex - deleteIndex;
            } else {
                selectIndex = 0;
            }
        } else {
            isDeleteCurrent = true;
            currentSId = mRecordSource.getSourceId();
            currentSPage = mRecordSource.getPage();
        }
        RecordSource mDeleteSource;
        int count = mAllSources.size();
        for (int i = 0; i < count; i++) {
            if (deleteSourceId == mAllSources.get(i).getSourceId()) {
                mDeleteSource = mAllSources.get(i);
                if (mDeleteSource.isFinish())
                    FileUtil.delFile(mDeleteSource.getFilePath());
                // i and count are stepped back after each removal so the element shifted into
                // slot i is checked too.
                mAllSources.remove(i);
                count--;
                i--;
            }
        }
        updateRecordSource();
        lastSelectIndex = selectIndex;
        if (isDeleteCurrent) {
            for (int i = 0; i < mRecordSources.size(); i++) {
                if (mRecordSources.get(i).getSourceId() == currentSId && mRecordSources.get(i).getPage() == currentSPage)
                    selectIndex = i;
            }
        }
        initResourcesView();
        deleteSourceDialog.dismissDialog();
        ToastUtil.showToast(mContext, "删除课件成功！");
    }

    /**
     * Rebuilds mRecordSources from mAllSources in order, keeping the entries with useFlag 1 and
     * numbering them from 1. The preview code relies on this numbering when it turns an id into an
     * index.
     */
    private void updateRecordSource() {
        mRecordSources.clear();
        int mId = 1;
        for (int i = 0; i < mAllSources.size(); i++) {
            if (mAllSources.get(i).getUseFlag() == 1) {
                mAllSources.get(i).setId(mId);
                mRecordSources.add(mAllSources.get(i));
                mId++;
            }
        }
    }

    /**
     * Appends pages for mAddSourceList in the same shape initRecordSources uses. When a single
     * page was picked for a replace, only that page of a multi-page source is marked used.
     * updateRecordSource later renumbers the ids set here for the used pages.
     */
    private void addInitAllSource(List<RecordSource> mNewAllRecordSources) {
        int mId = mNewAllRecordSources.size() + 1;
        String resSavePath;
        for (int i = 0; i < mAddSourceList.size(); i++) {
            LectureSource source = mAddSourceList.get(i);
            if (source.getType() == 3 || source.getType() == 5) {
                for (int j = 0; j < source.getPage(); j++) {
                    resSavePath = mSavePath + source.getId()
                            + File.separator + (j + 1)
                            + source.getPublishurl().substring(source.getPublishurl().lastIndexOf("."));
                    RecordSource mRecordSource = new RecordSource();
                    mRecordSource.setId(mId);
                    mRecordSource.setOrder(i + 1);
                    mRecordSource.setPage(j + 1);
                    mRecordSource.setSourceId(source.getId());
                    mRecordSource.setSourceurl(resSavePath);
                    mRecordSource.setFilePath("");
                    mRecordSource.setType(source.getType());
                    mRecordSource.setFinish(false);
                    mRecordSource.setHide(false);
                    mRecordSource.setSortFlag(false);
                    if (mReplaceSourcePage > 0) {
                        if (mReplaceSourcePage == j + 1) {
                            mRecordSource.setUseFlag(1);
                        } else {
                            mRecordSource.setUseFlag(0);
                        }
                    } else {
                        mRecordSource.setUseFlag(1);
                    }
                    mNewAllRecordSources.add(mRecordSource);
                }
                mId++;
            } else if (source.getType() == 1) {
                resSavePath = mSavePath + source.getId()
                        + File.separator + source.getPublishurl().substring(source.getPublishurl().lastIndexOf("/") + 1);
                RecordSource mRecordSource = new RecordSource();
                mRecordSource.setId(mId);
                mRecordSource.setOrder(i + 1);
                mRecordSource.setPage(0);
                mRecordSource.setSourceId(source.getId());
                mRecordSource.setSourceurl(resSavePath);
                mRecordSource.setFilePath("");
                mRecordSource.setType(1);
                mRecordSource.setFinish(false);
                mRecordSource.setHide(false);
                mRecordSource.setSortFlag(false);
                mRecordSource.setUseFlag(1);
                mNewAllRecordSources.add(mRecordSource);
                mId++;
            } else if (source.getType() == 2) {
                resSavePath = mSavePath + source.getId()
                        + File.separator + source.getPublishurl().substring(source.getPublishurl().lastIndexOf("/") + 1);
                RecordSource mRecordSource = new RecordSource();
                mRecordSource.setId(mId);
                mRecordSource.setOrder(i + 1);
                mRecordSource.setPage(0);
                mRecordSource.setSourceId(source.getId());
                mRecordSource.setSourceurl(resSavePath);
                mRecordSource.setFilePath("");
                mRecordSource.setType(2);
                mRecordSource.setFinish(false);
                mRecordSource.setHide(false);
                mRecordSource.setSortFlag(false);
                mRecordSource.setUseFlag(1);
                mNewAllRecordSources.add(mRecordSource);
                mId++;
            }
        }
    }

    /**
     * One file waiting in the upload queue: its local path, the name it is uploaded under, and its
     * kind, 1 for a track and 0 for the script, which the handler reads back from arg1.
     */
    public static class RecordTrackInfo {
        private String filePath;
        private String fileName;
        private int type;

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    private boolean isFirstCheckProgress = true;

    /**
     * Sends the lecture's full source list to the server, leaving out the deleted source or the
     * one dropped by a replace. The ids are joined with commas: 5, 7 and 9 with 9 deleted gives
     * 5,7 once the trailing comma is cut. cloudCoursewares is read only for add and replace, so a
     * delete may pass null.
     */
    private void updateLecture(final int type, final List<CloudCourseware> cloudCoursewares, final int sourceId, final boolean isNeedDownload) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", String.valueOf(mLectureId));
        if (mSourceInfoList.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mSourceInfoList.size(); i++) {
                if (type == DELETE_SOURCE && sourceId == mSourceInfoList.get(i).getSourceId()) {
                } else if (type == REPLACE_SOURCE && needDeleteSourceId > 0 && needDeleteSourceId == mSourceInfoList.get(i).getSourceId()) {
                } else {
                    if (i == mSourceInfoList.size() - 1) {
                        sb.append(mSourceInfoList.get(i).getSourceId());
                    } else {
                        sb.append(mSourceInfoList.get(i).getSourceId() + ",");
                    }
                }
            }
            // The last id may be the one left out, which leaves its comma behind.
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
                sb.deleteCharAt(sb.length() - 1);
            }
            params.put("sourceList", sb.toString());
        }
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (type == DELETE_SOURCE) {
                    ToastUtil.showToast(mContext, "删除课件失败！");
                } else {
                    // The SourceInfo entries added for this add or replace before the request are
                    // removed again, so the list matches the server.
                    for (int i = 0; i < cloudCoursewares.size(); i++) {
                        for (int j = 0, len = mSourceInfoList.size(); j < len; j++) {
                            if (mSourceInfoList.get(j).getSourceId() == cloudCoursewares.get(i).getSourceId()) {
                                mSourceInfoList.remove(j);
                                len--;
                                j--;
                            }
                        }
                    }
                    if (type == ADD_SOURCE) {
                        ToastUtil.showToast(mContext, "添加课件失败！");
                    } else
                        ToastUtil.showToast(mContext, "替换课件失败！");
                }

            }
        };
        StringJsonObjectRequest.Listener<Integer> listener = new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean isSuccess = Result.defaultParser(RecordLectureActivity.this.mContext, result, true);
                // On success, a delete updates the pages right away, and a replace with a source
                // already present swaps pages directly. Otherwise the new sources get fresh orders
                // and are added to both source lists, and the download controller is given only
                // the new ones before polling starts.
                if (isSuccess && result.getResultCode() == 1) {
                    if (type == DELETE_SOURCE) {
                        for (int i = 0; i < mSourceInfoList.size(); i++) {
                            if (mSourceInfoList.get(i).getSourceId() == sourceId) {
                                mSourceInfoList.remove(i);
                                break;
                            }
                        }
                        changeDeleteData(sourceId);
                    } else {
                        if (type == REPLACE_SOURCE && !isNeedDownload) {
                            changeReplaceNoDownLoadData(cloudCoursewares.get(0));
                        } else {
                            mAddSourceList.clear();
                            for (int i = 0; i < cloudCoursewares.size(); i++) {
                                mLastOrder++;
                                LectureSource mSource = new LectureSource();
                                mSource.setId(cloudCoursewares.get(i).getSourceId());
                                mSource.setOrder(mLastOrder);
                                mSource.setSize((int) cloudCoursewares.get(i).getOriSize());
                                mSource.setPage(cloudCoursewares.get(i).getPage());
                                mSource.setPublishurl(cloudCoursewares.get(i).getPublishurl());
                                mSource.setSourceurl(cloudCoursewares.get(i).getSourceurl());
                                mSource.setName(cloudCoursewares.get(i).getName());
                                mSource.setType(cloudCoursewares.get(i).getType());
                                mSource.setUserId(cloudCoursewares.get(i).getUserId());
                                mSourceList.add(mSource);
                                mAddSourceList.add(mSource);
                            }
                            // 讲座更新标记,updateLecture之后，下载新更新的
                            mDownloadController.setUpdateState(false);
                            mDownloadController.setmStudentSourceList(mAddSourceList);
                            isFirstCheckProgress = true;
                            sendResDownloadCheckMsg(type);
                        }
                    }
                } else {
                    if (type == DELETE_SOURCE) {
                        ToastUtil.showToast(mContext, "删除课件失败！");
                    } else {
                        for (int i = 0; i < cloudCoursewares.size(); i++) {
                            for (int j = 0, len = mSourceInfoList.size(); j < len; j++) {
                                if (mSourceInfoList.get(j).getSourceId() == cloudCoursewares.get(i).getSourceId()) {
                                    mSourceInfoList.remove(j);
                                    len--;
                                    j--;
                                }
                            }
                        }
                        if (type == ADD_SOURCE) {
                            ToastUtil.showToast(mContext, "添加课件失败！");
                        } else
                            ToastUtil.showToast(mContext, "替换课件失败！");
                    }
                }
            }
        };
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().LECTURE_UPDATE, errorListener, listener, Integer.class, params);
        addShortRequest(request);
    }

    private int mUploadFileSize = 0;
    private int mAllFinishFileSize = 0;
    private RecordTrackInfo mScriptInfo;
    private String mScriptFileUrl;
    private List<RecordTrackInfo> mRecordTrackInfos;
    private List<String> mUploadSuccessUrl = new ArrayList<>();

    public void uploadFiles() {
        mRecordTrackInfos = new ArrayList<>();
        mAudioSize = 0;
        mAllFinishFileSize = 0;
        mUploadFileSize = 0;
        int mp3Length = 0;
        for (int i = 0; i < mRecordSources.size(); i++) {
            RecordSource mRecordSource = mRecordSources.get(i);
            if (mRecordSource.getType() == 2 && !mRecordSource.isFinish() && !mRecordSource.isHide()) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(mRecordSource.getSourceurl());
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                int mediaDuration = mediaPlayer.getDuration();
                mp3Length = mp3Length + mediaDuration;
            }
            if (!mRecordSource.isFinish() || mRecordSource.isHide()) {
                continue;
            }
            mAllFinishFileSize++;
            String filePath = mRecordSource.getFilePath();
            int currentBegin = mp3Length;
            int currentEnd = mp3Length + mRecordSource.getTime();
            String fileName = mLectureId + "_" + currentBegin + "_" + currentEnd + "_" + mRecordSource.getSourceId() + "@" + mRecordSource.getPage() + filePath.substring(filePath.lastIndexOf("."));
            mp3Length = currentEnd;

            String trackUrl = mRecordSource.getTrackUrl();
            if (trackUrl == null || !trackUrl.contains(fileName)) {
                mUploadFileSize++;
                RecordTrackInfo mRecordTrackInfo = new RecordTrackInfo();
                mRecordTrackInfo.setFileName(fileName);

                mRecordTrackInfo.setFilePath(filePath);
                // 1: 音轨文件
                mRecordTrackInfo.setType(1);
                mRecordTrackInfos.add(mRecordTrackInfo);
            }
        }

        // The script file is renamed to the lecture id followed by the current epoch seconds. If
        // the rename fails, the submit is abandoned and the buttons are restored. The tracks then
        // upload first, or the script alone when none are queued.
        if (new File(mScriptFilePath).exists()) {
            String newScriptFilePath = mScriptFilePath.substring(0, mScriptFilePath.lastIndexOf("/") + 1) + mLectureId + "_" + (System.currentTimeMillis() / 1000) + ".txt";
            if (new File(mScriptFilePath).exists() && !new File(mScriptFilePath).renameTo(new File(newScriptFilePath))) {
                ToastUtil.showToast(this, "上传文件失败，请重新上传");
                isSubmiting = false;
                failChangeView();
                return;
            }
            String fileName = newScriptFilePath.substring(newScriptFilePath.lastIndexOf("/") + 1);
            mScriptInfo = new RecordTrackInfo();
            mScriptInfo.setFilePath(newScriptFilePath);
            mScriptInfo.setFileName(fileName);
            // 0: 脚本文件
            mScriptInfo.setType(0);
        }
        if (mRecordTrackInfos.size() > 0) {
            mRecordUploadDialog.showDialog();
            mRecordUploadDialog.setData(0, mUploadFileSize, mAllFinishFileSize);
            uploadTrackFile(mRecordTrackInfos.get(0));
        } else {
            uploadTrackFile(mScriptInfo);
        }
    }

    /**
     * Uploads one file as a multipart form, keyed by the file name. The results are passed on as
     * handler messages, so the queue and dialog changes all happen in handleMessage.
     */
    private void uploadTrackFile(final RecordTrackInfo mRecordTrackInfo) {
        HashMap<String, String> parames = new HashMap<>();
        parames.put("access_token", mAccessToken);
        parames.put("userId", mLoginUser.getUserId());
        parames.put("uploadFlag", "5");

        HashMap<String, File> files = new HashMap<>();
        files.put(mRecordTrackInfo.getFileName(), new File(mRecordTrackInfo.getFilePath()));
        MyOkHttp.get().upload(mContext, MyApplication.getInstance().getConfig().UPLOAD_URL, parames, files, new GsonResponseHandler<UploadFileResult>() {

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Log.i("aaa", "onFailure:" + error_msg);
                sendDialogDismissMsg();
                failChangeView();
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                super.onProgress(currentBytes, totalBytes);
                // Percent sent from the bytes done: 512 of 2048 gives 25.
                int progress = (int) ((currentBytes * 1.0 / totalBytes) * 100);
                Log.e("onProgress....", String.valueOf(progress));
                sendUploadPercentMsg(progress);
            }

            @Override
            public void onSuccess(int statusCode, UploadFileResult response) {
                // Every returned audio URL is kept for updateRecordSource, and its size is added
                // to mAudioSize. The first other file is the script, whose URL and size go to
                // saveRecordInfo. The message is sent only when the response holds a file, and its
                // arg1 tells the handler which branch to take.
                int audioSize = response.getData().getAudios().size();
                if (audioSize > 0) {
                    for (int i = 0; i < audioSize; i++) {
                        String url = response.getData().getAudios().get(i).getoUrl();
                        mUploadSuccessUrl.add(url);
                        Log.e("onSuccess....url....", String.valueOf(url));
                        mAudioSize = mAudioSize + response.getData().getAudios().get(i).getFileSize();
                    }
                }
                int otherSize = response.getData().getOthers().size();
                if (otherSize > 0) {
                    mScriptFileUrl = response.getData().getOthers().get(0).getoUrl();
                    mCommandSize = response.getData().getOthers().get(0).getFileSize();
                }
                if (audioSize > 0 || otherSize > 0)
                    sendUploadedSuccessMsg(mRecordTrackInfo.getType());
            }
        });

    }

    /**
     * After a failed submit, restores the Again, preview and delete buttons for a recorded page.
     */
    private void failChangeView() {
        RecordSource recordSource = mRecordSources.get(selectIndex);
        if (recordSource.isFinish()) {
            mAgainTv.setVisibility(View.VISIBLE);
            mContinueTv.setVisibility(View.GONE);
            mStopTv.setVisibility(View.GONE);
            hideCurrent(true);
        }
    }

    /**
     * These three helpers wrap upload events in handler messages: a finished file with its kind, a
     * percent, and a failure.
     */
    private void sendUploadedSuccessMsg(int type) {
        Message msg = mHandler.obtainMessage(MSG_FILE_UPLOADED);
        msg.arg1 = type;
        mHandler.sendMessage(msg);
    }

    private void sendUploadPercentMsg(int percent) {
        Message msg = mHandler.obtainMessage(MSG_UPLOAD_SET_PERCENT);
        msg.arg1 = percent;
        mHandler.sendMessage(msg);
    }

    private void sendDialogDismissMsg() {
        Message msg = mHandler.obtainMessage(MSG_DIALOG_DISMISS);
        mHandler.sendMessage(msg);
    }

    private void renameAudioFiles() {
        // Renames each recorded visible page's local file, chaining begin and end from the first
        // audio start time, so local names line up with the track URLs for later runs. As in
        // uploadFiles, an unrecorded visible video after the first recorded page adds its length.
        int currentBegin = generateFirstAudioStartTime();
        boolean isAudioFound = false;
        for (int i = 0; i < mRecordSources.size(); i++) {
            RecordSource mRecordSource = mRecordSources.get(i);
            if (isAudioFound && mRecordSource.getType() == 2 && !mRecordSource.isFinish() && !mRecordSource.isHide()) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(mRecordSource.getSourceurl());
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                currentBegin = currentBegin + mediaPlayer.getDuration();
            }
            if (mRecordSource.isFinish() && !mRecordSource.isHide()) {
                isAudioFound = true;
                String filePath = mRecordSource.getFilePath();
                int currentEnd = currentBegin + mRecordSource.getTime();
                String fileName = mLectureId + "_" + currentBegin + "_" + currentEnd + "_" + mRecordSource.getSourceId() + "@" + mRecordSource.getPage() + filePath.substring(filePath.lastIndexOf("."));
                currentBegin = currentEnd;

                String newFilePath = filePath.substring(0, filePath.lastIndexOf("/")) + File.separator + fileName;
                // The file is renamed only when its timing changed, and the page then points at
                // the file under its new name.
                if (!filePath.equals(newFilePath)) {
                    new File(filePath).renameTo(new File(newFilePath));
                    mRecordSource.setFilePath(newFilePath);
                }

            }
        }
    }

    /**
     * Start time of the first recorded visible page, which is the total length of the visible
     * unrecorded videos before it; a 20000 ms video first gives 20000. Hidden pages are skipped,
     * and with no recorded page it returns the sum over all visible videos.
     */
    private int generateFirstAudioStartTime() {
        int duration = 0;
        for (int i = 0; i < mRecordSources.size(); i++) {
            RecordSource mRecordSource = mRecordSources.get(i);
            if (mRecordSource.isHide()) {
                continue;
            }
            if (mRecordSource.isFinish()) {
                return duration;
            }
            if (mRecordSource.getType() == 2) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(mRecordSource.getSourceurl());
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                int videoLength = mediaPlayer.getDuration();
                duration = duration + videoLength;
            }
        }
        return duration;
    }

    /**
     * Saves the script URL, the track URLs, the page order, the sizes and the total time for the
     * live id. A success sets an isRecordFinish result and finishes. A network error releases the
     * submit and restores the buttons. An empty order stops it before any request is sent.
     */
    private void saveRecordInfo() {
        final String recordOrder = formatRecordOrder();
        if (TextUtils.isEmpty(recordOrder)) {
            ToastUtil.showToast(this, "新的资源排序保存失败，请重新上传！");
            return;
        }
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("lectureId", String.valueOf(mLectureId));
        requestParams.put("liveId", String.valueOf(mLiveId));
        requestParams.put("script", mScriptFileUrl);
        requestParams.put("trackList", formatTracksUrl());
        requestParams.put("recordOrder", recordOrder);
        requestParams.put("script_size", String.valueOf(mCommandSize));
        requestParams.put("track_size", String.valueOf(mAudioSize));
        requestParams.put("totalTime", String.valueOf(mDuration));


        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isSubmiting = false;
                ToastUtil.showToast(RecordLectureActivity.this, "提交失败，请重新提交完成");
                failChangeView();
            }
        };

        StringJsonObjectRequest.Listener<Integer> listener = new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> response) {
                // The submit ends here, whether the save was taken or refused.
                isSubmiting = false;
                boolean isSuccess = Result.defaultParser(mContext, response, true);
                if (isSuccess) {
                    Intent backIntent = new Intent();
                    backIntent.putExtra("isRecordFinish", true);
                    setResult(RESULT_OK, backIntent);
                    finish();
                }
            }
        };

        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().EDIT_RECORD, errorListener, listener, Integer.class, requestParams);
        addDefaultRequest(request);
    }

    /**
     * Joins with commas the track URLs of recorded, visible pages that have one, and cuts the last
     * comma, so a and b give a,b and no URLs give an empty string.
     */
    private String formatTracksUrl() {
        String tracks = "";
        for (int i = 0; i < mRecordSources.size(); i++) {
            RecordSource mRecordSource = mRecordSources.get(i);
            if (!mRecordSource.isFinish() || mRecordSource.isHide() || StringUtils.isEmpty(mRecordSource.getTrackUrl()))
                continue;
            tracks = tracks + mRecordSource.getTrackUrl();
            tracks = tracks + ",";
        }
        if (!tracks.isEmpty())
            tracks = tracks.substring(0, tracks.length() - 1);
        return tracks;
    }

    private void updateRecordSource(String url) {
        if (StringUtils.isEmpty(url))
            return;
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (StringUtils.isEmpty(fileName))
            return;
        String temptrackInfo = url.substring(url.lastIndexOf("_") + 1, url.lastIndexOf("."));
        if (StringUtils.isEmpty(temptrackInfo))
            return;
        String[] datas = temptrackInfo.split("@");
        String sourceId = datas[0];
        String page = datas[1];
        for (int i = 0; i < mRecordSources.size(); i++) {
            RecordSource mRecordSource = mRecordSources.get(i);
            if (mRecordSource.getSourceId() == Integer.valueOf(sourceId)
                    && mRecordSource.getPage() == Integer.valueOf(page)) {
                mRecordSource.setTrackUrl(url);
                break;
            }
        }
    }

    /**
     * Hardware back behaves like the title bar's back and is always consumed; repeated key events
     * fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            if (isRecordStart) {
                mMp3RecordController.pause();
                mContinueTv.setVisibility(View.VISIBLE);
                mStopTv.setVisibility(View.GONE);
            }
            if (mState == LectureStatus.STATE_TRANSCODING_SUCCESS && isChangeSource()) {
                if (!isRecordContent() && mRecordNum == -1) {
                    ToastUtil.showLongPeriodToast(mContext, "该讲座已经生成，为了不影响讲座播放，请录制上传后再退出！");
                } else {
                    final PointDialog pointDialog = new PointDialog(RecordLectureActivity.this);
                    pointDialog.setContent("录制课件发生变化，不上传会影响讲座播放，是否上传？");
                    pointDialog.setListener(new PointDialog.OnClickListener() {
                        @Override
                        public void onOkClick() {
                            if (mRecordNum != -1) {
                                isHaveNoRecord = true;
                                isBackSure = true;
                                mMp3RecordController.stop();
                            } else {
                                if (generateScriptFile()) {
                                    uploadFiles();
                                }
                            }
                        }

                        @Override
                        public void onCancelClick() {
                            updateRecordOrder();
                        }
                    });
                    pointDialog.showDialog();
                }
            } else {
                if (!RecordLectureActivity.this.isRecordContent() && mRecordNum == -1) {
                    if (mRecordSources == null || mRecordSources.size() <= 0) {
                        finish();
                    } else {
                        updateRecordOrder();
                    }
                } else {
                    mPointDialog.showDialog();
                }

            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Page order as a JSON array of id, page, hideFlag and useFlag in mRecordSources order.
     * Callers treat both the empty string from an empty list and null as failure.
     */
    private String formatRecordOrder() {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < mRecordSources.size(); i++) {
                RecordSource mRecordSource = mRecordSources.get(i);
                JSONObject sourceObject = new JSONObject();
                sourceObject.put("id", mRecordSource.getSourceId());
                sourceObject.put("page", mRecordSource.getPage());
                if (mRecordSource.isHide()) {
                    sourceObject.put("hideFlag", 1);
                } else {
                    sourceObject.put("hideFlag", 0);
                }
                sourceObject.put("useFlag", mRecordSource.getUseFlag());
                jsonArray.put(sourceObject);
            }

            Log.i("aaa", "sumbitjson:" + jsonArray.toString());
        } catch (JSONException e) {
            return null;
        }

        return jsonArray.length() == 0 ? "" : jsonArray.toString();
    }

    /**
     * Null for an empty or malformed saved order, which callers treat as having no order.
     */
    private JSONArray parseRecordOrder(String recordOrder) {
        if (StringUtils.isEmpty(recordOrder)) {
            return null;
        }
        JSONArray orderData = null;
        try {
            orderData = new JSONArray(recordOrder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderData;
    }

    /**
     * Rebuilds mAllSources in the saved order. Pages named in the order come first, with their
     * hide flag restored and marked as used; pages missing locally are skipped. Remaining pages
     * follow, and the last pass uses sortFlag to skip pages already placed. A JSON error ends the
     * first pass, but the rest still runs.
     */
    private void sortRecordSources(JSONArray orderArray) {
        List<RecordSource> mSortedSourceList = new ArrayList<>();
        List<Integer> orderArrayIds = new ArrayList<>();
        try {
            for (int i = 0; i < orderArray.length(); i++) {
                JSONObject object = orderArray.getJSONObject(i);
                int id = object.getInt("id");
                orderArrayIds.add(id);
                int page = object.getInt("page");
                int hideFlag = object.getInt("hideFlag");
                RecordSource mRecordSource = findRecordSource(id, page);
                if (mRecordSource == null) {
                    continue;
                }
                if (hideFlag == 0) {
                    mRecordSource.setHide(false);
                } else {
                    mRecordSource.setHide(true);
                }
                mRecordSource.setSortFlag(true);
                mRecordSource.setUseFlag(1);
                mSortedSourceList.add(mRecordSource);
            }
        } catch (JSONException e) {
        }
        // 发现有新增的资源
        List<Integer> needAddIds = new ArrayList<>();
        // Only when no live id is set do sources missing from the saved order count as new; their
        // pages are appended and marked as used.
        if (mLiveId == 0) {
            for (int i = 0; i < mSourceList.size(); i++) {
                boolean isExist = false;
                for (int j = 0; j < orderArrayIds.size(); j++) {
                    if (mSourceList.get(i).getId() == orderArrayIds.get(j)) {
                        isExist = true;
                    }
                }
                if (!isExist) {
                    needAddIds.add(mSourceList.get(i).getId());
                }
            }
        }

        if (needAddIds.size() > 0) {
            for (int i = 0; i < needAddIds.size(); i++) {
                for (int j = 0; j < mAllSources.size(); j++) {
                    if (mAllSources.get(j).getSourceId() == needAddIds.get(i)) {
                        RecordSource recordSource = mAllSources.get(j);
                        recordSource.setSortFlag(true);
                        recordSource.setUseFlag(1);
                        mSortedSourceList.add(recordSource);
                    }
                }
            }
        }

        // Pages not yet placed are appended last, keeping whatever useFlag they carry.
        for (int i = 0; i < mAllSources.size(); i++) {
            RecordSource mRecordSource = mAllSources.get(i);
            if (mRecordSource.isSortFlag()) {
                continue;
            }
            mRecordSource.setSortFlag(true);
            mSortedSourceList.add(mRecordSource);
        }

        mAllSources.clear();
        mAllSources.addAll(mSortedSourceList);
        updateRecordSource();
    }

    /**
     * Finds the page with this source id and page number in mAllSources, or returns null.
     */
    private RecordSource findRecordSource(int sourceId, int page) {
        RecordSource mRecordSource = null;
        for (int i = 0; i < mAllSources.size(); i++) {
            mRecordSource = mAllSources.get(i);
            if (mRecordSource.getSourceId() == sourceId && mRecordSource.getPage() == page) {
                break;
            }
            mRecordSource = null;
        }
        return mRecordSource;
    }

    /**
     * Saves only the page order, then finishes. A network error still finishes after a toast, a
     * refused response keeps the screen open, and an empty order shows a toast without sending
     * anything.
     */
    private void updateRecordOrder() {
        String recordOrder = formatRecordOrder();
        if (TextUtils.isEmpty(recordOrder)) {
            ToastUtil.showToast(this, "新的资源排序保存失败，请重新退出！");
            return;
        }
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("lectureId", String.valueOf(mLectureId));
        requestParams.put("recordOrder", recordOrder);


        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(RecordLectureActivity.this, "新的资源排序保存失败！");
                RecordLectureActivity.this.finish();
            }
        };

        StringJsonObjectRequest.Listener<Integer> listener = new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> response) {
                boolean isSuccess = Result.defaultParser(mContext, response, true);
                if (isSuccess) {
                    RecordLectureActivity.this.finish();
                }
            }
        };

        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().UPDATE_RECORD_ORDER, errorListener, listener, Integer.class, requestParams);
        addDefaultRequest(request);
    }

    /**
     * Handles the add and replace pickers. Added coursewares are read from the local store, listed
     * in mSourceInfoList at once and sent through updateLecture, and a failure removes them again.
     * A replace turns the picked position into a one-based page and decides whether the old source
     * must go.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ADD_SOURCE_RESULT) {
                Bundle myBundle = data.getExtras();
                if (myBundle != null) {
                    List<CloudCourseware> cloudCoursewares = CloudCoursewareDao.getInstance().queryLast();
                    mCloudSource.clear();
                    mReplaceSourcePage = 0;
                    if (cloudCoursewares.size() > 0) {
                        for (int i = 0; i < cloudCoursewares.size(); i++) {
                            SourceInfo sourceInfo = new SourceInfo();
                            sourceInfo.setSourceId(cloudCoursewares.get(i).getSourceId());
                            sourceInfo.setName(cloudCoursewares.get(i).getName());
                            sourceInfo.setPostfix(cloudCoursewares.get(i).getPostfix());
                            sourceInfo.setSourceurl(cloudCoursewares.get(i).getSourceurl());

                            mSourceInfoList.add(sourceInfo);

                            mCloudSource.add(cloudCoursewares.get(i));
                        }
                        updateLecture(ADD_SOURCE, mCloudSource, 0, true);
                    }
                }
            } else if (requestCode == REPLACE_SOURCE_RESULT) {
                Bundle myBundle = data.getExtras();
                if (myBundle != null) {
                    CloudCourseware mCloudCourseware = (CloudCourseware) myBundle.getSerializable("courseware");
                    int position = myBundle.getInt("position", -1);
                    Log.i("aaa", "pageposition:" + position);
                    mReplaceSourcePage = 0;
                    if (position >= 0) {
                        mReplaceSourcePage = position + 1;
                    }
                    if (mCloudCourseware != null) {
                        needDeleteSourceId = 0;
                        RecordSource mRecordSource = mRecordSources.get(selectIndex);
                        // 当前资源只剩这一页在用（或为图片、视频）时，替换后将原资源剔除掉
                        if (mRecordSource.getType() != 1 && mRecordSource.getType() != 2) {
                            int sourceSize = 0;
                            for (int i = 0; i < mAllSources.size(); i++) {
                                if (mAllSources.get(i).getSourceId() == mRecordSource.getSourceId() && mAllSources.get(i).getUseFlag() == 1) {
                                    sourceSize++;
                                }
                            }
                            if (sourceSize == 1) {
                                needDeleteSourceId = mRecordSource.getSourceId();
                            }
                        } else {
                            needDeleteSourceId = mRecordSource.getSourceId();
                        }
                        mCloudSource.clear();
                        mCloudSource.add(mCloudCourseware);
                        // A source new to the lecture is registered and downloaded. An existing
                        // source needs the server update only when the old source is dropped;
                        // otherwise the pages are swapped locally without any request.
                        if (isNeedAddSource(mCloudCourseware.getSourceId())) {
                            SourceInfo sourceInfo = new SourceInfo();
                            sourceInfo.setSourceId(mCloudCourseware.getSourceId());
                            sourceInfo.setName(mCloudCourseware.getName());
                            sourceInfo.setPostfix(mCloudCourseware.getPostfix());
                            sourceInfo.setSourceurl(mCloudCourseware.getSourceurl());
                            sourceInfo.setCurrentPage(-1);

                            mSourceInfoList.add(sourceInfo);
                            updateLecture(REPLACE_SOURCE, mCloudSource, 0, true);
                        } else if (needDeleteSourceId > 0) {
                            updateLecture(REPLACE_SOURCE, mCloudSource, 0, false);
                        } else {
                            changeReplaceNoDownLoadData(mCloudCourseware);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes every page of the source from mAllSources, stepping back after each removal so
     * shifted entries are checked too, and then removes its single SourceInfo entry.
     */
    private void deleteSourceAfterReplace(int needDeleteSourceId) {
        for (int i = 0, len = mAllSources.size(); i < len; i++) {
            if (mAllSources.get(i).getSourceId() == needDeleteSourceId) {
                mAllSources.remove(i);
                len--;
                i--;
            }
        }
        for (int i = 0; i < mSourceInfoList.size(); i++) {
            if (mSourceInfoList.get(i).getSourceId() == needDeleteSourceId) {
                mSourceInfoList.remove(i);
                break;
            }
        }

    }

    /**
     * True when no SourceInfo has this id, meaning the courseware is new to the lecture.
     */
    private boolean isNeedAddSource(int sourceId) {
        boolean result = true;
        for (int j = 0; j < mSourceInfoList.size(); j++) {
            if (sourceId == mSourceInfoList.get(j).getSourceId()) {
                result = false;
                break;
            }
        }
        return result;
    }
}
