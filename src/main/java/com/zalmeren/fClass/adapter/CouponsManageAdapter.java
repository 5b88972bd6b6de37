/*
 * Renders a coupon management list whose items may be Coupon objects or CouponData records, and
 * picks the row layout for each item by its runtime type. Coupon rows show a card whose colours,
 * icons, buttons and texts depend on the coupon's state, coupon type, limit type, target user,
 * validity and public flag. CouponData rows show who claimed a coupon, when they claimed it and
 * whether they used it. The adapter is itself the click listener for five controls on a coupon
 * card: each control carries its row position as a tag, and onClick maps the control's id to one
 * CouponsManageAdapterListener callback with that position.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.Coupon;
import com.zalmeren.fClass.bean.CouponData;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 优惠券管理
 */

public class CouponsManageAdapter<T> extends BaseAdapter implements View.OnClickListener {

    /**
     * Used to inflate rows and to read strings and colours while binding.
     */
    private Context mContext;
    /**
     * The caller's list is stored as given, not copied, so changes the caller makes to it show up
     * after the next notifyDataSetChanged.
     */
    private List<T> mDataList;
    /**
     * Stays null until a listener is set; onClick checks for null before every callback, so clicks
     * before then do nothing.
     */
    private CouponsManageAdapterListener mCouponAdapterListener;

    /**
     * Passing null again makes every later button click a no-op.
     */
    public void setCouponsManageAdapterListener(CouponsManageAdapterListener couponAdapterListener) {
        this.mCouponAdapterListener = couponAdapterListener;
    }

