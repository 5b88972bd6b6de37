/*
 * Adapts a list into rows for a circle's coupons. Each Coupon row gets a background picked by
 * coupon type, its discount prefixed with a yen sign, and a claimed or claim label taken from its
 * get flag. The rows are display-only, since no click handling is set here. Items that are not
 * Coupon instances return convertView unchanged.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.Coupon;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ViewHolder;

import java.util.List;

/**
 * 圈子专属优惠券列表适配器
 */

public class CircleCouponAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public CircleCouponAdapter(Context context, List<T> list) {
        this.mContext = context;
        // The list is kept by reference; call notifyDataSetChanged after changing it.
        this.mDataList = list;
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
        if (getItem(position) instanceof Coupon){
            Coupon coupon=(Coupon)getItem(position);

            if (convertView==null){
                convertView= LayoutInflater.from(mContext).inflate(R.layout.item_circle_coupons,parent,false);
            }
            // A background is set only for coupon types 1, 2 and 3. Any other type leaves whatever
            // background the recycled view already had.
            RelativeLayout mBgRl =ViewHolder.get(convertView,R.id.rl_coupon);
            TextView mDiscountTv =ViewHolder.get(convertView,R.id.tv_coupon_discount);
            TextView mStateTv =ViewHolder.get(convertView,R.id.tv_coupon_get_state);

            // 按优惠券类型设置背景
            if (coupon.getCouponType()==1){
                mBgRl.setBackgroundResource(R.drawable.coupon_circle_green);
            }else if (coupon.getCouponType()==2){
                mBgRl.setBackgroundResource(R.drawable.coupon_circle_blue);
            }else if (coupon.getCouponType()==3){
                mBgRl.setBackgroundResource(R.drawable.coupon_circle_violet);
            }

            mDiscountTv.setText("￥"+ StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()));
            // The label is set in both branches, so a recycled row always matches the current
            // coupon's claim state.
            if (coupon.isGet()){
                mStateTv.setText("已领");
            }else{
                mStateTv.setText("领取");
            }
        }

        return convertView;
    }
}
