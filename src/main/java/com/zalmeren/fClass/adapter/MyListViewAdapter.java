/*
 * Binds lectures or topics to rows of the item_lecture layout, each with a name line and a second
 * line. For a lecture the second line is its start time, for a topic its lecture count. getView
 * picks the case by the item's runtime type, so one list may mix both kinds.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.NewChairs;
import com.zalmeren.fClass.bean.Topic;
import com.zalmeren.fClass.util.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 讲座列表：每行讲座名称与开始时间；专题列表：每行专题名称与讲座数
 */
public class MyListViewAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    /**
     * One formatter per adapter, built once and reused for every row; it formats in the device's
     * default time zone and locale.
     */
    private SimpleDateFormat mSdf;

    public MyListViewAdapter(Context context, List<T> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
        mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    /**
     * Whether the rows hide their tags (a lecture's kind and state). These rows show only the name
     * and the start time, so no tag is drawn either way.
     */
    public void setHideTag(boolean hideTag, int tagType, boolean hideState) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lecture, parent, false);
        }
        // Lectures are checked first; an item that is neither a lecture nor a Topic is returned
        // without its text being set.
        if (getItem(position) instanceof NewChairs.LectureListEntity) {
            NewChairs.LectureListEntity lecture = (NewChairs.LectureListEntity) getItem(position);
            TextView nameTv = ViewHolder.get(convertView, R.id.tv_lecture_name);
            TextView timeTv = ViewHolder.get(convertView, R.id.tv_lecture_time);
            nameTv.setText(lecture.getName());
            // Date takes getStarttime as milliseconds since the epoch; the result is shown as
            // year-month-day hour:minute inside the home_lecture_start_time string.
            timeTv.setText(mContext.getString(R.string.home_lecture_start_time, mSdf.format(new Date(lecture.getStarttime()))));
        } else if (getItem(position) instanceof Topic) {
            // A topic reuses the lecture row: its title goes in the name view, and its lecture
            // count goes in the time view through the same string the course list uses.
            Topic topic = (Topic) getItem(position);
            ((TextView) ViewHolder.get(convertView, R.id.tv_lecture_name)).setText(topic.getTitle());
            ((TextView) ViewHolder.get(convertView, R.id.tv_lecture_time)).setText(
                    mContext.getString(R.string.home_circle_lecture_num, topic.getLectureNum()));
        }
        return convertView;
    }
}
