/*
 * Places its children in rows from left to right and starts a new row when the next child, margins
 * included, would pass the inner width. onMeasure and onLayout run the same wrapping walk: the
 * first to size the layout, the second to position the children, so they must keep the same rule.
 * setTags rebuilds the children from a list of strings. Margins count at every step, which is why
 * the layout params overrides produce MarginLayoutParams.
 */
package com.zalmeren.fClass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmeren.fClass.R;

import java.util.List;

/**
 * Lays its children out left to right, wrapping to a new row when one is full: the lecture's tags.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows one tag view for each tag (none for null); show false hides the layout.
     */
    public void setTags(List<String> tags, boolean show) {
        // Old tags go first, so each call shows just the given list.
        removeAllViews();
        if (tags != null) {
            for (String tag : tags) {
                // Inflating with this as parent, but not attaching, gives the tag its XML layout
                // params through generateLayoutParams.
                TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_lecture_tag, this, false);
                tv.setText(tag);
                addView(tv);
            }
        }
        setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an unspecified width there is no row limit, so every child goes on one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The x > 0 test puts a child wider than a row alone on its own row, with no empty row
            // before it. With 300 px inside, children 120 wide put the third at x = 240; since 360
            // > 300, it starts row two.
            if (bounded && x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            x += w;
            width = Math.max(width, x);
            rowHeight = Math.max(rowHeight, h);
        }
        // Height is the finished rows plus the last row. resolveSize then keeps both sizes within
        // the parent's limits.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps by the width actually given, which can differ from the bound used while measuring.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // The child's margins shift it inside its slot; its own measured size fills the rest.
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = getPaddingTop() + y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // The casts in onMeasure and onLayout need margin params. These overrides give them to
        // children from XML and to children added without params.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
