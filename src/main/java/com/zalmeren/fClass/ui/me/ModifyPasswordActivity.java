/*
 * Runs a change-password screen with old, new and confirm fields, each paired with a show/hide
 * toggle button. Focus and text listeners on the three fields check lengths and whether new and
 * confirm match, keep the result in mIsPasswordOk, and turn the finish button green or gray,
 * partly through a Handler message. Tapping finish runs modify(), which checks the old password
 * and that flag, then sends the access token with the old and new passwords as a Volley request.
 * The mIsModifying flag blocks a second submission until the request either succeeds or fails. On
 * success the screen shows the server message and closes.
 */
package com.zalmeren.fClass.ui.me;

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
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * The only message code the handler acts on, asking it to recompute the finish button's color.
     */
    private static final int MSG_CHANGE_MODIFY_BUTTON_COLOR = 1;
    private TextView mFinishTv;
    private EditText mOldPswEt;
    private EditText mNewPswEt;
    private EditText mSurePswEt;
    private ImageButton mOldBtn;
    private ImageButton mNewBtn;
    private ImageButton mSureBtn;
    private LinearLayout mPasswordIsEqualLl;
    /**
     * Each flag is true while its field shows plain text; all start false, so the first tap on a
     * toggle reveals the characters.
     */
    private boolean mIsOldPswShow = false;
    private boolean mIsNewPswShow = false;
    private boolean mIsSurePswShow = false;
    /**
     * Set just before a request is queued and cleared in both the error and response callbacks, so
     * taps during a request do nothing.
     */
    private boolean mIsModifying = false;
    /**
     * True only when new and confirm each have at least 6 trimmed characters and are equal as
     * typed. Any edit of either field clears it first, and so does either field losing focus with
     * fewer than 6 trimmed characters.
     */
    private boolean mIsPasswordOk = false;

    /**
     * Color checks are posted here rather than done inline, so they run after the current listener
     * callback returns and read the fields as they then stand.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                case MSG_CHANGE_MODIFY_BUTTON_COLOR:
                    // The button turns green only when the trimmed old password has at least 6
                    // characters, as modify() asks, and the new and confirm fields have matched.
                    // Every other case renders it gray.
                    if (mOldPswEt.getText().toString().trim().length() >= 6 && mIsPasswordOk)
                    {
                        changeModifyColor(R.drawable.shape_interest_tag_bg_green);
                    } else
                    {
                        changeModifyColor(R.drawable.shape_bg_gray_de);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        // initView must run first because the listeners read the fields it assigns.
        initView();
        setListener();
    }

    private void initView()
    {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText("修改密码");
        mOldPswEt = findViewById(R.id.et_input_old_password);
        mOldBtn = findViewById(R.id.btn_hide_show_old);
        // Each toggle stays hidden until its field has text, so a toggle can only be tapped when
        // there is something to show or hide.
        mOldBtn.setVisibility(View.INVISIBLE);
        mNewPswEt = findViewById(R.id.et_input_new_password);
        mNewBtn = findViewById(R.id.btn_hide_show_new);
        mNewBtn.setVisibility(View.INVISIBLE);
        mSurePswEt = findViewById(R.id.et_sure_password);
        mSureBtn = findViewById(R.id.btn_hide_show_sure);
        mSureBtn.setVisibility(View.INVISIBLE);
        mPasswordIsEqualLl = findViewById(R.id.ll_password_is_equal);
        mPasswordIsEqualLl.setVisibility(View.INVISIBLE);

        mOldBtn.setOnClickListener(this);
        mNewBtn.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
        mFinishTv = findViewById(R.id.tv_modify_finish);
        mFinishTv.setOnClickListener(this);
    }

    private void setListener()
    {
        mOldPswEt.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Warns on leaving a non-empty old field shorter than 6; this counts untrimmed
                // length, while modify() counts the trimmed value.
                if (!hasFocus && !TextUtils.isEmpty(mOldPswEt.getText()))
                {
                    if (mOldPswEt.getText().length() < 6)
                    {
                        ToastUtil.showToast(mContext,getString(R.string.old_password_wrong));
                    }
                }
            }
        });
        mOldPswEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Shows the toggle as soon as the field holds any text and hides it again when the
                // field is emptied.
                if (TextUtils.isEmpty(mOldPswEt.getText()))
                {
                    mOldBtn.setVisibility(View.INVISIBLE);
                } else
                {
                    mOldBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // With a matched pair, every edit of the old password re-evaluates the button color.
                if (mIsPasswordOk)
                {
                    mHandler.sendEmptyMessage(MSG_CHANGE_MODIFY_BUTTON_COLOR);
                }
            }
        });

        mNewPswEt.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus && !TextUtils.isEmpty(mNewPswEt.getText()))
                {
                    // On leaving a non-empty new field with fewer than 6 trimmed characters, this
                    // warns, drops the match and grays the button.
                    if (mNewPswEt.getText().toString().trim().length() < 6)
                    {
                        ToastUtil.showToast(mContext,getString(R.string.newd_password_wrong));
                        mIsPasswordOk = false;
                        changeModifyColor(R.drawable.shape_bg_gray_de);
                    }
                }
            }
        });
        mNewPswEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Clears the match before re-testing. Example: new "abc123" and confirm "abc123"
                // are both 6 long and equal, so the flag becomes true, the mismatch row hides and
                // a color message is posted. If confirm were "abc12", the button simply goes gray.
                mIsPasswordOk = false;
                if (TextUtils.isEmpty(mNewPswEt.getText()))
                {
                    mNewBtn.setVisibility(View.INVISIBLE);
                } else
                {
                    mNewBtn.setVisibility(View.VISIBLE);
                }

                mIsPasswordOk = false;
                if (!TextUtils.isEmpty(mNewPswEt.getText()) && !TextUtils.isEmpty(mSurePswEt.getText()) && mNewPswEt.getText().toString().trim().length() >= 6 && mSurePswEt.getText().toString().trim().length() >= 6)
                {
                    // The comparison uses untrimmed text, so "abc123 " against "abc123" passes the
                    // length test but shows the mismatch row.
                    if (!(mNewPswEt.getText().toString().equals(mSurePswEt.getText().toString())))
                    {
                        mPasswordIsEqualLl.setVisibility(View.VISIBLE);
                        changeModifyColor(R.drawable.shape_bg_gray_de);
                    } else
                    {
                        mPasswordIsEqualLl.setVisibility(View.GONE);
                        mIsPasswordOk = true;
                        mHandler.sendEmptyMessage(MSG_CHANGE_MODIFY_BUTTON_COLOR);
                    }
                } else
                {
                    changeModifyColor(R.drawable.shape_bg_gray_de);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        mSurePswEt.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus && !TextUtils.isEmpty(mSurePswEt.getText()))
                {
                    // Unlike the new field, a short confirm field shows no toast here; it only
                    // drops the match and grays the button.
                    if (mSurePswEt.getText().toString().trim().length() < 6)
                    {
                        mIsPasswordOk = false;
                        changeModifyColor(R.drawable.shape_bg_gray_de);
                    }
                }
            }
        });
        mSurePswEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (TextUtils.isEmpty(mSurePswEt.getText()))
                {
                    mSureBtn.setVisibility(View.INVISIBLE);
                } else
                {
                    mSureBtn.setVisibility(View.VISIBLE);
                }

                // Repeats the new-field test so that whichever of the two fields is typed last can
                // complete or break the pair.
                mIsPasswordOk = false;
                if (!TextUtils.isEmpty(mNewPswEt.getText()) && !TextUtils.isEmpty(mSurePswEt.getText()) && mNewPswEt.getText().toString().trim().length() >= 6 && mSurePswEt.getText().toString().trim().length() >= 6)
                {
                    if (!(mNewPswEt.getText().toString().equals(mSurePswEt.getText().toString())))
                    {
                        mPasswordIsEqualLl.setVisibility(View.VISIBLE);
                        changeModifyColor(R.drawable.shape_bg_gray_de);
                    } else
                    {
                        mPasswordIsEqualLl.setVisibility(View.INVISIBLE);
                        mIsPasswordOk = true;
                        mHandler.sendEmptyMessage(MSG_CHANGE_MODIFY_BUTTON_COLOR);
                    }
                } else
                {
                    changeModifyColor(R.drawable.shape_bg_gray_de);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_hide_show_sure:
                // Flips the field's flag and applies it, swapping both the text masking and the
                // toggle icon.
                mIsSurePswShow = !mIsSurePswShow;
                changePasswordStatus(mSurePswEt, mSureBtn, mIsSurePswShow);
                break;
            case R.id.btn_hide_show_old:
                mIsOldPswShow = !mIsOldPswShow;
                changePasswordStatus(mOldPswEt, mOldBtn, mIsOldPswShow);
                break;
            case R.id.btn_hide_show_new:
                mIsNewPswShow = !mIsNewPswShow;
                changePasswordStatus(mNewPswEt, mNewBtn, mIsNewPswShow);
                break;
            case R.id.tv_modify_finish:
                modify();
                break;
            case R.id.lv_img_btn_left:
                // The action bar's left button just closes the screen without saving.
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles plain or masked display for one field. isShow true means the characters are shown.
     */
    private void changePasswordStatus(EditText editText, ImageButton imageButton, boolean isShow)
    {
        // HideReturnsTransformationMethod shows the characters as typed;
        // PasswordTransformationMethod masks them.
        if (isShow)
        {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imageButton.setImageResource(R.drawable.password_show);
        } else
        {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imageButton.setImageResource(R.drawable.password_hide);
        }
        // Focuses the toggled field and puts the cursor at the end, so typing continues after the
        // existing text once the masking changes.
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    private void changeModifyColor(int resId)
    {
        // Only the green drawable id gives white text on green; any other id falls back to gray
        // text on the gray background.
        if (resId == R.drawable.shape_interest_tag_bg_green)
        {
            mFinishTv.setTextColor(getResources().getColor(R.color.white));
            mFinishTv.setBackgroundResource(R.drawable.shape_interest_tag_bg_green);
        } else
        {
            mFinishTv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
            mFinishTv.setBackgroundResource(R.drawable.shape_bg_gray_de);
        }
    }

    private void modify()
    {
        // Ignores taps while a request is in flight.
        if (mIsModifying)
            return;

        HashMap<String, String> params = new HashMap<>();
        // The access token is added first; the password entries are added only if the checks below
        // pass, and any failed check returns without sending.
        params.put("access_token", mAccessToken);
        String oldPassword = mOldPswEt.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword))
        {
            ToastUtil.showToast(mContext,getString(R.string.old_password_no_empty));
            return;
        } else
        {
            // The old password is checked again here on its trimmed form, since the focus check
            // may never have run.
            if (oldPassword.length() < 6)
            {
                ToastUtil.showToast(mContext,getString(R.string.old_password_wrong));
                return;
            } else
            {
                params.put("oldLoginPassword", oldPassword);
            }
        }

        // The new password is sent trimmed, and this relies on the flag kept by the listeners
        // rather than re-checking length or match.
        String newPassword = mNewPswEt.getText().toString().trim();
        if (mIsPasswordOk)
        {
            params.put("newLoginPassword", newPassword);
        } else
        {
            ToastUtil.showToast(mContext,getString(R.string.newd_password_wrong));
            return;
        }

        // Set before the request is queued so a second tap cannot queue a duplicate request.
        mIsModifying = true;
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(mConfig.MODIFY_PASSWORD,
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // On a network error this shows the generic network toast and allows
                        // another attempt.
                        ToastUtil.showErrorNet(mContext);
                        mIsModifying = false;
                    }
                }, new StringJsonObjectRequest.Listener<Void>()
        {
            @Override
            public void onResponse(ObjectResult<Void> result)
            {
                // The parser's verdict decides success; on failure the screen stays open and only
                // the flag is reset.
                boolean ok = Result.defaultParser(mContext, result, true);
                if (ok)
                {
                    ToastUtil.showToast(MyApplication.getInstance(),result.getResultMsg());
                    finish();
                }
                // The flag is reset on every response, including after finish() has been called.
                mIsModifying = false;
            }
        }, Void.class, params);
        addShortRequest(request);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops any queued color message so it cannot run against this screen's views after it is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
