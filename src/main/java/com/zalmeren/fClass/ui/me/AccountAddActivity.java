/*
 * Lets a signed-in user bind a login name and password to their account. Local checks on the
 * fields set shared flags, a server call confirms the name, and a final request stores it. Text
 * and focus listeners on the three fields update mIsAccountOk and mIsPasswordOk and post
 * MSG_CHANGE_BIND_BUTTON_COLOR, and mHandler turns the finish button green only when both flags
 * are true. judgeAccount and submit each send a Volley request through addShortRequest, and
 * mIsJudging and mIsBinding stop a second one of each kind while one is in flight. On a successful
 * bind the name is written to the local database, the in-memory user and the preferences, and the
 * activity finishes with RESULT_OK.
 */
package com.zalmeren.fClass.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.db.dao.UserDao;
import com.zalmeren.fClass.sp.UserSp;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

public class AccountAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The "what" code of the only message mHandler acts on; it asks for the finish button style to
     * be worked out again from both flags.
     */
    private static final int MSG_CHANGE_BIND_BUTTON_COLOR = 1;

    private LinearLayout mAddAccountLl;
    private LinearLayout mShowNameLl;
    private TextView mShowNameTv;

    private EditText mAccountEt;
    private EditText mInputPswEt;
    private EditText mSurePswEt;

    private ImageButton mInputBtn;
    /**
     * Whether the password field shows plain text; it is false on start and each click on its eye
     * button flips it before changePasswordStatus applies it.
     */
    private boolean mIsInputPswShow = false;
    private ImageButton mSureBtn;
    private boolean mIsSurePswShow = false;

    private TextView mAddFinishTv;

    private LinearLayout mRemindAccountLl;
    private LinearLayout mPasswordIsEqualLl;

    /**
     * mIsJudging and mIsBinding block a second request while one is pending, and each is reset in
     * both the error and the response callback. mIsAccountOk becomes true only on a server reply
     * of 0 and is cleared on any edit of the name. mIsPasswordOk is true only while both password
     * fields hold at least 6 characters and are equal.
     */
    private boolean mIsJudging = false;
    private boolean mIsAccountOk = false;
    private boolean mIsPasswordOk = false;
    private boolean mIsBinding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or findViewById finds none of the views.
        setContentView(R.layout.activity_account_add);
        initView();
        initListener();
    }

    private void initView() {

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        TextView title = findViewById(R.id.tv_actionbar_title);
        title.setText(R.string.account);

        mAddAccountLl = findViewById(R.id.ll_add_account);
        mShowNameLl = findViewById(R.id.ll_show_loginname);
        mShowNameTv = findViewById(R.id.tv_account);

        mAccountEt = findViewById(R.id.et_input_account);
        mInputPswEt = findViewById(R.id.et_input_password);
        mSurePswEt = findViewById(R.id.et_sure_password);

        mInputBtn = findViewById(R.id.btn_hide_show_input);
        // The eye buttons start GONE and the password watchers switch them between VISIBLE and
        // INVISIBLE, so once shown they keep their space even after the field is emptied again.
        mInputBtn.setVisibility(View.GONE);
        mSureBtn = findViewById(R.id.btn_hide_show_sure);
        mSureBtn.setVisibility(View.GONE);

        mAddFinishTv = findViewById(R.id.tv_add_finish);

        mRemindAccountLl = findViewById(R.id.ll_remind_account_is_used);
        mRemindAccountLl.setVisibility(View.GONE);
        mPasswordIsEqualLl = findViewById(R.id.ll_password_is_equal);
        mPasswordIsEqualLl.setVisibility(View.GONE);

        mInputBtn.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
        mAddFinishTv.setOnClickListener(this);

        // mLoginUser comes from BaseActivity; a user who already has a login name sees it
        // read-only, and the add form is hidden.
        if (!TextUtils.isEmpty(mLoginUser.getLoginName())) {
            mShowNameLl.setVisibility(View.VISIBLE);
            mAddAccountLl.setVisibility(View.GONE);
            mShowNameTv.setText(mLoginUser.getLoginName());
        }
    }

    private void initListener() {
        mAccountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks the name with the server when focus leaves the field; leaving it empty
                // does nothing.
                if (!hasFocus && !TextUtils.isEmpty(mAccountEt.getText())) {
                    judgeAccount();
                }
            }
        });
        mAccountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit voids an earlier server approval, so the button goes gray until the new
                // text is checked again.
                mIsAccountOk = false;
                changeRegisterColor(R.drawable.shape_bg_gray_de);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While typing, the server check runs only once the passwords are already valid
                // and the text is at least 6 characters long. For example, typing "abcdef" after
                // entering matching passwords triggers a check on the sixth character.
                if (mAccountEt.getText().length() >= 6 && mIsPasswordOk) {
                    judgeAccount();
                }
            }
        });

        mInputPswEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only warns about a short password on blur; mismatches with the second field are
                // handled by the text watchers.
                if (!hasFocus && !TextUtils.isEmpty(mInputPswEt.getText()) && mInputPswEt.getText().length() < 6) {
                    ToastUtil.showToast(mContext, getString(R.string.password_not_ok));
                    mIsPasswordOk = false;
                    changeRegisterColor(R.drawable.shape_bg_gray_de);
                }
            }
        });
        mInputPswEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // INVISIBLE keeps the button's space in the layout, so the field does not shift
                // when it is emptied.
                if (TextUtils.isEmpty(mInputPswEt.getText())) {
                    mInputBtn.setVisibility(View.INVISIBLE);
                } else {
                    mInputBtn.setVisibility(View.VISIBLE);
                }

                // Both password watchers run this same pair check, so the field that changes last
                // decides mIsPasswordOk. With "abc123" and "abc12" the length test fails; "abc123"
                // and "abc124" show the mismatch row; two equal "abc123" set the flag and post the
                // message.
                if (TextUtils.isEmpty(mInputPswEt.getText()) || TextUtils.isEmpty(mSurePswEt.getText())
                        || mInputPswEt.getText().length() < 6 || mSurePswEt.getText().length() < 6) {
                    mIsPasswordOk = false;
                    changeRegisterColor(R.drawable.shape_bg_gray_de);
                } else {
                    if (!mInputPswEt.getText().toString().equals(mSurePswEt.getText().toString())) {
                        mPasswordIsEqualLl.setVisibility(View.VISIBLE);
                        mIsPasswordOk = false;
                        changeRegisterColor(R.drawable.shape_bg_gray_de);
                    } else {
                        mPasswordIsEqualLl.setVisibility(View.GONE);
                        mIsPasswordOk = true;
                        // Posts rather than turning green directly, because the handler must also
                        // see mIsAccountOk.
                        mHandler.sendEmptyMessage(MSG_CHANGE_BIND_BUTTON_COLOR);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSurePswEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The mismatch is tested before the length, so a short entry that also
                    // differs, such as "abc" against "abc123", shows the mismatch row rather than
                    // the short-password toast.
                    if (!TextUtils.isEmpty(mSurePswEt.getText()) &&
                            !mSurePswEt.getText().toString().equals(mInputPswEt.getText().toString())) {
                        mPasswordIsEqualLl.setVisibility(View.VISIBLE);
                        mIsPasswordOk = false;
                        changeRegisterColor(R.drawable.shape_bg_gray_de);
                    } else if (!TextUtils.isEmpty(mSurePswEt.getText()) && mSurePswEt.getText().length() < 6) {
                        ToastUtil.showToast(mContext, getString(R.string.password_not_ok));
                        mIsPasswordOk = false;
                        changeRegisterColor(R.drawable.shape_bg_gray_de);
                    }
                }
            }
        });
        mSurePswEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the first watcher, driving this field's own eye button and then
                // repeating the shared pair check.
                if (TextUtils.isEmpty(mSurePswEt.getText())) {
                    mSureBtn.setVisibility(View.INVISIBLE);
                } else {
                    mSureBtn.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(mInputPswEt.getText()) || TextUtils.isEmpty(mSurePswEt.getText())
                        || mInputPswEt.getText().length() < 6 || mSurePswEt.getText().length() < 6) {
                    mIsPasswordOk = false;
                    changeRegisterColor(R.drawable.shape_bg_gray_de);
                } else {
                    if (!mInputPswEt.getText().toString().equals(mSurePswEt.getText().toString())) {
                        mPasswordIsEqualLl.setVisibility(View.VISIBLE);
                        mIsPasswordOk = false;
                        changeRegisterColor(R.drawable.shape_bg_gray_de);
                    } else {
                        mPasswordIsEqualLl.setVisibility(View.GONE);
                        mIsPasswordOk = true;
                        mHandler.sendEmptyMessage(MSG_CHANGE_BIND_BUTTON_COLOR);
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
        switch (v.getId()) {
            case R.id.btn_hide_show_input:
                // The flag is flipped first, so changePasswordStatus gets the new state: true
                // shows plain text, false masks it.
                mIsInputPswShow = !mIsInputPswShow;
                changePasswordStatus(mInputPswEt, mInputBtn, mIsInputPswShow);
                break;
            case R.id.btn_hide_show_sure:
                mIsSurePswShow = !mIsSurePswShow;
                changePasswordStatus(mSurePswEt, mSureBtn, mIsSurePswShow);
                break;
            case R.id.tv_add_finish:
                submit();
                break;
            case R.id.lv_img_btn_left:
                // Finishes without setResult, so the caller receives RESULT_CANCELED.
                finish();
                break;
            default:
                break;
        }
    }

    private void judgeAccount() {
        // A call made while a check is in flight is dropped, not queued.
        if (!mIsJudging) {
            HashMap<String, String> params = new HashMap<>();
            String account = mAccountEt.getText().toString().trim();

            // The rules run in order: empty, all digits via StringUtils.isNumeric, then shorter
            // than 6 after trimming. "123456" gets the all-number toast, "ab" gets the length
            // toast, and "abc123" is sent.
            if (TextUtils.isEmpty(account)) {
                ToastUtil.showToast(mContext, getString(R.string.account_cannot_empty));
            } else if (!TextUtils.isEmpty(account) && StringUtils.isNumeric(account)) {
                ToastUtil.showToast(mContext, getString(R.string.account_all_number));
            } else if (account.length() < 6) {
                ToastUtil.showToast(mContext, getString(R.string.account_over_min_lenght));
            } else {
                params.put("loginName", account);
                mIsJudging = true;
                StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(mConfig.JUDGE_ACCOUNT_OR_PHONE,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showErrorNet(mContext);
                                // Reset on failure so that a later blur or edit can check the name
                                // again.
                                mIsJudging = false;
                            }
                        }, new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(ObjectResult<Integer> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        if (success) {
                            // A reply of 1 shows the reminder row and leaves mIsAccountOk false,
                            // and 0 accepts the name. Any other value changes nothing beyond
                            // clearing mIsJudging below.
                            if (result.getData() == 1) {
                                mRemindAccountLl.setVisibility(View.VISIBLE);
                            } else if (result.getData() == 0) {
                                mIsAccountOk = true;
                                mRemindAccountLl.setVisibility(View.GONE);
                                mHandler.sendEmptyMessage(MSG_CHANGE_BIND_BUTTON_COLOR);
                            }
                        }
                        // Runs whether or not the parser reported success, so a rejected reply
                        // does not block later checks.
                        mIsJudging = false;
                    }
                }, Integer.class, params);
                addShortRequest(request);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void changeRegisterColor(int resourceId) {
        // Only the gray drawable id selects the gray style; any other id, not just the green one,
        // gives the green background with white text.
        if (resourceId == R.drawable.shape_bg_gray_de) {
            mAddFinishTv.setBackgroundResource(R.drawable.shape_bg_gray_de);
            mAddFinishTv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
        } else {
            mAddFinishTv.setBackgroundResource(R.drawable.shape_interest_tag_bg_green);
            mAddFinishTv.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Built with the activity on its thread, so sendEmptyMessage queues the work and it runs after
     * the posting listener returns.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_CHANGE_BIND_BUTTON_COLOR:
                    // The only place where both flags are combined to decide the button style.
                    if (mIsAccountOk && mIsPasswordOk) {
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

    /**
     * 改变输入框的明文状态
     *
     * @param editText
     */
    private void changePasswordStatus(EditText editText, ImageButton imageButton, boolean isShow) {

        // HideReturnsTransformationMethod shows the text as typed, and
        // PasswordTransformationMethod masks it; the icon is changed to match.
        if (isShow) {
            editText.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            imageButton.setImageResource(R.drawable.password_show);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            imageButton.setImageResource(R.drawable.password_hide);
        }

        // 切换后将EditText光标置于文末
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    private void submit() {
        // Repeated taps while a bind request is pending are ignored.
        if (!mIsBinding) {
            HashMap<String, String> params = new HashMap<>();
            // mAccessToken comes from BaseActivity and is sent with the bind request.
            params.put("access_token", mAccessToken);

            String account = mAccountEt.getText().toString().trim();

            // Applies the same checks as judgeAccount, since the button stays clickable while
            // gray; submit does not read mIsAccountOk and leaves the final word to the server.
            if (TextUtils.isEmpty(account)) {
                ToastUtil.showToast(mContext, getString(R.string.account_cannot_empty));
            } else if (!TextUtils.isEmpty(account) && StringUtils.isNumeric(account)) {
                ToastUtil.showToast(mContext, getString(R.string.account_all_number));
            } else if (account.length() < 6) {
                ToastUtil.showToast(mContext, getString(R.string.account_over_min_lenght));
            } else {

                params.put("loginName", account);

                // The password is trimmed here, while mIsPasswordOk was computed from the
                // untrimmed field text, so the trimmed one must still have 6 characters.
                String password = mInputPswEt.getText().toString().trim();
                if (mIsPasswordOk && password.length() >= 6) {
                    params.put("loginPassword", password);
                } else {
                    ToastUtil.showToast(mContext, getString(R.string.please_input_right_password));
                    return;
                }

                // Set only after every check has passed, so the early return above can never leave
                // the flag stuck at true.
                mIsBinding = true;
                StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(mConfig.BIND_LOGINNAME,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showErrorNet(mContext);
                                mIsBinding = false;
                            }
                        }, new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(ObjectResult<Integer> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        if (success) {
                            // The new name is written to the database row, mLoginUser and UserSp,
                            // so all three stores agree.
                            UserDao.getInstance().updateColumnValue(mLoginUser.getUserId(),
                                    "loginName", account);
                            mLoginUser.setLoginName(account);
                            UserSp.getInstance(MyApplication.getInstance()).
                                    setLoginName(account);
                            // Uses the application context because the activity finishes right
                            // after the toast.
                            ToastUtil.showToast(MyApplication.getInstance(),
                                    result.getResultMsg());
                            Intent intent = new Intent();
                            // setResult comes before finish so the caller receives RESULT_OK; the
                            // intent carries no extras.
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        // Also reached after a failed parse, which leaves the user on this screen
                        // and able to tap again.
                        mIsBinding = false;
                    }
                }, Integer.class, params);
                addShortRequest(request);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending colour messages so none of them touch the views after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }
}
