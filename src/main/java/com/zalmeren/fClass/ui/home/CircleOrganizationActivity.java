/*
 * Shows a circle's organization tree in three levels: the root's name in a header, its
 * second-level circles in one list, and the children of the chosen second-level circle in another.
 * onCreate reads the circle id and title from the intent. initView binds both adapters to lists
 * that the activity owns, and getCircleTree fetches the tree once and fills them. While filling,
 * it looks for the starting circle id among second- and third-level entries so the matching rows
 * can be preselected. Row clicks come back through the adapter listener and either open a circle's
 * detail screen or swap the third-level list.
 */
package com.zalmeren.fClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.CircleGroupAdapter;
import com.zalmeren.fClass.bean.CircleGroup;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.view.MyListView;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 机构树
 */

public class CircleOrganizationActivity extends BaseActivity implements View.OnClickListener, CircleGroupAdapter
        .CircleGroupAdapterListener {
    private MyListView mSecondClassLv, mThirdClassLv;
    private TextView mFirstClassNameTv;
    private CircleGroupAdapter mSecondGroupAdapter, mThirdGroupAdapter;
    private LinearLayout mOtherClassLl;

    private CircleGroup group;
    private List<CircleGroup.SecondLevelCirclesBean> mSecondLevelCirclesBeanList;
    private List<CircleGroup.SecondLevelCirclesBean.ChildrenListBean> mChildrenBeanList;
    /**
     * Indexes of the second-level row and of the child row under it that match mCircleId, where -1
     * means no match. A match at the second level itself leaves mOpenThreeClass at -1.
     */
    private int mOpenClass = -1, mOpenThreeClass = -1;
    private int mCircleId;//公开或加入的某个圈子id
    private String mStructureName;//当前显示结构树的圈名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_organization);
        // Defaults to 0 when the extra is missing.
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mStructureName = getIntent().getStringExtra("structureName");
        initView();

        getCircleTree();
    }

    /**
     * 获取结构树
     */
    private void getCircleTree() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));

        StringJsonObjectRequest<CircleGroup> request = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().LIST_CIRCLE_TREE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonObjectRequest.Listener<CircleGroup>() {
            @Override
            public void onResponse(ObjectResult<CircleGroup> result) {
                // The tree is used only when the default parser reports success and data is
                // present. Otherwise the lists stay empty and the other-levels panel keeps the
                // visibility the layout gives it.
                boolean success = Result.defaultParser(mContext, result, true);
                group = result.getData();
                if (success && group != null) {
                    mFirstClassNameTv.setText(group.getName());
                    if (group.getSecondLevelCircles() != null && group.getSecondLevelCircles().size() > 0) {

                        // Each second-level circle is checked itself first, then its children, and
                        // a match at the second level ends the whole scan. Example: with mCircleId
                        // 7 and second-level ids 3 and 5, where circle 5 has children 6 and 7, the
                        // result is mOpenClass 1 and mOpenThreeClass 1.
                        for (int i = 0; i < group.getSecondLevelCircles().size(); i++) {
                            if (mCircleId ==
                                    group.getSecondLevelCircles().get(i).getId()) {//如果当前加入并且要刷新的圈子Id正好是结构树二级中的
                                mOpenClass = i;
                                break;
                            } else {//循环所有子集
                                if (group.getSecondLevelCircles().get(i).getChildrenList() != null && group.getSecondLevelCircles().get(i).getChildrenList().size() > 0) {
                                    for (int j = 0; j < group.getSecondLevelCircles().get(i).getChildrenList().size(); j++) {
                                        if (mCircleId == group.getSecondLevelCircles().get(i).getChildrenList().get(j).getId()) {
                                            mOpenClass = i;
                                            mOpenThreeClass = j;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        mOtherClassLl.setVisibility(View.VISIBLE);
                        // Appended without clearing, since the tree is fetched only once, from
                        // onCreate.
                        mSecondLevelCirclesBeanList.addAll(group.getSecondLevelCircles());
                        if (mOpenClass > -1) {
                            mSecondGroupAdapter.setChoosePosition(mOpenClass);
                        }
                        mSecondGroupAdapter.notifyDataSetChanged();

                        // When a match exists, the third-level list is filled from the matching
                        // second-level circle's children. Its row is marked chosen only if the
                        // match was a child.
                        if (mOpenClass > -1) {//找到加入圈子才赋值下标
                            List<CircleGroup.SecondLevelCirclesBean.ChildrenListBean> childrenList =
                                    mSecondLevelCirclesBeanList.get(mOpenClass).getChildrenList();
                            mChildrenBeanList.clear();
                            if (childrenList != null && childrenList.size() > 0) {
                                mChildrenBeanList.addAll(childrenList);
                                if (mOpenThreeClass > -1) {
                                    mThirdGroupAdapter.setThreeChoosePosition(mOpenThreeClass);
                                }
                            }
                            mThirdGroupAdapter.clearThreeView();
                            mThirdGroupAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }, CircleGroup.class, params);
        // Queued through the base activity's request handling. The callbacks run later, after
        // initView has created the views and lists they use.
        addDefaultRequest(request);
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        TextView title = findViewById(R.id.tv_actionbar_title);
        title.setText(mStructureName);

        mFirstClassNameTv = findViewById(R.id.tv_first_class_name);
        mFirstClassNameTv.setOnClickListener(this);
        mSecondClassLv = findViewById(R.id.lv_second_class);
        mThirdClassLv = findViewById(R.id.lv_third_class);

        mOtherClassLl = findViewById(R.id.ll_other_class);

        mSecondLevelCirclesBeanList = new ArrayList<>();
        mSecondGroupAdapter = new CircleGroupAdapter<CircleGroup.SecondLevelCirclesBean>(CircleOrganizationActivity.this, mSecondLevelCirclesBeanList);
        mSecondGroupAdapter.setCircleGroupAdapterListener(CircleOrganizationActivity.this);
        mSecondClassLv.setAdapter(mSecondGroupAdapter);

        mChildrenBeanList = new ArrayList<>();
        mThirdGroupAdapter = new CircleGroupAdapter(CircleOrganizationActivity.this, mChildrenBeanList);
        mThirdGroupAdapter.setCircleGroupAdapterListener(CircleOrganizationActivity.this);
        mThirdClassLv.setAdapter(mThirdGroupAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_first_class_name:
                // When the starting circle was found in the tree, tapping the root opens the root
                // circle's detail screen; otherwise the tap closes this screen.
                if (mOpenClass > -1) {
                    startActivity(new Intent(this, LearningCircleDetailActivity.class)
                            .putExtra("circleId", group.getId()));
                } else {
                    finish();
                }
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * @param position 二级跳转进入详情
     */
    @Override
    public void onSecondGoCircle(int position) {
        // position indexes mSecondLevelCirclesBeanList, the same list the second-level adapter was
        // built on.
        CircleGroup.SecondLevelCirclesBean secondLevelCirclesBean = mSecondLevelCirclesBeanList.get(position);
        startActivity(new Intent(this, LearningCircleDetailActivity.class)
                .putExtra("circleId", secondLevelCirclesBean.getId()));
    }

    /**
     * @param position 二级点击进入三级点击
     */
    @Override
    public void onToThirdClass(int position) {
        // Replaces the third-level rows with the children of the tapped second-level circle and
        // resets the third-level choice to -1. When that circle has no children, the list is
        // emptied and the earlier choice position is left as it was.
        List<CircleGroup.SecondLevelCirclesBean.ChildrenListBean> childrenList =
                mSecondLevelCirclesBeanList.get(position).getChildrenList();
        mChildrenBeanList.clear();
        if (childrenList != null && childrenList.size() > 0) {
            mChildrenBeanList.addAll(childrenList);
            mThirdGroupAdapter.setThreeChoosePosition(-1);
        }
        mThirdGroupAdapter.clearThreeView();
        mThirdGroupAdapter.notifyDataSetChanged();
    }

    @Override
    public void onThirdClassClick(int position) {
        // position indexes mChildrenBeanList, the list the third-level adapter was built on.
        startActivity(new Intent(this, LearningCircleDetailActivity.class)
                .putExtra("circleId", mChildrenBeanList.get(position).getId()));
    }
}
