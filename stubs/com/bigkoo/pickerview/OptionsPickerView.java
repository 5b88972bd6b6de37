/*
 * Stand-in for Android-PickerView's options picker (com.bigkoo.pickerview, not served): the Builder
 * members the app calls, picking one entry of a list with Android's own NumberPicker in a dialog.
 * The colours and text sizes are taken and not used.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

public class OptionsPickerView<T> {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Builder builder;
    private final NumberPicker picker;

    private OptionsPickerView(Builder b) {
        builder = b;
        picker = new NumberPicker(b.context);
    }

    public void setPicker(List<T> items) {
        String[] names = new String[items.size()];
        // Items are always shown by String.valueOf, unlike the library, which shows
        // getPickerViewText() for items implementing IPickerViewData.
        for (int i = 0; i < names.length; i++) names[i] = String.valueOf(items.get(i));
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, names.length - 1));
        picker.setDisplayedValues(names);
    }

    public void show() {
        // A system AlertDialog with one NumberPicker replaces the library's own wheel panel and
        // button bar.
        AlertDialog d = new AlertDialog.Builder(builder.context).setView(picker)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (x, w) -> builder.listener.onOptionsSelect(picker.getValue(), 0, 0, picker))
                .create();
        d.setCanceledOnTouchOutside(builder.outSideCancelable);
        d.show();
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private boolean outSideCancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setOutSideCancelable(boolean cancelable) { outSideCancelable = cancelable; return this; }
        public Builder setDividerColor(int color) { return this; }
        public Builder setSubmitColor(int color) { return this; }
        public Builder setCancelColor(int color) { return this; }
        public Builder setSubCalSize(int size) { return this; }
        public Builder setContentTextSize(int size) { return this; }

        public OptionsPickerView build() { return new OptionsPickerView(this); }
    }
}
