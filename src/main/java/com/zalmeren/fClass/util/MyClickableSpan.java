package com.zalmeren.fClass.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 可点击的文字片段
 * <p/>
 * The text it covers is drawn in a link colour and, when asked, underlined. A tap calls the
 * listener, if one was given. The TextView needs LinkMovementMethod for taps to arrive here.
 */
public class MyClickableSpan extends ClickableSpan {

    public interface MyClickableSpanListener {
        void onTextClick();
    }

    private Context mContext;
    private MyClickableSpanListener mListener;
    // 是否显示下划线
    private boolean mIsUnderline;
    // Colour resource of the text; 0 keeps the theme's link colour.
    private int mColorResId;

    public MyClickableSpan(Context context, MyClickableSpanListener listener, boolean isUnderline) {
        mContext = context;
        mListener = listener;
        mIsUnderline = isUnderline;
    }

    public MyClickableSpan(Context context, MyClickableSpanListener listener) {
        this(context, listener, false);
    }

    /**
     * Only colours the text: no underline and nothing happens on a tap.
     */
    public MyClickableSpan(Context context, int colorResId) {
        this(context, null, false);
        mColorResId = colorResId;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (mColorResId != 0) {
            ds.setColor(mContext.getResources().getColor(mColorResId));
        } else {
            ds.setColor(ds.linkColor);
        }
        ds.setUnderlineText(mIsUnderline);
    }

    @Override
    public void onClick(View widget) {
        // Clears the pressed highlight that LinkMovementMethod leaves on the span.
        if (widget instanceof TextView) {
            ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
        }
        if (mListener != null) {
            mListener.onTextClick();
        }
    }
}
