package com.zalmeren.fClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.sp.SPUtils;
import com.zalmeren.fClass.ui.base.BaseActivity;

/**
 * Tells what can be uploaded to the cloud courseware before the first upload. "Don't remind"
 * keeps it from showing again for this user (SP key userId + "&1"); both buttons go on.
 */
public class UploadCloudDialog implements View.OnClickListener {
    private final Activity mActivity;
    private final Dialog mDialog;
    private OnClickListener mListener;

    public UploadCloudDialog(Activity activity) {
        mActivity = activity;
        mDialog = new Dialog(activity);
        mDialog.setContentView(R.layout.dialog_upload_cloud);
        mDialog.findViewById(R.id.tv_not_remind).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_know).setOnClickListener(this);
    }

    public void setListener(OnClickListener listener) {
        mListener = listener;
    }

    public void showDialog() {
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        mDialog.dismiss();
        if (v.getId() == R.id.tv_not_remind) {
            SPUtils.put(((BaseActivity) mActivity).mLoginUser.getUserId() + "&" + 1, true);
            if (mListener != null) {
                mListener.onNotRemindClick();
            }
        } else if (mListener != null) {
            mListener.onKnowClick();
        }
    }

    public interface OnClickListener {
        void onNotRemindClick();

        void onKnowClick();
    }
}
