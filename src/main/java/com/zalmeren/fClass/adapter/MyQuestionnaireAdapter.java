/*
 * Binds questionnaires into rows that show the exam name, a deadline line, the circle logo and the
 * circle name. A row layout is inflated only when no recycled view is given, and every field is
 * rewritten on each bind, so a recycled row carries nothing over.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.Questionnaire;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.TimeUtils;
import com.zalmeren.fClass.util.ViewHolder;
import com.zalmeren.fClass.view.CircleImageView;

import java.util.List;

public class MyQuestionnaireAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public MyQuestionnaireAdapter(Context context, List<T> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is no instanceof guard here, so every element must be a Questionnaire or the cast
        // throws ClassCastException.
        Questionnaire questionnaire = (Questionnaire) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_questionnaire, parent, false);
        }

        TextView nameTv = ViewHolder.get(convertView, R.id.tv_naire_name);
        TextView endTimeTv = ViewHolder.get(convertView, R.id.tv_questionnaire_endtime);
        CircleImageView iconIv = ViewHolder.get(convertView, R.id.lv_naire_circle_logo);
        TextView circleNameTv = ViewHolder.get(convertView, R.id.tv_naire_circle_name);

        nameTv.setText(questionnaire.getExamName());
        // The end time is formatted by TimeUtils.formatDateTime and prefixed with a fixed deadline
        // label.
        String endTime = "截止日期：" + TimeUtils.formatDateTime(questionnaire.getEndTime());
        endTimeTv.setText(endTime);
        // The icon path goes straight through StringUtils.getFullUrl, without the getImageUrl step
        // MyCouponUnusedAdapter uses for logos. It is loaded with ImageLoader's default display
        // options, since none are passed.
        String logoUrl = StringUtils.getFullUrl(questionnaire.getIcon());
        ImageLoader.getInstance().displayImage(logoUrl, iconIv);
        circleNameTv.setText(questionnaire.getCircleName());

        return convertView;
    }
}
