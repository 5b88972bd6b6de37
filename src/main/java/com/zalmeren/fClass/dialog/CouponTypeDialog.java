/*
 * A bottom sheet that asks whether a new coupon is public or private. onCreate sets the layout and
 * wires both buttons. show then stretches the window to the full width and anchors it to the
 * bottom. A tap closes the sheet and passes true only for the public button.
 */
package com.zalmeren.fClass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.zalmeren.fClass.R;

/**
 * Bottom sheet that asks whether a new coupon is public (listed in the coupon centre) or private
 * (handed on by sharing), and reports the choice through OnClickListener.
 */
public class CouponTypeDialog extends Dialog implements View.OnClickListener {
    private OnClickListener mListener;

    public CouponTypeDialog(Context context) {
        super(context, R.style.ReplyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coupon_type);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.btn_public_coupon).setOnClickListener(this);
        findViewById(R.id.btn_private_coupon).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Any click other than the public button counts as private. mListener is not checked here,
        // so setListener has to be called before the user can tap; otherwise this throws a
        // NullPointerException.
        mListener.onPublicType(v.getId() == R.id.btn_public_coupon);
    }

    @Override
    public void show() {
        // The window attributes are set after super.show(), when the window and its decor exist.
        // The width fills the screen and the height wraps the layout. Clearing the decor padding
        // lets the sheet reach the screen edges.
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    public void setListener(OnClickListener listener) {
        mListener = listener;
    }

    public interface OnClickListener {
        void onPublicType(boolean isPublic);
    }
}
