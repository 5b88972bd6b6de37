/*
 * Shows background-music items in a list with at most one selected row. Tapping an unselected row
 * selects it, shows its check and cancel views and reports the position through onChoosePosition;
 * tapping the selected row again calls onPlayMusic. The cancel view clears the selection and
 * reports -1. The selected row's two indicator views are kept in fields so that the next click can
 * hide them directly. getView rebuilds the visibility of both views from mChoosePosition. While
 * the download flag is set, both click handlers do nothing.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.BgMusic;
import com.zalmeren.fClass.util.ViewHolder;

import java.util.List;

public class RecordBgMusicAdapter<T> extends BaseAdapter {

    public interface RecordBgMusicAdapterListener {
        void onPlayMusic();

        void onChoosePosition(int chooseMusicPosition);
    }

    private Context mContext;
    private List<T> mDataList;
    /**
     * Indicator views of the currently selected row, or null. getView reassigns them whenever the
     * selected position is bound, because a recycled row view may now show a different position.
     */
    private View mChooseView;
    private View mCancleView;
    /**
     * -1 means nothing is selected. This same value is what the cancel handler reports to the
     * listener.
     */
    private int mChoosePosition = -1;
    //下载中不能改变数据
    private boolean isDownloading;
    private RecordBgMusicAdapterListener mListener;

    public RecordBgMusicAdapter(Context context, List<T> dataList) {
        super();
        mContext = context;
        mDataList = dataList;
    }

    public void setRecordBgMusicAdapterListener(RecordBgMusicAdapterListener listener) {
        this.mListener = listener;
    }

    /**
     * Only stores the position. Visible rows change on their next getView, for example after
     * notifyDataSetChanged.
     */
    public void setChooseMusicPosition(int position) {
        this.mChoosePosition = position;
    }

    public void setDownloadState(boolean isDownloadState) {
        this.isDownloading = isDownloadState;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Items must be BgMusic instances whatever T is, because each one is cast here.
        BgMusic bgMusic =(BgMusic) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_bg_music, parent, false);
        }
        RelativeLayout bgMusicRl = ViewHolder.get(convertView, R.id.rl_bg_music);
        final ImageView chooseIv = ViewHolder.get(convertView, R.id.iv_choose);
        final TextView cancleTv = ViewHolder.get(convertView, R.id.tv_cancle_music);
        TextView musicNameTv = ViewHolder.get(convertView, R.id.tv_music_name);
        musicNameTv.setText(bgMusic.getName());

        bgMusicRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDownloading) {
                    return;
                }
                //修改前，播放
                if (mChoosePosition != -1 && mChoosePosition == position) {
                    if (mListener != null) {
                        mListener.onPlayMusic();
                    }
                } else {//修改后
                    //之前状态重置
                    if (mChoosePosition != -1 && mChooseView != null && mCancleView != null) {
                        mChooseView.setVisibility(View.INVISIBLE);
                        mCancleView.setVisibility(View.INVISIBLE);
                        notifyDataSetChanged();
                    }
                    //当前状态
                    mChoosePosition = position;
                    mChooseView = chooseIv;
                    mCancleView = cancleTv;
                    mChooseView.setVisibility(View.VISIBLE);
                    mCancleView.setVisibility(View.VISIBLE);
                    if (mListener != null) {
                        mListener.onChoosePosition(position);
                    }
                }
            }
        });


        cancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDownloading) {
                    return;
                }
                // The position is reset before the listener call below, so the listener receives
                // -1.
                mChoosePosition = -1;
                mChooseView.setVisibility(View.INVISIBLE);
                mCancleView.setVisibility(View.INVISIBLE);
                notifyDataSetChanged();
                mChooseView = null;
                mCancleView = null;
                if (mListener != null) {
                    mListener.onChoosePosition(mChoosePosition);
                }
            }
        });

        // Visibility is set from mChoosePosition on every bind, so a reused view never keeps a
        // stale check mark. For example, if row 2 is selected and its view is reused for row 7,
        // this else branch hides both views.
        if (mChoosePosition != -1 && mChoosePosition == position) {
            chooseIv.setVisibility(View.VISIBLE);
            cancleTv.setVisibility(View.VISIBLE);
            mChooseView = chooseIv;
            mCancleView = cancleTv;
        } else {
            chooseIv.setVisibility(View.INVISIBLE);
            cancleTv.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
