/*
 * Lets the user walk down the folder tree, one screen per level, and move a fixed set of items
 * into the folder shown. Each screen loads the subfolders of its target, leaving out the folders
 * being moved, and tapping one starts another instance of this activity for it. A successful move
 * finishes that screen with RESULT_OK, and each screen below it forwards the result in
 * onActivityResult and finishes too, so the whole chain closes back to the first caller. Backing
 * out of a level returns no result and leaves the level beneath it open.
 */
package com.zalmeren.fClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.CloudCourseware;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ArrayResult;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonArrayRequest;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Picks the folder to move courseware to (extras moveCoursewareIds, a comma list, from folder
 * parentFolderId): lists the folders of targetFolderId (targetFolderName), a tap opens one, "move
 * here" moves them (MOVE_SOURCE) and returns move_result true.
 */
public class MoveCoursewareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the next-level screen; only its RESULT_OK is acted on.
     */
    private static final int REQUEST_CODE_FOLDER = 1;

    private int mTargetFolderId;
    /**
     * Read from the intent and handed unchanged to every deeper level; the requests here do not
     * send it.
     */
    private int mParentFolderId;
    /**
     * The comma-separated ids as received: sent as-is to the move call and used to filter the
     * folder list.
     */
    private String mMoveIds;
    /**
     * Kept in step with mAdapter: entry i is the folder whose name is in row i, which is how a row
     * tap finds its folder.
     */
    private final List<CloudCourseware> mFolders = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_courseware);
        mTargetFolderId = getIntent().getIntExtra("targetFolderId", 0);
        mParentFolderId = getIntent().getIntExtra("parentFolderId", 0);
        mMoveIds = getIntent().getStringExtra("moveCoursewareIds");
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(getIntent().getStringExtra("targetFolderName"));
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.tv_move_here).setOnClickListener(this);
        ListView folderLv = findViewById(R.id.lv_move_folders);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        folderLv.setAdapter(mAdapter);
        folderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CloudCourseware folder = mFolders.get(position);
                // The child screen gets the tapped folder as its target plus the same parent id
                // and move ids, so its move sends the same list to a deeper folder.
                startActivityForResult(new Intent(mContext, MoveCoursewareActivity.class)
                        .putExtra("targetFolderId", folder.getFolderId())
                        .putExtra("targetFolderName", folder.getName())
                        .putExtra("parentFolderId", mParentFolderId)
                        .putExtra("moveCoursewareIds", mMoveIds), REQUEST_CODE_FOLDER);
            }
        });
        loadFolders();
    }

    /** The folders of the target, without those being moved (a folder can't go into itself). */
    private void loadFolders() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("folderId", String.valueOf(mTargetFolderId));
        // For "12,15" this gives ["12","15"], and a folder whose folderId is 15 is skipped; the
        // match is on the id's text.
        final List<String> moving = Arrays.asList(mMoveIds.split(","));
        addDefaultRequest(new StringJsonArrayRequest<CloudCourseware>(mConfig.SOURCE_BY_FOLDER,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonArrayRequest.Listener<CloudCourseware>() {
                    @Override
                    public void onResponse(ArrayResult<CloudCourseware> result) {
                        // Only a result accepted by defaultParser and carrying data replaces the
                        // list. The folder list and the adapter are cleared together so their rows
                        // stay aligned.
                        if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                            mFolders.clear();
                            mAdapter.clear();
                            for (CloudCourseware c : result.getData()) {
                                // 8 is the same value UploadCoursewareActivity names TYPE_FOLDER,
                                // so plain files never appear as targets.
                                if (c.getType() == 8 && !moving.contains(String.valueOf(c.getFolderId()))) {
                                    mFolders.add(c);
                                    mAdapter.add(c.getName());
                                }
                            }
                        }
                    }
                }, CloudCourseware.class, params));
    }

    /**
     * Moves every id in mMoveIds into this screen's target. On an accepted response it shows the
     * server's message and finishes with move_result true, which the lower screens pass on. On a
     * network error it only shows a toast and stays open.
     */
    private void move() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("targetFolderId", String.valueOf(mTargetFolderId));
        params.put("folderIdList", mMoveIds);
        addDefaultRequest(new StringJsonObjectRequest<Integer>(mConfig.MOVE_SOURCE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(ObjectResult<Integer> result) {
                        if (Result.defaultParser(mContext, result, true)) {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                            setResult(RESULT_OK, new Intent().putExtra("move_result", true));
                            finish();
                        }
                    }
                }, Integer.class, params));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_move_here) {
            move();
        } else {
            // The back control, the only other view wired here, leaves without a result.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A move made in a folder further down ends the whole pick.
        if (requestCode == REQUEST_CODE_FOLDER && resultCode == RESULT_OK) {
            // data is forwarded as received, so the first caller sees the same move_result extra.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
