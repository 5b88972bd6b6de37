/*
 * Steps through the record_lead_steps string array in one TextView. showDialog starts at the first
 * step, each next tap advances one step, and the dialog closes after the last. The listener hears
 * every next tap and every close tap.
 */
package com.zalmeren.fClass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.fClass.R;

/**
 * The recording guide: its steps one after another; "next" shows the next step, the last one and
 * "close" end it.
 */
public class RecordLeadDialog implements View.OnClickListener {
    private final Dialog mDialog;
    private final TextView mStepTv;
    private final String[] mSteps;
    private int mStep;
    private OnClickListener mListener;

    public RecordLeadDialog(Context context) {
        mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.dialog_record_lead);
        // Steps are read once here, so showDialog needs at least one entry or indexing step 0
        // fails.
        mSteps = context.getResources().getStringArray(R.array.record_lead_steps);
        mStepTv = mDialog.findViewById(R.id.tv_lead_step);
        mDialog.findViewById(R.id.tv_lead_next).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_lead_close).setOnClickListener(this);
    }

    public void setListener(OnClickListener listener) {
        mListener = listener;
    }

    public void showDialog() {
        // Reset on every show, so a reopened guide begins again at the first step.
        mStep = 0;
        mStepTv.setText(mSteps[0]);
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_lead_next) {
            // With three steps, show gives 0, the first two next taps give 1 and 2, and the third
            // makes 3, which equals the length and closes the dialog.
            mStep++;
            if (mStep < mSteps.length) {
                mStepTv.setText(mSteps[mStep]);
            } else {
                mDialog.dismiss();
            }
            if (mListener != null) {
                // Also called for the tap that closed the dialog.
                mListener.onNextClick();
            }
        } else {
            mDialog.dismiss();
            if (mListener != null) {
                mListener.onCloseClick();
            }
        }
    }

    public interface OnClickListener {
        void onNextClick();

        void onCloseClick();
    }
}
