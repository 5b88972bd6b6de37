/*
 * Renders cloud courseware items, both folders and files, with a kind icon, a name, an info line,
 * a choose box and a fold-out tool bar. Each bind wires one click listener to the row, the box,
 * the fold arrow and the four tools. That listener branches first on the fold arrow, then on
 * choose mode, then on the tool id. Fold state comes from a position map first and from the item
 * second. Selection lives on the items themselves. The static helpers map a type number or a file
 * extension to an icon.
 */
package com.zalmeren.fClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.CloudCourseware;
import com.zalmeren.fClass.util.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The cloud courseware list: a row per folder or file with its kind, name and state. A tap opens
 * it, or in choose mode (isNeedshowChooseBox) selects it; the arrow folds out its tools (rename,
 * move, delete, share), which go to the listener.
 */
public class DocumentAdapter<T> extends BaseAdapter {
    private final Context mContext;
    /**
     * Kept by reference, so selection and fold changes written to items are seen by the owner.
     */
    private final List<T> mDataList;
    private DocumentAdapterListener mListener;
    /**
     * False by default: tools and the fold arrow show, and taps open items.
     */
    private boolean mShowChooseBox;
    /** Fold-outs changed since the list was last loaded, by position; the others follow the item. */
    private final Map<Integer, Boolean> mFoldMap = new HashMap<>();

