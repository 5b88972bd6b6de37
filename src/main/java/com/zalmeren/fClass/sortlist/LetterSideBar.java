package com.zalmeren.fClass.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 字母索引栏
 * <p/>
 * Draws A to Z and '#' from top to bottom, each in an equal share of the height. Letters passed to
 * {@link #addExist(String)} are drawn bold in a stronger colour, the others in the default colour.
 * While a finger is on the bar, the letter under it is reported to the listener and shown in the
 * TextView given to {@link #setTextView(TextView)}; the TextView is hidden again on release.
 */
public class LetterSideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    // 存在于列表中的字母的颜色
    private static final int EXIST_COLOR = Color.parseColor("#333333");
    // 触摸时栏的背景色
    private static final int TOUCH_BACKGROUND = Color.parseColor("#22000000");

    private OnTouchingLetterChangedListener mListener;
    private TextView mTextView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Set<String> mExistLetters = new HashSet<String>();
    private int mDefaultColor = Color.parseColor("#888888");
    private float mTextSize;
    // Index of the letter under the finger, -1 when not touched.
    private int mChoose = -1;

    public LetterSideBar(Context context) {
        this(context, null);
    }

    public LetterSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics());
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    /**
     * 触摸时显示当前字母的控件
     */
    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    /**
     * Colour of letters not in the list, such as "#888888". An unparsable value is ignored.
     */
    public void setDefaultColor(String color) {
        try {
            mDefaultColor = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        invalidate();
    }

    /**
     * Text size in pixels.
     */
    public void setTextSize(int size) {
        mTextSize = size;
        invalidate();
    }

    /**
     * Marks the letter as present in the list. Lower case counts as upper case, and anything that
     * is not a letter A to Z counts as '#'.
     */
    public void addExist(String letter) {
        if (TextUtils.isEmpty(letter)) {
            return;
        }
        String upper = letter.substring(0, 1).toUpperCase(Locale.ENGLISH);
        char c = upper.charAt(0);
        if (c < 'A' || c > 'Z') {
            upper = "#";
        }
        if (mExistLetters.add(upper)) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cellHeight = (float) height / LETTERS.length;
        mPaint.setTextSize(mTextSize);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Offset from a cell's centre to the baseline that centres the glyphs vertically.
        float baselineOffset = -(fm.ascent + fm.descent) / 2;
        for (int i = 0; i < LETTERS.length; i++) {
            boolean strong = i == mChoose || mExistLetters.contains(LETTERS[i]);
            mPaint.setColor(strong ? EXIST_COLOR : mDefaultColor);
            mPaint.setTypeface(strong ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float x = (width - mPaint.measureText(LETTERS[i])) / 2;
            float y = getPaddingTop() + cellHeight * i + cellHeight / 2 + baselineOffset;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int index = -1;
        if (height > 0) {
            index = (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(TOUCH_BACKGROUND);
                // Each letter is reported once while the finger stays on it.
                if (index != mChoose && index >= 0 && index < LETTERS.length) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (mTextView != null) {
                        mTextView.setText(LETTERS[index]);
                        mTextView.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                // fall through
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                mChoose = -1;
                if (mTextView != null) {
                    mTextView.setVisibility(View.GONE);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
