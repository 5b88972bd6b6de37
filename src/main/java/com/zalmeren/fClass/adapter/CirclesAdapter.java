/*
 * Shows circle search results as plain name rows, one per item, reusing recycled row views. The
 * list is kept by reference, not copied, so the owner's changes appear after it calls
 * notifyDataSetChanged.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.CircleClassInfo;
import com.zalmeren.fClass.util.ViewHolder;

import java.util.List;

/**
 * Circles found by name (RelevanceCircleActivity's suggestions): one name a row.
 */
public class CirclesAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public CirclesAdapter(Context context, List<T> dataList) {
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_name, parent, false);
        }
        // An item that is not a CircleClassInfo leaves the name as the recycled row or the layout
        // already had it.
        if (getItem(position) instanceof CircleClassInfo) {
            TextView nameTv = ViewHolder.get(convertView, R.id.tv_circle_name);
            nameTv.setText(((CircleClassInfo) getItem(position)).getName());
        }
        return convertView;
    }
}
