/*
 * Renders a mixed list of second-level circle beans and their child beans, both in the
 * item_circle_group layout. Each level shows one highlighted row: green oval and green text, plus
 * a white background and green arrow for second-level rows. The highlight comes from two sources.
 * An outside-set position is applied whenever a row is bound, and the adapter also remembers the
 * currently highlighted views, so a tap can gray the old row and color the new one without
 * rebinding. Taps are reported through CircleGroupAdapterListener.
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

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.CircleGroup;
import com.zalmeren.fClass.util.ViewHolder;

import java.util.List;

public class CircleGroupAdapter<T> extends BaseAdapter {
    /**
     * The mItemRl, mLeftIv, mNameTv and mRightIv fields hold the views of the highlighted
     * second-level row, so a later tap can gray them directly. They are null until a row is tapped
     * or bound as chosen.
     */
    private Context mContext;
    private List<T> mDataList;
    private RelativeLayout mItemRl;
    private ImageView mLeftIv;
    private TextView mNameTv;
    private ImageView mRightIv;

    /**
     * This is the position drawn highlighted at bind time. The default -1 matches no position, so
     * no row starts highlighted.
     */
    private int mChoosePosition = -1;

    /**
     * These are the views of the highlighted child row, used the same way as mItemRl and the
     * related fields. clearThreeView sets them back to null.
     */
    private ImageView mThreeLeftIv;
    private TextView mThreeNameTv;

    /**
     * This is the child-row counterpart of mChoosePosition, and -1 likewise means none.
     */
    private int mThreeChoosePosition = -1;


    public CircleGroupAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    private CircleGroupAdapterListener mCircleGroupAdapterListener;

    public void setCircleGroupAdapterListener(CircleGroupAdapterListener circleGroupAdapterListener) {
        mCircleGroupAdapterListener = circleGroupAdapterListener;
    }

    /**
     * The setter does not redraw anything. The new value is read only when getView next binds
     * rows.
     */
    public void setChoosePosition(int choosePosition) {
        this.mChoosePosition = choosePosition;
    }

    public void setThreeChoosePosition(int threeChoosePosition) {
        this.mThreeChoosePosition = threeChoosePosition;
    }

    /**
     * Grays the remembered child row and forgets its views, so the next bind of
     * mThreeChoosePosition can record fresh views. mThreeChoosePosition itself is left unchanged.
     */
    public void clearThreeView() {
        if (null != mThreeLeftIv) {
            mThreeLeftIv.setImageResource(R.drawable.oval_gray);
            mThreeNameTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
            mThreeLeftIv = null;
            mThreeNameTv = null;
        }
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must be non-null. A null list fails here.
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
        // Dispatches on the item's runtime type. An item of any other type falls through and
        // returns convertView as passed, which may be null.
        if (getItem(position) instanceof CircleGroup.SecondLevelCirclesBean) {
            final CircleGroup.SecondLevelCirclesBean circlesBean = (CircleGroup.SecondLevelCirclesBean) getItem(position);
            if (convertView == null) {
                // A new view is inflated only when none is recycled. Both branches use the same
                // layout, so a recycled view from either branch fits.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_group, parent, false);
            }
            final RelativeLayout itemRl = ViewHolder.get(convertView, R.id.rl_item_group);
            final ImageView leftIv = ViewHolder.get(convertView, R.id.iv_left_oval);
            final TextView nameTv = ViewHolder.get(convertView, R.id.tv_circle_name);
            LinearLayout rightLl = ViewHolder.get(convertView, R.id.ll_right_arrow);
            final ImageView rightArrowIv = ViewHolder.get(convertView, R.id.iv_right_arrow);

            nameTv.setText(circlesBean.getName());
            // A name tap grays the previously remembered row, highlights this one, and then
            // records it as the remembered row.
            nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null value means nothing has been highlighted yet, so there is nothing to
                    // gray.
                    if (null != mItemRl) {
                        mItemRl.setBackgroundResource(R.color.transparent);
                        mLeftIv.setImageResource(R.drawable.oval_gray);
                        mNameTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                        mRightIv.setImageResource(R.drawable.group_arrow_gray);
                    }
                    itemRl.setBackgroundResource(R.color.white);
                    leftIv.setImageResource(R.drawable.oval_green);
                    nameTv.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                    rightArrowIv.setImageResource(R.drawable.group_arrow);
                    mItemRl = itemRl;
                    mLeftIv = leftIv;
                    mNameTv = nameTv;
                    mRightIv = rightArrowIv;
                    // onToThirdClass always fires before onSecondGoCircle. The arrow click below
                    // fires only onToThirdClass.
                    if (null != mCircleGroupAdapterListener) {
                        mCircleGroupAdapterListener.onToThirdClass(position);
                    }

                    if (null != mCircleGroupAdapterListener) {
                        mCircleGroupAdapterListener.onSecondGoCircle(position);
                    }
                }
            });
            // The arrow area is shown only when the bean has at least one child. A null or empty
            // child list hides it.
            if (null != circlesBean.getChildrenList() && circlesBean.getChildrenList().size() > 0) {
                rightLl.setVisibility(View.VISIBLE);
            } else {
                rightLl.setVisibility(View.GONE);
            }
            // For example, with mChoosePosition 2, row 2 is drawn green. Its views are recorded
            // only when none are remembered yet, so rebinding does not replace a row that a tap
            // recorded.
            if (position == mChoosePosition) {
                itemRl.setBackgroundResource(R.color.white);
                leftIv.setImageResource(R.drawable.oval_green);
                nameTv.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                rightArrowIv.setImageResource(R.drawable.group_arrow);
                if (null == mItemRl) {
                    mItemRl = itemRl;
                    mLeftIv = leftIv;
                    mNameTv = nameTv;
                    mRightIv = rightArrowIv;
                }
            } else {
                // Every other row is reset to gray explicitly, because a recycled convertView may
                // still show the highlight of another row.
                itemRl.setBackgroundResource(R.color.transparent);
                leftIv.setImageResource(R.drawable.oval_gray);
                nameTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                rightArrowIv.setImageResource(R.drawable.group_arrow_gray);
            }
            // An arrow tap makes the same highlight swap as a name tap but reports only
            // onToThirdClass.
            rightLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mItemRl) {
                        mItemRl.setBackgroundResource(R.color.transparent);
                        mLeftIv.setImageResource(R.drawable.oval_gray);
                        mNameTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                        mRightIv.setImageResource(R.drawable.group_arrow_gray);
                    }
                    itemRl.setBackgroundResource(R.color.white);
                    leftIv.setImageResource(R.drawable.oval_green);
                    nameTv.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                    rightArrowIv.setImageResource(R.drawable.group_arrow);
                    mItemRl = itemRl;
                    mLeftIv = leftIv;
                    mNameTv = nameTv;
                    mRightIv = rightArrowIv;
                    if (null != mCircleGroupAdapterListener) {
                        mCircleGroupAdapterListener.onToThirdClass(position);
                    }
                }
            });
        } else if (getItem(position) instanceof CircleGroup.SecondLevelCirclesBean.ChildrenListBean) {
            final CircleGroup.SecondLevelCirclesBean.ChildrenListBean childrenListBean = (CircleGroup.SecondLevelCirclesBean.ChildrenListBean) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_group, parent, false);
            }
            // These locals shadow the fields mItemRl and mNameTv. Inside this branch they refer to
            // the child row's own views, not to the remembered second-level views.
            RelativeLayout mItemRl = ViewHolder.get(convertView, R.id.rl_item_group);
            final ImageView mLeftOvalIv = ViewHolder.get(convertView, R.id.iv_left_oval);
            final TextView mNameTv = ViewHolder.get(convertView, R.id.tv_circle_name);
            LinearLayout mRightLl = ViewHolder.get(convertView, R.id.ll_right_arrow);
            // Child rows change only the oval and text color, never the background or arrow.
            if (position == mThreeChoosePosition) {
                mLeftOvalIv.setImageResource(R.drawable.oval_green);
                mNameTv.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                if (null == mThreeLeftIv) {
                    mThreeLeftIv = mLeftOvalIv;
                    mThreeNameTv = mNameTv;
                }
            } else {
                mLeftOvalIv.setImageResource(R.drawable.oval_gray);
                mNameTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
            }
            // Unlike second-level rows, the whole child row responds to taps.
            mItemRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mThreeLeftIv) {
                        mThreeLeftIv.setImageResource(R.drawable.oval_gray);
                        mThreeNameTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                    }
                    mLeftOvalIv.setImageResource(R.drawable.oval_green);
                    mNameTv.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                    mThreeLeftIv = mLeftOvalIv;
                    mThreeNameTv = mNameTv;
                    if (null != mCircleGroupAdapterListener) {
                        mCircleGroupAdapterListener.onThirdClassClick(position);
                    }
                }
            });
            // Child rows always hide the arrow area, because a recycled second-level view may
            // still have it visible.
            mRightLl.setVisibility(View.GONE);
            mNameTv.setText(childrenListBean.getName());
        }
        return convertView;
    }

    /**
     * Every callback receives the adapter position.
     */
    public interface CircleGroupAdapterListener {
        /**
         * This callback is fired by a tap on a child row.
         */
        void onThirdClassClick(int position);

        /**
         * This callback is fired by a tap on either the name or the arrow of a second-level row.
         */
        void onToThirdClass(int position);

        void onSecondGoCircle(int position);
    }

}
