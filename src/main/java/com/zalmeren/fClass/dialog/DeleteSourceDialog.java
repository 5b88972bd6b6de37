/*
 * Builds a list once, at construction, with one row per source showing its name and how many of
 * its pages are in use. Tapping a row passes that source's id to the listener. The dialog closes
 * only through dismissDialog or the cancel button. The rows are fixed when built, so after a
 * delete a fresh dialog is needed to show new counts.
 */
package com.zalmeren.fClass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.RecordSource;
import com.zalmeren.fClass.ui.recording.RecordLectureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the lecture's sources with the number of their pages in use; a tapped one is to be
 * deleted (the listener does it and closes the dialog).
 */
public class DeleteSourceDialog {
    private final Dialog mDialog;
    private DeleteSourceDialogListener mListener;

    public DeleteSourceDialog(Context context, final List<RecordLectureActivity.SourceInfo> sourceInfos, List<RecordSource> recordSources) {
        mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.dialog_delete_source);
        List<String> rows = new ArrayList<>();
        for (RecordLectureActivity.SourceInfo info : sourceInfos) {
            // Scans every page for each source, so the work grows as sources times pages. A page
            // counts only when its sourceId matches and its useFlag is 1. For example, pages with
            // (sourceId, useFlag) of (5,1), (5,0) and (7,1) give source 5 a count of 1.
            int pages = 0;
            for (RecordSource page : recordSources) {
                if (page.getSourceId() == info.getSourceId() && page.getUseFlag() == 1) {
                    pages++;
                }
            }
            rows.add(context.getString(R.string.delete_source_row, info.getName(), pages));
        }
        ListView listView = mDialog.findViewById(R.id.lv_delete_source);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap does nothing and the dialog stays open.
                if (mListener != null) {
                    // position indexes sourceInfos directly. That works because the rows were
                    // added in the same order, one per source.
                    mListener.onDeleteSuccess(sourceInfos.get(position).getSourceId());
                }
            }
        });
        mDialog.findViewById(R.id.tv_delete_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the listener is not called.
                mDialog.dismiss();
            }
        });
    }

    public void setDeleteSourceDialogListener(DeleteSourceDialogListener listener) {
        mListener = listener;
    }

    public void showDialog() {
        mDialog.show();
    }

    public void dismissDialog() {
        mDialog.dismiss();
    }

    public interface DeleteSourceDialogListener {
        void onDeleteSuccess(int sourceId);
    }
}
