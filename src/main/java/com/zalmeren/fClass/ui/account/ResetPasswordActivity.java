/*
 * Collects a new password twice for the phone number passed in the launching intent under "phone",
 * and submits it to the reset endpoint. Focus and text listeners on the two fields check length
 * against PASSWORD_LENGTH and check equality after every edit. They route the result through
 * resetClickable, which colours and enables the submit view and hides the mismatch row. A tap on
 * the submit view runs resetPassword, which validates again, signs the request and sends it. A
 * successful reply closes the screen.
 */
package com.zalmeren.fClass.ui.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.Constants;
import com.zalmeren.fClass.util.Md5Util;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Minimum password length; the listeners compare it with the raw field length, and
     * resetPassword compares it with the trimmed length before sending.
     */
    private static final int PASSWORD_LENGTH = 6;
    private TextView mTitleTv;
    private EditText mNewPasswordEt;
    private EditText mSurePasswordEt;
    private TextView mResetTv;
    private LinearLayout mPasswordIsEqualLl;
    /**
     * Read once in onCreate; it is sent as telephone and also mixed into the request signature, so
     * a missing extra affects both.
     */
    private String mPhoneNumber;
    /**
     * True while a reset request is in flight; set just before the request is queued and cleared
     * in both callbacks, so repeated taps send only one request.
     */
    private boolean mIsResetting = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        mPhoneNumber = getIntent().getStringExtra("phone");
        initView();
        setListener();
    }

    private void initView() {
        mTitleTv = findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(getString(R.string.forget_password));

        mNewPasswordEt = findViewById(R.id.et_input_new_password);
        mSurePasswordEt = findViewById(R.id.et_input_sure_password);
        mResetTv = findViewById(R.id.tv_reset_password);
        // The submit view starts grey and disabled until the text watchers find two matching
        // entries of at least six characters.
        mResetTv.setClickable(false);
        mPasswordIsEqualLl = findViewById(R.id.ll_password_is_equal);
        // INVISIBLE keeps the mismatch row's space in the layout, so the form does not shift when
        // the row appears.
        mPasswordIsEqualLl.setVisibility(View.INVISIBLE);
    }

    private void setListener() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mResetTv.setOnClickListener(this);
        mNewPasswordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs when the user leaves the field. An empty field is not flagged, only a
                // non-empty one shorter than six characters, for example "abc12".
                if(!hasFocus){
                    if(!TextUtils.isEmpty(mNewPasswordEt.getText()) && mNewPasswordEt.getText().length()<PASSWORD_LENGTH){
                        ToastUtil.showToast(mContext, getString(R.string.password_not_ok));
                        resetClickable(false);
                    }
                }
            }
        });

        mNewPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both fields must be non-empty and at least six characters long before equality
                // is checked. For example, new "abc123" with confirm "abc12" falls to the else
                // branch and disables the button.
                if(!TextUtils.isEmpty(mNewPasswordEt.getText()) && !TextUtils.isEmpty(mSurePasswordEt.getText())
                        &&mNewPasswordEt.getText().length()>=PASSWORD_LENGTH && mSurePasswordEt.getText().length()>=PASSWORD_LENGTH){
                    if(!mNewPasswordEt.getText().toString().equals(mSurePasswordEt.getText().toString())){
                        ToastUtil.showToast(mContext, getString(R.string.password_not_equal));
                    }else{
                        // Only an exact match enables submission, and resetClickable(true) also
                        // hides the mismatch row.
                        resetClickable(true);
                    }
                }else{
                    resetClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSurePasswordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
               if(!hasFocus){
                   // Mismatch is checked before length, so a short confirm entry that differs
                   // shows the mismatch row rather than the length toast.
                   if(!TextUtils.isEmpty(mSurePasswordEt.getText()) && !mSurePasswordEt.getText().toString().equals(mNewPasswordEt.getText().toString())){
                       mPasswordIsEqualLl.setVisibility(View.VISIBLE);
                       resetClickable(false);
                   }else if(!TextUtils.isEmpty(mSurePasswordEt.getText()) && mSurePasswordEt.getText().length()<PASSWORD_LENGTH){
                       ToastUtil.showToast(mContext, getString(R.string.password_not_ok));
                       resetClickable(false);
                   }
               }
            }
        });

        mSurePasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!TextUtils.isEmpty(mNewPasswordEt.getText()) && !TextUtils.isEmpty(mSurePasswordEt.getText())
                        &&mNewPasswordEt.getText().length()>=PASSWORD_LENGTH && mSurePasswordEt.getText().length()>=PASSWORD_LENGTH){
                    // Unlike the first field's watcher, a mismatch here shows the mismatch row
                    // instead of a toast.
                    if(!mNewPasswordEt.getText().toString().equals(mSurePasswordEt.getText().toString())){
                        mPasswordIsEqualLl.setVisibility(View.VISIBLE);
                    }else{
                        resetClickable(true);
                    }
                }else{
                    resetClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Keeps the button's clickable state, background and text colour consistent in one place; only
     * the enabling branch touches the mismatch row, hiding it.
     */
    private void resetClickable(boolean clickable){
        if(clickable){
            mResetTv.setClickable(true);
            mResetTv.setBackgroundResource(R.drawable.shape_interest_tag_bg_green);
            mResetTv.setTextColor(getResources().getColor(R.color.white));
            mPasswordIsEqualLl.setVisibility(View.INVISIBLE);
        }else{
            mResetTv.setClickable(false);
            mResetTv.setBackgroundResource(R.drawable.shape_bg_gray_de);
            mResetTv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_reset_password:    //重新设置密码
                resetPassword();
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    private void resetPassword(){
        // Ignores taps while a previous request has not yet answered.
        if (mIsResetting){
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("telephone", mPhoneNumber);
        // Validates again here because the button state comes from the listeners. An empty field
        // or two different entries stop with the not-equal toast.
        if(TextUtils.isEmpty(mNewPasswordEt.getText()) || TextUtils.isEmpty(mSurePasswordEt.getText()) ||
                !mNewPasswordEt.getText().toString().equals(mSurePasswordEt.getText().toString())){
            ToastUtil.showToast(mContext, getString(R.string.password_not_equal));
            return;
        }
        // The password is sent trimmed, so it must still have six characters without its spaces.
        if(mNewPasswordEt.getText().toString().trim().length()<PASSWORD_LENGTH){
            ToastUtil.showToast(mContext, getString(R.string.password_not_ok));
            return;
        }
        params.put("newLoginPassword", mNewPasswordEt.getText().toString().trim());
        // A fresh eight-character value for each request; the server receives it as publicKey, and
        // it is the first part of the signed string.
        String publickey = Md5Util.getNonceStr().substring(0, 8);
        params.put("publicKey", publickey);
        // The sign is the MD5 of publicKey, phone number and the app's identification secret
        // joined in that order, so changing any part or the order changes the sign.
        String tempSign = publickey + mPhoneNumber + Constants.IdentificationSecretOfApp;
        tempSign = Md5Util.toMD5(tempSign);
        params.put("sign", tempSign);
        // Set only after every validation return has passed, so rejected input never leaves the
        // flag stuck.
        mIsResetting = true;
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(mConfig.RESET_PASSWORD, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                mIsResetting = false;
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                // On success the server's message is shown and the screen closes; on failure only
                // the flag is cleared, so the user can retry.
                boolean success = Result.defaultParser(mContext, result, true);
                if(success){
                    ToastUtil.showToast(mContext, result.getResultMsg());
                    finish();
                }
                mIsResetting = false;
            }
        }, Void.class, params);
        addShortRequest(request);
    }
}
