package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.LearningCircle;
import com.zalmeren.fClass.util.DisplayUtil;
import com.zalmeren.fClass.util.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's circles as a tree (MyAllCirclesActivity): a row a top circle, and under it its
 * expanded children, level 2 rows each followed by their level 3 rows. Published circles
 * expand ("展开"/"收起"); unpublished ones can be deleted. Positions given to the listener: the
 * top row's, and the child's in its parent's list (-1 = the top row itself).
 */
public class CircleSpreadAdapter<T> extends BaseAdapter {
    private static final int FLAG_SPREAD = 0, FLAG_COLLAPSE = 1;
    private Context mContext;
    private List<T> mDataList;
    /** The shown children of each top circle, by the circle (a reloaded list has new ones). */
    private Map<Object, List<LearningCircle>> mChildCircles = new HashMap<>();
    private int mPublishType = 1;
    /** False while an expansion is loading: another tap waits for it. */
    private boolean mIsParentClickAble = true;
    private CircleParentAdapterListener mCircleParentListener;

    public CircleSpreadAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public void setCircleParentListener(CircleParentAdapterListener listener) {
        mCircleParentListener = listener;
    }

    public void setPublishType(int publishType) {
        mPublishType = publishType;
    }

    public void setmIsParentClickAble(boolean isParentClickAble) {
        mIsParentClickAble = isParentClickAble;
    }

    public void setmChildCircles(int parentPosition, List<LearningCircle> childCircles) {
        mChildCircles.put(mDataList.get(parentPosition), childCircles);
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_spread, parent, false);
        }
        LearningCircle circle = (LearningCircle) getItem(position);
        List<LearningCircle> children = mChildCircles.get(circle);
        final boolean spread = children != null && children.size() > 0;
        bindRow(convertView, circle, spread, position, -1);
        TextView deleteTv = ViewHolder.get(convertView, R.id.tv_delete_circle);
        deleteTv.setVisibility(mPublishType == 0 ? View.VISIBLE : View.GONE);
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCircleParentListener != null) {
                    mCircleParentListener.onDeleteCircle(position, -1);
                }
            }
        });
        LinearLayout childrenLl = ViewHolder.get(convertView, R.id.ll_child_circles);
        childrenLl.removeAllViews();
        if (spread) {
            for (int i = 0; i < children.size(); i++) {
                View row = LayoutInflater.from(mContext).inflate(R.layout.item_circle_spread_child, childrenLl, false);
                LearningCircle child = children.get(i);
                boolean childSpread = i + 1 < children.size() && children.get(i + 1).getLevel() > child.getLevel();
                bindRow(row, child, childSpread, position, i);
                row.setPadding(DisplayUtil.dip2px(mContext, 16 * (child.getLevel() - 1)), 0, 0, 0);
                childrenLl.addView(row);
            }
        }
        return convertView;
    }

    /** Name, tap to open, and the expand control of a row (none on level 3, nor unpublished). */
    private void bindRow(View row, LearningCircle circle, final boolean spread, final int parentPosition, final int childPosition) {
        TextView nameTv = ViewHolder.get(row, R.id.tv_circle_name);
        nameTv.setText(circle.getName());
        nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCircleParentListener != null) {
                    mCircleParentListener.onItemClicked(parentPosition, childPosition);
                }
            }
        });
        TextView spreadTv = ViewHolder.get(row, R.id.tv_spread);
        spreadTv.setVisibility(mPublishType == 1 && circle.getLevel() < 3 ? View.VISIBLE : View.GONE);
        spreadTv.setText(spread ? R.string.circle_collapse : R.string.circle_spread);
        spreadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsParentClickAble || mCircleParentListener == null) {
                    return;
                }
                mIsParentClickAble = false;
                mCircleParentListener.onSpread(parentPosition, childPosition, spread ? FLAG_COLLAPSE : FLAG_SPREAD);
            }
        });
    }

    public interface CircleParentAdapterListener {
        /** flag 1 collapses the row, else it expands. */
        void onSpread(int parentPosition, int childPosition, int flag);

        void onItemClicked(int parentPosition, int childPosition);

        void onDeleteCircle(int parentPosition, int childPosition);
    }
}
