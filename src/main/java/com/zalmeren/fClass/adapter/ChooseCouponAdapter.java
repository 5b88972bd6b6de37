/*
 * Backs a list where the user ticks coupons to apply. Each row shows a Coupon's discount, expiry
 * date, usage scope, circle logo and circle name, plus a check icon that mirrors the coupon's
 * choose flag. Tapping the icon flips that flag directly on the Coupon object in the adapter's
 * list, swaps the icon, and notifies the optional listener. The listener gets the row position on
 * selection and no argument on deselection. Items that are not Coupon instances skip binding, and
 * convertView is returned as passed in.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.Coupon;
import com.zalmeren.fClass.util.DateFormatUtil;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ViewHolder;
import com.zalmeren.fClass.view.CircleImageView;

import java.util.List;

public class ChooseCouponAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    /**
     * Optional. While it is null, taps only toggle the flag and the icon.
     */
    private ChooseCouponAdapterListener mCouponAdapterListener;

    public void setChooseCouponAdapterListener(ChooseCouponAdapterListener couponAdapterListener) {
        mCouponAdapterListener = couponAdapterListener;
    }


    public ChooseCouponAdapter(Context context, List<T> list) {
        this.mContext = context;
        // The caller's list is stored by reference, so later changes to it appear once
        // notifyDataSetChanged is called.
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
        // The position is used as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    /**
     * 获取适用范围名称，1：讲座，2：专题，3：学习圈
     */
    private String getLimitTypeName(int limitType) {
        // Any limitType other than 1, 2 or 3, including 0, gives an empty name.
        String typeName = "";
        if (limitType == 1) {
            typeName = "讲座";
        } else if (limitType == 2) {
            typeName = "专题";
        } else if (limitType == 3) {
            typeName = "学习圈";
        }
        return typeName;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItem(position) instanceof Coupon) {
            final Coupon coupon = (Coupon) getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupon, parent, false);
            }

            RelativeLayout coinRl = ViewHolder.get(convertView, R.id.rl_coin_certificate);
            LinearLayout discountLl = ViewHolder.get(convertView, R.id.ll_discount_coupon);
            TextView useTv = ViewHolder.get(convertView, R.id.tv_use_coupon);
            TextView usePermission = ViewHolder.get(convertView, R.id.tv_use_permission);
            final ImageView chooseIv = ViewHolder.get(convertView, R.id.iv_choose);
            // Visibility is set on every bind, not only when the row is inflated. A recycled row
            // therefore always shows the discount block and check icon, and hides the coin block
            // and the use button.
            coinRl.setVisibility(View.GONE);
            discountLl.setVisibility(View.VISIBLE);
            useTv.setVisibility(View.GONE);
            chooseIv.setVisibility(View.VISIBLE);

            TextView priceTv = ViewHolder.get(convertView, R.id.tv_discount_pirce);
            TextView useTimeTv = ViewHolder.get(convertView, R.id.tv_use_time);

            CircleImageView logoCiv = ViewHolder.get(convertView, R.id.civ_circle_logo);
            TextView circleNameTv = ViewHolder.get(convertView, R.id.tv_circle_name);

            priceTv.setText(StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()));
            useTimeTv.setText("有效期：" + DateFormatUtil.getFormatDateYMD(coupon.getInvalidTime()) + "前使用");
            // The scope text depends on circleId, limitType and limitGoods. For example, circleId
            // 5, limitType 2 and limitGoods 0 picks the second branch, which is filled with the
            // name for type 2. If circleId is 0, or limitType is 0 while limitGoods is above 0, no
            // branch matches and the text is left as it was.
            if (coupon.getCircleId() > 0 && coupon.getLimitType() == 0 && coupon.getLimitGoods() == 0) {
                usePermission.setText(mContext.getString(R.string.use_permission_circle_all));
            } else if (coupon.getCircleId() > 0 && coupon.getLimitType() > 0 && coupon.getLimitGoods() == 0) {
                usePermission.setText(String.format(mContext.getString(R.string.use_permission_circle_appoint_all), getLimitTypeName(coupon.getLimitType())));
            } else if (coupon.getCircleId() > 0 && coupon.getLimitType() > 0 && coupon.getLimitGoods() > 0) {
                usePermission.setText(String.format(mContext.getString(R.string.use_permission_circle_appoint), getLimitTypeName(coupon.getLimitType()), coupon.getGoodsName()));
            }
            ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(coupon.getIcon()), logoCiv, MyApplication.getInstance().mCircleDefaultLogoOptions);
            circleNameTv.setText(coupon.getCircleName());

            // The icon is set from the stored flag on every bind, so a recycled row never shows
            // the check state of a different coupon.
            if (coupon.isChoose()) {
                chooseIv.setImageResource(R.drawable.res_checked);
            } else {
                chooseIv.setImageResource(R.drawable.res_unchecked);
            }
            // A new listener is attached on each bind. It captures this row's coupon and position,
            // so a click acts on the item currently shown. Selecting a coupon does not clear other
            // coupons' flags here; any single-choice rule has to be enforced by the listener.
            chooseIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (coupon.isChoose()) {
                        chooseIv.setImageResource(R.drawable.res_unchecked);
                        coupon.setChoose(false);
                        if (mCouponAdapterListener != null) {
                            mCouponAdapterListener.onCancelChoose();
                        }
                    } else {
                        chooseIv.setImageResource(R.drawable.res_checked);
                        coupon.setChoose(true);
                        if (mCouponAdapterListener != null) {
                            mCouponAdapterListener.onChoose(position);
                        }
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * onChoose receives the tapped position. onCancelChoose receives nothing, so the receiver must
     * work out which coupon was cleared, for example by checking the choose flags.
     */
    public interface ChooseCouponAdapterListener {
        void onChoose(int position);

        void onCancelChoose();
    }
}
