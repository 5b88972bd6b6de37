/*
 * Lists the signed-in user's learning circles page by page in an expandable XListView, split into
 * a published tab and an unpublished tab, and lets the user expand, open, edit, create or delete
 * them. Top-level rows live in mCircleList, and each top-level row's expanded children live in
 * mNodeHas under that row's index. Both are handed to CircleSpreadAdapter, which calls back
 * through onSpread, onItemClicked and onDeleteCircle. All three loads are Volley requests to the
 * same list endpoint, gated by mIsLoading and tagged with the tab that was current when they were
 * sent. Refresh, load-more, tab switches, deletion and a returning screen with refreshFlag set all
 * end in loadFirstCircles, with mStartPageNo reset to 1 wherever the list should be replaced.
 */
package com.zalmeren.fClass.ui.createcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.CircleSpreadAdapter;
import com.zalmeren.fClass.bean.LearningCircle;
import com.zalmeren.fClass.sp.SPUtils;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.view.xListView.XListView;
import com.zalmeren.fClass.volley.ArrayResult;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonArrayRequest;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 该类是用户所有已创建学习圈的管理页面
 */
public class MyAllCirclesActivity extends BaseActivity implements View.OnClickListener, CircleSpreadAdapter.CircleParentAdapterListener, XListView.IXListViewListener {
    /**
     * Request codes for the create and edit screens; onActivityResult also accepts the literal 12
     * used when opening MyCircleInfoActivity.
     */
    private final static int REQUEST_CODE_CREATE_CIRCLE = 1001;
    private final static int REQUEST_CODE_EDIT_CIRCLE = 1002;
    /**
     * Tab values, sent as the isPublish request parameter and passed to the adapter through
     * setPublishType.
     */
    public static final int TYPE_PUBLISH = 1;
    public static final int TYPE_NO_PUBLISH = 0;
    private TextView mActionbarTitleTV;
    private Button mCreateBtn;
    private XListView mCirclesXLV;
    /**
     * Top-level rows; the adapter is constructed with this same list object and redrawn through
     * notifyDataSetChanged after each change.
     */
    private List<LearningCircle> mCircleList;
    /**
     * Points at whichever child list a second- or third-level load last wrote; it aliases an entry
     * of mNodeHas, so clearing it clears that entry.
     */
    private List<LearningCircle> mChildCircleList;
    private CircleSpreadAdapter<LearningCircle> mNewCircleAdapter;
    /**
     * Shared by the three loads: set before a request is sent and cleared on the error path and on
     * every answer path.
     */
    private boolean mIsLoading = false;
    /**
     * Read and written only inside the collapse loop of onSpread, where it notes that deeper rows
     * have just been removed.
     */
    private boolean mIsRemoved = false;
    /**
     * One-based page index for the next top-level page; first-level loads advance it, and second-
     * and third-level loads also send it and compare it with 1.
     */
    private int mStartPageNo = 1;
    private LinearLayout mPublishBarLl;
    private TextView mPublishTv;
    private TextView mNoPublishTv;
    private int mCurrentType = TYPE_PUBLISH;

