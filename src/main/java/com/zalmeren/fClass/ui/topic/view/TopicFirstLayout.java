package com.zalmeren.fClass.ui.topic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.Programme;
import com.zalmeren.fClass.util.ToastUtil;

/**
 * One syllabus item of a topic: its title, and its text below when open. A tap on the title opens
 * or closes it for a user who may read the topic (exitFlag 1, or a public topic, searchFlag 2).
 */
public class TopicFirstLayout extends LinearLayout implements View.OnClickListener {
    private final Programme.ContentListBean mItem;
    private final TextView mContentTv;

    public TopicFirstLayout(Context context, Programme.ContentListBean item) {
        super(context);
        mItem = item;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_topic_first, this, true);
        TextView titleTv = findViewById(R.id.tv_topic_first_title);
        titleTv.setText(item.getTitle());
        titleTv.setOnClickListener(this);
        mContentTv = findViewById(R.id.tv_topic_first_content);
        mContentTv.setText(item.getContent());
        mContentTv.setVisibility(item.getIsOpen() ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (mItem.getExitFlag() == 1 || mItem.getSearchFlag() == 2) {
            mItem.setIsOpen(!mItem.getIsOpen());
            mContentTv.setVisibility(mItem.getIsOpen() ? VISIBLE : GONE);
        } else {
            ToastUtil.showToast(getContext(), R.string.join_circle_to_read);
        }
    }
}
