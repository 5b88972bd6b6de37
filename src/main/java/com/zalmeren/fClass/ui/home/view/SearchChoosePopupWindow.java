package com.zalmeren.fClass.ui.home.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmeren.fClass.R;

/**
 * A drop-down of two choices under a view: the upper one (lecture search by default) and the lower
 * one (circle search). A choice closes the window and tells the listener.
 */
public class SearchChoosePopupWindow extends PopupWindow implements View.OnClickListener {
    private final View mArrowView;
    private final TextView mUpTv;
    private final TextView mDownTv;
    private final SearchChoosePopupWindowListener mListener;

    public SearchChoosePopupWindow(Activity activity, SearchChoosePopupWindowListener listener) {
        super(activity);
        mListener = listener;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_search_choose, null);
        mArrowView = view.findViewById(R.id.v_search_choose_arrow);
        mUpTv = view.findViewById(R.id.tv_search_choose_up);
        mDownTv = view.findViewById(R.id.tv_search_choose_down);
        mUpTv.setOnClickListener(this);
        mDownTv.setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /** Moves the pointer of the window to its right end, for a window under a title bar's right button. */
    public void changeTopView() {
        ((LinearLayout.LayoutParams) mArrowView.getLayoutParams()).gravity = Gravity.RIGHT;
        mArrowView.requestLayout();
    }

    public void setUpContent(String content) {
        mUpTv.setText(content);
    }

    public void setDownContent(String content) {
        mDownTv.setText(content);
    }

    /** Shows the window under the view, or closes it if it is showing. */
    public void showHideWindow(View parent) {
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(parent);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.tv_search_choose_up) {
            mListener.onLectureSearchClicked();
        } else {
            mListener.onCircleSearchClicked();
        }
    }

    public interface SearchChoosePopupWindowListener {
        /** The upper choice. */
        void onLectureSearchClicked();

        /** The lower choice. */
        void onCircleSearchClicked();
    }
}
