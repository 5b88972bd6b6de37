/*
 * Runs the sign-up screen, where the user enters an account name, a password typed twice and,
 * optionally, a phone number with an SMS code, and the form is checked while they type before a
 * registration request is posted. Text and focus listeners keep three readiness flags (account
 * free, password pair matching, phone free). The account and phone flags are set true only by
 * server lookups in judgeAccount. The register button turns green only when the account flag, the
 * password flag and protocol consent all hold. requestLoginCode asks the server for a code and
 * starts a one-second countdown on the shared Handler; register signs the request and closes the
 * screen on success.
 */
package com.zalmeren.fClass.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.AppConstant;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.dialog.PointDialog;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.Constants;
import com.zalmeren.fClass.util.Md5Util;
import com.zalmeren.fClass.util.MyClickableSpan;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Countdown tick interval in milliseconds, used by postDelayed for the first tick after a
     * successful send and for every later tick.
     */
    private int TIME = 1000;
    /**
     * Handler message telling the screen to recompute the register button colour from the current
     * flags. It is posted when a password or account check may have completed the form.
     */
    private static final int MSG_CHANGE_REGISTER_BUTTON_COLOR = 1;
    /**
     * Values for judgeAccount's judgeType; they choose which field is read and whether it is sent
     * as "loginName" or "telephone".
     */
    private static final int JUDGE_TYPE_ACCOUNT = 1;
    private static final int JUDGE_TYPE_PHONE = 2;

    private ImageView mCloseIv;
    private EditText mAccountEt;
    private ImageButton mShowHideIb;
    private EditText mPasswordEt;
    private ImageButton mSureShowHideIb;
    private EditText mSurePasswordEt;
    private TextView mAreaTv;
    private EditText mPhoneEt;
    private EditText mCodeEt;
    private TextView mGetCodeTv;
    private ImageView mSelectIv;
    private TextView mProtocolTv;
    private PointDialog mDialog;
    private TextView mRegisterTv;
    private TextView mRemindBindTv;
    private LinearLayout mRemindAccountLl;
    private LinearLayout mPasswordIsEqualLl;
    private LinearLayout mRemindPhoneLl;

    /**
     * Seconds left before a new code can be requested. mRunnable counts it down and sets it back
     * to 60 when it reaches 0.
     */
    private int mWaitingTime = 60;
    /**
     * In-flight guards for the three requests (code send, existence lookup, registration). Each is
     * set just before its request is queued and cleared in both its error and response callbacks,
     * so repeated calls during a request return at once.
     */
    private boolean mIsRequesting = false;
    private boolean mIsJudging = false;
    private boolean mIsRegistering = false;
    /**
     * Consent starts on. Tapping mSelectIv flips it and swaps the image; the register click checks
     * it directly.
     */
    private boolean mIsSelectProtocol = true;
    /**
     * Show/hide state of each password field; true means the text is shown in plain form.
     */
    private boolean mIsPasswordClick = false;
    private boolean mIsSurePasswordClick = false;
    /**
     * Readiness flags. mIsAccountOk and mIsPhoneOk become true only when a lookup for the field's
     * current text reports 0, and any edit of the field sets them back to false.
     */
    private boolean mIsAccountOk = false;
    private boolean mIsPasswordOk = false;
    private boolean mIsPhoneOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_account);
        initView();
        setListener();
    }

    private void initView() {
        mCloseIv = findViewById(R.id.iv_close_register_account);
        mAccountEt = findViewById(R.id.et_input_account);
        mShowHideIb = findViewById(R.id.btn_hide_show_input);
        // Show/hide buttons start invisible; the password watchers show them once their field has
        // text.
        mShowHideIb.setVisibility(View.INVISIBLE);
        mPasswordEt = findViewById(R.id.et_input_password);
        // Masking is applied here so both password fields start hidden, which matches the two
        // show/hide flags starting false.
        mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mSureShowHideIb = findViewById(R.id.btn_hide_show_sure);
        mSureShowHideIb.setVisibility(View.INVISIBLE);
        mSurePasswordEt = findViewById(R.id.et_sure_password);
        mSurePasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mAreaTv = findViewById(R.id.tv_country_area_code);
        mPhoneEt = findViewById(R.id.phone_numer_edit);
        mRemindPhoneLl = findViewById(R.id.ll_remind_phone_is_used);
        mRemindPhoneLl.setVisibility(View.GONE);
        mCodeEt = findViewById(R.id.password_edit);
        mGetCodeTv = findViewById(R.id.request_login_code);
        mSelectIv = findViewById(R.id.iv_accept_protocol);
        mProtocolTv = findViewById(R.id.tv_register_protocol);
        mRemindAccountLl = findViewById(R.id.ll_remind_account_is_used);
        mRemindAccountLl.setVisibility(View.GONE);
        mPasswordIsEqualLl = findViewById(R.id.ll_password_is_equal);
        mPasswordIsEqualLl.setVisibility(View.GONE);
        mRegisterTv = findViewById(R.id.tv_register_account_end);
        mRemindBindTv = findViewById(R.id.tv_remind_bind_phone);
        mRemindBindTv.setText(getString(R.string.remind_bind_account_0) + getString(R.string.app_name) + getString(R.string.remind_bind_account_1));
        // The protocol sentence and the title inside it are built from the same pieces, so the
        // regex search below finds the title within the full text.
        final String text = "我已阅读并同意《" + getString(R.string.app_name) + "用户注册使用权责协议》";
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        String agressPattern = "《" + getString(R.string.app_name) + "用户注册使用权责协议》";
        Pattern p = Pattern.compile(agressPattern);
        Matcher m = p.matcher(text);
        // Each match gets a clickable span that opens RegisterProtocolActivity. The sentence holds
        // the title once, so one span is added.
        while (m.find()) {
            MyClickableSpan clickableSpan = new MyClickableSpan(mContext, new MyClickableSpan.MyClickableSpanListener() {
                @Override
                public void onTextClick() {
                    Intent intent = new Intent(RegisterAccountActivity.this, RegisterProtocolActivity.class);
                    startActivity(intent);
                }
            }, true);
            // The span covers exactly the matched range m.start() to m.end(), so only the
            // bracketed title reacts to taps.
            style.setSpan(clickableSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mProtocolTv.setText(style);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        mProtocolTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Routes all button taps to onClick and attaches the validation listeners that keep the
     * readiness flags current.
     */
    private void setListener() {
        mCloseIv.setOnClickListener(this);
        mShowHideIb.setOnClickListener(this);
        mSureShowHideIb.setOnClickListener(this);
        mAreaTv.setOnClickListener(this);
        mGetCodeTv.setOnClickListener(this);
        mSelectIv.setOnClickListener(this);
        mRegisterTv.setOnClickListener(this);
        mAccountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the account field with any text starts a lookup whatever its length;
                // judgeAccount rejects empty, all-digit or short names with a toast.
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(mAccountEt.getText())) {
                        judgeAccount(JUDGE_TYPE_ACCOUNT);
                    }
                }
            }
        });
        mAccountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit drops the earlier lookup result and greys the button until a new lookup
                // for this text comes back free.
                mIsAccountOk = false;
                changeRegisterColor(R.drawable.shape_bg_gray_de);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While typing, a lookup starts only once the name has at least 6 characters and
                // the password pair already matches with consent on; otherwise it waits until
                // focus leaves. For example, with matching passwords, typing "abcdef" starts a
                // lookup at the sixth character, and each later keystroke tries again.
                if (mAccountEt.getText().length() >= 6 && (mIsPasswordOk && mIsSelectProtocol)) {
                    judgeAccount(JUDGE_TYPE_ACCOUNT);
                }
            }
        });

        mPhoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        mPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit invalidates an earlier "phone is free" result until the new number has
                // been checked.
                mIsPhoneOk = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lookup starts from 11 characters and again on each longer edit; judgeAccount
                // stops text that fails isMobileNumber before any request.
                if (mPhoneEt.getText().length() >= 11) {
                    judgeAccount(JUDGE_TYPE_PHONE);
                }
            }
        });
        // Code edits are not tracked; the code is only read when register builds its request.
        mCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mPasswordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(mPasswordEt.getText())) {
                        // Losing focus only warns about a short password; whether the two fields
                        // match is decided by the text watchers.
                        if (mPasswordEt.getText().length() < 6) {
                            ToastUtil.showToast(mContext, getString(R.string.password_not_ok));
                            mIsPasswordOk = false;
                            changeRegisterColor(R.drawable.shape_bg_gray_de);
                        }
                    }
                }
            }
        });
        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The show/hide button is visible exactly while the field has text.
                if (TextUtils.isEmpty(mPasswordEt.getText())) {
                    mShowHideIb.setVisibility(View.INVISIBLE);
                } else {
                    mShowHideIb.setVisibility(View.VISIBLE);
                }
                // Both fields need at least 6 characters before they are compared. A short or
                // empty field clears the flag without changing the mismatch hint; for example
                // "abc123" against "abc12" leaves the flag false and the hint as it was.
                if (TextUtils.isEmpty(mPasswordEt.getText()) || TextUtils.isEmpty(mSurePasswordEt.getText()) || mPasswordEt.getText().length() < 6 || mSurePasswordEt.getText().length() < 6) {
                    mIsPasswordOk = false;
                    changeRegisterColor(R.drawable.shape_bg_gray_de);
                } else {
                    // The comparison uses the exact text, spaces included; register later trims
                    // the password it sends.
                    if (!mPasswordEt.getText().toString().equals(mSurePasswordEt.getText().toString())) {
                        mPasswordIsEqualLl.setVisibility(View.VISIBLE);
                        mIsPasswordOk = false;
                        changeRegisterColor(R.drawable.shape_bg_gray_de);
                    } else {
                        mPasswordIsEqualLl.setVisibility(View.GONE);
                        mIsPasswordOk = true;
                        // The colour goes through the Handler message so the button turns green
                        // only if the account lookup and consent also pass when the message is
                        // handled.
                        mHandler.sendEmptyMessage(MSG_CHANGE_REGISTER_BUTTON_COLOR);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mSurePasswordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The mismatch test runs first, so a confirmation that is both short and
                    // different shows the mismatch hint rather than the length toast.
                    if (!TextUtils.isEmpty(mSurePasswordEt.getText()) && !mSurePasswordEt.getText().toString().equals(mPasswordEt.getText().toString())) {
                        mPasswordIsEqualLl.setVisibility(View.VISIBLE);
                        mIsPasswordOk = false;
                        changeRegisterColor(R.drawable.shape_bg_gray_de);
                    } else if (!TextUtils.isEmpty(mSurePasswordEt.getText()) && mSurePasswordEt.getText().length() < 6) {
                        ToastUtil.showToast(mContext, getString(R.string.password_not_ok));
                        mIsPasswordOk = false;
                        changeRegisterColor(R.drawable.shape_bg_gray_de);
                    }
                }
            }
        });

        // Mirrors the first password watcher, so editing either field re-evaluates the pair with
        // the same rules.
        mSurePasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(mSurePasswordEt.getText())) {
                    mSureShowHideIb.setVisibility(View.INVISIBLE);
                } else {
                    mSureShowHideIb.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(mPasswordEt.getText()) || TextUtils.isEmpty(mSurePasswordEt.getText()) || mPasswordEt.getText().length() < 6 || mSurePasswordEt.getText().length() < 6) {
                    mIsPasswordOk = false;
                    changeRegisterColor(R.drawable.shape_bg_gray_de);
                } else {
                    if (!mPasswordEt.getText().toString().equals(mSurePasswordEt.getText().toString())) {
                        mPasswordIsEqualLl.setVisibility(View.VISIBLE);
                        mIsPasswordOk = false;
                        changeRegisterColor(R.drawable.shape_bg_gray_de);
                    } else {
                        mPasswordIsEqualLl.setVisibility(View.GONE);
                        mIsPasswordOk = true;
                        mHandler.sendEmptyMessage(MSG_CHANGE_REGISTER_BUTTON_COLOR);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; each show/hide case flips its own flag and then
        // applies the matching masking.
        switch (v.getId()) {
            case R.id.btn_hide_show_input:
                mIsPasswordClick = !mIsPasswordClick;
                changePasswordStatus(mPasswordEt, mShowHideIb, mIsPasswordClick);
                break;
            case R.id.btn_hide_show_sure:
                mIsSurePasswordClick = !mIsSurePasswordClick;
                changePasswordStatus(mSurePasswordEt, mSureShowHideIb, mIsSurePasswordClick);
                break;
            case R.id.request_login_code:
                requestLoginCode();
                break;
            case R.id.iv_close_register_account:
                finish();
                break;
            case R.id.iv_accept_protocol:
                // Only the flag and its image change here; the register case below checks the flag
                // again on every tap.
                mIsSelectProtocol = !mIsSelectProtocol;
                if (mIsSelectProtocol) {
                    mSelectIv.setImageResource(R.drawable.one_circle_selected);
                } else {
                    mSelectIv.setImageResource(R.drawable.range_not_select);
                }
                break;
            case R.id.tv_register_account_end:
                // The button takes taps in any state; nothing happens unless all three flags are
                // true.
                if (mIsAccountOk && mIsPasswordOk && mIsSelectProtocol) {
                    //没有有效的手机号和验证码时，先提示将创建全新账号
                    if (TextUtils.isEmpty(mPhoneEt.getText()) || TextUtils.isEmpty(mCodeEt.getText()) || !StringUtils.isMobileNumber(mPhoneEt.getText().toString().trim())) {
                        // The dialog is created on first need and reused for later taps;
                        // confirming it calls register, cancelling does nothing.
                        if (mDialog == null) {
                            mDialog = new PointDialog(this);
                            mDialog.setContent("您没有关联手机号信息，将为您创建全新的账号。");
                        }
                        mDialog.showDialog();
                        mDialog.setListener(new PointDialog.OnClickListener() {
                            @Override
                            public void onOkClick() {
                                register();
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        });
                    } else {
                        // With a non-empty code and a valid mobile number, registration goes ahead
                        // at once and register adds the phone and code.
                        register();
                    }
                }
                break;
            case R.id.tv_country_area_code: // 区号
                // The chosen code comes back through onActivityResult under
                // REQUEST_CODE_NATION_CODE.
                startActivityForResult(new Intent(this, NationCodeActivity.class),
                        AppConstant.REQUEST_CODE_NATION_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the picker changes the label, which gets a "+" prefix; for
        // example "86" is shown as "+86".
        if (requestCode == AppConstant.REQUEST_CODE_NATION_CODE && resultCode == RESULT_OK) {
            mAreaTv.setText("+" + data.getStringExtra("nationCode"));
        }
    }

    /**
     * Only the grey drawable id is tested; any other id gives the green background with white
     * text.
     */
    private void changeRegisterColor(int drawableId) {
        if (drawableId == R.drawable.shape_bg_gray_de) {
            mRegisterTv.setBackgroundResource(R.drawable.shape_bg_gray_de);
            mRegisterTv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
        } else {
            mRegisterTv.setBackgroundResource(R.drawable.shape_interest_tag_bg_green);
            mRegisterTv.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * flag true shows plain text and the show icon; false masks the text and shows the hide icon.
     */
    private void changePasswordStatus(EditText et, ImageButton ib, boolean flag) {
        if (flag) {
            et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ib.setImageResource(R.drawable.password_show);
        } else {
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ib.setImageResource(R.drawable.password_hide);
        }
        // Focus is requested and the caret placed after the last character so typing continues at
        // the end after the masking change.
        et.requestFocus();
        et.setSelection(et.getText().length());
    }

    /**
     * Checks run in order: no request in flight, non-empty number, valid mobile format, then a
     * completed free-phone lookup.
     */
    private void requestLoginCode() {
        if (mIsRequesting) {
            return;
        }
        String phoneNumber = mPhoneEt.getText().toString().trim();
        if (phoneNumber.isEmpty()) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_telephone));
            return;
        }

        if (!StringUtils.isMobileNumber(phoneNumber)) {
            ToastUtil.showToast(mContext, getString(R.string.phone_number_format_error));
            return;
        }

        // mIsPhoneOk is true only after judgeAccount reported the current number free, so until
        // then the hint is shown and no code is requested.
        if (!mIsPhoneOk) {
            ToastUtil.showToast(mContext, R.string.phone_is_used);
            mRemindPhoneLl.setVisibility(View.VISIBLE);
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("telephone", phoneNumber);
        param.put("appId", String.valueOf(AppConstant.APP_ID));

        // Set before queuing so a second tap is ignored; both callbacks clear it.
        mIsRequesting = true;
        StringJsonObjectRequest<Void> stringJsonObjectRequest = new StringJsonObjectRequest<>(mConfig.SEND_AUTH_CODE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mGetCodeTv.setText(R.string.request_code_again);
                mIsRequesting = false;
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> voidObjectResult) {
                boolean ok = Result.defaultParser(mContext, voidObjectResult, true);
                if (ok) {
                    // The button stays unclickable until the countdown ends and mRunnable restores
                    // it; the error path and a failed reply leave it clickable.
                    mGetCodeTv.setClickable(false);
                    // The first tick runs TIME ms later and shows 59 seconds left.
                    mHandler.postDelayed(mRunnable, TIME);
                } else {
                    mGetCodeTv.setText(R.string.request_code_again);
                }
                mIsRequesting = false;
            }
        }, Void.class, param);
        addShortRequest(stringJsonObjectRequest);
    }

    /**
     * Countdown for the code button, one tick per TIME (1000 ms). The first tick, 1 s after a
     * successful send, shows "(59 s)". When mWaitingTime reaches 0, the button becomes clickable
     * again and the counter is reset to 60 for the next send.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The label is rebuilt from the resource on each tick, so the seconds suffix replaces
            // the previous one instead of piling up.
            String beginRequest = mContext.getResources().getString(R.string.request_code_again);
            try {
                mWaitingTime--;
                if (mWaitingTime > 0) {
                    mHandler.postDelayed(this, TIME);
                    beginRequest += "(" + mWaitingTime + " s)";
                    mGetCodeTv.setText(beginRequest);
                } else {
                    mGetCodeTv.setClickable(true);
                    mGetCodeTv.setText(beginRequest);
                    mWaitingTime = 60;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 检查账号或手机号是否已存在
     */
    private void judgeAccount(final int judgeType) {
        // Account and phone checks share this one flag. While either request is in flight, any
        // other call is dropped, not queued. A reply for a field that was edited meanwhile is not
        // applied; the field's current text is checked instead.
        if (mIsJudging) {
            return;
        }

        HashMap<String, String> param = new HashMap<>();

        // The account rules are the same ones register applies: not empty, not all digits, at
        // least 6 characters after trimming.
        if (judgeType == JUDGE_TYPE_ACCOUNT) {
            String userAccount = mAccountEt.getText().toString().trim();
            if (TextUtils.isEmpty(userAccount)) {
                ToastUtil.showToast(mContext, getString(R.string.account_cannot_empty));
                return;
            }
            if (!TextUtils.isEmpty(userAccount) && StringUtils.isNumeric(userAccount)) {
                ToastUtil.showToast(mContext, getString(R.string.account_all_number));
                return;
            }
            if (userAccount.length() < 6) {
                ToastUtil.showToast(mContext, getString(R.string.account_over_min_lenght));
                return;
            }
            param.put("loginName", userAccount);
        } else if (judgeType == JUDGE_TYPE_PHONE) {
            String phoneNumber = mPhoneEt.getText().toString().trim();
            if (phoneNumber.isEmpty()) {
                ToastUtil.showToast(mContext, getString(R.string.please_input_telephone));
                return;
            }
            if (!StringUtils.isMobileNumber(phoneNumber)) {
                ToastUtil.showToast(mContext, getString(R.string.phone_number_format_error));
                return;
            }
            param.put("telephone", phoneNumber);
        }

        // Keeps the exact trimmed text being sent so the reply can be matched against the field's
        // text when it arrives.
        final String judged = judgeType == JUDGE_TYPE_ACCOUNT ? param.get("loginName") : param.get("telephone");
        mIsJudging = true;
        StringJsonObjectRequest<Integer> stringJsonObjectRequest = new StringJsonObjectRequest<>(mConfig.JUDGE_ACCOUNT_OR_PHONE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                // On a network failure only the guard is cleared; there is no retry and the
                // field's flag keeps its value.
                mIsJudging = false;
            }

        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> integerObjectResult) {
                final boolean ok = Result.defaultParser(mContext, integerObjectResult, true);
                // current is true only if the field still holds the text that was sent, compared
                // after trimming.
                final boolean current = judged.equals((judgeType == JUDGE_TYPE_ACCOUNT ? mAccountEt : mPhoneEt).getText().toString().trim());
                if (ok && current) {
                    // A reply of 1 means the value is taken and shows its hint; 0 means free; any
                    // other value changes no flag.
                    if (integerObjectResult.getData() == 1) {
                        if (judgeType == JUDGE_TYPE_PHONE) {
                            mRemindPhoneLl.setVisibility(View.VISIBLE);
                            mIsPhoneOk = false;
                        } else {
                            mRemindAccountLl.setVisibility(View.VISIBLE);
                            mIsAccountOk = false;
                        }
                    } else if (integerObjectResult.getData() == 0) {
                        if (judgeType == JUDGE_TYPE_PHONE) {
                            mIsPhoneOk = true;
                            mRemindPhoneLl.setVisibility(View.GONE);
                        } else {
                            mIsAccountOk = true;
                            mRemindAccountLl.setVisibility(View.GONE);
                            // Only a free account posts the colour message; the phone result does
                            // not affect the register button.
                            mHandler.sendEmptyMessage(MSG_CHANGE_REGISTER_BUTTON_COLOR);
                        }
                    }
                }
                // Cleared before the follow-up call below, so that call is not dropped by this
                // method's own guard.
                mIsJudging = false;
                // The edited text is checked once it is as long as its watcher checks it at.
                if (!current && (judgeType == JUDGE_TYPE_ACCOUNT ? mAccountEt : mPhoneEt).getText().length() >= (judgeType == JUDGE_TYPE_ACCOUNT ? 6 : 11)) {
                    judgeAccount(judgeType);
                }
            }
        }, Integer.class, param);
        addShortRequest(stringJsonObjectRequest);
    }

    /**
     * Rechecks the account rules because the dialog path can reach this method some time after the
     * flags were set.
     */
    private void register() {
        if (mIsRegistering) {
            return;
        }

        HashMap<String, String> param = new HashMap<>();

        String userAccount = mAccountEt.getText().toString().trim();
        if (TextUtils.isEmpty(userAccount)) {
            ToastUtil.showToast(mContext, getString(R.string.account_cannot_empty));
            return;
        }
        if (!TextUtils.isEmpty(userAccount) && StringUtils.isNumeric(userAccount)) {
            ToastUtil.showToast(mContext, getString(R.string.account_all_number));
            return;
        }
        if (userAccount.length() < 6) {
            ToastUtil.showToast(mContext, getString(R.string.account_over_min_lenght));
            return;
        }
        param.put("loginName", userAccount);

        // The password is added only when the pair currently matches.
        if (mIsPasswordOk) {
            param.put("loginPassword", mPasswordEt.getText().toString().trim());
        } else {
            ToastUtil.showToast(mContext, getString(R.string.please_input_right_password));
        }

        param.put("appId", String.valueOf(AppConstant.APP_ID));

        String phoneNumber = mPhoneEt.getText().toString().trim();
        // Phone and code are sent only when both are non-empty, and the number must then pass
        // isMobileNumber.
        if (!TextUtils.isEmpty(mCodeEt.getText()) && !TextUtils.isEmpty(phoneNumber)) {
            if (!StringUtils.isMobileNumber(phoneNumber)) {
                ToastUtil.showToast(mContext, getString(R.string.phone_number_format_error));
                return;
            }
            param.put("telephone", phoneNumber);
            param.put("code", mCodeEt.getText().toString().trim());
        }

        // publicKey is the first 8 characters of a nonce from Md5Util; sign is the MD5 of
        // publicKey, the trimmed account name and an app constant, in that order.
        String nonceStr = Md5Util.getNonceStr();
        String publicKey = nonceStr.substring(0, 8);
        param.put("publicKey", publicKey);
        param.put("sign", Md5Util.toMD5(publicKey + userAccount + Constants.IdentificationSecretOfApp));

        mIsRegistering = true;
        StringJsonObjectRequest<Integer> stringJsonObjectRequest = new StringJsonObjectRequest<>(mConfig.REGISTER_USER, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                mIsRegistering = false;
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> integerObjectResult) {
                boolean ok = Result.defaultParser(mContext, integerObjectResult, true);
                if (ok) {
                    // Shows the server's message and closes the screen; on failure the screen
                    // stays open and the guard is cleared so the user can try again.
                    ToastUtil.showToast(mContext, integerObjectResult.getResultMsg());
                    finish();
                }
                mIsRegistering = false;
            }
        }, Integer.class, param);
        addShortRequest(stringJsonObjectRequest);
    }

    /**
     * Shared by the colour message and the countdown runnable. Its no-argument constructor binds
     * it to the looper of the thread creating the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHANGE_REGISTER_BUTTON_COLOR:
                    // The colour comes from the flags as they are when the message is handled, not
                    // when it was sent.
                    if (mIsAccountOk && mIsPasswordOk && mIsSelectProtocol) {
                        changeRegisterColor(R.drawable.shape_interest_tag_bg_green);
                    } else {
                        changeRegisterColor(R.drawable.shape_bg_gray_de);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending countdown ticks and colour messages so none run against the destroyed
        // screen.
        mHandler.removeCallbacksAndMessages(null);
    }
}
