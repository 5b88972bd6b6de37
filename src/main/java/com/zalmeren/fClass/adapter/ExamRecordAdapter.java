/*
 * Binds ExamRecord items to rows that show the submit time to the second, the score and the pass
 * result, or placeholder text while the record is not graded. Only one row shows the max-score
 * badge: the first row with isMax that getView binds after the last reset, as stored in
 * mMaxMinPosition. notifyDataSetChanged clears that field, so the next binding pass picks the row
 * again.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.ExamRecord;
import com.zalmeren.fClass.util.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExamRecordAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    /**
     * Holds the position of the first bound row that has isMax set, or -1 when none has been seen
     * yet. A data change resets it.
     */
    private int mMaxMinPosition = -1;
    /**
     * Only this grade flag shows the numeric score and pass result; any other value shows a dash
     * and the pending text.
     */
    private static final int GRADE_FLAG_CORRECTED = 2;
    /**
     * One formatter is created in the constructor and shared by every bind.
     */
    private SimpleDateFormat mSdf;

    public ExamRecordAdapter(Context context, List<T> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
        mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public void notifyDataSetChanged() {
        // The reset happens before super so the redraw that super triggers picks the badge row
        // again.
        mMaxMinPosition = -1;
        super.notifyDataSetChanged();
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
        if (getItem(position) instanceof ExamRecord) {
            ExamRecord examRecord = (ExamRecord) getItem(position);

            // There is only one layout, so any recycled view can be reused without checking it.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_exam_record, parent, false);
            }

            TextView examTimeTv = ViewHolder.get(convertView, R.id.tv_exam_record_time);
            TextView examScoreTv = ViewHolder.get(convertView, R.id.tv_exam_record_score);
            TextView examResultTv = ViewHolder.get(convertView, R.id.tv_exam_record_result);
            ImageView examMaxScoreIv = ViewHolder.get(convertView, R.id.iv_exam_record_max_img);

            examTimeTv.setText(mSdf.format(new Date(examRecord.getSubmitTime())));
            if (examRecord.getGradeFlag() == GRADE_FLAG_CORRECTED) {
                examScoreTv.setText(String.valueOf(examRecord.getScore()));
                if (examRecord.isPassFlag()) {
                    examResultTv.setText("通过");
                } else {
                    examResultTv.setText("未通过");
                }
            } else {
                examScoreTv.setText("-");
                examResultTv.setText("待批阅");
            }

            // Example: rows 2 and 5 both have isMax; if row 2 is bound first after a reset, only
            // row 2 shows the badge, but if scrolling binds row 5 first, row 5 keeps it until the
            // next reset.
            if (examRecord.isIsMax()) {
                if (mMaxMinPosition == -1) {
                    mMaxMinPosition = position;
                }

                if (mMaxMinPosition == position) {
                    examMaxScoreIv.setVisibility(View.VISIBLE);
                } else {
                    examMaxScoreIv.setVisibility(View.GONE);
                }

            } else {
                examMaxScoreIv.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