    public DocumentAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
    }

    public void setDocumentAdapterListener(DocumentAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Call this whenever the list is reloaded. The map's keys are positions, so a stale entry
     * would apply to whatever item now sits at that position.
     */
    public void clearMapValue() {
        mFoldMap.clear();
    }

    /**
     * Does not redraw by itself; the caller must call notifyDataSetChanged.
     */
    public void isNeedshowChooseBox(boolean show) {
        mShowChooseBox = show;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_document, parent, false);
        }
        // The cast means every item must be a CloudCourseware, or a ClassCastException is thrown
        // here.
        final CloudCourseware item = (CloudCourseware) getItem(position);
        // Type 8 is the folder entry in iconOfType's table.
        final boolean folder = item.getType() == 8;
        final CheckBox chooseCb = ViewHolder.get(convertView, R.id.cb_document_choose);
        chooseCb.setVisibility(mShowChooseBox ? View.VISIBLE : View.GONE);
        // The checked state is read from the item on every bind, so a recycled box never keeps
        // another row's check.
        chooseCb.setChecked(item.isSelected());
        ((ImageView) ViewHolder.get(convertView, R.id.iv_document_kind)).setImageResource(iconOfType(item.getType()));
        ((TextView) ViewHolder.get(convertView, R.id.tv_document_name)).setText(
                folder || item.getPostfix() == null || item.getPostfix().isEmpty() ? item.getName() : item.getName() + "." + item.getPostfix());
        String info;
        if (folder) {
            info = mContext.getString(R.string.cloud_folder_count, item.getSourceNum());
        } else if (item.getPage() == 0) {
            info = mContext.getString(R.string.cloud_processing);
        } else if (item.getPage() == -1) {
            info = mContext.getString(R.string.cloud_process_failed);
        } else {
            // Size in KB to one decimal place: an oriSize of 2048 gives "2.0KB". Locale.ROOT keeps
            // the decimal point a dot.
            info = String.format(Locale.ROOT, "%.1fKB", item.getOriSize() / 1024f);
        }
        ((TextView) ViewHolder.get(convertView, R.id.tv_document_info)).setText(info);

        Boolean folded = mFoldMap.get(position);
        // An entry in the map wins over the item's own flag.
        final boolean fold = folded != null ? folded : item.isFold();
        View toolsLl = ViewHolder.get(convertView, R.id.ll_document_tools);
        // In choose mode the tools stay hidden even for an unfolded row.
        toolsLl.setVisibility(fold && !mShowChooseBox ? View.VISIBLE : View.GONE);
        View foldIv = ViewHolder.get(convertView, R.id.iv_document_fold);
        foldIv.setVisibility(mShowChooseBox ? View.GONE : View.VISIBLE);

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.iv_document_fold) {
                    // A toggle writes the new state to both the map and the item, tells the
                    // listener, then redraws.
                    mFoldMap.put(position, !fold);
                    item.setIsFold(!fold);
                    if (mListener != null) {
                        mListener.onIsFold(item.getFolderId(), !fold);
                    }
                    notifyDataSetChanged();
                } else if (mShowChooseBox) {
                    item.setIsSelected(!item.isSelected());
                    notifyDataSetChanged();
                } else if (mListener == null) {
                    return;
                } else if (id == R.id.tv_document_rename) {
                    mListener.onRenameCourseware(item.getFolderId(), item.getName());
                } else if (id == R.id.tv_document_move) {
                    mListener.onMoveCourseware(item.getFolderId());
                } else if (id == R.id.tv_document_delete) {
                    mListener.onDeleteCourseware(item.getFolderId(), position);
                } else if (id == R.id.tv_document_share) {
                    mListener.onShareCourseware(item.getFolderId(), position);
                } else {
                    mListener.onOpenCourseware(item.getFolderId(), item.getName(), item.getType(), item.getPublishurl(), position);
                }
            }
        };
        convertView.setOnClickListener(onClick);
        chooseCb.setOnClickListener(onClick);
        foldIv.setOnClickListener(onClick);
        // The four tool buttons share the row's listener and are told apart by id.
        for (int id : new int[]{R.id.tv_document_rename, R.id.tv_document_move, R.id.tv_document_delete, R.id.tv_document_share}) {
            ViewHolder.get(convertView, id).setOnClickListener(onClick);
        }
        return convertView;
    }

    /** The icon of a courseware type (1 jpg … 8 folder, 9 other). */
    public static int iconOfType(int type) {
        // The array index is type minus 1, so type 1 gives jpg and type 8 gives folder. Type 0,
        // type 9 and any other value outside 1 to 8 fall back to cloud_other.
        int[] icons = {R.drawable.cloud_jpg, R.drawable.cloud_mp4, R.drawable.cloud_ppt, R.drawable.cloud_doc,
                R.drawable.cloud_pdf, R.drawable.cloud_mp3, R.drawable.cloud_zip, R.drawable.cloud_folder};
        return type >= 1 && type <= icons.length ? icons[type - 1] : R.drawable.cloud_other;
    }

    /** The icon of a file's extension, as the server sorts it into types. */
    public static int iconOfPostfix(String postfix) {
        // Each group's index plus 1 is the type passed to iconOfType: "docx" is in group 3, giving
        // type 4 and cloud_doc. Matching ignores case. A null postfix matches nothing, because
        // equalsIgnoreCase returns false for null, so it gets cloud_other.
        String[][] kinds = {{"jpg", "jpeg", "png", "gif", "bmp"}, {"mp4", "3gp", "avi", "mov", "flv", "wmv", "mkv", "rmvb"},
                {"ppt", "pptx"}, {"doc", "docx"}, {"pdf"}, {"mp3", "wav", "amr", "aac", "m4a"}, {"zip", "rar", "7z"}};
        for (int i = 0; i < kinds.length; i++) {
            for (String kind : kinds[i]) {
                if (kind.equalsIgnoreCase(postfix)) {
                    return iconOfType(i + 1);
                }
            }
        }
        return R.drawable.cloud_other;
    }

    public interface DocumentAdapterListener {
        void onIsFold(int folderid, boolean isFold);

        void onOpenCourseware(int coursewareId, String coursewareName, int type, String fileurl, int position);

        void onDeleteCourseware(int coursewareId, int position);

        void onMoveCourseware(int coursewareId);

        void onRenameCourseware(int coursewareId, String coursewareName);

        void onShareCourseware(int coursewareId, int position);
    }
}
