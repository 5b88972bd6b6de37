/*
 * Stand-in for Android-PickerView's time picker (com.bigkoo.pickerview, not served): the Builder
 * members the app calls, picking with Android's own DatePicker and TimePicker in a dialog. The
 * colours and text sizes are taken and not used; the range bounds the date picker.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    public enum Type { ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH, YEAR_MONTH_DAY_HOUR_MIN }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Builder builder;
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    private TimePickerView(Builder b) {
        builder = b;
        // the spinner modes: the calendar modes page through every month of the range
        datePicker = new DatePicker(b.context, null, 0, android.R.style.Widget_DatePicker);
        datePicker.setCalendarViewShown(false);
        timePicker = new TimePicker(b.context);
        timePicker.setIs24HourView(true);
        if (b.start != null) datePicker.setMinDate(b.start.getTimeInMillis());
        if (b.end != null) datePicker.setMaxDate(b.end.getTimeInMillis());
        // Type only shows or hides the whole date or time picker here, so YEAR_MONTH still shows
        // the day and MONTH_DAY_HOUR_MIN the year, whereas the library's types show only the
        // columns they name.
        boolean date = b.type != Type.HOURS_MINS, time = b.type != Type.YEAR_MONTH_DAY && b.type != Type.YEAR_MONTH;
        datePicker.setVisibility(date ? View.VISIBLE : View.GONE);
        timePicker.setVisibility(time ? View.VISIBLE : View.GONE);
    }

    public void setDate(Calendar c) {
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));
    }

    public void show() {
        LinearLayout box = new LinearLayout(builder.context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(datePicker);
        box.addView(timePicker);
        new AlertDialog.Builder(builder.context).setTitle(builder.title).setView(box)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, w) -> {
                    Calendar c = Calendar.getInstance();
                    c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getHour(), timePicker.getMinute(), 0);
                    c.set(Calendar.MILLISECOND, 0);
                    builder.listener.onTimeSelect(c.getTime(), box);
                }).show();
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Type type = Type.ALL;
        private String title;
        private Calendar start, end;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(Type type) { this.type = type; return this; }
        public Builder setTitleText(String title) { this.title = title; return this; }
        public Builder setRangDate(Calendar start, Calendar end) { this.start = start; this.end = end; return this; }
        public Builder setSubmitColor(int color) { return this; }
        public Builder setCancelColor(int color) { return this; }
        public Builder setDividerColor(int color) { return this; }
        public Builder setTitleColor(int color) { return this; }
        public Builder setTitleSize(int size) { return this; }
        public Builder setSubCalSize(int size) { return this; }
        public Builder setContentSize(int size) { return this; }

        public TimePickerView build() { return new TimePickerView(this); }
    }
}
