/*
 * Lists local files as rows, each showing a kind icon, the file name and its last-modified date.
 * The caller supplies the list and must call setFileKind before any row is drawn, because getView
 * calls equals on mFileKind to pick the icon. Elements that are not File objects are not bound.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.util.ViewHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class LocalFileAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    /**
     * One kind covers the whole list, not each file. It must equal one of the file_kind_* resource
     * strings to set an icon; any other value leaves whatever icon the recycled view already
     * showed.
     */
    private String mFileKind;
    private SimpleDateFormat mFormat;

    public LocalFileAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
        // The pattern keeps only year, month and day, so the time of day is dropped from every
        // row.
        mFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    public void setFileKind(String kind) {
        mFileKind = kind;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // T is unconstrained, so the element type is checked here; for any other element
        // convertView is returned just as it was passed in.
        if(getItem(position) instanceof File) {
            File file = (File) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_local_file, parent, false);
            }

            ImageView kindIconIv = ViewHolder.get(convertView, R.id.iv_file_kind);
            TextView fileNameTv = ViewHolder.get(convertView, R.id.tv_local_file_name);
            TextView fileTimeTv = ViewHolder.get(convertView, R.id.tv_local_file_time);

            if (mFileKind.equals(mContext.getString(R.string.file_kind_audio))) {
                kindIconIv.setImageResource(R.drawable.cloud_mp3);
            } else if (mFileKind.equals(mContext.getString(R.string.file_kind_doc))) {
                kindIconIv.setImageResource(R.drawable.cloud_doc);
            } else if (mFileKind.equals(mContext.getString(R.string.file_kind_pdf))) {
                kindIconIv.setImageResource(R.drawable.cloud_pdf);
            } else if (mFileKind.equals(mContext.getString(R.string.file_kind_ppt))) {
                kindIconIv.setImageResource(R.drawable.cloud_ppt);
            } else if (mFileKind.equals(mContext.getString(R.string.file_kind_zip))) {
                kindIconIv.setImageResource(R.drawable.cloud_zip);
            }

            fileNameTv.setText(file.getName());
            // File.lastModified gives epoch milliseconds, or 0 when the file is missing or cannot
            // be read, and DateFormat.format accepts that long as a Number.
            fileTimeTv.setText(mFormat.format(file.lastModified()));
        }

        return convertView;
    }
}
