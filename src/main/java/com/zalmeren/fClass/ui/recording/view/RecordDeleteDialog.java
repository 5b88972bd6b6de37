/*
 * Bottom-sheet confirmation dialog for deleting one source of a lecture recording, showing the
 * source's name and a preview of its local file. initView builds the preview path from the save
 * directory, the source id and the publish URL, and by source type shows a video frame, an image,
 * or a first page file. Confirming passes the source id to the listener and leaves the dialog
 * open; both cancel controls just dismiss it.
 */
package com.zalmeren.fClass.ui.recording.view;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.recording.RecordLectureActivity;

import java.io.File;
import java.io.IOException;

public class RecordDeleteDialog extends Dialog implements View.OnClickListener
{
    private ImageView mCancelIv;
    private Context mContext;
    private RecordDeleteDialogListener mRecordDeleteDialogListener;
    private TextView mSureDeleteTv;
    private TextView mCancleTv;
    private RecordLectureActivity.SourceInfo mSourceInfo;
    private String mSavePath;
    private TextView mSourceNameTv;
    private ImageView mSourceFirstIv;
    /**
     * Local file previewed, built as mSavePath + sourceId + separator + file name, so mSavePath
     * must end with a separator, e.g. /rec/ and id 7 give /rec/7/clip.mp4.
     */
    private String resSavePath;

    public RecordDeleteDialog(Context context, RecordLectureActivity.SourceInfo sourceInfo,
                              String savePath)
    {
        super(context, R.style.ReplyDialog);
        mContext = context;
        mSourceInfo = sourceInfo;
        mSavePath = savePath;
    }

    public void setRecordDeleteDialogListener(RecordDeleteDialogListener listener)
    {
        mRecordDeleteDialogListener = listener;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_sure_delete:
                if (mRecordDeleteDialogListener != null)
                {
                    mRecordDeleteDialogListener.onDeleteSourceClick(mSourceInfo.getSourceId());
                }
                break;
            case R.id.iv_cancle_delete:
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record_delete);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView()
    {
        mCancelIv = (ImageView) findViewById(R.id.iv_cancle_delete);
        mSourceFirstIv = (ImageView) findViewById(R.id.iv_source_first);
        mSourceNameTv = (TextView) findViewById(R.id.tv_source_name);
        mSureDeleteTv = (TextView) findViewById(R.id.tv_sure_delete);
        mCancleTv = (TextView) findViewById(R.id.tv_cancel);
        mSureDeleteTv.setOnClickListener(this);
        mCancelIv.setOnClickListener(this);
        mCancleTv.setOnClickListener(this);
        // type 2: video, preview its first frame; type 1: image; otherwise the first page file "1.<ext>"
        if (mSourceInfo.getType() == 2)
        {
            // The file name is the publish URL after its last slash; the retriever opens the video
            // at that path and getFrameAtTime with no time returns some frame of it for the
            // preview.
            resSavePath = mSavePath + mSourceInfo.getSourceId() + File.separator + mSourceInfo.getPublishurl().substring(mSourceInfo.getPublishurl().lastIndexOf("/") + 1);
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(resSavePath);
            mSourceFirstIv.setImageBitmap(mmr.getFrameAtTime());
            try
            {
                // release is declared to throw IOException, so the call needs this try.
                mmr.release();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else if (mSourceInfo.getType() == 1)
        {
            resSavePath = mSavePath + mSourceInfo.getSourceId() + File.separator + mSourceInfo.getPublishurl().substring(mSourceInfo.getPublishurl().lastIndexOf("/") + 1);
            ImageLoader.getInstance().displayImage("file://" + resSavePath, mSourceFirstIv);
        }
        else
        {
            // Only the extension comes from the URL, from its last dot, and the file is named 1,
            // e.g. id 7 and a URL ending doc.pdf give mSavePath + 7/1.pdf.
            resSavePath = mSavePath + mSourceInfo.getSourceId() + File.separator + 1 + mSourceInfo.getPublishurl().substring(mSourceInfo.getPublishurl().lastIndexOf("."));
            ImageLoader.getInstance().displayImage("file://" + resSavePath, mSourceFirstIv);
        }
        // delete_source_sure is a format string whose placeholder takes the source name.
        mSourceNameTv.setText(String.format(mContext.getString(R.string.delete_source_sure), mSourceInfo.getName()));
    }

    @Override
    public void show()
    {
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
    }

    public interface RecordDeleteDialogListener
    {
        /**
         * sourceId is the id of the SourceInfo this dialog was built for.
         */
        void onDeleteSourceClick(int sourceId);
    }
}