    public CouponsManageAdapter(Context context, List<T> dataList) {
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

    /**
     * The id is just the position, so ids do not follow an item when the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Coupon and CouponData items each get their own layout and binding; for an item of any other
     * type, convertView is returned as it came in.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem is called again for the cast because the list is typed as T and only the
        // instanceof check makes the cast to Coupon valid.
        if (getItem(position) instanceof Coupon) {
            Coupon coupon = (Coupon) getItem(position);
            // A recycled row still shows the previous coupon, so every view below has to be set on
            // each call. That is why each branch sets visibility and colour both ways. A recycled
            // details row has none of these views, so a coupon row is inflated in its place.
            if (convertView == null || convertView.findViewById(R.id.ll_discount_info) == null) {
                // Passing parent with attachToRoot false lets the row take its layout params from
                // the list without being added to it here.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_admin_coupon, parent, false);
            }
            LinearLayout mDiscountInfoLl = ViewHolder.get(convertView, R.id.ll_discount_info);

            ImageView mCouponStateIv = ViewHolder.get(convertView, R.id.iv_coupon_state);

            TextView mCouponTypeTv = ViewHolder.get(convertView, R.id.tv_coupon_type);
            TextView mLimitGoodsMoneyTv = ViewHolder.get(convertView, R.id.tv_limit_goods_money);

            TextView mLimitGoodsStrategyTv = ViewHolder.get(convertView, R.id.tv_limit_goods_strategy);

            TextView mCouponKindTv = ViewHolder.get(convertView, R.id.tv_coupon_kind);
            TextView mTargetUserTv = ViewHolder.get(convertView, R.id.tv_target_user);
            TextView mGetGoodsStarttimeTv = ViewHolder.get(convertView, R.id.tv_get_goods_starttime);
            TextView mGoodsStarttimeTv = ViewHolder.get(convertView, R.id.tv_limit_goods_starttime);
            TextView mCouponGoodsNameTv = ViewHolder.get(convertView, R.id.tv_coupon_goods_name);
            TextView mIssueNumTv = ViewHolder.get(convertView, R.id.tv_issue_num);
            TextView mIssueNumLeftTv = ViewHolder.get(convertView, R.id.tv_issue_num_left);

            RelativeLayout mCouponEndtimeRl = ViewHolder.get(convertView, R.id.rl_coupon_endtime);
            TextView mCouponEndtimeTv = ViewHolder.get(convertView, R.id.tv_coupon_endtime);
            TextView mCouponEndtimeLeftTv = ViewHolder.get(convertView, R.id.tv_coupon_endtime_left);

            RelativeLayout mCouponDaysRl = ViewHolder.get(convertView, R.id.rl_validity_day);
            TextView mCouponDaysTv = ViewHolder.get(convertView, R.id.tv_coupon_validity_day);
            TextView mCouponDaysLeftTv = ViewHolder.get(convertView, R.id.tv_coupon_validity_day_left);

            TextView mCouponModifyTv = ViewHolder.get(convertView, R.id.tv_coupon_modify);
            TextView mCouponCircleNameTv = ViewHolder.get(convertView, R.id.tv_coupon_circle_name);
            LinearLayout mUnusedOperateLl = ViewHolder.get(convertView, R.id.ll_unused_operate);
            TextView mDeleteTv = ViewHolder.get(convertView, R.id.tv_delete_coupon);
            TextView mEditTv = ViewHolder.get(convertView, R.id.tv_edit_coupon);
            TextView mStartUseTv = ViewHolder.get(convertView, R.id.tv_start_use_coupon);
            TextView mStopUseTv = ViewHolder.get(convertView, R.id.tv_stop_use_coupon);
            ImageView mPrivateIv = ViewHolder.get(convertView, R.id.tv_coupon_private);
            // A new formatter is built on each bind; the pattern gives minute precision for the
            // receive, start and end times below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            LinearLayout mSponsorLl = ViewHolder.get(convertView, R.id.ll_sponsor);
            TextView mSponsorOneTv = ViewHolder.get(convertView, R.id.tv_sponsor_one);
            TextView mSponsorTwoTv = ViewHolder.get(convertView, R.id.tv_sponsor_two);
            TextView mSponsorThreeTv = ViewHolder.get(convertView, R.id.tv_sponsor_three);

            // A null or empty sponsor hides the whole sponsor block; otherwise the first two texts
            // get the full sponsor string.
            if (TextUtils.isEmpty(coupon.getSponsor())) {
                mSponsorLl.setVisibility(View.GONE);
            } else {
                mSponsorLl.setVisibility(View.VISIBLE);
                mSponsorTwoTv.setText(coupon.getSponsor());
                mSponsorOneTv.setText(coupon.getSponsor());

                // The third text keeps only the last 12 characters: a 15-character sponsor shows
                // characters 3 to 14, while exactly 12 gives substring(0), the whole string.
                if (coupon.getSponsor().length() >= 12) {
                    mSponsorThreeTv.setText(coupon.getSponsor().substring((coupon.getSponsor().length()) - 12));
                } else {
                    mSponsorThreeTv.setText(coupon.getSponsor());
                }
            }

            // State 0 draws a grey card with the unused icon, shows the delete/edit/start buttons,
            // hides the stop button, labels the receive start as unspecified and greys every
            // detail text.
            if (coupon.getState() == 0) {
                mDiscountInfoLl.setBackgroundResource(R.drawable.coupon_admin_goods_gray);
                mCouponStateIv.setImageResource(R.drawable.coupon_unused);
                mUnusedOperateLl.setVisibility(View.VISIBLE);
                mStopUseTv.setVisibility(View.GONE);
                mGetGoodsStarttimeTv.setText(mContext.getString(R.string.get_coupon_starttime_colon) + mContext.getString(R.string.unspecified));

                mCouponKindTv.setTextColor(mContext.getResources().getColor(R.color.gray_dd));
                mTargetUserTv.setTextColor(mContext.getResources().getColor(R.color.gray_dd));
                mGetGoodsStarttimeTv.setTextColor(mContext.getResources().getColor(R.color.gray_dd));
                mGoodsStarttimeTv.setTextColor(mContext.getResources().getColor(R.color.gray_dd));
                mCouponGoodsNameTv.setTextColor(mContext.getResources().getColor(R.color.gray_dd));
                mIssueNumTv.setTextColor(mContext.getResources().getColor(R.color.gray_dd));
                mCouponDaysTv.setTextColor(mContext.getResources().getColor(R.color.gray_dd));
                mCouponEndtimeTv.setTextColor(mContext.getResources().getColor(R.color.gray_dd));
                mIssueNumLeftTv.setTextColor(mContext.getResources().getColor(R.color.gray_dd));
                mCouponEndtimeLeftTv.setTextColor(mContext.getResources().getColor(R.color.gray_dd));
                mCouponDaysLeftTv.setTextColor(mContext.getResources().getColor(R.color.gray_dd));

            } else {
                // Any non-zero state picks its icon by comparing the receive time with the current
                // clock in milliseconds: a future receive time gives the yellow icon and no
                // buttons, a past or present one gives the green icon and only the stop button.
                if (coupon.getReceiveTime() > System.currentTimeMillis()) {
                    mCouponStateIv.setImageResource(R.drawable.coupon_use_yellow);
                    mUnusedOperateLl.setVisibility(View.GONE);
                    mStopUseTv.setVisibility(View.GONE);
                } else {
                    mCouponStateIv.setImageResource(R.drawable.coupon_use_green);
                    mUnusedOperateLl.setVisibility(View.GONE);
                    mStopUseTv.setVisibility(View.VISIBLE);
                }
                // Only coupon types 1, 2 and 3 set a card background in this branch.
                if (coupon.getCouponType() == 1) {
                    mDiscountInfoLl.setBackgroundResource(R.drawable.coupon_type_common_green);
                } else if (coupon.getCouponType() == 2) {
                    mDiscountInfoLl.setBackgroundResource(R.drawable.coupon_type_limit_blue);
                } else if (coupon.getCouponType() == 3) {
                    mDiscountInfoLl.setBackgroundResource(R.drawable.coupon_type_goods_violet);
                }

                // Non-zero states show the actual receive time, for example a receive time at noon
                // on some day shows that date followed by 12:00.
                mGetGoodsStarttimeTv.setText(mContext.getResources().getString(R.string.get_coupon_starttime_colon) + sdf.format(new Date(coupon.getReceiveTime())));
                // These colour calls mirror the grey ones in the state 0 branch, so a recycled row
                // that was grey gets its normal text colour back.
                mCouponKindTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                mTargetUserTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                mGetGoodsStarttimeTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                mGoodsStarttimeTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                mCouponGoodsNameTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                mIssueNumTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                mCouponDaysTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                mCouponEndtimeTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                mIssueNumLeftTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                mCouponEndtimeLeftTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                mCouponDaysLeftTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));

            }

            // Coupon type sets the title and the kind line; only type 3 shows the goods name line,
            // while the other types hide it but keep its space with INVISIBLE.
            if (coupon.getCouponType() == 1) {
                mCouponTypeTv.setText(mContext.getString(R.string.common_use_coupon));
                mCouponGoodsNameTv.setVisibility(View.INVISIBLE);
                mCouponKindTv.setText(mContext.getString(R.string.limit_kind_colon) + ("通用"));
            } else if (coupon.getCouponType() == 2) {
                mCouponTypeTv.setText(mContext.getString(R.string.limit_kind_coupon));
                mCouponGoodsNameTv.setVisibility(View.INVISIBLE);
                // Limit types 1 to 3 each pick a kind label; any other value leaves the kind text
                // as it was.
                if (coupon.getLimitType() == 1) {
                    mCouponKindTv.setText(mContext.getString(R.string.limit_kind_colon) + ("讲座"));
                } else if (coupon.getLimitType() == 2) {
                    mCouponKindTv.setText(mContext.getString(R.string.limit_kind_colon) + ("专题"));
                } else if (coupon.getLimitType() == 3) {
                    mCouponKindTv.setText(mContext.getString(R.string.limit_kind_colon) + ("会员"));
                }
            } else if (coupon.getCouponType() == 3) {
                mCouponTypeTv.setText(mContext.getString(R.string.limit_goods_coupon));
                mCouponGoodsNameTv.setVisibility(View.VISIBLE);
                // For type 3 the goods name line first shows the template name.
                mCouponGoodsNameTv.setText(mContext.getString(R.string.goods_name_colon) + (coupon.getTempletName()));
                if (coupon.getLimitType() == 1) {
                    mCouponKindTv.setText(mContext.getString(R.string.limit_kind_colon) + ("讲座"));
                } else if (coupon.getLimitType() == 2) {
                    mCouponKindTv.setText(mContext.getString(R.string.limit_kind_colon) + ("专题"));
                } else if (coupon.getLimitType() == 3) {
                    mCouponKindTv.setText(mContext.getString(R.string.limit_kind_colon) + ("会员"));
                    // With limit type 3 the goods name line is set again, now to the circle name,
                    // replacing the template name set above.
                    mCouponGoodsNameTv.setText(mContext.getString(R.string.goods_name_colon) + (coupon.getCircleName()));
                }
            }

            // The discount amount goes through StringUtils.getKeepTwoDecimalsOrInteger before the
            // currency sign is added.
            mLimitGoodsMoneyTv.setText("￥" + StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()));
            // The strategy line joins the minimum requirement, used as-is, with the discount,
            // formatted the same way as the amount line above.
            mLimitGoodsStrategyTv.setText("满" + coupon.getMinRequire()  + "减" + StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()) + "元");
            // Target user values 1, 2 and 3 map to inside, outside and all-circle labels; other
            // values leave the text unchanged.
            if (coupon.getTargetUser() == 1) {
                mTargetUserTv.setText(mContext.getString(R.string.target_user_colon) + mContext.getString(R.string.circle_inside));
            } else if (coupon.getTargetUser() == 2) {
                mTargetUserTv.setText(mContext.getString(R.string.target_user_colon) + mContext.getString(R.string.circle_outside));
            } else if (coupon.getTargetUser() == 3) {
                mTargetUserTv.setText(mContext.getString(R.string.target_user_colon) + mContext.getString(R.string.circle_all));
            }

            // The coupon start line formats validTime with the same minute-precision pattern.
            mGoodsStarttimeTv.setText(mContext.getString(R.string.coupon_starttime_colon) + sdf.format(new Date(coupon.getValidTime())));
            // The issue count reads as now over max, for example 3 claimed of 100 shows "3/100".
            mIssueNumTv.setText(coupon.getNowNum() + "/" + coupon.getMaxNum());

            // A positive validity length shows the days block and hides the end time, so validLen
            // 7 shows 7 followed by the day unit; zero or less shows the absolute invalidTime
            // instead.
            if (coupon.getValidLen() > 0) {
                mCouponEndtimeRl.setVisibility(View.GONE);
                mCouponDaysRl.setVisibility(View.VISIBLE);
                mCouponDaysTv.setText(coupon.getValidLen() + "天");
            } else {
                mCouponEndtimeRl.setVisibility(View.VISIBLE);
                mCouponDaysRl.setVisibility(View.GONE);
                mCouponEndtimeTv.setText(sdf.format(new Date(coupon.getInvalidTime())));
            }

            mCouponCircleNameTv.setText(coupon.getCircleName());

            // The private marker shows only when the coupon is not public.
            if (coupon.ispublic()) {
                mPrivateIv.setVisibility(View.GONE);
            } else {
                mPrivateIv.setVisibility(View.VISIBLE);
            }


            // Each action control gets the row's position as a boxed Integer tag on every bind, so
            // a recycled control reports its current row; onClick casts this tag back to Integer.
            mCouponModifyTv.setTag(position);
            mCouponModifyTv.setOnClickListener(this);

            mDeleteTv.setTag(position);
            mDeleteTv.setOnClickListener(this);

            mEditTv.setTag(position);
            mEditTv.setOnClickListener(this);

            mStartUseTv.setTag(position);
            mStartUseTv.setOnClickListener(this);

            mStopUseTv.setTag(position);
            mStopUseTv.setOnClickListener(this);

        } else if (getItem(position) instanceof CouponData) {
            // Claim detail rows use their own layout, re-inflated whenever the recycled view lacks
            // the nickname view.
            CouponData couponData = (CouponData) getItem(position);
            if (convertView == null || convertView.findViewById(R.id.tv_coupon_nickname) == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupon_details, parent, false);
            }

            TextView nickNameTv = ViewHolder.get(convertView, R.id.tv_coupon_nickname);
            TextView telTv = ViewHolder.get(convertView, R.id.tv_coupon_tel);
            TextView getTimeTv = ViewHolder.get(convertView, R.id.tv_get_time);
            TextView useTimeTv = ViewHolder.get(convertView, R.id.tv_use_time);
            View unusedView = ViewHolder.get(convertView, R.id.unused_view);

            // Claim dates are shown without the time, unlike the coupon card.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            nickNameTv.setText(couponData.getUsername());

            // The telephone number goes through StringUtils.getHideTelephone before display.
            telTv.setText(StringUtils.getHideTelephone(couponData.getTelephone()));

            getTimeTv.setText(sdf.format(new Date(couponData.getGetTime())));
            // A positive used time counts as used and shows its date; zero or less hides the date
            // and shows unusedView instead, and both branches set both views for recycled rows.
            if (couponData.getUsedTime() > 0) {
                useTimeTv.setVisibility(View.VISIBLE);
                unusedView.setVisibility(View.GONE);
                useTimeTv.setText(sdf.format(new Date(couponData.getUsedTime())));
            } else {
                useTimeTv.setVisibility(View.GONE);
                unusedView.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The clicked control's id picks the callback, and the position comes from the tag set in
        // getView; ids outside the five cases are ignored.
        switch (view.getId()) {
            case R.id.tv_coupon_modify:
                if (mCouponAdapterListener != null) {
                    mCouponAdapterListener.onModify((Integer) view.getTag());
                }
                break;

            case R.id.tv_delete_coupon:
                if (mCouponAdapterListener != null) {
                    mCouponAdapterListener.onDelete((Integer) view.getTag());
                }
                break;

            case R.id.tv_edit_coupon:
                if (mCouponAdapterListener != null) {
                    mCouponAdapterListener.onEdit((Integer) view.getTag());
                }
                break;

            case R.id.tv_start_use_coupon:
                if (mCouponAdapterListener != null) {
                    mCouponAdapterListener.onStartUse((Integer) view.getTag());
                }
                break;

            case R.id.tv_stop_use_coupon:
                if (mCouponAdapterListener != null) {
                    mCouponAdapterListener.onStopUse((Integer) view.getTag());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Callbacks for the five coupon card controls; each gets the position of the clicked row in
     * the list passed to the constructor.
     */
    public interface CouponsManageAdapterListener {
        void onModify(int position);

        void onDelete(int position);

        void onEdit(int position);

        void onStartUse(int position);

        void onStopUse(int position);
    }
}
