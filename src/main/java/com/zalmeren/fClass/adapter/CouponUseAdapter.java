/*
 * Binds a list of coupon records to rows of one shared layout that holds three alternative card
 * sections, one per coupon type. getView shows the matching section and hides the other two. It
 * fills the amount, minimum-spend text, validity dates, sponsor and action label, and grays the
 * card out in used or expired mode. mUseType and mCircleName are read at bind time, so they must
 * be set before rows are drawn. Taps on an action area pass the row position, stored as the view's
 * tag, to the registered listener. updataView and updataMyListView later refresh just that row's
 * action label.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.Coupon;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ViewHolder;
import com.zalmeren.fClass.view.CircleImageView;
import com.zalmeren.fClass.view.MyListView;
import com.zalmeren.fClass.view.xListView.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows are bound only for items that are Coupon instances, whatever T is; any other item gets the
 * recycled view back untouched.
 */
public class CouponUseAdapter<T> extends BaseAdapter implements View.OnClickListener {
    /**
     * Used to inflate rows, resolve strings and colors, and format labels.
     */
    private Context mContext;
    /**
     * Kept as the caller's list reference, so getCount and getItem see later changes the caller
     * makes to that list.
     */
    private List<T> mDataList;
    /**
     * Fallback name for membership goods coupons whose own circle name is empty; it stays an empty
     * string until setCircleName is called.
     */
    private String mCircleName = "";
    /**
     * The default 0 matches none of the listed modes and falls through to the all-coupons branch
     * in getView, the only branch that checks whether the coupon's quota is used up.
     */
    private int mUseType = 0; //1：可使用  2：已使用  3：已过期
    /**
     * May be null, in which case taps on action areas are ignored.
     */
    private CouponUseAdapterListener mCouponUseAdapterListener;

    public CouponUseAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public void setCouponUseAdapterListener(CouponUseAdapterListener couponUseAdapterListener) {
        mCouponUseAdapterListener = couponUseAdapterListener;
    }

    @Override
    public void onClick(View v) {
        // The three action containers share this one listener; each carries its row position as
        // the tag set during getView.
        switch (v.getId()) {
            case R.id.ll_common_immediate_use:
            case R.id.ll_limit_kind_immediate_use:
            case R.id.ll_limit_goods_immediate_use:
                if (mCouponUseAdapterListener != null) {
                    // The tag was set from an int position, so the cast unboxes it back to the
                    // adapter position. The listener decides what claiming or using means.
                    mCouponUseAdapterListener.onGetCoupon((Integer) v.getTag());
                }
                break;
        }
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
        // Row ids are just positions, so ids are not stable across list changes.
        return position;
    }

    /**
     * Changing the mode does not redraw existing rows by itself; it takes effect the next time
     * getView runs.
     */
    public void setUseType(int useType) {
        mUseType = useType;
    }

