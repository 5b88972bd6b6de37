/*
 * Lets the user type a redeem code and activate it through the server. initView wires the back and
 * activate buttons, plus a text watcher that restyles the activate button as the input fills or
 * empties. activate sends the trimmed code. On a success return type it stores the coupon id and
 * opens ActivationDialog, whose go-to-bought callback opens HaveBoughtActivity for that coupon.
 * mIsActivating keeps one request in flight at a time.
 */
package com.zalmeren.fClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.ActivationResult;
import com.zalmeren.fClass.dialog.ActivationDialog;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

/**
 * 兑换码激活界面
 */
public class RedeemCodeActivity extends BaseActivity implements View.OnClickListener,
        ActivationDialog.OnClickListener {
    private TextView mTitleTv;
    private EditText mCodeValueEt;
    private TextView mActivateTv;
    private ActivationDialog mDialog;
    /**
     * True while an activation request is pending. activate sets it, and both the error listener
     * and the response listener clear it.
     */
    private boolean mIsActivating;

    /*
     * 表示激活成功
     */
    private static final int TYPE_ACTIVATE_SUCCESS = 1;
    /*
     * 表示优惠券id
     */
    private long mCouponId;

    /**
     * 创建Activity
     *
     * @param savedInstanceState 保存数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_code);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mTitleTv = findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.redeem_code);
        mCodeValueEt = findViewById(R.id.et_redeem_code_value);
        mActivateTv = findViewById(R.id.tv_code_activation);

        // The dialog is built once and reused for every successful activation, with setContent
        // called before each showDialog.
        mDialog = new ActivationDialog(this);
        mDialog.setListener(this);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.tv_code_activation).setOnClickListener(this);

        // 监听edittext，输入内容实时改变状态
        mCodeValueEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only the look changes here: empty text gets the gray style and any character
                // gets the green one. Length is counted on the untrimmed text, so spaces count.
                // The click listener stays attached either way.
                int num = mCodeValueEt.getText().toString().length();

                if (num == 0) {
                    mActivateTv.setBackgroundResource(R.drawable.shape_bg_gray_de);
                    mActivateTv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
                } else {
                    mActivateTv.setBackgroundResource(R.drawable.shape_interest_tag_bg_green);
                    mActivateTv.setTextColor(getResources().getColor(R.color.white));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * 点击事件监听
     *
     * @param v 点击控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_code_activation:
                activate();
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 激活对话框点击去查看监听
     */
    @Override
    public void onGoBoughtClick() {
        Intent intent = new Intent(RedeemCodeActivity.this, HaveBoughtActivity.class);
        // mCouponId holds the id from the latest successful activation, since the dialog only
        // appears after one. It is sent as a long, with itemType 4.
        intent.putExtra("itemId", mCouponId);
        intent.putExtra("itemType", 4);
        startActivity(intent);
    }

    /**
     * 激活网络请求
     */
    private void activate() {
        // Repeat taps while a request is pending are ignored without any message.
        if (!mIsActivating) {
            mIsActivating = true;

            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            // The code is sent under the couponId key, trimmed of surrounding spaces.
            params.put("couponId", mCodeValueEt.getText().toString().trim());

            final StringJsonObjectRequest<ActivationResult> request = new StringJsonObjectRequest<>(
                    mConfig.ACTIVATE_CODE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorNet(mContext);
                            mIsActivating = false;
                        }
                    },
                    new StringJsonObjectRequest.Listener<ActivationResult>() {
                        @Override
                        public void onResponse(ObjectResult<ActivationResult> result) {
                            boolean success = Result.defaultParser(mContext, result, true);
                            if (success) {
                                // A successful parse can still carry a different return type; in
                                // that case the server's result message is shown as a toast
                                // instead of the dialog.
                                if (result.getData().getReturnType() == TYPE_ACTIVATE_SUCCESS) {
                                    mCouponId = result.getData().getCouponId();
                                    mDialog.setContent(result.getData().getName(),
                                            result.getData().getItemType());
                                    mDialog.showDialog();
                                } else {
                                    ToastUtil.showToast(RedeemCodeActivity.this, result.getResultMsg());
                                }
                            }
                            // Cleared after any response, successful or not, so the user can
                            // retry.
                            mIsActivating = false;

                        }
                    },
                    ActivationResult.class,
                    params
            );
            addDefaultRequest(request);
        }
    }
}
