/*
 * Builds swipeable management rows for questionnaires, each a SlideLayout wrapping the item layout
 * together with a delete area. Taps on statistics, share and delete go through the adapter's own
 * onClick, which recovers the row from the view's tag and calls the matching
 * QuestionnaireAdapterListener method. The start/stop toggle has its own per-row listener, which
 * also changes the Questionnaire's run state before reporting. Every listener call is skipped
 * while no listener is set.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.Questionnaire;
import com.zalmeren.fClass.ui.createlive.view.SlideLayout;
import com.zalmeren.fClass.util.ViewHolder;

import java.util.List;

public class QuestionnaireAdapter<T> extends BaseAdapter implements View.OnClickListener {
    private List<T> mDataList;
    private Context mContext;
    private QuestionnaireAdapterListener mListener;

    public void setQuestionnaireAdapterListener(QuestionnaireAdapterListener
                                                        questionnaireAdapterListener) {
        mListener = questionnaireAdapterListener;
    }

    public QuestionnaireAdapter(Context context, List<T> list) {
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
        final Questionnaire questionnaire = (Questionnaire) getItem(position);
        if(convertView == null) {
            // Rows are built in code rather than inflated, and a recycled view is taken to be a
            // SlideLayout, as the cast below requires.
            convertView = new SlideLayout(mContext, R.layout.item_questionnaire_manage);
        }

        SlideLayout slideLayout = ((SlideLayout)convertView);
        slideLayout.resetScrollView();
        LinearLayout itemLl = ViewHolder.get(convertView, R.id.ll_left);
        itemLl.setOnClickListener(this);
        // Positions are stored as Integer tags on every bind so recycled views report their
        // current row; onClick casts them back.
        itemLl.setTag(position);

        LinearLayout deleteLl = ViewHolder.get(convertView, R.id.ll_delete_questionnaire);
        deleteLl.setOnClickListener(this);
        deleteLl.setTag(position);

        TextView titleTv = ViewHolder.get(convertView, R.id.tv_quetionnaire_title);
        final TextView publishTv = ViewHolder.get(convertView, R.id.tv_quetionnaire_publish);
        TextView numTv = ViewHolder.get(convertView, R.id.tv_quetionnaire_num);
        TextView statisticalTv = ViewHolder.get(convertView, R.id.tv_quetionnaire_statistical);
        final TextView startTv = ViewHolder.get(convertView, R.id.tv_quetionnaire_start);
        TextView shareTv = ViewHolder.get(convertView, R.id.tv_quetionnaire_share);

        statisticalTv.setTag(position);
        startTv.setTag(position);
        shareTv.setTag(position);

        statisticalTv.setOnClickListener(this);
        startTv.setOnClickListener(this);
        shareTv.setOnClickListener(this);

        titleTv.setText(questionnaire.getPaperName());

        int publishIconId;
        // publishFlag 1 gives a green dot and the published text; any other value, 0 included,
        // gives the yellow dot and the unpublished text.
        if(questionnaire.getPublishFlag() == 1) {
            publishIconId = R.drawable.green_round;
            publishTv.setText(R.string.questionnaire_publish);
        } else {
            publishIconId = R.drawable.yellow_round;
            publishTv.setText(R.string.questionnaire_no_publish);
        }
        publishTv.setCompoundDrawablesWithIntrinsicBounds(publishIconId, 0, 0, 0);
        numTv.setText(String.valueOf(questionnaire.getSubmitNum()));

        // runState 0 shows the start icon and label; any non-zero value shows pause and stop,
        // matching what the toggle below writes.
        if(questionnaire.getRunState() == 0) {
            startTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.questionnaire_start, 0, 0, 0);
            startTv.setText(R.string.start_use);
        } else {
            startTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.questionnaire_pause, 0, 0, 0);
            startTv.setText(R.string.stop_use);
        }

        // This replaces the adapter that was set as startTv's listener above, so start clicks
        // never reach onClick. Each click flips the bound item's runState (0 to 1, any other value
        // to 0) and updates icon and text in place without notifyDataSetChanged. It then reports
        // the tagged position.
        startTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(questionnaire.getRunState() == 0) {
                    startTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.questionnaire_pause, 0, 0, 0);
                    startTv.setText(R.string.stop_use);
                    questionnaire.setRunState(1);
                } else {
                    startTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.questionnaire_start, 0, 0, 0);
                    startTv.setText(R.string.start_use);
                    questionnaire.setRunState(0);
                }

                if(mListener != null) {
                    mListener.onStart((Integer) v.getTag());
                }
            }
        });

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; ids with no case fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.tv_quetionnaire_statistical:
                if(mListener != null) {
                    mListener.onStatistical((Integer)v.getTag());
                }
                break;
            case R.id.tv_quetionnaire_share:
                if(mListener != null) {
                    mListener.onShare((Integer)v.getTag());
                }
                break;
            case R.id.ll_delete_questionnaire:
                if(mListener != null) {
                    mListener.onDelete((Integer)v.getTag());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each pos is the row index into the adapter's list, read from the clicked view's tag.
     */
    public interface QuestionnaireAdapterListener {
        void onStatistical(int pos);
        void onStart(int pos);
        void onShare(int pos);
        void onDelete(int pos);
    }
}