    /**
     * Read only for type 3 coupons with limit type 3 whose own circle name is empty.
     */
    public void setCircleName(String circleName) {
        mCircleName = circleName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem is called twice, once for the type check and once for the cast; both return the
        // same list element.
        if (getItem(position) instanceof Coupon) {
            Coupon coupon = (Coupon) getItem(position);
            if (convertView == null) {
                // A recycled row is reused as is, so every branch below must set each visibility,
                // text and state explicitly, or values from the earlier coupon stay on screen.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_all_coupons, parent, false);
            }
            //=============================通用优惠券=================================
            LinearLayout mCommonUseLl = ViewHolder.get(convertView, R.id.common_use_ll);

            // ViewHolder.get is called for all three sections on every bind, even though only one
            // section is shown for a given coupon.
            TextView mCommonUseMoneyTv = ViewHolder.get(convertView, R.id.tv_common_use_money);
            TextView mCommonUseStrategyTv = ViewHolder.get(convertView, R.id.tv_common_use_strategy);
            TextView mCommonUseStartTimeTv = ViewHolder.get(convertView, R.id.tv_common_use_starttime);
            TextView mCommonUseEndTimeTv = ViewHolder.get(convertView, R.id.tv_common_use_endtime);
            TextView mCommonUseValidityDayTv = ViewHolder.get(convertView, R.id.tv_common_use_validity_day);
            LinearLayout mCommonUseImmediateLl = ViewHolder.get(convertView, R.id.ll_common_immediate_use);
            TextView mCommonUseImmediateTv = ViewHolder.get(convertView, R.id.tv_common_immediate_use);
            LinearLayout mCommonUseLeftLl = ViewHolder.get(convertView, R.id.ll_common_use_left);
            RelativeLayout mCommonUseRightRl = ViewHolder.get(convertView, R.id.rl_common_use_right);
            View mCommonUseLineView = ViewHolder.get(convertView, R.id.view_common_use_line);
            TextView mCommonUseTitleTv = ViewHolder.get(convertView, R.id.tv_common_use_title);
            LinearLayout mCommonUseBottomLl = ViewHolder.get(convertView, R.id.ll_common_use_bottom);
            CircleImageView mCommonUseLogoCiv = ViewHolder.get(convertView, R.id.civ_common_use_sponsorIcon);
            TextView mCommonUseSponsorTV = ViewHolder.get(convertView, R.id.tv_common_use_sponsor);
            //=============================限定类别优惠券=================================
            LinearLayout mLimitKindLl = ViewHolder.get(convertView, R.id.limit_kind_ll);

            TextView mLimitKindMoneyTv = ViewHolder.get(convertView, R.id.tv_limit_kind_money);
            TextView mLimitKindStrategyTv = ViewHolder.get(convertView, R.id.tv_limit_kind_strategy);
            TextView mLimitKindTv = ViewHolder.get(convertView, R.id.tv_limit_kind);
            TextView mLimitKindStartTimeTv = ViewHolder.get(convertView, R.id.tv_limit_kind_starttime);
            TextView mLimitKindEndTimeTv = ViewHolder.get(convertView, R.id.tv_limit_kind_endtime);
            TextView mLimitKindValidityDayTv = ViewHolder.get(convertView, R.id.tv_limit_kind_validity_day);
            LinearLayout mLimitKindImmediateLl = ViewHolder.get(convertView, R.id.ll_limit_kind_immediate_use);
            TextView mLimitKindImmediateTv = ViewHolder.get(convertView, R.id.tv_limit_kind_immediate_use);
            LinearLayout mLimitKindLeftLl = ViewHolder.get(convertView, R.id.ll_limit_kind_left);
            RelativeLayout mLimitKindRightRl = ViewHolder.get(convertView, R.id.rl_limit_kind_right);
            View mLimitKindLineView = ViewHolder.get(convertView, R.id.view_limit_kind_line);
            LinearLayout mLimitKindBottomLl = ViewHolder.get(convertView, R.id.ll_limit_kind_bottom);
            CircleImageView mLimitKindLogoCiv = ViewHolder.get(convertView, R.id.civ_limit_kind_sponsorIcon);
            TextView mLimitKindSponsorTv = ViewHolder.get(convertView, R.id.tv_limit_kind_sponsor);
            //============================限定商品优惠券=================================
            LinearLayout mLimitGoodsLl = ViewHolder.get(convertView, R.id.limit_goods_ll);

            TextView mLimitGoodsMoneyTv = ViewHolder.get(convertView, R.id.tv_limit_goods_money);
            TextView mLimitGoodsStrategyTv = ViewHolder.get(convertView, R.id.tv_limit_goods_strategy);
            TextView mLimitGoodsTv = ViewHolder.get(convertView, R.id.tv_limit_goods);
            TextView mLimitGoodsNameTv = ViewHolder.get(convertView, R.id.tv_limit_goods_name);
            TextView mLimitGoodsStartTimeTv = ViewHolder.get(convertView, R.id.tv_limit_goods_starttime);
            TextView mLimitGoodsEndTimeTv = ViewHolder.get(convertView, R.id.tv_limit_goods_endtime);
            TextView mLimitGoodsValidityDayTv = ViewHolder.get(convertView, R.id.tv_limit_goods_validity_day);
            LinearLayout mLimitGoodsImmediateLl = ViewHolder.get(convertView, R.id.ll_limit_goods_immediate_use);
            TextView mLimitGoodsImmediateTv = ViewHolder.get(convertView, R.id.tv_limit_goods_immediate_use);
            LinearLayout mLimitGoodsLeftLl = ViewHolder.get(convertView, R.id.ll_limit_goods_left);
            RelativeLayout mLimitGoodsRightRl = ViewHolder.get(convertView, R.id.rl_limit_goods_right);
            View mLimitGoodsLineView = ViewHolder.get(convertView, R.id.view_limit_goods_line);
            LinearLayout mLimitGoodsBottomLl = ViewHolder.get(convertView, R.id.ll_limit_goods_bottom);
            CircleImageView mLimitGoodsLogoCiv = ViewHolder.get(convertView, R.id.civ_limit_goods_sponsorIcon);
            TextView mLimitGoodsSponsorTv = ViewHolder.get(convertView, R.id.tv_limit_goods_sponsor);

            // Times from the coupon are passed to Date as epoch milliseconds and shown in the
            // device's default time zone with minute precision.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Coupon type 1 uses the common section, 2 the limit-kind section and 3 the
            // limit-goods section; any other type binds nothing and leaves the recycled row as it
            // was.
            if (coupon.getCouponType() == 1) {
                // All three visibilities are set on every bind, because a recycled row may have
                // shown a different section.
                mCommonUseLl.setVisibility(View.VISIBLE);
                mLimitKindLl.setVisibility(View.GONE);
                mLimitGoodsLl.setVisibility(View.GONE);
                mCommonUseMoneyTv.setText("￥" + StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()));
                // Minimum spend comes first, then the discount formatted by StringUtils. For
                // example, minRequire 100 with the discount formatted as "20" gives 满100减20元.
                mCommonUseStrategyTv.setText("满" + coupon.getMinRequire() + "减" + StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()) + "元");
                mCommonUseStartTimeTv.setText(mContext.getString(R.string.valid_time) + sdf.format(new Date(coupon.getValidTime())));

                // A positive validLen is a day count shown in place of the end time. For example,
                // validLen 7 hides the end-time view and shows the validity_day_colon text
                // followed by 7天. A validLen of zero or less shows the formatted invalid time
                // instead.
                if (coupon.getValidLen() > 0) {
                    mCommonUseEndTimeTv.setVisibility(View.GONE);
                    mCommonUseValidityDayTv.setVisibility(View.VISIBLE);
                    mCommonUseValidityDayTv.setText(mContext.getString(R.string.validity_day_colon) + coupon.getValidLen() + "天");
                } else {
                    mCommonUseEndTimeTv.setVisibility(View.VISIBLE);
                    mCommonUseValidityDayTv.setVisibility(View.GONE);
                    mCommonUseEndTimeTv.setText(mContext.getString(R.string.invalid_time) + sdf.format(new Date(coupon.getInvalidTime())));
                }

                // In the expired and used modes the label is fixed and ignores whether the coupon
                // has been claimed.
                if (mUseType == 3) {
                    mCommonUseImmediateTv.setText(mContext.getString(R.string.overdue));
                } else if (mUseType == 2) {
                    mCommonUseImmediateTv.setText(mContext.getString(R.string.aleardy_used));
                } else if (mUseType == 1) {
                    // A coupon counts as unclaimed only when isGet is false and getTime is zero or
                    // negative; if either is set, the label offers use instead of claiming.
                    if (!coupon.isGet() && coupon.getGetTime() <= 0) {
                        mCommonUseImmediateTv.setText(mContext.getString(R.string.immediate_get));
                    } else {
                        mCommonUseImmediateTv.setText(mContext.getString(R.string.immediate_use));
                    }
                } else { //全部优惠券
                    if (!coupon.isGet() && coupon.getGetTime() <= 0) {
                        // Quota exhaustion is tested by equality alone. For example, maxNum 50
                        // with nowNum 50 shows get_no_coupon, while nowNum 49 shows immediate_get.
                        if (coupon.getNowNum() == coupon.getMaxNum()) {
                            mCommonUseImmediateTv.setText(mContext.getString(R.string.get_no_coupon));
                        } else {
                            mCommonUseImmediateTv.setText(mContext.getString(R.string.immediate_get));
                        }
                    } else {
                        mCommonUseImmediateTv.setText(mContext.getString(R.string.immediate_use));
                    }
                }
                // The position is stored on the clickable container so onClick can report which
                // row was tapped without keeping per-row state.
                mCommonUseImmediateLl.setTag(position);
                mCommonUseImmediateLl.setOnClickListener(this);
                // An empty or null sponsor shows the app's own icon and support text. Otherwise
                // the sponsor name is shown, and its icon is loaded from the full URL or hidden
                // when no icon path is given.
                if (TextUtils.isEmpty(coupon.getSponsor())) {
                    mCommonUseLogoCiv.setVisibility(View.VISIBLE);
                    mCommonUseLogoCiv.setImageResource(R.drawable.icon);
                    mCommonUseSponsorTV.setText(mContext.getString(R.string.zalmeren_support));
                } else {
                    mCommonUseSponsorTV.setText(coupon.getSponsor());
                    if (TextUtils.isEmpty(coupon.getSponsorIcon())) {
                        mCommonUseLogoCiv.setVisibility(View.GONE);
                    } else {
                        mCommonUseLogoCiv.setVisibility(View.VISIBLE);
                        // ImageLoader loads the image asynchronously into this view; getFullUrl
                        // turns the stored icon path into the address to load.
                        ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(coupon.getSponsorIcon()), mCommonUseLogoCiv);
                    }
                }
                // Gray styling is applied only in the used and expired modes, not in the other
                // modes.
                if (mUseType == 2 || mUseType == 3) {
                    mCommonUseLeftLl.setBackgroundResource(R.drawable.coupon_gray_left);
                    mCommonUseRightRl.setBackgroundResource(R.drawable.coupon_gray_right);
                    mCommonUseLineView.setBackgroundResource(R.drawable.shape_coupon_gray_line);
                    mCommonUseTitleTv.setTextColor(mContext.getResources().getColor(R.color.white));
                    mCommonUseImmediateTv.setTextColor(mContext.getResources().getColor(R.color.white));
                    mCommonUseBottomLl.setBackgroundResource(R.drawable.coupon_gray_bottom);
                    // In gray mode the sponsor text is green rather than white, unlike the title
                    // and action label.
                    mCommonUseSponsorTV.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                }
            } else if (coupon.getCouponType() == 2) {
                // Limit-kind cards follow the same amount, validity, action label, sponsor and
                // gray rules as the type 1 branch, using this section's own views.
                mCommonUseLl.setVisibility(View.GONE);
                mLimitKindLl.setVisibility(View.VISIBLE);
                mLimitGoodsLl.setVisibility(View.GONE);
                mLimitKindMoneyTv.setText("￥" + StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()));
                mLimitKindStrategyTv.setText("满" + coupon.getMinRequire() + "减" + StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()) + "元");
                mLimitKindStartTimeTv.setText(mContext.getString(R.string.valid_time) + sdf.format(new Date(coupon.getValidTime())));

                if (coupon.getValidLen() > 0) {
                    mLimitKindEndTimeTv.setVisibility(View.GONE);
                    mLimitKindValidityDayTv.setVisibility(View.VISIBLE);
                    mLimitKindValidityDayTv.setText(mContext.getString(R.string.validity_day_colon) + coupon.getValidLen() + "天");
                } else {
                    mLimitKindEndTimeTv.setVisibility(View.VISIBLE);
                    mLimitKindValidityDayTv.setVisibility(View.GONE);
                    mLimitKindEndTimeTv.setText(mContext.getString(R.string.invalid_time) + sdf.format(new Date(coupon.getInvalidTime())));
                }
                if (mUseType == 3) {
                    mLimitKindImmediateTv.setText(mContext.getString(R.string.overdue));
                } else if (mUseType == 2) {
                    mLimitKindImmediateTv.setText(mContext.getString(R.string.aleardy_used));
                } else if (mUseType == 1) {
                    if (!coupon.isGet() && coupon.getGetTime() <= 0) {
                        mLimitKindImmediateTv.setText(mContext.getString(R.string.immediate_get));
                    } else {
                        mLimitKindImmediateTv.setText(mContext.getString(R.string.immediate_use));
                    }
                } else { //全部优惠券
                    if (!coupon.isGet() && coupon.getGetTime() <= 0) {
                        if (coupon.getNowNum() == coupon.getMaxNum()) {
                            mLimitKindImmediateTv.setText(mContext.getString(R.string.get_no_coupon));
                        } else {
                            mLimitKindImmediateTv.setText(mContext.getString(R.string.immediate_get));
                        }
                    } else {
                        mLimitKindImmediateTv.setText(mContext.getString(R.string.immediate_use));
                    }
                }
                // The action container carries the row position, just as in the common section.
                mLimitKindImmediateLl.setTag(position);
                mLimitKindImmediateLl.setOnClickListener(this);
                // limitType 1, 2 and 3 each get a fixed restriction label (lectures, topics or
                // membership); any other value sets no text.
                if (coupon.getLimitType() == 1) {
                    mLimitKindTv.setText("仅限购买讲座");
                } else if (coupon.getLimitType() == 2) {
                    mLimitKindTv.setText("仅限购买专题");
                } else if (coupon.getLimitType() == 3) {
                    mLimitKindTv.setText("仅限购买会员");
                }
                if (TextUtils.isEmpty(coupon.getSponsor())) {
                    mLimitKindLogoCiv.setVisibility(View.VISIBLE);
                    mLimitKindLogoCiv.setImageResource(R.drawable.icon);
                    mLimitKindSponsorTv.setText(mContext.getString(R.string.zalmeren_support));
                } else {
                    mLimitKindSponsorTv.setText(coupon.getSponsor());
                    if (TextUtils.isEmpty(coupon.getSponsorIcon())) {
                        mLimitKindLogoCiv.setVisibility(View.GONE);
                    } else {
                        mLimitKindLogoCiv.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(coupon.getSponsorIcon()), mLimitKindLogoCiv);
                    }
                }
                // The gray treatment also whitens the restriction label here, because this card
                // has no separate title view.
                if (mUseType == 2 || mUseType == 3) {
                    mLimitKindLeftLl.setBackgroundResource(R.drawable.coupon_gray_left);
                    mLimitKindRightRl.setBackgroundResource(R.drawable.coupon_gray_right);
                    mLimitKindLineView.setBackgroundResource(R.drawable.shape_coupon_gray_line);
                    mLimitKindTv.setTextColor(mContext.getResources().getColor(R.color.white));
                    mLimitKindImmediateTv.setTextColor(mContext.getResources().getColor(R.color.white));
                    mLimitKindBottomLl.setBackgroundResource(R.drawable.coupon_gray_bottom);
                    mLimitKindSponsorTv.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                }
            } else if (coupon.getCouponType() == 3) {
                // Limit-goods cards also show which item the coupon applies to, taken from the
                // template or circle name.
                mCommonUseLl.setVisibility(View.GONE);
                mLimitKindLl.setVisibility(View.GONE);
                mLimitGoodsLl.setVisibility(View.VISIBLE);
                mLimitGoodsMoneyTv.setText("￥" + StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()));
                mLimitGoodsStrategyTv.setText("满" + coupon.getMinRequire() + "减" + StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()) + "元");
                mLimitGoodsStartTimeTv.setText(mContext.getString(R.string.valid_time) + sdf.format(new Date(coupon.getValidTime())));
                // This end-time text is set again in the else branch below when validLen is not
                // positive.
                mLimitGoodsEndTimeTv.setText(mContext.getString(R.string.invalid_time) + sdf.format(new Date(coupon.getInvalidTime())));
                if (coupon.getValidLen() > 0) {
                    mLimitGoodsEndTimeTv.setVisibility(View.GONE);
                    mLimitGoodsValidityDayTv.setVisibility(View.VISIBLE);
                    mLimitGoodsValidityDayTv.setText(mContext.getString(R.string.validity_day_colon) + coupon.getValidLen() + "天");
                } else {
                    mLimitGoodsEndTimeTv.setVisibility(View.VISIBLE);
                    mLimitGoodsValidityDayTv.setVisibility(View.GONE);
                    mLimitGoodsEndTimeTv.setText(mContext.getString(R.string.invalid_time) + sdf.format(new Date(coupon.getInvalidTime())));
                }
                if (mUseType == 3) {
                    mLimitGoodsImmediateTv.setText(mContext.getString(R.string.overdue));
                } else if (mUseType == 2) {
                    mLimitGoodsImmediateTv.setText(mContext.getString(R.string.aleardy_used));
                } else if (mUseType == 1) {
                    if (!coupon.isGet() && coupon.getGetTime() <= 0) {
                        mLimitGoodsImmediateTv.setText(mContext.getString(R.string.immediate_get));
                    } else {
                        mLimitGoodsImmediateTv.setText(mContext.getString(R.string.immediate_use));
                    }
                } else { //全部优惠券
                    if (!coupon.isGet() && coupon.getGetTime() <= 0) {
                        if (coupon.getNowNum() == coupon.getMaxNum()) {
                            mLimitGoodsImmediateTv.setText(mContext.getString(R.string.get_no_coupon));
                        } else {
                            mLimitGoodsImmediateTv.setText(mContext.getString(R.string.immediate_get));
                        }
                    } else {
                        mLimitGoodsImmediateTv.setText(mContext.getString(R.string.immediate_use));
                    }
                }
                // The tag and listener make this section's action area report its position, just
                // as in the other two sections.
                mLimitGoodsImmediateLl.setTag(position);
                mLimitGoodsImmediateLl.setOnClickListener(this);
                if (TextUtils.isEmpty(coupon.getSponsor())) {
                    mLimitGoodsLogoCiv.setVisibility(View.VISIBLE);
                    mLimitGoodsLogoCiv.setImageResource(R.drawable.icon);
                    mLimitGoodsSponsorTv.setText(mContext.getString(R.string.zalmeren_support));
                } else {
                    mLimitGoodsSponsorTv.setText(coupon.getSponsor());
                    if (TextUtils.isEmpty(coupon.getSponsorIcon())) {
                        mLimitGoodsLogoCiv.setVisibility(View.GONE);
                    } else {
                        mLimitGoodsLogoCiv.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(coupon.getSponsorIcon()), mLimitGoodsLogoCiv);
                    }
                }
                // For lectures and topics the item name comes from the coupon's template name; for
                // membership it comes from the circle name.
                if (coupon.getLimitType() == 1) {
                    mLimitGoodsTv.setText("讲座优惠券");
                    mLimitGoodsNameTv.setText(coupon.getTempletName());
                } else if (coupon.getLimitType() == 2) {
                    mLimitGoodsTv.setText("专题优惠券");
                    mLimitGoodsNameTv.setText(coupon.getTempletName());
                } else if (coupon.getLimitType() == 3) {
                    mLimitGoodsTv.setText("会员优惠券");
                    // When the coupon has no circle name, the adapter-wide name from setCircleName
                    // is used. For example, an empty circle name with mCircleName set shows
                    // mCircleName.
                    if (TextUtils.isEmpty(coupon.getCircleName())) {
                        mLimitGoodsNameTv.setText(mCircleName);
                    } else {
                        mLimitGoodsNameTv.setText(coupon.getCircleName());
                    }
                }
                // The item name is whitened along with the category label, because this card shows
                // both.
                if (mUseType == 2 || mUseType == 3) {
                    mLimitGoodsLeftLl.setBackgroundResource(R.drawable.coupon_gray_left);
                    mLimitGoodsRightRl.setBackgroundResource(R.drawable.coupon_gray_right);
                    mLimitGoodsLineView.setBackgroundResource(R.drawable.shape_coupon_gray_line);
                    mLimitGoodsTv.setTextColor(mContext.getResources().getColor(R.color.white));
                    mLimitGoodsNameTv.setTextColor(mContext.getResources().getColor(R.color.white));
                    mLimitGoodsImmediateTv.setTextColor(mContext.getResources().getColor(R.color.white));
                    mLimitGoodsBottomLl.setBackgroundResource(R.drawable.coupon_gray_bottom);
                    mLimitGoodsSponsorTv.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                }
            }
        }
        // Returns the bound view, or the recycled view unchanged when the item is not a Coupon.
        return convertView;
    }

    /**
     * Rewrites only the action label of one row in an XListView after a coupon's claim state
     * changes, leaving the rest of the row as bound.
     */
    public void updataView(int posi, XListView listView, Coupon coupon) {
        // Gets either the on-screen row or a new view built for that position; see
        // getViewByPosition.
        View changeView = getViewByPosition(posi, listView);
        if (coupon.getCouponType() == 1) {
            TextView mCommonUseImmediateTv = ((TextView) changeView.findViewById(R.id.tv_common_immediate_use));
            // Applies the same claimed-or-not rule as use type 1; it ignores mUseType and does not
            // check nowNum against maxNum.
            if (!coupon.isGet() && coupon.getGetTime() <= 0) {
                mCommonUseImmediateTv.setText(mContext.getString(R.string.immediate_get));
            } else {
                mCommonUseImmediateTv.setText(mContext.getString(R.string.immediate_use));
            }
        } else if (coupon.getCouponType() == 2) {
            TextView mLimitKindImmediateTv = ((TextView) changeView.findViewById(R.id.tv_limit_kind_immediate_use));
            if (!coupon.isGet() && coupon.getGetTime() <= 0) {
                mLimitKindImmediateTv.setText(mContext.getString(R.string.immediate_get));
            } else {
                mLimitKindImmediateTv.setText(mContext.getString(R.string.immediate_use));
            }
        } else if (coupon.getCouponType() == 3) {
            TextView mLimitGoodsImmediateTv = ((TextView) changeView.findViewById(R.id.tv_limit_goods_immediate_use));
            if (!coupon.isGet() && coupon.getGetTime() <= 0) {
                mLimitGoodsImmediateTv.setText(mContext.getString(R.string.immediate_get));
            } else {
                mLimitGoodsImmediateTv.setText(mContext.getString(R.string.immediate_use));
            }
        }
    }

    /**
     * The same label refresh as updataView, but for a MyListView, which is indexed without a
     * header offset.
     */
    public void updataMyListView(int posi, MyListView listView, Coupon coupon) {
        // Gets either the on-screen row or a new view built for that position; see
        // getViewByMyListViewPosition.
        View changeView = getViewByMyListViewPosition(posi, listView);
        if (coupon.getCouponType() == 1) {
            TextView mCommonUseImmediateTv = ((TextView) changeView.findViewById(R.id.tv_common_immediate_use));
            // The label choice matches updataView: claim is offered only while isGet is false and
            // getTime is not positive.
            if (!coupon.isGet() && coupon.getGetTime() <= 0) {
                mCommonUseImmediateTv.setText(mContext.getString(R.string.immediate_get));
            } else {
                mCommonUseImmediateTv.setText(mContext.getString(R.string.immediate_use));
            }
        } else if (coupon.getCouponType() == 2) {
            TextView mLimitKindImmediateTv = ((TextView) changeView.findViewById(R.id.tv_limit_kind_immediate_use));
            if (!coupon.isGet() && coupon.getGetTime() <= 0) {
                mLimitKindImmediateTv.setText(mContext.getString(R.string.immediate_get));
            } else {
                mLimitKindImmediateTv.setText(mContext.getString(R.string.immediate_use));
            }
        } else if (coupon.getCouponType() == 3) {
            TextView mLimitGoodsImmediateTv = ((TextView) changeView.findViewById(R.id.tv_limit_goods_immediate_use));
            if (!coupon.isGet() && coupon.getGetTime() <= 0) {
                mLimitGoodsImmediateTv.setText(mContext.getString(R.string.immediate_get));
            } else {
                mLimitGoodsImmediateTv.setText(mContext.getString(R.string.immediate_use));
            }
        }
    }

    /**
     * Finds the row view for adapter position pos in an XListView, whose header row puts it at list
     * position pos + 1. The visible range runs from the first visible position to first plus
     * childCount minus one. For example, first 4 with 6 children covers positions 4 to 9.
     */
    public View getViewByPosition(int pos, XListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        // The range test uses pos + 1 to account for the header row. For example, pos 3 with first
        // visible 4 gives 4, which lies in range.
        if (pos + 1 < firstListItemPosition || pos + 1 > lastListItemPosition) {
            // Outside the visible range, a new view is built from the list's own adapter, with no
            // recycled view, at the header-shifted position.
            return listView.getAdapter().getView(pos + 1, null, listView);
        } else {
            // Child indices count from the first visible row. For example, pos 3 with first 4
            // gives -1, and the + 1 below turns that into child 0.
            final int childIndex = pos - firstListItemPosition;
            // The + 1 skips the header, mirroring the pos + 1 used in the range test.
            return listView.getChildAt(childIndex + 1);
        }
    }

    /**
     * Finds the row view for adapter position pos in a MyListView, which is indexed with no header
     * offset.
     */
    public View getViewByMyListViewPosition(int pos, MyListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // The visible range is from first to first + childCount - 1. For example, first 4 with 6
        // children covers positions 4 to 9.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        // A position outside the visible range has no on-screen child to return.
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            // Builds a new view from the list's own adapter with no recycled view, so it is not
            // one of the rows currently on screen.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            // For example, pos 7 with first visible 4 gives child index 3.
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Implemented by the screen hosting the list, to act when the action area of a row is tapped.
     */
    public interface CouponUseAdapterListener {
        /**
         * Receives the adapter position read from the tapped container's tag.
         */
        void onGetCoupon(int position);
    }
}
