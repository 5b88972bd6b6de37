/*
 * Renders a list of countries with their codes; each row shows a name and the code prefixed with
 * +, and a letter header sits above the first row of each initial. getPositionForSection lets a
 * caller jump to the first row whose English name starts with a given letter. Both depend on the
 * list being sorted by English name, because headers compare only neighbouring rows and the lookup
 * returns the first match.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.NationCode;
import com.zalmeren.fClass.util.ViewHolder;

import java.util.List;

public class NationCodeAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public NationCodeAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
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
        if (getItem(position) instanceof NationCode) {
            NationCode nationCode = (NationCode) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_nation_code, parent, false);
            }

            TextView firstCharTv = ViewHolder.get(convertView, R.id.tv_first_char);
            TextView nationNameTv = ViewHolder.get(convertView, R.id.tv_nation_name);
            TextView nationCodeTv = ViewHolder.get(convertView, R.id.tv_nation_code);

            // The header is made visible again on every bind because a recycled view may still
            // have it hidden from its previous row.
            firstCharTv.setVisibility(View.VISIBLE);

            if (position == 0) {
                // 表示数据的第一个
                firstCharTv.setText(nationCode.getEnglishCountryName().substring(0, 1));
            } else {
                // 如果本次英文名的首字母与上一项的首字母不一样,则显示, 否则隐藏
                NationCode previous = (NationCode) mDataList.get(position - 1);
                // The comparison is case-sensitive on the first character. For example, Angola
                // after Algeria keeps the header hidden (both A), while Bahamas after Austria
                // shows B. English names must be non-empty, or substring throws.
                String firstLetter = nationCode.getEnglishCountryName().substring(0, 1);
                String previousFirstLetter = previous.getEnglishCountryName().substring(0, 1);
                if (!firstLetter.equals(previousFirstLetter)) {
                    firstCharTv.setText(nationCode.getEnglishCountryName().substring(0, 1));
                } else {
                    firstCharTv.setVisibility(View.GONE);
                }
            }

            if(nationCode.getChineseCountryName().contains("中国")) {
                nationNameTv.setText(nationCode.getChineseCountryName());
            } else {
                nationNameTv.setText(nationCode.getEnglishCountryName());
            }
            nationCodeTv.setText("+" +nationCode.getNationCode());
        }

        return convertView;
    }

    /**
     * section is compared as a char code with the upper-cased first letter, so section 'B' matches
     * names starting with b or B. It returns -1 when no row matches, including for an empty list,
     * and every element is cast to NationCode without a check.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            NationCode nationCode = (NationCode)mDataList.get(i);
            String upperName = nationCode.getEnglishCountryName().toUpperCase();
            char firstLetter = upperName.charAt(0);
            if (firstLetter == section) {
                return i;
            }

        }

        return -1;
    }
}
