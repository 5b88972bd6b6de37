/*
 * Shows the search history as tags and reports a tapped tag's text to the listener.
 */
package com.zalmeren.fClass.ui.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalmeren.fClass.view.FlowLayout;

import java.util.List;

/**
 * The search history as a flow of tags; a tapped tag is handed to the listener.
 */
public class SearchFlowLayout extends FlowLayout {
    private SearchFlowLayoutListener mListener;

    public SearchFlowLayout(Context context) {
        super(context);
    }

    public SearchFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTags(List<String> tags) {
        setTags(tags, true);
        for (int i = 0; i < getChildCount(); i++) {
            final TextView tv = (TextView) getChildAt(i);
            // Each child is cast to TextView, so setTags must add only TextViews. The listener is
            // read at tap time, so it may be set after the tags.
            tv.setOnClickListener(v -> {
                if (mListener != null) mListener.onTagName(tv.getText().toString());
            });
        }
    }

    public void setFlowLayoutListener(SearchFlowLayoutListener listener) {
        mListener = listener;
    }

    public interface SearchFlowLayoutListener {
        void onTagName(String name);
    }
}
