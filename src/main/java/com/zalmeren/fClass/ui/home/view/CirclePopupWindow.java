/*
 * A drop-down menu of circle actions. The constructor inflates the four choices and routes their
 * clicks to onClick, the owner shows or hides exit and give with the two setters, and
 * setXYshowHideWindow toggles the window under a view. Each choice closes the window before its
 * listener method is called.
 */
package com.zalmeren.fClass.ui.home.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalmeren.fClass.R;

/**
 * The "more" drop-down of a circle or topic page: exit the circle, share, give (hidden until
 * {@link #setShowGiveLl}) and invite. A choice closes the window and tells the listener.
 */
public class CirclePopupWindow extends PopupWindow implements View.OnClickListener {
    private final View mExitLl;
    private final View mGiveLl;
    /**
     * Called without a null check, so the constructor must be given a listener.
     */
    private final CirclePopupWindowListener mListener;

    public CirclePopupWindow(Activity activity, CirclePopupWindowListener listener) {
        super(activity);
        mListener = listener;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_circle_more, null);
        mExitLl = view.findViewById(R.id.tv_circle_exit);
        mGiveLl = view.findViewById(R.id.tv_circle_give);
        mExitLl.setOnClickListener(this);
        mGiveLl.setOnClickListener(this);
        view.findViewById(R.id.tv_circle_share).setOnClickListener(this);
        view.findViewById(R.id.tv_circle_invite).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background, together with the focusable and outside-touchable settings,
        // lets a touch outside the window close it.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setShowExitLl(boolean show) {
        mExitLl.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setShowGiveLl(boolean show) {
        mGiveLl.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows the window under the view, moved by x and y, or closes it if it is showing. */
    public void setXYshowHideWindow(View parent, int x, int y) {
        // Calling this again while the window is open closes it, so one button can both open and
        // close it.
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(parent, x, y);
        }
    }

    @Override
    public void onClick(View v) {
        // Closes first, so the listener can open another screen or window without this one left on
        // top.
        dismiss();
        int id = v.getId();
        if (id == R.id.tv_circle_exit) {
            mListener.onExitCircleClicked();
        } else if (id == R.id.tv_circle_share) {
            mListener.onShare();
        } else if (id == R.id.tv_circle_give) {
            mListener.onGive();
        } else {
            // Only four views are wired to this handler, so the last branch is the invite choice.
            mListener.onInvite();
        }
    }

    public interface CirclePopupWindowListener {
        void onExitCircleClicked();

        void onShare();

        void onGive();

        void onInvite();
    }
}
