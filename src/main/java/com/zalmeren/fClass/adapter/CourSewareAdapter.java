/*
 * Lists courseware rows, each with a name and up, down and delete buttons. The adapter never edits
 * the list itself: it passes the tapped row's position to the listener, which changes the shared
 * list and refreshes. setHideToolView hides or shows every row's buttons and redraws at once.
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
 * The courseware rows of a lecture: the name, and tools to move a row up or down or delete it,
 * which the listener carries out on the list.
 */
public class CourSewareAdapter<T> extends BaseAdapter {
    private final Context mContext;
    /**
     * The owner's list, not a copy, so edits made by the listener show after notifyDataSetChanged.
     */
    private final List<T> mList;
    private CourSewareAdapterListener mListener;
    /**
     * False by default, so the tools show until setHideToolView(true) is called.
     */
    private boolean mHideToolView;

    public CourSewareAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    public void setCourSewareAdapterListener(CourSewareAdapterListener listener) {
        mListener = listener;
    }

    /** true hides the row tools, so the rows can't be moved or deleted. */
    public void setHideToolView(boolean hide) {
        mHideToolView = hide;
        // Redraws so rows already on screen pick up the change.
        notifyDataSetChanged();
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
        T item = mList.get(position);
        TextView name = ViewHolder.get(convertView, R.id.tv_courseware_name);
        // Items that are not CloudCourseware show String.valueOf, which gives "null" for a null
        // item.
        name.setText(item instanceof CloudCourseware ? ((CloudCourseware) item).getName() : String.valueOf(item));
        ViewHolder.get(convertView, R.id.ll_courseware_tool).setVisibility(mHideToolView ? View.GONE : View.VISIBLE);
        // A new listener is built on each bind and captures this position, so a recycled row
        // reports the position it shows now, not its old one.
        View.OnClickListener tool = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the tool taps do nothing.
                if (mListener == null) {
                    return;
                }
                if (v.getId() == R.id.tv_courseware_up) {
                    mListener.onUpCourSeware(position);
                } else if (v.getId() == R.id.tv_courseware_down) {
                    mListener.onDownCourSeware(position);
                } else {
                    mListener.onDeleteCourSeware(position);
                }
            }
        };
        ViewHolder.get(convertView, R.id.tv_courseware_up).setOnClickListener(tool);
        ViewHolder.get(convertView, R.id.tv_courseware_down).setOnClickListener(tool);
        ViewHolder.get(convertView, R.id.tv_courseware_delete).setOnClickListener(tool);
        return convertView;
    }

    public interface CourSewareAdapterListener {
        void onUpCourSeware(int position);

        void onDownCourSeware(int position);

        void onDeleteCourSeware(int position);
    }
}
