/*
 * Runs the last step of publishing a circle: either publish it as a top-level circle or link it
 * under an existing parent chosen by name. Two image toggles set mClassType, which enables or
 * locks the parent-name field. Typing in that field fires a name search whose results fill a
 * shared list shown as suggestions; picking one writes the name back without firing another
 * search. The publish button sends the request matching mClassType and, on success, opens the
 * success screen and closes this one. Touching the background hides the suggestions and the
 * keyboard.
 */
package com.zalmeren.fClass.ui.createcircle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.CirclesAdapter;
import com.zalmeren.fClass.bean.CircleClassInfo;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.SystemUtil;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ArrayResult;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonArrayRequest;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RelevanceCircleActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Values of mClassType; also sent to the success screen as its type extra.
     */
    public static final int TYPE_FIRST_CLASS = 1;
    public static final int TYPE_SON_CLASS = 2;
    private TextView mTitleTv;
    private TextView mPublishTv;
    private TextView mCircleNameTv;
    private ImageView mFirstClassIv;
    private ImageView mSonClassIv;
    private EditText mFatherNameEt;
    /**
     * Starts as TYPE_FIRST_CLASS, which matches initView locking the parent-name field.
     */
    private int mClassType = TYPE_FIRST_CLASS;
    private String mFatherCircleName;
    private CirclesAdapter mCircleAdapter;
    private List<CircleClassInfo> mCircleInfoList;
    /**
     * Set just before a suggestion's name is written into the field, so afterTextChanged skips the
     * search for that change.
     */
    private boolean isChooseCircle;
    private ListView mFatherNameLv;
    private String mCircleName, mIcon;
    private int mCircleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relevance_circle);
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mCircleName = getIntent().getStringExtra("circleName");
        mIcon = getIntent().getStringExtra("icon");
        initView();
        setListener();
    }

    private void setListener() {
        mFatherNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typed text clears the old suggestions first; blank or whitespace-only text hides
                // the list, anything else starts a new search.
                if(!isChooseCircle){
                    String circleName = mFatherNameEt.getText().toString();
                    mCircleInfoList.clear();
                    if (circleName == null || "".equals(circleName.trim())) {
                        mCircleAdapter.notifyDataSetChanged();
                        mFatherNameLv.setVisibility(View.GONE);
                    } else {
                        getCircleByName(circleName);
                    }
                }
                // Reset on every change, so only the single text change caused by a suggestion
                // click is skipped.
                isChooseCircle = false;
            }
        });
        mFatherNameLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mCircleInfoList directly, the same list the adapter displays.
                CircleClassInfo info = mCircleInfoList.get(position);
                if (info != null) {
                    isChooseCircle = true;
                    mFatherNameLv.setVisibility(View.GONE);
                    // Hides the list before writing the text; with isChooseCircle set, the
                    // resulting afterTextChanged neither clears nor searches.
                    mFatherNameEt.setText(info.getName());
                }
            }
        });
    }

    /**
     * name is final because the response listener compares it with the field's current text, which
     * drops replies to earlier keystrokes.
     */
    private void getCircleByName(final String name) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // Search parameters: page index 1, rows -1 and a fixed appId of 2, plus the typed keyword.
        params.put("index", "1");
        params.put("rows", "-1");
        params.put("appId", String.valueOf(2L));
        params.put("keyword", name);
        StringJsonArrayRequest<CircleClassInfo> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_CIRCLE_BY_NAME, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(RelevanceCircleActivity.this);
            }
        }, new StringJsonArrayRequest.Listener<CircleClassInfo>() {
            @Override
            public void onResponse(ArrayResult<CircleClassInfo> result) {
                boolean success = Result.defaultParser(RelevanceCircleActivity.this, result, true);
                // The suggestion list is only made visible when at least one match comes back, and
                // only for the name the field still holds.
                if (success && result.getData() != null && result.getData().size() > 0
                        && name.equals(mFatherNameEt.getText().toString())) {
                    // Appends to the list that afterTextChanged cleared before sending this
                    // search.
                    mCircleInfoList.addAll(result.getData());
                    mCircleAdapter.notifyDataSetChanged();
                    mFatherNameLv.setVisibility(View.VISIBLE);
                }
            }
        }, CircleClassInfo.class, params);
        addDefaultRequest(request);
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mTitleTv = findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.publish_circle);
        mCircleNameTv = findViewById(R.id.tv_circle_name);
        mFirstClassIv = findViewById(R.id.iv_first_class);
        mFirstClassIv.setOnClickListener(this);
        mSonClassIv = findViewById(R.id.iv_son_class);
        mSonClassIv.setOnClickListener(this);
        mFatherNameEt = findViewById(R.id.et_father_name);
        // The parent-name field starts locked, since the default choice is a top-level circle.
        mFatherNameEt.setFocusable(false);
        mFatherNameEt.setFocusableInTouchMode(false);
        mFatherNameLv = findViewById(R.id.lv_father_name);
        mPublishTv = findViewById(R.id.tv_publish);
        mPublishTv.setOnClickListener(this);
        findViewById(R.id.rl_whole).setOnTouchListener(this);
        mCircleInfoList = new ArrayList<>();
        // The adapter holds the same list instance as mCircleInfoList, so clearing or adding to
        // the field followed by notifyDataSetChanged updates the suggestions.
        mCircleAdapter = new CirclesAdapter<CircleClassInfo>(mContext, mCircleInfoList);
        mFatherNameLv.setAdapter(mCircleAdapter);
        // Formats the save message with the circle name from the Intent.
        mCircleNameTv.setText(String.format(getResources().getString(R.string.circle_save_success),
                mCircleName));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_publish:
                // Chooses the request from mClassType: publish as top-level, or link to the typed
                // parent.
                if (mClassType == TYPE_FIRST_CLASS) {
                    editPublish();
                } else if (mClassType == TYPE_SON_CLASS) {
                    associateCircle();
                }
                break;
            case R.id.iv_first_class:
                // Only acts when switching from the sub-circle choice, so repeat taps do nothing;
                // clearing the text triggers afterTextChanged, which hides any open suggestions.
                if (mClassType == TYPE_SON_CLASS) {
                    mFatherNameEt.setFocusable(false);
                    mFatherNameEt.setFocusableInTouchMode(false);
                    mFatherNameEt.setText("");
                    mFirstClassIv.setImageResource(R.drawable.public_or_private);
                    mSonClassIv.setImageResource(R.drawable.range_not_select);
                    mClassType = TYPE_FIRST_CLASS;
                }
                break;
            case R.id.iv_son_class:
                if (mClassType == TYPE_FIRST_CLASS) {
                    // Unlocks the field and focuses it so the user can type the parent name.
                    mFatherNameEt.setFocusable(true);
                    mFatherNameEt.setFocusableInTouchMode(true);
                    mFatherNameEt.requestFocus();
                    mSonClassIv.setImageResource(R.drawable.public_or_private);
                    mFirstClassIv.setImageResource(R.drawable.range_not_select);
                    mClassType = TYPE_SON_CLASS;
                }
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    private void associateCircle() {
        // Uses the trimmed field text; an empty result shows a toast and returns without sending
        // anything.
        mFatherCircleName = mFatherNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(mFatherCircleName)) {
            ToastUtil.showToast(mContext, "请输入关联父级学习圈名称！");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // Sends sort 4 with the parent name and this circle's id as mine_id.
        params.put("sort", String.valueOf(4));
        params.put("name", mFatherCircleName);
        params.put("mine_id", String.valueOf(mCircleId));
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ASSOCIATE_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    // On success the success screen also gets the parent name, then this screen
                    // finishes so back navigation skips it.
                    startActivity(new Intent(RelevanceCircleActivity.this, CreateCircleSuccessActivity.class)
                            .putExtra("type", mClassType)
                            .putExtra("circleId", mCircleId)
                            .putExtra("circleName", mCircleName)
                            .putExtra("icon", mIcon)
                            .putExtra("fatherCircleName", mFatherCircleName));
                    finish();
                }
            }
        }, Integer.class, params);
        addDefaultRequest(request);
    }

    /**
     * Publishes the circle as top-level using only its id; on success it opens the success screen
     * without a parent name and finishes.
     */
    private void editPublish() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().EDIT_PUBLISH, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    startActivity(new Intent(RelevanceCircleActivity.this, CreateCircleSuccessActivity.class)
                            .putExtra("type", mClassType)
                            .putExtra("circleId", mCircleId)
                            .putExtra("circleName", mCircleName)
                            .putExtra("icon", mIcon));
                    finish();
                }
            }
        }, Integer.class, params);
        addDefaultRequest(request);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.rl_whole) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press anywhere on the root layout closes the suggestions and the keyboard.
                    if (mFatherNameLv.getVisibility() == View.VISIBLE) {
                        mFatherNameLv.setVisibility(View.GONE);
                    }
                    SystemUtil.hideSoftKeyborad(RelevanceCircleActivity.this);
                    break;
            }
        }
        // Returns false so the touch is not consumed and normal handling continues.
        return false;
    }

}
