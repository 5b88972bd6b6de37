/*
 * Runs the forgot-password screen: the user enters a phone number, asks the server to send a
 * verification code, types the code, and on a successful check moves on to ResetPasswordActivity
 * with that number. Text watchers on both fields re-evaluate the reset button on every edit,
 * enabling it only while both fields are filled and the phone passes StringUtils.isMobileNumber. A
 * successful code request disables the request button and starts mRunnable on mHandler, which
 * counts mWaitingTime down once per second and frees the button at zero. mIsChecking lets only one
 * check request be outstanding at a time, and onDestroy clears the handler so the countdown ends
 * with the activity.
 */
package com.zalmeren.fClass.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.AppConstant;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView mAreaTv;
    private EditText mPhoneEt;
    private EditText mCodeEt;
    private TextView mGetCodeTv;
    private TextView mTitleTv;
    private TextView mResetPasswordTv;

    /**
     * Delay in milliseconds between countdown ticks, so each tick is one second.
     */
    private int TIME = 1000;
    /**
     * Seconds left before another code may be requested; the countdown restores it to 60 when it
     * reaches zero, so each new countdown starts from 60.
     */
    private int mWaitingTime = 60;
    private Handler mHandler = new Handler();
    /**
     * True from sending a check request until its response or error arrives; checkCode returns at
     * once while it is set.
     */
    private boolean mIsChecking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
        setListener();
    }

    private void initView() {
        mTitleTv = findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(getString(R.string.forget_password));
        mAreaTv = findViewById(R.id.tv_country_area_code);
        mPhoneEt = findViewById(R.id.phone_numer_edit);
        mCodeEt = findViewById(R.id.password_edit);
        mGetCodeTv = findViewById(R.id.request_login_code);
        mResetPasswordTv = findViewById(R.id.tv_reset_password);
        mResetPasswordTv.setClickable(false);
    }

    private void setListener() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mAreaTv.setOnClickListener(this);
        mGetCodeTv.setOnClickListener(this);
        mResetPasswordTv.setOnClickListener(this);

        // Runs only when the phone field loses focus and only shows a toast; it neither clears the
        // field nor changes the reset button.
        mPhoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String mobileNumber = mPhoneEt.getText().toString();
                    if (mobileNumber.isEmpty())
                        ToastUtil.showToast(mContext, getString(R.string.please_input_telephone));
                    else {
                        boolean isMobileNumber = StringUtils.isMobileNumber(mobileNumber);
                        if (!isMobileNumber)
                            ToastUtil.showToast(mContext, getString(R.string.phone_number_format_error));
                    }
                }
            }
        });

        mPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The code-field watcher repeats this same test, so editing either field updates
                // the button; for example a valid number with an empty code turns it gray and
                // unclickable.
                if (TextUtils.isEmpty(mPhoneEt.getText()) ||
                        TextUtils.isEmpty(mCodeEt.getText()) ||
                        !StringUtils.isMobileNumber(mPhoneEt.getText().toString()))
                    resetClickable(false);
                else resetClickable(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(mPhoneEt.getText()) ||
                        TextUtils.isEmpty(mCodeEt.getText()) ||
                        !StringUtils.isMobileNumber(mPhoneEt.getText().toString()))
                    resetClickable(false);
                else resetClickable(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Changes the clickable flag together with the background and text colour, so the button's
     * look follows its state.
     */
    private void resetClickable(boolean clickable) {
        if (clickable) {
            mResetPasswordTv.setClickable(true);
            mResetPasswordTv.setBackgroundResource(R.drawable.shape_interest_tag_bg_green);
            mResetPasswordTv.setTextColor(getResources().getColor(R.color.white));
        } else {
            mResetPasswordTv.setClickable(false);
            mResetPasswordTv.setBackgroundResource(R.drawable.shape_bg_gray_de);
            mResetPasswordTv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.request_login_code:
                requestLoginCode();
                break;
            case R.id.tv_reset_password:
                // checkCode validates both fields again itself, so it does not rely on the button
                // state.
                checkCode();
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_country_area_code: // 区号
                // The chosen code comes back through onActivityResult under this same request
                // code.
                startActivityForResult(new Intent(this, NationCodeActivity.class),
                        AppConstant.REQUEST_CODE_NATION_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to the nation-code request updates the label, so a cancelled
        // picker leaves the previous area code shown; the requests below send only the phone
        // field, not this area code.
        if (requestCode == AppConstant.REQUEST_CODE_NATION_CODE && resultCode == RESULT_OK) {
            mAreaTv.setText("+" + data.getStringExtra("nationCode"));
        }
    }

    private void requestLoginCode() {
        // Trimmed here, while the focus listener and text watchers test the untrimmed text.
        String phoneNumber = mPhoneEt.getText().toString().trim();
        if (phoneNumber.isEmpty()) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_telephone));
        } else if (!StringUtils.isMobileNumber(phoneNumber)) {
            ToastUtil.showToast(mContext, getString(R.string.phone_number_format_error));
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("telephone", phoneNumber);
            params.put("appId", String.valueOf(AppConstant.APP_ID));

            StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(
                    mConfig.SEND_AUTH_CODE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network error the label changes but the button stays clickable
                            // and no countdown starts, so the user can retry at once.
                            mGetCodeTv.setText(R.string.request_code_again);
                        }
                    },
                    new StringJsonObjectRequest.Listener<Void>() {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            boolean success = Result.defaultParser(mContext, result, true);
                            // Only on success is the button locked and the countdown started; a
                            // failed parse just restores the label.
                            if (success) {
                                mGetCodeTv.setClickable(false);
                                String text = mContext.getResources().getString(R.string.request_code_again);
                                // With mWaitingTime at 60 the label reads the request-again text
                                // followed by "(60 s)".
                                text += ("(" + mWaitingTime + " s)");
                                mGetCodeTv.setText(text);
                                // The first tick runs one second later and takes over updating the
                                // label.
                                mHandler.postDelayed(mRunnable, TIME);
                            } else {
                                mGetCodeTv.setText(R.string.request_code_again);
                            }
                        }
                    },
                    Void.class,
                    params);

            addShortRequest(request);
        }
    }

    // Counts down once per second until the code can be requested again
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            String text = mContext.getResources().getString(R.string.request_code_again);
            try {
                // The decrement comes before the test, so from 60 the ticks show 59 down to 1; the
                // sixtieth tick reaches 0, makes the button clickable again, shows the plain text
                // and restores 60 for the next request.
                mWaitingTime--;
                if (mWaitingTime > 0) {
                    // Reposting itself keeps the chain going; the zero branch does not repost,
                    // which ends it.
                    mHandler.postDelayed(this, TIME);
                    text += ("(" + mWaitingTime + " s)");
                    mGetCodeTv.setText(text);
                } else {
                    mGetCodeTv.setClickable(true);
                    mGetCodeTv.setText(text);
                    mWaitingTime = 60;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void checkCode() {
        // Drops taps while a check is in flight, so repeated taps send a single request.
        if (mIsChecking)
            return;

        String phoneNumber = mPhoneEt.getText().toString().trim();
        if (phoneNumber.isEmpty()) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_telephone));
        } else if (!StringUtils.isMobileNumber(phoneNumber)) {
            ToastUtil.showToast(mContext, getString(R.string.phone_number_format_error));
        } else {
            String code = mCodeEt.getText().toString().trim();
            if (code.isEmpty()) {
                ToastUtil.showToast(mContext, getString(R.string.please_input_code));
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("telephone", phoneNumber);
                params.put("code", code);
                params.put("appId", String.valueOf(AppConstant.APP_ID));

                // Set just before sending; both the error and response listeners clear it, so any
                // outcome allows another attempt.
                mIsChecking = true;
                StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(
                        mConfig.CHECK_MESSAGE,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Leaves the user on this screen with both fields intact so the
                                // check can be retried.
                                ToastUtil.showErrorNet(mContext);
                                mIsChecking = false;
                            }
                        },
                        new StringJsonObjectRequest.Listener<Void>() {
                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                boolean success = Result.defaultParser(mContext, result, true);
                                if (success) {
                                    // The phone is read from the field again when the response
                                    // arrives rather than reusing the value that was sent.
                                    startActivity(new Intent(mContext, ResetPasswordActivity.class)
                                            .putExtra("phone",
                                                    mPhoneEt.getText().toString().trim()));
                                    // Finishing removes this screen from the back stack, so going
                                    // back from the reset screen does not return here.
                                    ForgetPasswordActivity.this.finish();
                                }
                                // Cleared for failed responses too, which keep the user here to
                                // correct the code.
                                mIsChecking = false;
                            }
                        },
                        Void.class,
                        params);

                addDefaultRequest(request);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, including a queued mRunnable,
        // so the countdown stops touching views after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

}
