/*
 * Bottom-anchored dialog offering three lecture types: live from phone, live from PC, and
 * recorded. Each button dismisses the dialog and then calls the matching listener method, so
 * setListener must be called before a button is tapped. The PC row is hidden when AppIds reports
 * isApp4 or isApp2.
 */
package com.zalmeren.fClass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.AppIds;

public class LectureTypeDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private OnClickListener mListener;

    private Button mPhoneLiveBtn;
    private LinearLayout mPCLiveLl;
    private Button mPCLiveBtn;
    private Button mRecordBtn;

    public LectureTypeDialog(Context context) {
        super(context, R.style.ReplyDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lecture_type);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        mPhoneLiveBtn = findViewById(R.id.btn_phone_teach_live);
        mPCLiveLl = findViewById(R.id.ll_pc_teach_live);
        mPCLiveBtn = findViewById(R.id.btn_pc_teach_live);
        mRecordBtn = findViewById(R.id.btn_record_lecture);

        mPhoneLiveBtn.setOnClickListener(this);
        mPCLiveBtn.setOnClickListener(this);
        mRecordBtn.setOnClickListener(this);

        // Hides the whole PC row container, not just its button.
        if (AppIds.isApp4() || AppIds.isApp2()) {
            mPCLiveLl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the switch closes the dialog whichever of the three buttons was
        // tapped.
        dismiss();
        // Dispatches on the clicked view's resource id to the matching callback; other ids only
        // dismiss.
        switch (v.getId()) {
            case R.id.btn_phone_teach_live:
                mListener.onPhoneClick();
                break;
            case R.id.btn_pc_teach_live:
                mListener.onPCClick();
                break;
            case R.id.btn_record_lecture:
                mListener.onRecordClick();
                break;
        }
    }

    @Override
    public void show() {
        super.show();

        // Set after super.show so the shown window is full width, content height and
        // bottom-aligned, with no decor padding.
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
        void onPhoneClick();

        void onPCClick();

        void onRecordClick();
    }
}
