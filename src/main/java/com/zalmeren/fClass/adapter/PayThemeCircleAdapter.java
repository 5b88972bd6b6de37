/*
 * Lists the learning circles a topic belongs to, one name per row of item_pay_theme_circle,
 * reusing a row when the list view passes one back.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.LearningCircle;
import com.zalmeren.fClass.util.ViewHolder;

import java.util.List;

/**
 * 专题所属学习圈：每行学习圈名称
 */
public class PayThemeCircleAdapter<T> extends BaseAdapter {
    /**
     * Both fields are final: the adapter keeps the same context and the caller's own list for its
     * whole life, so data changes go through that list and notifyDataSetChanged.
     */
    private final Context mContext;
    private final List<T> mDataList;

    public PayThemeCircleAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pay_theme_circle, parent, false);
        }
        // Items other than LearningCircle are returned without their name being set.
        if (getItem(position) instanceof LearningCircle) {
            TextView nameTv = ViewHolder.get(convertView, R.id.tv_theme_circle_name);
            nameTv.setText(((LearningCircle) getItem(position)).getName());
        }
        return convertView;
    }
}
