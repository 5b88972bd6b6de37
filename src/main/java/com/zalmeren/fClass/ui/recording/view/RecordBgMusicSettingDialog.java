/*
 * Bottom-sheet dialog where the user picks one background track for a lecture recording, previews
 * it on loop and sets its volume before confirming. The list adapter reports picks and play taps
 * through the adapter listener methods. A picked track plays from a local cache file named after
 * the last segment of its URL, or is first downloaded there by a SimpleDownloader whose callbacks
 * are relayed through mHandler. One MediaPlayer, created in initView, is shared by every path and
 * released in dismiss. The confirm button hands the chosen position and slider value to the
 * listener.
 */
package com.zalmeren.fClass.ui.recording.view;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.RecordBgMusicAdapter;
import com.zalmeren.fClass.bean.BgMusic;
import com.zalmeren.fClass.sp.SPUtils;
import com.zalmeren.fClass.ui.share.VerticalImageSpan;
import com.zalmeren.fClass.util.Constants;
import com.zalmeren.fClass.util.SimpleDownloader;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RecordBgMusicSettingDialog extends Dialog implements RecordBgMusicAdapter.RecordBgMusicAdapterListener, SimpleDownloader.SimpleDownloaderListener
{
    /**
     * Message codes for mHandler: SUCCESS carries the saved file path in its data bundle, FAILED
     * carries nothing, and PROGRESS is only removed from the queue.
     */
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private static final int PROGRESS = 3;
    private LinearLayout mLoadLl;
    private RecordBgMusicSettingDialogListener mListener;
    private SeekBar mVolumeSb;
    private LinearLayout mCancleLv;
    private TextView mSureTv;
    private ListView mMusicLv;
    private Context mContext;
    private List<BgMusic> mMusics;
    private int mLectureId;
    private RecordBgMusicAdapter mBgMusicAdapter;
    /**
     * Index into mMusics of the chosen track, or -1 for none; it starts from the constructor
     * argument and is overwritten on each pick.
     */
    private int mChoosePosition = -1;
    private MediaPlayer mMediaPlayer;
    /**
     * Set only when a track picked in the list must first be downloaded, so a download started
     * from initView prepares the player without starting it; cleared after each SUCCESS message.
     */
    private boolean isNeedPlay;
    private TextView mExplainTv;
    /**
     * position is the track preselected when the dialog opens, or -1; musics must stay
     * index-aligned with the adapter list built from it in initView.
     */
    public RecordBgMusicSettingDialog(Context context, List<BgMusic> musics, int lectureId, int position)
    {
        super(context, R.style.ReplyDialog);
        mContext = context;
        mMusics = musics;
        mLectureId = lectureId;
        mChoosePosition = position;
    }

    public void setRecordBgMusicSettingDialogListener(RecordBgMusicSettingDialogListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onChoosePosition(int position)
    {
        mChoosePosition = position;
        try
        {
            if (mMediaPlayer.isPlaying())
            {
                mMediaPlayer.stop();
            }
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        if (mChoosePosition != -1)
        {
            // The cache name is the URL text after the last slash, e.g. a source URL ending in
            // /bg/rain.mp3 is stored as RECORD_BG_MUSIC_PATH/rain.mp3; with no slash lastIndexOf
            // gives -1, so the whole string is used.
            String fileName = mMusics.get(mChoosePosition).getSourceurl().substring(mMusics.get(mChoosePosition).getSourceurl().lastIndexOf("/") + 1);
            String savePath = Constants.RECORD_BG_MUSIC_PATH + File.separator + fileName;
            File file = new File(savePath);
            boolean isExist = file.exists();
            if (isExist)
            {
                try
                {
                    // reset returns the player to the idle state from any state, which
                    // setDataSource requires.
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(savePath);
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    Log.i("aaa", "volume:" + mVolumeSb.getProgress() / 100f);
                    // Slider progress is divided by 100 to give MediaPlayer's gain, e.g. progress
                    // 50 gives 0.5f on both channels.
                    mMediaPlayer.setVolume(mVolumeSb.getProgress() / 100f, mVolumeSb.getProgress() / 100f);
                }
                catch (IllegalStateException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    // The downloader writes to savePath, so its parent directories are made first.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                Log.i("aaa", "url:" + StringUtils.getFullUrl(mMusics.get(mChoosePosition).getSourceurl()));
                // The fetch uses the URL built by StringUtils.getFullUrl, but the file is saved to
                // the savePath derived from the raw source URL, the same path the exists check
                // looks at.
                new SimpleDownloader(StringUtils.getFullUrl(mMusics.get(mChoosePosition).getSourceurl()),
                        savePath, this).start();
                mLoadLl.setVisibility(View.VISIBLE);
                mBgMusicAdapter.setDownloadState(true);
                // play as soon as the download has finished
                isNeedPlay = true;
            }
        }
    }

    @Override
    public void onPlayMusic()
    {
        try
        {
            if (mMediaPlayer.isPlaying())
            {
                mMediaPlayer.pause();
            }
            else
            {
                mMediaPlayer.start();
                Log.i("aaa", "volume:" + mVolumeSb.getProgress() / 100f);
                mMediaPlayer.setVolume(mVolumeSb.getProgress() / 100f, mVolumeSb.getProgress() / 100f);
            }
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadSuccess(String downloadUrl, String fileDir)
    {
        Message msg = mHandler.obtainMessage(SUCCESS);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", fileDir);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDownloadFailed(String downloadUrl, String fileDir)
    {
        // The file made before the download would else count as cached next time.
        new File(fileDir).delete();
        Message msg = mHandler.obtainMessage(FAILED);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDownloadProgress(String downloadUrl, int progress)
    {

    }

    // Download callbacks arrive off the UI thread and are handled here
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case SUCCESS:
                    // Drops any further SUCCESS messages still queued, so the player is prepared
                    // once per batch.
                    removeMessages(SUCCESS);
                    Bundle bundle = msg.getData();
                    mLoadLl.setVisibility(View.GONE);
                    try
                    {
                        // The downloaded file is prepared for looping playback but started only
                        // for a pick made in onChoosePosition, so a track preselected from
                        // initView waits for the play button.
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(bundle.getString("filePath"));
                        mMediaPlayer.setLooping(true);
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mMediaPlayer.prepare();
                        // A player released by dismiss, or a file it can't prepare, throws above
                        // and is not started.
                        if (isNeedPlay)
                        {
                            mMediaPlayer.start();
                            Log.i("aaa", "volume:" + mVolumeSb.getProgress() / 100f);
                            mMediaPlayer.setVolume(mVolumeSb.getProgress() / 100f, mVolumeSb.getProgress() / 100f);
                        }
                    }
                    catch (IllegalStateException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    isNeedPlay = false;
                    mBgMusicAdapter.setDownloadState(false);
                    break;
                case FAILED:
                    // Hides the loading view and ends the adapter's download state; the player is
                    // left as it was, so nothing plays for the failed track.
                    removeMessages(FAILED);
                    mLoadLl.setVisibility(View.GONE);
                    ToastUtil.showToast(mContext, "背景音下载失败，无法播放！");
                    mBgMusicAdapter.setDownloadState(false);
                    break;
                case PROGRESS:
                    removeMessages(PROGRESS);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record_bg_music);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView()
    {
        mCancleLv = (LinearLayout) findViewById(R.id.ll_cancle);
        mSureTv = (TextView) findViewById(R.id.tv_bg_music_sure);
        mExplainTv = (TextView) findViewById(R.id.tv_bg_music_explain);
        mVolumeSb = (SeekBar) findViewById(R.id.sb_volume);
        // The slider starts from the value stored per lecture under bg_music_volume_progress_ plus
        // the lecture id, defaulting to 50; this dialog reads the key but does not write it.
        mVolumeSb.setProgress((Integer) SPUtils.get("bg_music_volume_progress_" + mLectureId, 50));
        mMusicLv = (ListView) findViewById(R.id.lv_source);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(mContext.getString(R.string.bg_music_explain));
        // Span 0..1 replaces the first character of the explain string with the music_info icon,
        // so that string needs a placeholder character at its start.
        spannableString.setSpan(new VerticalImageSpan(mContext, R.drawable.music_info), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mExplainTv.setText(spannableString);
        mBgMusicAdapter = new RecordBgMusicAdapter(mContext, mMusics);
        mBgMusicAdapter.setRecordBgMusicAdapterListener(this);
        mBgMusicAdapter.setChooseMusicPosition(mChoosePosition);
        mMusicLv.setAdapter(mBgMusicAdapter);
        mLoadLl = (LinearLayout) findViewById(R.id.ll_downLoad_progress);
        mVolumeSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Volume follows the slider live only while a track is playing; a paused track
                // picks up the slider value when onPlayMusic starts it again.
                if (mMediaPlayer.isPlaying())
                {
                    Log.i("aaa", "volume:" + progress / 100f);
                    mMediaPlayer.setVolume(progress / 100f, mVolumeSb.getProgress() / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
        mCancleLv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
        mSureTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mListener != null)
                {
                    // Reports the chosen index, possibly -1, and the raw slider progress rather
                    // than the 0..1 gain; dismiss then releases the preview player.
                    mListener.onChooseSoucreClick(mChoosePosition, mVolumeSb.getProgress());
                }
                dismiss();
            }
        });
        // Created after the views, because the play and download paths read mVolumeSb and mLoadLl;
        // for a preselected cached track the player is only prepared here, not started.
        mMediaPlayer = new MediaPlayer();
        if (mChoosePosition != -1)
        {
            // The preselected track is cached under the same name as a track picked in the list.
            String fileName = mMusics.get(mChoosePosition).getSourceurl().substring(mMusics.get(mChoosePosition).getSourceurl().lastIndexOf("/") + 1);
            String savePath = Constants.RECORD_BG_MUSIC_PATH + File.separator + fileName;
            File file = new File(savePath);
            boolean isExist = file.exists();
            if (isExist)
            {
                try
                {
                    mMediaPlayer.setDataSource(savePath);
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.prepare();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                Log.i("aaa", "url:" + StringUtils.getFullUrl(mMusics.get(mChoosePosition).getSourceurl()));
                new SimpleDownloader(StringUtils.getFullUrl(mMusics.get(mChoosePosition).getSourceurl()),
                        savePath, this).start();
                mLoadLl.setVisibility(View.VISIBLE);
                mBgMusicAdapter.setDownloadState(true);
            }
        }
    }

    @Override
    public void show()
    {
        super.show();
        // Window attributes are changed after super.show so the window exists: full width, content
        // height, pinned to the bottom, with decor padding removed so the sheet reaches the screen
        // edges.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        if (mMediaPlayer != null)
        {
            if (mMediaPlayer.isPlaying())
            {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
        }
    }

    public interface RecordBgMusicSettingDialogListener
    {
        void onChooseSoucreClick(int position, int volume);
    }
}
