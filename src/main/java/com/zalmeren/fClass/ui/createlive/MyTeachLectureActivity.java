package com.zalmeren.fClass.ui.createlive;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.MyListViewAdapter;
import com.zalmeren.fClass.bean.NewChairs;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.view.xListView.XListView;
import com.zalmeren.fClass.volley.ArrayResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的讲座：用户开讲的讲座，分页，可下拉刷新、上拉加载更多
 */
public class MyTeachLectureActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private static final int ROWS = 12;

    private XListView mLectureXlv;
    private List<NewChairs.LectureListEntity> mLectureList;
    private MyListViewAdapter<NewChairs.LectureListEntity> mLectureAdapter;

    private int mStartPageNo = 1;
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_teach_lecture);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.home_my_teach_lecture);

        mLectureXlv = (XListView) findViewById(R.id.xlv_teach_lecture);
        mLectureList = new ArrayList<>();
        mLectureAdapter = new MyListViewAdapter<>(this, mLectureList);
        mLectureXlv.setAdapter(mLectureAdapter);
        mLectureXlv.setPullLoadEnable(true);
        mLectureXlv.setXListViewListener(this);

        loadLectures(true);
    }

    /**
     * @param refresh true loads page 1 and replaces the list, false appends the next page
     */
    private void loadLectures(final boolean refresh) {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        final int index = refresh ? 1 : mStartPageNo;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(index));
        params.put("rows", String.valueOf(ROWS));
        addDefaultRequest(new StringJsonArrayRequest<>(mConfig.LIST_TEACH_LECTURE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                onLoad();
            }
        }, new StringJsonArrayRequest.Listener<NewChairs.LectureListEntity>() {
            @Override
            public void onResponse(ArrayResult<NewChairs.LectureListEntity> result) {
                onLoad();
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    if (refresh) {
                        mLectureList.clear();
                    }
                    mLectureList.addAll(result.getData());
                    if (!result.getData().isEmpty()) {
                        mStartPageNo = index + 1;
                    }
                    mLectureAdapter.notifyDataSetChanged();
                    mLectureXlv.resetFooterContent(getString(result.getData().size() < ROWS
                            ? R.string.xlistview_footer_no_data : R.string.xlistview_footer_hint_normal));
                }
            }
        }, NewChairs.LectureListEntity.class, params));
    }

    private void onLoad() {
        mIsLoading = false;
        mLectureXlv.stopRefresh();
        mLectureXlv.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        loadLectures(true);
    }

    @Override
    public void onLoadMore() {
        loadLectures(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            default:
                break;
        }
    }
}
