/*
 * Search screen for picking one target for a coupon; limitType from the Intent selects what is
 * searched. Mode 0 searches circles the user manages, and any other value searches the simple
 * goods list with itemType set to that value. Each change of the search text sends a request, and
 * responses for text the box no longer holds are dropped. In circle mode a pick is first checked
 * with the server; only on approval is the name added to a comma-joined history in SPUtils and the
 * circleId and name returned. Goods picks return goodsId and name at once. The history is shown as
 * tags, newest first.
 */
package com.zalmeren.fClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.CouponSearchAdapter;
import com.zalmeren.fClass.bean.CouponCircle;
import com.zalmeren.fClass.bean.SimpleGoods;
import com.zalmeren.fClass.dialog.CouponCircleHintdialog;
import com.zalmeren.fClass.sp.SPUtils;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.home.view.SearchFlowLayout;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.view.ClearEditText;
import com.zalmeren.fClass.volley.ArrayResult;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonArrayRequest;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CouponSearchCircleActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText mClearET;
    private TextView mCancelOrSearchTV;
    private ListView mSearchLv;
    private CouponSearchAdapter mSearchAdapter;
    private SearchFlowLayout mHistoryFl;
    private LinearLayout mHistoryLl;
    /**
     * Only one of these two lists is created, according to mLimitType; the other stays null, so
     * each access is chosen by the same mode test.
     */
    private List<CouponCircle> mCircleList;
    private List<SimpleGoods.RowsBean> mRowsList;
    /**
     * History names in display order, newest first, rebuilt from SPUtils in onCreate.
     */
    private List<String> mHistoryKeywords;
    private int mCircleId;
    /**
     * Upper bound on how many circle names the stored history keeps.
     */
    private static final int SAVE_SEARCH_KEYWORD_NUM = 15;
    /**
     * 0 selects circle search; 1 and 2 only change the title and are sent as itemType to the goods
     * search.
     */
    private int mLimitType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_search_circle);

        mCircleId = getIntent().getIntExtra("circleId", 0);
        mLimitType = getIntent().getIntExtra("limitType", 0);
        // initView must run after mLimitType is read, because it picks the title and the list the
        // adapter wraps.
        initView();
        initListener();

        // History exists only in circle mode; with no stored names, list and history visibility
        // stay as the layout sets them.
        if (mLimitType == 0) {
            String keywords = SPUtils.get("coupon_search_circle_keyword", "");
            if (!TextUtils.isEmpty(keywords)) {
                mSearchLv.setVisibility(View.GONE);
                mHistoryLl.setVisibility(View.VISIBLE);
                mHistoryKeywords = new ArrayList<>();
                // Names are stored oldest first because new picks are appended, so the reverse
                // loop shows "A,B,C" as C, B, A.
                String[] tags = keywords.split(",");
                for (int i = tags.length - 1; i >= 0; i--) {
                    mHistoryKeywords.add(tags[i]);
                }
                mHistoryFl.setTags(mHistoryKeywords);
            }
        }
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        TextView title = findViewById(R.id.tv_actionbar_title);

        mClearET = findViewById(R.id.et_search);
        mCancelOrSearchTV = findViewById(R.id.tv_cancel);
        mSearchLv = findViewById(R.id.lv_search_circles);
        mCancelOrSearchTV.setOnClickListener(this);

        mHistoryLl = findViewById(R.id.ll_history_search);
        mHistoryFl = findViewById(R.id.fl_history_search);

        if (mLimitType == 0) {
            title.setText(R.string.circle_name);
        } else if (mLimitType == 1) {
            title.setText(R.string.coupon_lecture_name);
        } else if (mLimitType == 2) {
            title.setText(R.string.coupon_theme_name);
        }

        if (mLimitType == 0) {
            mCircleList = new ArrayList<>();
            //noinspection unchecked
            mSearchAdapter = new CouponSearchAdapter(this, mCircleList);
        } else {
            mRowsList = new ArrayList<>();
            //noinspection unchecked
            mSearchAdapter = new CouponSearchAdapter(this, mRowsList);
        }
        mSearchLv.setAdapter(mSearchAdapter);
    }

    private void initListener() {
        mHistoryFl.setFlowLayoutListener(new SearchFlowLayout.SearchFlowLayoutListener() {
            @Override
            public void onTagName(String name) {

                // Setting the text fires the TextWatcher, which runs a search for the tapped name.
                mClearET.setText(name);

            }
        });

        mSearchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mLimitType == 0) {
                    if (mCircleList.get(position) != null) {
                        // A circle is not returned here directly; canCreateCoupon returns it only
                        // after the server allows it.
                        canCreateCoupon(mCircleList.get(position));
                    }
                } else {
                    if (mRowsList.get(position) != null) {
                        Intent intent = new Intent();
                        // Goods are returned without a server check.
                        intent.putExtra("goodsId", mRowsList.get(position).getGoodsId());
                        intent.putExtra("name", mRowsList.get(position).getName());

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        mClearET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-blank text sends a request at once, one per keystroke; blank text
                // empties the list, and the history row is shown again only in circle mode.
                if (mClearET.getText().toString().trim().length() > 0) {
                    mHistoryLl.setVisibility(View.GONE);
                    mSearchLv.setVisibility(View.VISIBLE);
                    if (mLimitType == 0) {
                        loadCircleData(mClearET.getText().toString().trim());
                    } else {
                        loadOtherData(mClearET.getText().toString().trim());
                    }
                } else {
                    if (mLimitType == 0) {
                        mCircleList.clear();
                        mHistoryLl.setVisibility(View.VISIBLE);
                    } else {
                        mRowsList.clear();
                    }
                    mSearchAdapter.notifyDataSetChanged();
                    mSearchLv.setVisibility(View.GONE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Posts the keyword with the circle id and mode as itemType; the rows of the response replace
     * the whole list.
     */
    private void loadOtherData(final String keyword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("keyword", keyword);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("itemType", String.valueOf(mLimitType));

        StringJsonObjectRequest<SimpleGoods> request = new StringJsonObjectRequest<SimpleGoods>(MyApplication.getInstance().getConfig().SIMPLE_GOODS_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonObjectRequest.Listener<SimpleGoods>() {
            @Override
            public void onResponse(ObjectResult<SimpleGoods> result) {
                // An answer for older text than the search box now holds is dropped.
                if (!keyword.equals(mClearET.getText().toString().trim())) {
                    return;
                }
                boolean success = Result.defaultParser(mContext, result, true);
                // A failed parse or missing data leaves the list empty rather than showing earlier
                // results.
                List<SimpleGoods.RowsBean> data = !success || result.getData() == null ? null : result.getData().getRows();
                mRowsList.clear();
                if (data != null) {
                    mRowsList.addAll(data);
                }
                mSearchAdapter.notifyDataSetChanged();
            }
        }, SimpleGoods.class, params);
        addDefaultRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_cancel:
                // Clearing the text also fires the TextWatcher's blank branch; the steps below
                // perform the same reset directly.
                mClearET.setText("");
                if (mLimitType == 0) {
                    mCircleList.clear();
                    mHistoryLl.setVisibility(View.VISIBLE);
                } else {
                    mRowsList.clear();
                }
                mSearchAdapter.notifyDataSetChanged();
                mSearchLv.setVisibility(View.GONE);
                break;
        }
    }

    private void loadCircleData(final String keyword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // Circles are matched on the name parameter, unlike goods, which use keyword.
        params.put("name", keyword);

        StringJsonArrayRequest<CouponCircle> request = new StringJsonArrayRequest<CouponCircle>(MyApplication.getInstance().getConfig().LIST_USER_MANAGE_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonArrayRequest.Listener<CouponCircle>() {
            @Override
            public void onResponse(ArrayResult<CouponCircle> result) {
                // Same stale check as loadOtherData: a response whose keyword differs from the
                // current trimmed text is ignored.
                if (!keyword.equals(mClearET.getText().toString().trim())) {
                    return;
                }
                boolean success = Result.defaultParser(mContext, result, true);
                // A failed parse is treated like an empty result, so the list is cleared.
                List<CouponCircle> data = success ? result.getData() : null;
                mCircleList.clear();
                if (data != null) {
                    mCircleList.addAll(data);
                }
                mSearchAdapter.notifyDataSetChanged();
            }
        }, CouponCircle.class, params);
        addDefaultRequest(request);
    }

    /**
     * Asks whether the chosen circle may use promotional tools; the result decides between
     * returning the circle and showing a hint dialog with the server message.
     */
    private void canCreateCoupon(final CouponCircle circle) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circle.getCircleId()));

        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().CAN_USE_PROMOTIONAL_TOOL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors use showErrorNet here, while the two searches use showErrorData.
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                // Parsed with false, unlike the searches; a refusal is reported through
                // CouponCircleHintdialog with the server's message.
                boolean success = Result.defaultParser(mContext, result, false);
                if (success) {
                    // History changes only after the server approves the circle.
                    String keywords = SPUtils.get("coupon_search_circle_keyword", "");
                    if (TextUtils.isEmpty(keywords)) {
                        SPUtils.put("coupon_search_circle_keyword", circle.getName());
                    } else {
                        boolean isExist = false;
                        String[] tags = keywords.split(",");
                        // Exact, case-sensitive match; a name already present is neither added
                        // again nor moved.
                        for (int i = 0; i < tags.length; i++) {
                            if (circle.getName().equals(tags[i])) {
                                isExist = true;
                            }
                        }
                        if (!isExist) {
                            // Below the cap the name is appended; at the cap the oldest entry,
                            // tags[0], is dropped first, e.g. 15 names A1..A15 plus B gives
                            // A2..A15,B, still 15.
                            if (tags.length < SAVE_SEARCH_KEYWORD_NUM) {
                                SPUtils.put("coupon_search_circle_keyword", keywords + "," + circle.getName());
                            } else {
                                // drop the oldest keyword to keep the history size limited
                                String nowkeywords = "";
                                // Joins tags[1] through the last tag with commas, skipping
                                // tags[0].
                                for (int i = 1; i < tags.length; i++) {
                                    if (i == 1) {
                                        nowkeywords += tags[1];
                                    } else {
                                        nowkeywords += "," + tags[i];
                                    }
                                }
                                SPUtils.put("coupon_search_circle_keyword", nowkeywords + "," + circle.getName());
                            }
                        }
                    }

                    // The server's message is shown before the circle id and name are returned to
                    // the caller.
                    ToastUtil.showToast(CouponSearchCircleActivity.this, result.getResultMsg());
                    Intent intent = new Intent();
                    intent.putExtra("circleId", circle.getCircleId());
                    intent.putExtra("name", circle.getName());

                    setResult(RESULT_OK, intent);
                    finish();

                } else {
                    CouponCircleHintdialog hintdialog = new CouponCircleHintdialog(CouponSearchCircleActivity.this);
                    hintdialog.setContent(result.getResultMsg());
                    hintdialog.showDialog();
                }
            }
        }, Integer.class, params);
        addDefaultRequest(request);
    }
}
