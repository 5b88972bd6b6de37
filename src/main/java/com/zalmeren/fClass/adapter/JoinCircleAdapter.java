/*
 * Shows each RecordInfoResult.CircleListBean item as a row with the circle's icon and name; items
 * of any other type return convertView unchanged. The icon URL is built by two StringUtils calls
 * and loaded with Universal Image Loader using the application's default circle logo options.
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
import com.zalmeren.fClass.bean.RecordInfoResult;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ViewHolder;
import com.zalmeren.fClass.view.CircleImageView;

import java.util.List;

public class JoinCircleAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mDataList;

    public JoinCircleAdapter(Context context, List<T> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItem(position) instanceof RecordInfoResult.CircleListBean) {
            RecordInfoResult.CircleListBean circle = (RecordInfoResult.CircleListBean) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_join_circle, parent, false);
            }

            CircleImageView iconCiv = ViewHolder.get(convertView, R.id.civ_join_circle_icon);
            TextView nameTv = ViewHolder.get(convertView, R.id.tv_join_circle_name);

            // The icon value is first passed to getImageUrl with the arguments 1 and true, then
            // the result is completed by getFullUrl.
            String logoUrl = StringUtils.getFullUrl(StringUtils.getImageUrl(1, circle.getIcon(), true));
            // Universal Image Loader loads the image asynchronously into the view; its singleton
            // has to be initialised before displayImage is called.
            ImageLoader.getInstance().displayImage(logoUrl, iconCiv, MyApplication.mCircleDefaultLogoOptions);

            nameTv.setText(circle.getName());

        }
        return convertView;
    }
}
