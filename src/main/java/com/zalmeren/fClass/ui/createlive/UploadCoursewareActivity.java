/*
 * Browses the cloud folder tree inside one screen, keeping a stack of open folders and one set of
 * picks that lasts across folders. Opening a folder pushes it and reloads the list. Going up, by
 * the back key or the back control, pops it and reloads, and at the first folder both leave the
 * screen. A file tap toggles it in mPicked, and every change to the picks or the list goes through
 * showPicked, which updates the count and the rows.
 */
package com.zalmeren.fClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.CloudCourseware;
import com.zalmeren.fClass.db.dao.CloudCoursewareDao;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.util.ViewHolder;
import com.zalmeren.fClass.volley.ArrayResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks a lecture's courseware (isCourseware) or learning materials from the cloud folders
 * (SOURCE_BY_FOLDER), starting at parentFolderId; coursewares are picked already. A folder opens,
 * a file is picked or unpicked. Confirming keeps the pick in CloudCoursewareDao.queryLast() and
 * returns submit 1 and the picked list as courseware.
 */
public class UploadCoursewareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Folders open instead of being picked and are never kept among the picks.
     */
    private static final int TYPE_FOLDER = 8;

    /**
     * The rows of the folder last loaded; the adapter and row taps both index into it.
     */
    private final List<CloudCourseware> mSources = new ArrayList<>();
    /** The picked files by sourceId, in the order they were picked. */
    private final Map<String, CloudCourseware> mPicked = new LinkedHashMap<>();
    /** The open folders, the root first: ids and names. */
    private final List<Integer> mFolderIds = new ArrayList<>();
    /**
     * Grows and shrinks together with mFolderIds, so the last entry of each always describes the
     * folder on screen.
     */
    private final List<String> mFolderNames = new ArrayList<>();
    private boolean mIsCourseware;
    private TextView mFolderTv;
    private TextView mSubmitTv;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_courseware);
        mIsCourseware = getIntent().getBooleanExtra("isCourseware", false);
        // Entries of folder type are dropped, and the rest become the starting picks, keyed by
        // sourceId as text.
        List<CloudCourseware> picked = (List<CloudCourseware>) getIntent().getSerializableExtra("coursewares");
        if (picked != null) {
            for (CloudCourseware c : picked) {
                if (c.getType() != TYPE_FOLDER) {
                    mPicked.put(String.valueOf(c.getSourceId()), c);
                }
            }
        }
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(mIsCourseware
                ? R.string.lecture_choose_courseware : R.string.lecture_choose_learning);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mFolderTv = findViewById(R.id.tv_folder_name);
        mSubmitTv = findViewById(R.id.tv_courseware_submit);
        mSubmitTv.setOnClickListener(this);
        ListView listView = findViewById(R.id.lv_cloud_courseware);
        mAdapter = new SourceAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSourceClick(mSources.get(position));
            }
        });
        // The start folder becomes the bottom of the stack; a missing parentFolderId gives 0 and a
        // missing name gives a null title.
        openFolder(getIntent().getIntExtra("parentFolderId", 0), getIntent().getStringExtra("parentFolderName"));
    }

    /**
     * A folder tap opens it. For a file, remove both tests for and undoes an existing pick, and a
     * new pick happens only when nothing was removed. In courseware mode a new pick must be type
     * 1, 2, 3 or 5, so a type 4 file only shows a toast; in learning-material mode any file is
     * accepted.
     */
    private void onSourceClick(CloudCourseware source) {
        if (source.getType() == TYPE_FOLDER) {
            openFolder(source.getFolderId(), source.getName());
            return;
        }
        String key = String.valueOf(source.getSourceId());
        if (mPicked.remove(key) == null) {
            // a lecture's courseware is what its recording shows: pictures, videos and paged documents
            if (mIsCourseware && source.getType() != 1 && source.getType() != 2 && source.getType() != 3
                    && source.getType() != 5) {
                ToastUtil.showToast(this, R.string.lecture_courseware_type);
                return;
            }
            // A re-pick goes to the end of the insertion order, so it comes last in the returned
            // list.
            mPicked.put(key, source);
        }
        showPicked();
    }

    private void openFolder(int folderId, String name) {
        mFolderIds.add(folderId);
        mFolderNames.add(name);
        loadFolder();
    }

    private void loadFolder() {
        // The title and the request both use the top of the stack. The previous rows stay on
        // screen until the response replaces them.
        mFolderTv.setText(mFolderNames.get(mFolderNames.size() - 1));
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("folderId", String.valueOf(mFolderIds.get(mFolderIds.size() - 1)));
        addDefaultRequest(new StringJsonArrayRequest<>(mConfig.SOURCE_BY_FOLDER, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonArrayRequest.Listener<CloudCourseware>() {
            @Override
            public void onResponse(ArrayResult<CloudCourseware> result) {
                // A rejected or empty response keeps the old rows.
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    mSources.clear();
                    mSources.addAll(result.getData());
                    // Redraws the rows so their check marks follow mPicked in the new folder.
                    showPicked();
                }
            }
        }, CloudCourseware.class, params));
    }

    private void showPicked() {
        mSubmitTv.setText(getString(R.string.lecture_choose_submit, mPicked.size()));
        mAdapter.notifyDataSetChanged();
    }

    /** Up one folder; false at the first one. */
    private boolean folderUp() {
        // With only the start folder open there is nothing to pop: a stack of [0, 42] goes back to
        // [0] and reloads folder 0, while [0] returns false.
        if (mFolderIds.size() <= 1) {
            return false;
        }
        mFolderIds.remove(mFolderIds.size() - 1);
        mFolderNames.remove(mFolderNames.size() - 1);
        loadFolder();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key climbs folders first and falls through to the default handling only at the
        // start folder.
        if (keyCode == KeyEvent.KEYCODE_BACK && folderUp()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lv_img_btn_left) {
            if (!folderUp()) {
                finish();
            }
        } else if (v.getId() == R.id.tv_courseware_submit) {
            // Copied in pick order; the same list is stored by saveLast and returned as
            // courseware.
            ArrayList<CloudCourseware> picked = new ArrayList<>(mPicked.values());
            CloudCoursewareDao.getInstance().saveLast(picked);
            Bundle bundle = new Bundle();
            bundle.putInt("submit", 1);
            bundle.putSerializable("courseware", picked);
            setResult(RESULT_OK, new Intent().putExtras(bundle));
            finish();
        }
    }

    private class SourceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mSources.size();
        }

        @Override
        public Object getItem(int position) {
            return mSources.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows are identified by position, since the whole list is replaced on each load.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pick_courseware, parent, false);
            }
            CloudCourseware source = mSources.get(position);
            // Each view state is set on every call because rows are recycled; otherwise a reused
            // row could keep a file's check box on a folder.
            boolean folder = source.getType() == TYPE_FOLDER;
            ((TextView) ViewHolder.get(convertView, R.id.tv_pick_name)).setText(source.getName());
            CheckBox check = ViewHolder.get(convertView, R.id.cb_pick);
            check.setVisibility(folder ? View.GONE : View.VISIBLE);
            check.setChecked(mPicked.containsKey(String.valueOf(source.getSourceId())));
            ViewHolder.get(convertView, R.id.tv_pick_folder).setVisibility(folder ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
