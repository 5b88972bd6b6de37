/*
 * Shows one row per circle of unused coupons, and each row nests a MyListView driven by its own
 * CouponUseAdapter. A row first shows at most two coupons plus a label that expands it to the full
 * list. Clicks on a coupon and on the row's go button are forwarded to
 * MyCouponUnusedAdapterListener with the row position. mChildAdapters keeps one child adapter per
 * row position, so updataView can later reach a row's inner list through getViewByPosition and
 * hand a changed coupon to that child adapter.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.Coupon;
import com.zalmeren.fClass.bean.UnusedCoupon;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ViewHolder;
import com.zalmeren.fClass.view.CircleImageView;
import com.zalmeren.fClass.view.MyListView;
import com.zalmeren.fClass.view.xListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCouponUnusedAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    /**
     * Optional: each callback checks it for null, so clicks are ignored until it is set.
     */
    private MyCouponUnusedAdapterListener mMyCouponUnusedAdapterListener;
    // 按列表位置保存每一项的子列表适配器
    private Map<Integer, CouponUseAdapter> mChildAdapters = new HashMap<Integer, CouponUseAdapter>();

    public void setMyCouponUnusedAdapterListener(MyCouponUnusedAdapterListener listener) {
        mMyCouponUnusedAdapterListener = listener;
    }

    public MyCouponUnusedAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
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
        if (getItem(position) instanceof UnusedCoupon) {
            final UnusedCoupon unusedCoupon = (UnusedCoupon) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupon_unused, parent, false);
            }

            TextView circleNameTv = ViewHolder.get(convertView, R.id.tv_circle_name);
            CircleImageView circleIconIv = ViewHolder.get(convertView, R.id.civ_coupon_circle_logo);
            MyListView itemLv = ViewHolder.get(convertView, R.id.lv_circle_coupons);
            TextView goTv = ViewHolder.get(convertView, R.id.tv_immediately_go);
            // The tag is rewritten on every bind, so a recycled view reports the row it now shows;
            // the go handler below reads it back.
            goTv.setTag(position);
            final TextView loadMoreTv = ViewHolder.get(convertView, R.id.tv_load_more);
            // A fresh list and child adapter are built on every bind, so a row that was expanded
            // returns to its two-coupon form when it is bound again.
            final List<Coupon> couponList = new ArrayList<>();
            final CouponUseAdapter couponUseAdapter = new CouponUseAdapter<>(mContext, couponList);
            // An entry is added the first time a position is bound, in whatever order rows are
            // bound, and a rebind never replaces the stored adapter.
            if(!mChildAdapters.containsKey(position)) {
                mChildAdapters.put(position, couponUseAdapter);
            }
            couponUseAdapter.setUseType(1);
            couponUseAdapter.setCircleName(unusedCoupon.getCircleName());
            itemLv.setAdapter(couponUseAdapter);

            // The handler captures this bind's list, child adapter and source coupon, and it is
            // replaced on the next bind of the same view.
            loadMoreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    couponList.clear();
                    couponList.addAll(unusedCoupon.getCouponList());
                    couponUseAdapter.notifyDataSetChanged();
                    loadMoreTv.setVisibility(View.GONE);
                }
            });

            circleNameTv.setText(unusedCoupon.getCircleName());
            String logoUrl = StringUtils.getFullUrl(StringUtils.getImageUrl(1,
                    unusedCoupon.getCircleIcon(), true));
            ImageLoader.getInstance().displayImage(logoUrl, circleIconIv, MyApplication
                    .getInstance().mCircleDefaultLogoOptions);

            // Example: with 5 coupons the first two are shown and the label counts 3; clicking it
            // swaps in all 5 and hides the label. With 2 or fewer, all are shown and the label is
            // hidden, which also clears it on a recycled view that had it visible.
            if (unusedCoupon.getCouponList().size() > 2) {
                loadMoreTv.setVisibility(View.VISIBLE);
                int remaining = unusedCoupon.getCouponList().size() - 2;
                loadMoreTv.setText("点击展开剩余" + remaining + "张");
                couponList.add(unusedCoupon.getCouponList().get(0));
                couponList.add(unusedCoupon.getCouponList().get(1));
                couponUseAdapter.notifyDataSetChanged();
            } else {
                loadMoreTv.setVisibility(View.GONE);
                couponList.addAll(unusedCoupon.getCouponList());
                couponUseAdapter.notifyDataSetChanged();
            }

            couponUseAdapter.setCouponUseAdapterListener(new CouponUseAdapter
                    .CouponUseAdapterListener() {
                @Override
                public void onGetCoupon(int itemPos) {
                    if (mMyCouponUnusedAdapterListener != null) {
                        // position is the final parameter captured at bind time, paired here with
                        // the index the child adapter reports.
                        mMyCouponUnusedAdapterListener.onUseClick(position, itemPos);
                    }
                }
            });

            goTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mMyCouponUnusedAdapterListener != null) {
                        mMyCouponUnusedAdapterListener.onGoToClick((Integer) v.getTag());
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Returns the on-screen view for pos, at list position pos + 1 behind the list's header. If
     * pos is outside the visible range, it returns a freshly built, detached view instead.
     */
    public View getViewByPosition(int pos, XListView listView) {
        // Example: with first visible position 3 and 5 children, the last is 7. pos 4 maps to list
        // position 5, which is visible, so childIndex is 1 and child 2 is returned.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos + 1 < firstListItemPosition || pos + 1 > lastListItemPosition) {
            return listView.getAdapter().getView(pos + 1, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex + 1);
        }
    }

    /**
     * Needs an adapter stored in mChildAdapters for listPos, which getView stores when it binds the
     * row.
     */
    public void updataView(int listPos, int pos, XListView listView, Coupon coupon) {
        View view = getViewByPosition(listPos, listView);
        MyListView itemLv = view.findViewById(R.id.lv_circle_coupons);
        // The child adapter is found by outer row position and is handed the row's inner list view
        // and the coupon together with pos.
        CouponUseAdapter adapter = mChildAdapters.get(listPos);
        adapter.updataMyListView(pos, itemLv, coupon);
    }

    /**
     * listPos is the row index into mDataList; childListPos is the index the child adapter passes
     * to onGetCoupon.
     */
    public interface MyCouponUnusedAdapterListener {
        void onUseClick(int listPos, int childListPos);
        void onGoToClick(int listPos);
    }
}
