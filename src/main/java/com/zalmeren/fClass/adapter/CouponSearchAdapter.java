/*
 * Shows a mixed list of CouponCircle and SimpleGoods.RowsBean items, displaying only each item's
 * name in the item_circle_class layout.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.CouponCircle;
import com.zalmeren.fClass.bean.SimpleGoods;
import com.zalmeren.fClass.util.ViewHolder;

import java.util.List;

public class CouponSearchAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public CouponSearchAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        // The list given to the constructor must be non-null.
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Both types use the same layout and text view, so a recycled row of either type can be
        // reused for the other.
        if (getItem(position) instanceof CouponCircle) {
            CouponCircle couponCircle = (CouponCircle) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_class, parent, false);
            }
            TextView nameTv = ViewHolder.get(convertView, R.id.tv_circle_name);
            nameTv.setText(couponCircle.getName());
        } else if (getItem(position) instanceof SimpleGoods.RowsBean) {
            SimpleGoods.RowsBean rowsBean = (SimpleGoods.RowsBean) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_class, parent, false);
            }
            TextView nameTv = ViewHolder.get(convertView, R.id.tv_circle_name);
            nameTv.setText(rowsBean.getName());
        }
        // An item of any other type returns convertView unchanged, which may be null.
        return convertView;
    }


}
