package com.zalmeren.fClass.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps the views of a list row that were looked up once, in the row's tag.
 */
public class ViewHolder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View row, int id) {
        SparseArray<View> views = (SparseArray<View>) row.getTag();
        if (views == null) {
            views = new SparseArray<>();
            row.setTag(views);
        }
        View view = views.get(id);
        if (view == null) {
            view = row.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
