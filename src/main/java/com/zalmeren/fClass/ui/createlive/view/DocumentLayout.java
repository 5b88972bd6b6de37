/*
 * Shows one upload as a row. The constructor inflates the row into this layout and fills in the
 * kind icon, the file name and a waiting state, and the uploader then feeds progress through
 * setDocumentProgress. State 2 updates the percentage text, while the ending states mark the row
 * done or failed and call the listener. The listener may be set or replaced at any time and is
 * skipped while null.
 */
package com.zalmeren.fClass.ui.createlive.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.DocumentAdapter;

/**
 * The row of a local file being uploaded to the cloud: its kind, name, progress and outcome. A
 * progress with state 3 (sent) or 4 (failed) ends it and tells the listener.
 */
public class DocumentLayout extends LinearLayout {
    private final String mUserId;
    /**
     * The full local path, handed back by getDocumentPath. The row shows only the part after the
     * last slash: "/a/b.pdf" shows "b.pdf", and a path with no slash shows whole, because
     * lastIndexOf gives -1 and the substring starts at 0.
     */
    private final String mPath;
    private final ProgressBar mProgressBar;
    private final TextView mStateTv;
    private OnDocumentLayoutListener mListener;

    public DocumentLayout(Context context, String userId, String path, String ext) {
        super(context);
        mUserId = userId;
        mPath = path;
        // attachToRoot true makes the inflated layout a child of this LinearLayout, so the
        // findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.layout_document_upload, this, true);
        ((ImageView) findViewById(R.id.iv_upload_kind)).setImageResource(DocumentAdapter.iconOfPostfix(ext));
        ((TextView) findViewById(R.id.tv_upload_name)).setText(path.substring(path.lastIndexOf("/") + 1));
        mProgressBar = findViewById(R.id.pb_upload_progress);
        mStateTv = findViewById(R.id.tv_upload_state);
        mStateTv.setText(R.string.cloud_upload_waiting);
    }

    public String getDocumentPath() {
        return mPath;
    }

    public void setDocumentProgress(int progress, int state) {
        // The bar moves for every state, so states other than 2, 3 and 4 change only the bar and
        // leave the text as it was.
        mProgressBar.setProgress(progress);
        if (state == 3) {
            setDocumentSuccOrFail(true);
            if (mListener != null) {
                mListener.onHandlerSuccess();
            }
        } else if (state == 4) {
            setDocumentSuccOrFail(false);
            if (mListener != null) {
                mListener.onHandlerFail();
            }
        } else if (state == 2) {
            mStateTv.setText(getContext().getString(R.string.cloud_uploading, progress));
        }
    }

    public void setDocumentSuccOrFail(boolean success) {
        if (success) {
            // Forces a full bar, since the last reported progress may stop short of 100; a failed
            // row keeps the bar where it stopped.
            mProgressBar.setProgress(100);
        }
        mStateTv.setText(success ? R.string.cloud_upload_done : R.string.cloud_upload_failed);
    }

    public void setDocumentAdapterListener(OnDocumentLayoutListener listener) {
        mListener = listener;
    }

    public interface OnDocumentLayoutListener {
        void onHandlerSuccess();

        void onHandlerFail();
    }
}
