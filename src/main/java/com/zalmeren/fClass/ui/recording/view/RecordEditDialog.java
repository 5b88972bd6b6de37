/*
 * Bottom-sheet dialog that lists a recording's sources through CourSewareAdapter, from which the
 * user can delete a source or ask to add one. Delete taps from the adapter and the add-source
 * button are forwarded to RecordEditDialogListener, and neither closes the dialog; the owner
 * refreshes the list with setSourceInfos. Only the close icon dismisses it.
 */
package com.zalmeren.fClass.ui.recording.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.CourSewareAdapter;
import com.zalmeren.fClass.bean.RecordSource;
import com.zalmeren.fClass.ui.recording.RecordLectureActivity;

import java.util.List;

public class RecordEditDialog extends Dialog implements CourSewareAdapter.CourSewareAdapterListener
{
    private ImageView mCancelIv;
    private ListView mSourceLv;
    private List<RecordLectureActivity.SourceInfo> mSourceInfos;
    private List<RecordSource> mRecordSources;
    private Context mContext;
    private CourSewareAdapter mCourSewareAdapter;
    private TextView mAddSourceTv;
    private RecordEditDialogListener mRecordEditDialogListener;

    public void setRecordEditDialogListener(RecordEditDialogListener listener)
    {
        mRecordEditDialogListener = listener;
    }

    @Override
    public void onUpCourSeware(int position)
    {

    }

    @Override
    public void onDownCourSeware(int position)
    {

    }

    @Override
    public void onDeleteCourSeware(int position)
    {
        if (mRecordEditDialogListener != null)
        {
            mRecordEditDialogListener.onDeleteSourceClick(position);
        }
    }

    public RecordEditDialog(Context context, List<RecordLectureActivity.SourceInfo> sourceInfos,
                            List<RecordSource> recordSources)
    {
        super(context, R.style.ReplyDialog);
        mContext = context;
        mRecordSources = recordSources;
        mSourceInfos = sourceInfos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record_edit);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView()
    {
        mSourceLv = findViewById(R.id.lv_source);
        mCancelIv = findViewById(R.id.iv_cancle);
        mAddSourceTv = findViewById(R.id.tv_add_source);
        mCourSewareAdapter = new CourSewareAdapter(mContext, mSourceInfos);
        mSourceLv.setAdapter(mCourSewareAdapter);
        mCourSewareAdapter.setCourSewareAdapterListener(this);
        mCancelIv.setOnClickListener(new android.view.View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        mAddSourceTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The add request is only forwarded; the dialog stays open, so a new source
                // reaches it through setSourceInfos.
                if (mRecordEditDialogListener != null)
                {
                    mRecordEditDialogListener.onAddSourceClick();
                }
            }
        });
    }

    public void setSourceInfos(List<RecordLectureActivity.SourceInfo> sourceInfos)
    {
        mSourceInfos = sourceInfos;
        // The adapter holds the list it was made with, so the new list gets a new adapter.
        mCourSewareAdapter = new CourSewareAdapter(mContext, mSourceInfos);
        mCourSewareAdapter.setCourSewareAdapterListener(this);
        mSourceLv.setAdapter(mCourSewareAdapter);
    }

    @Override
    public void show()
    {
        // Same bottom-sheet sizing as the other recording dialogs: after super.show the window is
        // made full width, content high, bottom-aligned and without decor padding.
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
    }

    public interface RecordEditDialogListener
    {
        void onDeleteSourceClick(int position);

        void onAddSourceClick();
    }
}
