/*
 * Draws each page of the recording as a thumbnail row of item_record_source, reading the caller's
 * RecordSource list on every getView call. The one value shared across calls is which row stays
 * uncovered. The caller sets it with MoveToMiddle and then has the list redrawn, since the adapter
 * only reads mMiddle while building rows.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.RecordSource;
import com.zalmeren.fClass.util.TimeUtils;

import java.util.List;

/**
 * The page thumbnails of the recording screen: the page's image, a play mark and length when it
 * is recorded, a mark when hidden, and a dark cover on every page but the middle one.
 */
public class RecordSourceAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<RecordSource> mList;
    /**
     * Starts at -1, which matches no position, so every row is covered until MoveToMiddle names
     * one.
     */
    private int mMiddle = -1;

    public RecordSourceAdapter(Context context, List<RecordSource> list) {
        mContext = context;
        mList = list;
    }

    /** The page shown uncovered; -1 for none. */
    public void MoveToMiddle(int position) {
        mMiddle = position;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record_source, parent, false);
        }
        RecordSource source = mList.get(position);
        ImageView thum = convertView.findViewById(R.id.iv_thum);
        // Pages of type 2 get no bitmap from a file; every other type decodes its sourceurl as a
        // local image path.
        if (source.getType() != 2) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 keeps every fourth pixel each way, so a 1600×1200 image decodes
            // to 400×300, a sixteenth of the memory.
            options.inSampleSize = 4;
            thum.setImageBitmap(BitmapFactory.decodeFile(source.getSourceurl(), options));
        }
        // The play mark and length show only for a finished page that is not hidden; a hidden page
        // shows its hide mark instead.
        boolean played = source.isFinish() && !source.isHide();
        convertView.findViewById(R.id.iv_thum_play).setVisibility(played ? View.VISIBLE : View.INVISIBLE);
        TextView time = convertView.findViewById(R.id.tv_thum_time);
        time.setVisibility(played ? View.VISIBLE : View.INVISIBLE);
        // Divides by 1000 rounding up before TimeUtils formats it: 1500 gives 2, 1000 gives 1, 0
        // gives 0.
        time.setText(TimeUtils.secToTime((source.getTime() + 999) / 1000));
        convertView.findViewById(R.id.iv_hide).setVisibility(source.isHide() ? View.VISIBLE : View.INVISIBLE);
        convertView.findViewById(R.id.iv_cover_black).setVisibility(position == mMiddle ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }
}
