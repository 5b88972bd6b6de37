/*
 * Lists a lecture's learning materials in the same row layout as the courseware list, but typed to
 * CloudCourseware and with the tools always shown. Up, down and delete taps pass the row's
 * position to the listener, which changes the shared list and refreshes.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.CloudCourseware;
import com.zalmeren.fClass.util.ViewHolder;

import java.util.List;

/**
 * The learning material rows of a lecture: the name, and tools to move a row up or down or delete
 * it, which the listener carries out on the list.
 */
public class LearningAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * The owner's list, not a copy, so the listener's edits show after notifyDataSetChanged.
     */
    private final List<CloudCourseware> mList;
    private LearningAdapterListener mListener;

    public LearningAdapter(Context context, List<CloudCourseware> list) {
        mContext = context;
        mList = list;
    }

    public void setLearningAdapterListener(LearningAdapterListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_courseware, parent, false);
        }
        TextView name = ViewHolder.get(convertView, R.id.tv_courseware_name);
        // A null element would throw NullPointerException here, since the name is read without a
        // type check.
        name.setText(mList.get(position).getName());
        // A new listener is built on each bind and captures this position, so a recycled row
        // reports its current position.
        View.OnClickListener tool = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the tool taps are ignored.
                if (mListener == null) {
                    return;
                }
                if (v.getId() == R.id.tv_courseware_up) {
                    mListener.onUpLearning(position);
                } else if (v.getId() == R.id.tv_courseware_down) {
                    mListener.onDownLearning(position);
                } else {
                    mListener.onDeleteLearning(position);
                }
            }
        };
        ViewHolder.get(convertView, R.id.tv_courseware_up).setOnClickListener(tool);
        ViewHolder.get(convertView, R.id.tv_courseware_down).setOnClickListener(tool);
        ViewHolder.get(convertView, R.id.tv_courseware_delete).setOnClickListener(tool);
        return convertView;
    }

    public interface LearningAdapterListener {
        void onUpLearning(int position);

        void onDownLearning(int position);

        void onDeleteLearning(int position);
    }
}
