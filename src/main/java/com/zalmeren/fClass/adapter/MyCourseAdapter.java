/*
 * Binds the user's circle summaries to list rows. Each row is inflated from item_my_course or
 * reused, and it shows a circle's name and its lecture count. The list view calls getCount, then
 * getView for each visible position, and the adapter reads the caller's list directly without
 * keeping its own copy.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.BriefUserCircles;
import com.zalmeren.fClass.util.ViewHolder;

import java.util.List;

/**
 * 我的课程：用户的学习圈，每行圈名与讲座数
 */
public class MyCourseAdapter<T> extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list itself, not a copy, so after changing it the caller calls
     * notifyDataSetChanged for the rows to follow.
     */
    private List<T> mDataList;

    public MyCourseAdapter(Context context, List<T> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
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
        // The position doubles as the id, so a row's id changes when items are inserted or removed
        // ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_course, parent, false);
        }
        // Only BriefUserCircles items fill the row; for any other item type the row is returned
        // without its text being set.
        if (getItem(position) instanceof BriefUserCircles) {
            BriefUserCircles circle = (BriefUserCircles) getItem(position);
            TextView nameTv = ViewHolder.get(convertView, R.id.tv_circle_name);
            TextView lectureNumTv = ViewHolder.get(convertView, R.id.tv_circle_lecture_num);
            nameTv.setText(circle.getCircleName());
            // The lecture count is passed as the argument of the home_circle_lecture_num format
            // string.
            lectureNumTv.setText(mContext.getString(R.string.home_circle_lecture_num, circle.getLectureNum()));
        }
        return convertView;
    }
}
