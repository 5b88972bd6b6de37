/*
 * Binds LectureOrigin items to rows that show a price and the name of the circle offering the
 * lecture. A price of zero becomes a free or private label depending on the public flag; a
 * non-zero price is shown with two decimals, and the extra line price view appears only when more
 * than one goods item exists.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.LectureOrigin;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ViewHolder;

import java.util.List;

/**
 * 讲座来源信息
 */

public class LectureOriginAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public LectureOriginAdapter(Context mContext, List<T> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // The cast is not checked, so every item in the list must be a LectureOrigin or binding
        // throws ClassCastException.
        LectureOrigin lectureOrigin = (LectureOrigin) getItem(i);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lecture_origin, parent, false);
        }

        TextView priceTv = ViewHolder.get(convertView, R.id.tv_lecture_origin_price);
        TextView priceLineTv = ViewHolder.get(convertView, R.id.tv_line_price);
        TextView nameTv = ViewHolder.get(convertView, R.id.tv_origin_circle_name);

        // The line price view is hidden first and shown again only in the priced, multi-goods
        // case, so recycled rows do not keep it.
        priceLineTv.setVisibility(View.GONE);
        // Example: price 0 on a public origin shows the free label; price 12.5 with goodsNum 3
        // shows the currency sign, the price formatted by getKeepTwoDecimals and the line price
        // view.
        if (lectureOrigin.getPrice() == 0) {
            if (lectureOrigin.isIspublic()) {
                priceTv.setText(mContext.getString(R.string.free_class));
            } else {
                priceTv.setText(mContext.getString(R.string.lecture_private));
            }
        } else {
            if (lectureOrigin.getGoodsNum() > 1) {
                priceTv.setText("¥" + StringUtils.getKeepTwoDecimals(lectureOrigin.getPrice()));
                priceLineTv.setVisibility(View.VISIBLE);
            } else {
                priceTv.setText("¥" + StringUtils.getKeepTwoDecimals(lectureOrigin.getPrice()));
            }
        }

        // An empty circle name clears nameTv, so a recycled row does not keep the previous
        // circle's name.
        if (!TextUtils.isEmpty(lectureOrigin.getCircleName())) {
            nameTv.setText(lectureOrigin.getCircleName());
        } else {
            nameTv.setText("");
        }

        return convertView;
    }
}