    private Handler mloadHandler;
    private SimpleDateFormat sdf;
    /**
     * Maps a top-level row index to the flattened list of its expanded level 2 and level 3 rows;
     * each load pads it so that every index of mCircleList has an entry.
     */
    private HashMap<Integer, List<LearningCircle>> mNodeHas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_learning_cicles);
        // initView must run first, because loadFirstCircles uses mNodeHas, mCircleList and the
        // adapter created there.
        initView();
        loadFirstCircles(mCurrentType);
    }

    private void initView() {
        mActionbarTitleTV = findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTV.setText(getString(R.string.manage_circle));
        mCreateBtn = findViewById(R.id.btn_actionbar_right);
        mCreateBtn.setText("创建");
        mCreateBtn.setTextColor(getResources().getColor(R.color.app_default_green));
        mCreateBtn.setVisibility(View.VISIBLE);
        mCreateBtn.setOnClickListener(this);

        mPublishBarLl = findViewById(R.id.ll_publish_bar);
        mPublishBarLl.setVisibility(View.VISIBLE);
        mPublishTv = findViewById(R.id.tv_publish);
        mPublishTv.setOnClickListener(this);
        mNoPublishTv = findViewById(R.id.tv_no_publish);
        mNoPublishTv.setOnClickListener(this);

        mCirclesXLV = findViewById(R.id.xlv_first_circles);
        mCircleList = new ArrayList<>();
        mNewCircleAdapter = new CircleSpreadAdapter<LearningCircle>(mContext, mCircleList);
        mNewCircleAdapter.setCircleParentListener(this);
        mCirclesXLV.setAdapter(mNewCircleAdapter);
        // Enables load-more; setXListViewListener routes the list's pull gestures to onRefresh and
        // onLoadMore.
        mCirclesXLV.setPullLoadEnable(true);
        mCirclesXLV.setXListViewListener(this);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        mloadHandler = new Handler();
        // The same pattern formats the time stored under my_circle_list_update_time in
        // updateRefreshTime.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mNodeHas = new HashMap<>();

        // Shows the last stored refresh time, if one exists, before the first load.
        String updateTime = SPUtils.get("my_circle_list_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mCirclesXLV.setRefreshTime(updateTime);
        }
    }

    private void loadFirstCircles(final int currentType) {
        if (!mIsLoading) {
            // One flag guards all three loads. A load asked for while another is in flight is
            // dropped, not queued, so a refresh during a load does nothing; a tab switch during a
            // load is taken up when that load answers.
            mIsLoading = true;
            // Pads mNodeHas so that every row index maps to a list; for example, with 12 rows and
            // no entries it adds keys 0 to 11 with empty lists, and it leaves existing entries
            // untouched.
            if (mNodeHas.size() < mCircleList.size()) {
                int size = mNodeHas.size();
                for (int i = size; i < mCircleList.size(); i++) {
                    List<LearningCircle> list = new ArrayList<>();
                    mNodeHas.put(i, list);
                }
            }
            final HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            // index is the page number and rows the page size of 12; a page of exactly 12 rows
            // keeps the load-more hint in the footer, and fewer means no more data.
            params.put("index", String.valueOf(mStartPageNo));
            params.put("rows", String.valueOf(12));
            params.put("isPublish", String.valueOf(currentType));

            StringJsonArrayRequest<LearningCircle> request = new StringJsonArrayRequest<LearningCircle>(MyApplication.getInstance().getConfig().ALL_LEARNINGCIRCLE_LIST,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            mIsLoading = false;
                        }
                    }, new StringJsonArrayRequest.Listener<LearningCircle>() {
                @Override
                public void onResponse(ArrayResult<LearningCircle> result) {
                    // The tab was switched while this load was in flight: its rows belong to the
                    // other tab, so they are dropped and the current tab loads from page 1.
                    if (currentType != mCurrentType) {
                        mIsLoading = false;
                        loadFirstCircles(mCurrentType);
                        return;
                    }
                    // Only the boolean result is used here: it gates the append below, while the
                    // empty first-page branch runs whatever it returns.
                    boolean success = Result.defaultParser(mContext, result, true);
                    // On page 1 an empty or null answer clears both lists, so a tab with no
                    // circles shows an empty list rather than the previous tab's rows.
                    if (mStartPageNo == 1 && (result.getData() == null || result.getData().size() == 0)) {
                        mCircleList.clear();
                        mNodeHas.clear();
                        mNewCircleAdapter.notifyDataSetChanged();
                        mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mCirclesXLV.showFooterHint();
                        mIsLoading = false;
                        return;
                    }
                    if (success && result.getData() != null) {
                        List<LearningCircle> datas = result.getData();
                        if (datas.size() > 0) {
                            // The first page replaces rather than appends, and the clear happens
                            // only once rows have arrived, so a failed refresh leaves the old rows
                            // on screen.
                            if (mStartPageNo == 1) {
                                mCircleList.clear();
                                mNodeHas.clear();
                            }

                            int size = mCircleList.size();
                            mCircleList.addAll(datas);
                            // Adds an empty child list for each newly appended row; for example,
                            // with 12 rows and a second page of 5, keys 12 to 16 are added. The
                            // loop also stops as soon as mNodeHas has as many entries as
                            // mCircleList.
                            for (int i = size; i < mCircleList.size() && (mNodeHas.size() != mCircleList.size()); i++) {
                                List<LearningCircle> list = new ArrayList<>();
                                mNodeHas.put(i, list);
                            }
                            // The page advances only when rows came back, so a load-more after an
                            // empty later page requests that same page again.
                            mStartPageNo++;
                        }
                        if (datas.size() == 12) {
                            mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            mCirclesXLV.showFooterHint();
                        } else {
                            mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mCirclesXLV.showFooterHint();
                        }
                        // mCurrentType equals currentType here, because a mismatch returned
                        // earlier.
                        mNewCircleAdapter.setPublishType(mCurrentType);
                        mNewCircleAdapter.notifyDataSetChanged();
                    } else {
                        mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mCirclesXLV.showFooterHint();
                    }
                    mIsLoading = false;
                }
            }, LearningCircle.class, params);
            addDefaultRequest(request);
        }
    }

    /**
     * Loads the second level under top-level row position and stores it in the mNodeHas entry for
     * position, replacing whatever was expanded there.
     */
    private void loadSecondCircles(final int position){
        if (!mIsLoading) {
            mIsLoading = true;
            if (mNodeHas.size() < mCircleList.size()) {
                int size = mNodeHas.size();
                for (int i = size; i < mCircleList.size(); i++) {
                    List<LearningCircle> list = new ArrayList<>();
                    mNodeHas.put(i, list);
                }
            }

            final HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("index", String.valueOf(mStartPageNo));
            params.put("rows", String.valueOf(-1));
            // The parent id and type come from the tapped top-level row.
            params.put("parentId", String.valueOf(mCircleList.get(position).getCircleId()));
            params.put("type", String.valueOf(mCircleList.get(position).getType()));
            // The tab is captured here, so an answer that arrives after a tab switch is recognised
            // below and turned into a first-level reload of the new tab.
            final int currentType = mCurrentType;
            params.put("isPublish", String.valueOf(currentType));

            StringJsonArrayRequest<LearningCircle> request = new StringJsonArrayRequest<LearningCircle>(MyApplication.getInstance().getConfig().ALL_LEARNINGCIRCLE_LIST,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // The error path re-enables parent clicks on the adapter and frees the
                            // loading flag, so the expansion can be tried again.
                            mNewCircleAdapter.setmIsParentClickAble(true);
                            mIsLoading = false;
                        }
                    }, new StringJsonArrayRequest.Listener<LearningCircle>() {
                @Override
                public void onResponse(ArrayResult<LearningCircle> result) {
                    if (currentType != mCurrentType) {
                        mNewCircleAdapter.setmIsParentClickAble(true);
                        mIsLoading = false;
                        loadFirstCircles(mCurrentType);
                        return;
                    }
                    boolean success = Result.defaultParser(mContext, result, true);
                    // mChildCircleList now aliases the map entry, so the clear and addAll below
                    // edit that entry in place, and the put after them stores the same list object
                    // again.
                    mChildCircleList = mNodeHas.get(position);
                    if (mStartPageNo == 1 && (result.getData() == null || result.getData().size() == 0)) {
                        mChildCircleList.clear();
                        mNodeHas.get(position).clear();
                        mNewCircleAdapter.notifyDataSetChanged();
                        mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mCirclesXLV.showFooterHint();
                        mIsLoading = false;
                        return;
                    }
                    if (success && result.getData() != null) {
                        if (result.getData().size() > 0) {
                            mChildCircleList.clear();
                            mChildCircleList.addAll(result.getData());
                            // Marks each returned row as level 2; the collapse loop in onSpread
                            // relies on levels above 2 to find third-level rows.
                            for (int i = 0; i < mChildCircleList.size(); i++) {
                                mChildCircleList.get(i).setLevel(2);
                            }
                            mNodeHas.put(position, mChildCircleList);
                        }
                        // The adapter receives the entry even when a later page came back empty;
                        // in that case it is the unchanged existing list.
                        mNewCircleAdapter.setmChildCircles(position, mChildCircleList);
                        mNewCircleAdapter.notifyDataSetChanged();
                    }
                    mNewCircleAdapter.setmIsParentClickAble(true);
                    mIsLoading = false;
                }
            }, LearningCircle.class, params);
            addDefaultRequest(request);
        }
    }

    /**
     * Loads the children of row childPosition within top-level row parentPosition's flattened list
     * and splices them in directly after that row.
     */
    private void loadThirdCircles(final int parentPosition, final int childPosition){
        if (!mIsLoading) {
            mIsLoading = true;
            if (mNodeHas.size() < mCircleList.size()) {
                int size = mNodeHas.size();
                for (int i = size; i < mCircleList.size(); i++) {
                    List<LearningCircle> list = new ArrayList<>();
                    mNodeHas.put(i, list);
                }
            }

            final HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("index", String.valueOf(mStartPageNo));
            params.put("rows", String.valueOf(-1));
            // The parent is a second-level row, so it is read from mNodeHas rather than
            // mCircleList.
            params.put("parentId", String.valueOf(mNodeHas.get(parentPosition).get(childPosition).getCircleId()));
            params.put("type", String.valueOf(mNodeHas.get(parentPosition).get(childPosition).getType()));
            final int currentType = mCurrentType;
            params.put("isPublish", String.valueOf(currentType));

            StringJsonArrayRequest<LearningCircle> request = new StringJsonArrayRequest<LearningCircle>(MyApplication.getInstance().getConfig().ALL_LEARNINGCIRCLE_LIST,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            mNewCircleAdapter.setmIsParentClickAble(true);
                            mIsLoading = false;
                        }
                    }, new StringJsonArrayRequest.Listener<LearningCircle>() {
                @Override
                public void onResponse(ArrayResult<LearningCircle> result) {
                    if (currentType != mCurrentType) {
                        mNewCircleAdapter.setmIsParentClickAble(true);
                        mIsLoading = false;
                        loadFirstCircles(mCurrentType);
                        return;
                    }
                    boolean success = Result.defaultParser(mContext, result, true);
                    // Aliases the parent's flattened list, just as loadSecondCircles does.
                    mChildCircleList = mNodeHas.get(parentPosition);
                    if (mStartPageNo == 1 && (result.getData() == null || result.getData().size() == 0)) {
                        mChildCircleList.clear();
                        mNodeHas.get(parentPosition).clear();
                        mNewCircleAdapter.notifyDataSetChanged();
                        mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mCirclesXLV.showFooterHint();
                        mIsLoading = false;
                        return;
                    }
                    if (success && result.getData() != null) {
                        if (result.getData().size() > 0) {
                            // Inserts the rows in server order directly after the tapped row. For
                            // example, with childPosition 2 and three rows, they land at indices
                            // 3, 4 and 5, and the rows that were at index 3 and beyond shift down
                            // by three. Level 3 marks them for collapse.
                            for (int i = 0; i < result.getData().size(); i++) {
                                result.getData().get(i).setLevel(3);
                                mChildCircleList.add(childPosition + i + 1, result.getData().get(i));
                            }
                            mNodeHas.put(parentPosition, mChildCircleList);
                        }
                        mNewCircleAdapter.setmChildCircles(parentPosition, mChildCircleList);
                        mNewCircleAdapter.notifyDataSetChanged();
                    }
                    mNewCircleAdapter.setmIsParentClickAble(true);
                    mIsLoading = false;
                }
            }, LearningCircle.class, params);
            addDefaultRequest(request);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tv_publish:
                // A tap on the tab that is already selected does nothing; only a change calls
                // setBackground, which also reloads.
                if (mCurrentType == TYPE_NO_PUBLISH) {
                    setBackground(TYPE_PUBLISH);
                }
                break;
            case R.id.tv_no_publish:
                if (mCurrentType == TYPE_PUBLISH) {
                    setBackground(TYPE_NO_PUBLISH);
                }
                break;
            case R.id.lv_img_btn_left:
                this.finish();
                break;
            case R.id.btn_actionbar_right: {
                // The create screen's answer comes back through onActivityResult with
                // REQUEST_CODE_CREATE_CIRCLE.
                startActivityForResult(new Intent(this, CreateCircleActivity.class), REQUEST_CODE_CREATE_CIRCLE);
                break;
            }
        }
    }

    /**
     * Records the new tab first and then restyles the two tab labels, so that the reload at the
     * end and any answer still in flight compare against the new value.
     */
    private void setBackground(int type) {
        mCurrentType = type;
        if (type == TYPE_PUBLISH) {
            mPublishTv.setTextColor(getResources().getColor(R.color.white));
            mPublishTv.setBackgroundResource(R.drawable.shape_reviewing_clicked);
            mNoPublishTv.setTextColor(getResources().getColor(R.color.green_color_2b));
            mNoPublishTv.setBackgroundResource(R.drawable.shape_reviewed_not_click);
        } else if (type == TYPE_NO_PUBLISH) {
            mNoPublishTv.setTextColor(getResources().getColor(R.color.white));
            mNoPublishTv.setBackgroundResource(R.drawable.shape_reviewed_clicked);
            mPublishTv.setTextColor(getResources().getColor(R.color.green_color_2b));
            mPublishTv.setBackgroundResource(R.drawable.shape_reviewing_not_click);
        }

        // Resetting to page 1 makes the load replace the list rather than append the other tab's
        // rows. mCurrentType is already switched even if the load is then dropped by the loading
        // flag; the load in flight then loads this tab when it answers.
        mStartPageNo = 1;
        loadFirstCircles(mCurrentType);
    }

    // 二三级目录点击展开
    @Override
    public void onSpread(int parentPosition, int childPosition, int flag) {
        //flag 1 收缩操作，其他为展开操作
        if (flag == 1) {
            // Collapse edits the parent's list in mNodeHas in place and then hands it back to the
            // adapter.
            List<LearningCircle> childList = mNodeHas.get(parentPosition);
            // With a second-level row, the loop starts at that row itself and removes the level 3
            // rows after it, decrementing i so the next row is checked at the same index. For
            // example, [A2, B3, C3, D2] with childPosition 0 becomes [A2, D2], and the loop stops
            // at D2.
            for (int i = childPosition; i < childList.size(); i++) {
                // With childPosition -1 the loop starts at -1, so the first pass clears the whole
                // list and the loop then ends; an empty list skips the loop entirely.
                if (childPosition == -1) {  //点击最外层收缩
                    childList.clear();
                } else {        //点击一级收缩
                    if(childList.get(i).getLevel() > 2) {
                        mIsRemoved = true;
                        childList.remove(i);
                        i--;
                        // When a removal leaves nothing after index i, no level 2 row follows to
                        // end the run, so the flag is reset here; for example, [A2, B3] with
                        // childPosition 0 ends as [A2] with the flag false.
                        if(i == childList.size()-1) {
                            mIsRemoved = false;
                        }
                    } else {
                       // The first level 2 row after removed rows ends the run; a level 2 row seen
                       // before any removal, such as the tapped row itself, is passed over.
                       if(mIsRemoved){
                           mIsRemoved = false;
                           break;
                       }
                    }
                }
            }
            mNewCircleAdapter.setmChildCircles(parentPosition, childList);
            mNewCircleAdapter.notifyDataSetChanged();
            // Collapse re-enables parent clicks at once, whereas expansion re-enables them in its
            // load callbacks.
            mNewCircleAdapter.setmIsParentClickAble(true);
        } else {
            // Expansion is silently dropped if another load already holds mIsLoading.
            if (childPosition == -1) {
                //获取第二层数据列表
                loadSecondCircles(parentPosition);
            } else {
                //获取第三层数据列表
                loadThirdCircles(parentPosition, childPosition);
            }
        }
    }

    @Override
    public void onItemClicked(int parentPosition, int childPosition) {
        LearningCircle learningCircle;
        // A childPosition of -1 means a top-level row; otherwise childPosition indexes the
        // parent's flattened child list.
        if (childPosition == -1) {
            learningCircle = mCircleList.get(parentPosition);
        } else {
            learningCircle = mNodeHas.get(parentPosition).get(childPosition);
        }

        if (learningCircle != null) {
            // In the published tab, a circle of type 1 opens MyCircleInfoActivity for a result
            // under request code 12, passing its level; any other type opens
            // LearningCircleDetailActivity without a result.
            if (mCurrentType == TYPE_PUBLISH) {
                if (learningCircle.getType() == 1) {
                    Intent intent = new Intent(mContext, MyCircleInfoActivity.class);
                    intent.putExtra("circleId", learningCircle.getCircleId());
                    intent.putExtra("level", learningCircle.getLevel());
                    startActivityForResult(intent, 12);
                } else {
                    Intent intent = new Intent(mContext, LearningCircleDetailActivity.class);
                    intent.putExtra("circleId", learningCircle.getCircleId());
                    startActivity(intent);
                }
            } else if (mCurrentType == TYPE_NO_PUBLISH) {
                // An unpublished circle reopens CreateCircleActivity in edit mode, prefilled with
                // the row's name, cover, icon, description and publish state.
                startActivityForResult(new Intent(this, CreateCircleActivity.class).
                                putExtra("isEdit", true).
                                putExtra("circleId", learningCircle.getCircleId()).
                                putExtra("circleName", learningCircle.getName()).
                                putExtra("circleCover", learningCircle.getBackground()).
                                putExtra("circleIcon", learningCircle.getIcon()).
                                putExtra("circleDes", learningCircle.getIntroduce()).
                                putExtra("isPublish", learningCircle.getIspublish())
                        , REQUEST_CODE_EDIT_CIRCLE);
            }
        }
    }

    @Override
    public void onDeleteCircle(int parentPosition, int childPosition) {
        // Only top-level rows with a positive id are deleted; calls for child rows are ignored.
        if (childPosition == -1) {
            int circleId = mCircleList.get(parentPosition).getCircleId();
            if (circleId > 0) {
                deleteCircle(circleId);
            }
        }
    }

    /**
     * 删除学习圈
     */
    private void deleteCircle(final int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circleId));

        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().DELETE_CIRCLE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network error only shows a toast; the list is left as it was.
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(ObjectResult<Integer> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        if (success) {
                            ToastUtil.showToast(MyAllCirclesActivity.this, "学习圈删除成功！");
                            // After a successful delete, page 1 of the current tab is reloaded so
                            // the removed row disappears.
                            mStartPageNo = 1;
                            loadFirstCircles(mCurrentType);
                            updateRefreshTime();
                        }
                    }
                }, Integer.class, params);

        addDefaultRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Any of the three request codes triggers a reload of page 1, but only when the
            // returning screen set refreshFlag to true; other results leave the list as it was.
            if ((requestCode == REQUEST_CODE_CREATE_CIRCLE || requestCode == 12 || requestCode == REQUEST_CODE_EDIT_CIRCLE)
                    && data.getBooleanExtra("refreshFlag", false)) {
                mStartPageNo = 1;
                loadFirstCircles(mCurrentType);
                updateRefreshTime();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Waits one second before reloading; onDestroy removes the pending runnable.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resets the footer to the normal hint; the load's answer then sets it again
                // according to the page size.
                mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo =1 ;
                loadFirstCircles(mCurrentType);
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Load-more keeps mStartPageNo, so it fetches the page after the last one that returned
        // rows.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadFirstCircles(mCurrentType);
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * Called right after a load is started, not when it answers. It stops both pull indicators,
     * shows the previously stored time (or now if none was stored), and then stores now, so the
     * label shows the previous refresh rather than this one.
     */
    private void updateRefreshTime() {
        mCirclesXLV.stopRefresh();
        mCirclesXLV.stopLoadMore();
        String updateTime = SPUtils.get("my_circle_list_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mCirclesXLV.setRefreshTime(updateTime);
        } else {
            mCirclesXLV.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("my_circle_list_update_time", sdf.format(new Date()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any delayed refresh or load-more still pending, so none runs after the activity
        // is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }
}
