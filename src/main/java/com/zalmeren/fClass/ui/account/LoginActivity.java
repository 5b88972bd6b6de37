/*
 * Runs the login screen, which offers two modes: phone number plus SMS code, or account name plus
 * password. A Weixin authorization request is also available. onCreate registers a receiver for
 * the show and hide waiting-dialog broadcasts, then builds the views from saved preferences and
 * wires the listeners. Text watchers restyle the login button as fields change. onClick sends the
 * tap to login, accountLogin, requestLoginCode or sendAuth. The isLogging flag keeps a second
 * login request from starting while one is pending. That flag is cleared by a network or data
 * failure, or by the hide broadcast. A successful request hands control to startDataDownload,
 * inherited from LoginBaseActivity.
 */
package com.zalmeren.fClass.ui.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zalmeren.fClass.AppConstant;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.LoginRegisterResult;
import com.zalmeren.fClass.bean.User;
import com.zalmeren.fClass.helper.LoginHelper;
import com.zalmeren.fClass.sp.SPUtils;
import com.zalmeren.fClass.sp.UserSp;
import com.zalmeren.fClass.ui.base.LoginBaseActivity;
import com.zalmeren.fClass.util.Constants;
import com.zalmeren.fClass.util.DeviceInfoUtil;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.List;

/**
 * 登录页
 * <p/>
 */
public class LoginActivity extends LoginBaseActivity implements View.OnClickListener {
	/**
	 * Static reference to the live login screen, exposed through getInstance. onDestroy clears it
	 * only when it still points at the instance being destroyed, so a newer screen keeps its own
	 * reference.
	 */
	private static Activity INSTANCELOGIN = null;

	// 手机号码
	private EditText mPhoneNumberEdit;
	// 密码
	private EditText mPasswordEdit;
	// 登录验证码
	private TextView mLoginCodeTv;

	// 是否是账号登录
	private boolean mIsAccountLogin = false;
	// 判断是否在登录中
	private boolean isLogging;

	// 账号登录相关
	private RelativeLayout mAccountRl;
	private EditText mAccountEt, mPasswordEt;
	private TextView mForgetPasswordTv;// 忘记密码
	private LinearLayout mTelephoneCodeLl;
	private TextView mRegisterTv;// 注册帐号
	private Button mLoginBtn;
	private TextView mChangeLoginTypeTv;// 更改登录类型
	private TextView mAreaCodeTv;// 区号

	/**
	 * Delay in milliseconds between countdown ticks; the same value also delays the first tick
	 * after a code is sent.
	 */
	private int TIME = 1000;
	/**
	 * Seconds left on the resend countdown. It is reset to 60 when the countdown finishes.
	 */
	private int mWaitingTime = 60;

	/**
	 * The handler is created with the looper of the thread that builds the activity. The countdown
	 * runnable can therefore touch mLoginCodeTv directly.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Resend-code countdown. Each tick decrements first, so the first label shown is "(59 s)"
	 * after the base text. When the count reaches 0, the label goes back to plain text and becomes
	 * clickable again, and the counter returns to 60 so the next request starts fresh. This gives
	 * 59 labelled ticks, about 60 seconds in all.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			String text = mContext.getResources().getString(
					R.string.request_code_again);
			try {
				--mWaitingTime;
				if (mWaitingTime > 0) {
					// Reposting itself keeps the countdown going; onDestroy removes these
					// callbacks so no tick runs after the screen is gone.
					mHandler.postDelayed(this, TIME);
					text += "(" + mWaitingTime + " s)";
					mLoginCodeTv.setText(text);
				} else {
					mLoginCodeTv.setClickable(true);
					mLoginCodeTv.setText(text);
					mWaitingTime = 60;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 显示或隐藏登录等待框
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registered in onCreate holds only these two actions, so one of the two
			// branches always matches.
			if (intent.getAction().equals(Constants.SHOW_LOGIN_WAITING_DIALOG)) {
				if (!mWaitingDialog.isShowing()) {
					mWaitingDialog.show();
				}
			} else if (intent.getAction().equals(
					Constants.HIDE_LOGIN_WAITING_DIALOG)) {
				if (mWaitingDialog.isShowing()) {
					mWaitingDialog.dismiss();
				}
				// Clearing the flag here lets the user start a new login after whatever flow
				// raised the hide broadcast.
				isLogging = false;
			}
		}
	};

	public static Activity getInstance() {
		return INSTANCELOGIN;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.SHOW_LOGIN_WAITING_DIALOG);
		intentFilter.addAction(Constants.HIDE_LOGIN_WAITING_DIALOG);
		// Registered before anything else so a show or hide broadcast is never missed; onDestroy
		// unregisters it.
		registerReceiver(mBroadcastReceiver, intentFilter);

		initView();
		setListener();
		// Set only after views and listeners exist. getInstance returns the most recently created
		// login screen until it is destroyed.
		INSTANCELOGIN = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks for a fresh location only when none has been recorded yet. This gives login and
		// accountLogin a chance to attach latitude and longitude.
		if (!MyApplication.getInstance().getBdLocationHelper()
				.isLocationUpdate()) {
			MyApplication.getInstance().getBdLocationHelper()
					.requestLocation();
		}
		//标识可以登录
		SPUtils.put("wx_could_login", true);
	}

	private void initView() {
		mPhoneNumberEdit = findViewById(R.id.phone_numer_edit);
		mPasswordEdit = findViewById(R.id.password_edit);
		mLoginCodeTv = findViewById(R.id.request_login_code);

		mAccountRl = findViewById(R.id.rl_account);
		mAccountEt = findViewById(R.id.et_account);
		mPasswordEt = findViewById(R.id.et_account_password);
		mForgetPasswordTv = findViewById(R.id.tv_forget_password);

		mTelephoneCodeLl = findViewById(R.id.ll_telephone_code);
		mRegisterTv = findViewById(R.id.tv_register_account);
		mLoginBtn = findViewById(R.id.login_btn);
		mChangeLoginTypeTv = findViewById(R.id.tv_change_login_type);
		mAreaCodeTv = findViewById(R.id.tv_country_area_code);

		// The saved login type defaults to LOGIN_TYPE_CODE, so the screen opens in phone-code mode
		// unless account login was stored.
		if (UserSp.getInstance(MyApplication.getInstance()).getLoginType(LoginHelper.LOGIN_TYPE_CODE) == LoginHelper.LOGIN_TYPE_ACCOUNT) {
			mIsAccountLogin = true;
		}

		if (mIsAccountLogin) {
			mAccountRl.setVisibility(View.VISIBLE);
			mTelephoneCodeLl.setVisibility(View.GONE);
			mChangeLoginTypeTv.setText(getString(R.string.code_login));
		} else {
			mAccountRl.setVisibility(View.GONE);
			mTelephoneCodeLl.setVisibility(View.VISIBLE);
			mChangeLoginTypeTv.setText(getString(R.string.account_login));
		}

		// Prefills the last login name and puts the cursor at its end.
		if (!TextUtils.isEmpty(UserSp.getInstance(MyApplication.getInstance())
				.getLoginName(""))) {
			mAccountEt.setText(UserSp.getInstance(MyApplication.getInstance())
					.getLoginName(""));
			mAccountEt.setSelection(mAccountEt.getText().toString().length());
		}
		// A pending bind-jump telephone takes precedence over the last telephone saved by a
		// successful login. The saved telephone is used only when the bind value is empty.
		if (!TextUtils.isEmpty(UserSp
				.getInstance(MyApplication.getInstance()).getBindJumpTel(""))) {
			mPhoneNumberEdit.setText(UserSp.getInstance(
					MyApplication.getInstance()).getBindJumpTel(""));
		} else {
			String telephoneNum = SPUtils.get("user_telephone", "");
			if (!TextUtils.isEmpty(telephoneNum)) {
				mPhoneNumberEdit.setText(telephoneNum);
			}
		}
		if (mPhoneNumberEdit.getText().toString().length() > 0) {
			mPhoneNumberEdit.setSelection(mPhoneNumberEdit.getText().toString()
					.length());
		}


		TextView versionTv = findViewById(R.id.tv_version);
		// The version label is set only when a version name is available; otherwise the layout's
		// own text stays.
		if (!TextUtils.isEmpty(DeviceInfoUtil.getVersionName(mContext))) {
			versionTv.setText("ver " + DeviceInfoUtil.getVersionName(mContext));
		}
	}

	private void setListener() {
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.wx_login_btn).setOnClickListener(this);
		mLoginCodeTv.setOnClickListener(this);
		mForgetPasswordTv.setOnClickListener(this);
		mRegisterTv.setOnClickListener(this);
		mChangeLoginTypeTv.setOnClickListener(this);
		mAreaCodeTv.setOnClickListener(this);

		// Runs only in phone-code mode and only when the phone field loses focus. It warns about
		// an empty or badly formatted number but does not block input; login repeats the same
		// checks.
		mPhoneNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!mIsAccountLogin) {
					if (!hasFocus) {
						String mobileNumber = mPhoneNumberEdit.getText()
								.toString();
						if (mobileNumber.isEmpty()) {
							ToastUtil.showToast(mContext,
									getString(R.string.please_input_telephone));
						} else {
							boolean isMobileNumber = StringUtils
									.isMobileNumber(mobileNumber);
							if (!isMobileNumber) {
								ToastUtil
										.showToast(
												mContext,
												getString(R.string.phone_number_format_error));
							}
						}
					}
				}
			}
		});

		// In code mode the button looks enabled once the phone and code fields are both non-empty.
		// The phone format is not checked here.
		mPhoneNumberEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(mPhoneNumberEdit.getText())
						|| TextUtils.isEmpty(mPasswordEdit.getText())) {
					changeBtnColor(R.drawable.shape_bg_gray_de);
				} else {
					changeBtnColor(R.drawable.shape_interest_tag_bg_green);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(mPhoneNumberEdit.getText())
						|| TextUtils.isEmpty(mPasswordEdit.getText())) {
					changeBtnColor(R.drawable.shape_bg_gray_de);
				} else {
					changeBtnColor(R.drawable.shape_interest_tag_bg_green);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Account mode looks enabled only when the account is at least 6 characters and is not
		// purely numeric, and the password is non-empty. For example, "abc12" (5 characters) or
		// "123456" (numeric) stay gray, while "abc123" with a password turns green. Length is
		// measured on the raw text, but the numeric test uses trimmed text.
		mAccountEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(mAccountEt.getText())
						|| TextUtils.isEmpty(mPasswordEt.getText())
						|| mAccountEt.getText().length() < 6
						|| StringUtils.isNumeric(mAccountEt.getText().toString()
								.trim())) {
					changeBtnColor(R.drawable.shape_bg_gray_de);
				} else {
					changeBtnColor(R.drawable.shape_interest_tag_bg_green);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mPasswordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(mAccountEt.getText())
						|| TextUtils.isEmpty(mPasswordEt.getText())
						|| mAccountEt.getText().length() < 6
						|| StringUtils.isNumeric(mAccountEt.getText().toString()
								.trim())) {
					changeBtnColor(R.drawable.shape_bg_gray_de);
				} else {
					changeBtnColor(R.drawable.shape_interest_tag_bg_green);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Only restyles the button and never disables it. Any id other than the gray shape gives the
	 * green style with white text, so a tap is still handled and each login method validates its
	 * input again.
	 */
	private void changeBtnColor(int backgroundId) {
		if (backgroundId == R.drawable.shape_bg_gray_de) {
			mLoginBtn.setBackgroundResource(R.drawable.shape_bg_gray_de);
			mLoginBtn.setTextColor(getResources().getColor(
					R.color.gray_text_color_89));
		} else {
			mLoginBtn
					.setBackgroundResource(R.drawable.shape_interest_tag_bg_green);
			mLoginBtn.setTextColor(getResources().getColor(
					R.color.white));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.request_login_code: // 请求验证码
			requestLoginCode();
			break;
		case R.id.tv_forget_password: // 忘记密码
			Intent forgetPasswordIntent = new Intent(mContext,
					ForgetPasswordActivity.class);
			startActivity(forgetPasswordIntent);
			break;
		case R.id.login_btn: // 登录
			if (mIsAccountLogin) {
				accountLogin();
			} else {
				login();
			}
			break;
		case R.id.tv_register_account:// 注册帐号
			startActivity(new Intent(this, RegisterAccountActivity.class));
			break;
		case R.id.tv_change_login_type: // 修改登录方式
			// The watchers fire only on edits, so the button style is recomputed here for the mode
			// just switched to, using that mode's rules.
			mIsAccountLogin = !mIsAccountLogin;
			if (mIsAccountLogin) {
				if (TextUtils.isEmpty(mAccountEt.getText())
						|| TextUtils.isEmpty(mPasswordEt.getText())
						|| mAccountEt.getText().length() < 6
						|| StringUtils.isNumeric(mAccountEt.getText().toString()
								.trim())) {
					changeBtnColor(R.drawable.shape_bg_gray_de);
				} else {
					changeBtnColor(R.drawable.shape_interest_tag_bg_green);
				}
				mAccountRl.setVisibility(View.VISIBLE);
				mTelephoneCodeLl.setVisibility(View.GONE);
				mChangeLoginTypeTv.setText(getString(R.string.code_login));
				// Focus moves to the first field of the new mode, with the cursor at the end of
				// any prefilled text.
				mAccountEt.requestFocus();
				mAccountEt.setSelection(mAccountEt.getText().toString()
						.length());
			} else {
				if (TextUtils.isEmpty(mPhoneNumberEdit.getText())
						|| TextUtils.isEmpty(mPasswordEdit.getText())) {
					changeBtnColor(R.drawable.shape_bg_gray_de);
				} else {
					changeBtnColor(R.drawable.shape_interest_tag_bg_green);
				}
				mAccountRl.setVisibility(View.GONE);
				mTelephoneCodeLl.setVisibility(View.VISIBLE);
				mChangeLoginTypeTv.setText(getString(R.string.account_login));
				mPhoneNumberEdit.requestFocus();
				mPhoneNumberEdit.setSelection(mPhoneNumberEdit.getText()
						.toString().length());
			}
			break;
		case R.id.tv_country_area_code: // 区号
			startActivityForResult(new Intent(this, NationCodeActivity.class),
					AppConstant.REQUEST_CODE_NATION_CODE);
			break;
		case R.id.wx_login_btn:
			// The stored flag defaults to true when absent. It is cleared before sendAuth so
			// further taps are ignored until onResume sets it again.
			if(isWeixinAvailable()){
				if(SPUtils.get("wx_could_login",true)){
					SPUtils.put("wx_could_login", false);
					sendAuth();
				}
			}else{
				ToastUtil.showToast(mContext, R.string.please_install_weixin);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick from NationCodeActivity updates the area code, prefixed with "+".
		// For example, an extra of "86" shows as "+86".
		if (requestCode == AppConstant.REQUEST_CODE_NATION_CODE && resultCode == RESULT_OK) {
			mAreaCodeTv.setText("+" + data.getStringExtra("nationCode"));
		}
	}

	@Override
	protected void onStop() {
		// Dismisses the dialog whenever the screen stops, but isLogging is left alone. A request
		// still in flight therefore keeps blocking a second login.
		mWaitingDialog.dismiss();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
		}
		// Stops a running countdown so the runnable cannot update views of a destroyed screen.
		mHandler.removeCallbacks(mRunnable);
		unregisterReceiver(mBroadcastReceiver);
		if (INSTANCELOGIN == this) {
			INSTANCELOGIN = null;
		}
	}
	//微信登录
	
	private SendAuth.Req req;
	/**
	 * Builds an authorization request from the fixed scope and state constants and sends it
	 * through the app-wide API. The "starting" toast appears only when sendReq returns true.
	 */
	private void sendAuth() {
		req = new SendAuth.Req();
		req.scope = AppConstant.WX_SCOPE;
		req.state = AppConstant.WX_STATE;
		boolean result = MyApplication.getInstance().getWxApi().sendReq(req);
		if(result){
			ToastUtil.showLongPeriodToast(mContext, R.string.start_weixin);
		}
	}
	/**
	 * 登录---手机号加验证码
	 */
	private void login() {
		// Guard against duplicate submissions. isLogging is set just before the request is queued
		// and cleared by the failure paths or the hide broadcast.
		if (isLogging) {
			ToastUtil.showToast(mContext, "正在登录中，请稍等！");
		} else {
			final String phoneNumber = mPhoneNumberEdit.getText().toString()
					.trim();
			String password = mPasswordEdit.getText().toString().trim();

			// Checks run in order: empty number, then number format, then empty code. Only the
			// first failing check is reported.
			if (TextUtils.isEmpty(phoneNumber)) {
				ToastUtil.showToast(mContext,
						getString(R.string.please_input_telephone));
			} else if (!StringUtils.isMobileNumber(phoneNumber)) {
				ToastUtil.showToast(mContext,
						getString(R.string.phone_number_format_error));
			} else if (TextUtils.isEmpty(password)) {
				ToastUtil
						.showToast(mContext, getString(R.string.please_input_code));
			} else {
				mWaitingDialog.show();
				isLogging = true;
				HashMap<String, String> params = new HashMap<>();
				params.put("apiVersion", mConfig.apiVersion);
				params.put("clientVersion", DeviceInfoUtil.getVersionName(mContext));
				params.put("telephone", phoneNumber);
				params.put("code", password);
				params.put("model", DeviceInfoUtil.getModel());
				params.put("osVersion", DeviceInfoUtil.getOsVersion());
				String deviceId = DeviceInfoUtil.getDeviceId(mContext);
				params.put("serial", deviceId);
				double latitude = MyApplication.getInstance()
						.getBdLocationHelper().getLatitude();
				double longitude = MyApplication.getInstance()
						.getBdLocationHelper().getLongitude();
				// A coordinate of exactly 0 is treated as unknown and left out. If no location has
				// been obtained, neither key is sent.
				if (latitude != 0) {
					params.put("latitude", String.valueOf(latitude));
				}
				if (longitude != 0) {
					params.put("longitude", String.valueOf(longitude));
				}
				params.put("appId", String.valueOf(AppConstant.APP_ID));
				StringJsonObjectRequest<LoginRegisterResult> request = new StringJsonObjectRequest<>(
						mConfig.USER_LOGIN, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								mWaitingDialog.dismiss();
								isLogging = false;
								ToastUtil.showErrorNet(mContext);
							}
						}, new StringJsonObjectRequest.Listener<LoginRegisterResult>() {
							@Override
							public void onResponse(
									ObjectResult<LoginRegisterResult> result) {
								if (result == null) {
									mWaitingDialog.dismiss();
									isLogging = false;
									ToastUtil.showErrorData(mContext);
								} else {
									boolean isSuccess = false;
									// On a success code the telephone is saved for prefilling next
									// time, and the bind-jump value is cleared so initView falls
									// back to it. This happens even when setLoginUser returns
									// false.
									if (result.getResultCode() == Result.CODE_SUCCESS) {
										isSuccess = LoginHelper
												.setLoginUser(
														mContext,
														phoneNumber, result);
										SPUtils.put("user_telephone", phoneNumber);
										UserSp.getInstance(
												MyApplication.getInstance())
												.setBindJumpTel("");
									}

									// On success the dialog and isLogging are left as they are
									// while startDataDownload continues the flow.
									if (isSuccess) {
										mDerivedActivity = ACTIVITY_LOGIN;
										// 数据转存成功
										startDataDownload();
									} else {
										// The server message wins when present. Otherwise: missing
										// data gives null_data. A success code whose user could
										// not be stored gives data_no_complete if the user fails
										// validation, or data_save_fail if it passes. Any other
										// code gives login_failed.
										String message = result.getResultMsg();
										if (TextUtils.isEmpty(message)) {
											if (result == null
													|| result.getData() == null) {
												message = getString(R.string.null_data);
											} else if (result.getResultCode() == Result.CODE_SUCCESS) {
												User user = LoginHelper
														.getUser(result);
												user.setTelephone(phoneNumber);
												boolean isValidation = LoginHelper
														.isUserValidation(user);
												if (!isValidation) {
													message = getString(R.string.data_no_complete);
												} else {
													message = getString(R.string.data_save_fail);
												}
											} else {
												message = getString(R.string.login_failed);
											}
										}
										ToastUtil.showToast(mContext, message);
										mWaitingDialog.dismiss();
										isLogging = false;
									}
								}
							}
						}, LoginRegisterResult.class, params);
				request.setTag("login");
				addShortRequest(request);
			}
		}
	}

	/**
	 * 登录---账号登录
	 */
	private void accountLogin() {
		// Same flow as login, but it authenticates with the account name and password instead of a
		// telephone and code.
		if (isLogging) {
			ToastUtil.showToast(mContext, "正在登录中，请稍等！");
		} else {
			final String account = mAccountEt.getText().toString().trim();
			final String password = mPasswordEt.getText().toString().trim();

			if (TextUtils.isEmpty(account)) {
				ToastUtil
						.showToast(mContext, getString(R.string.please_input_account));
			} else if (TextUtils.isEmpty(password)) {
				ToastUtil.showToast(mContext,
						getString(R.string.please_input_password));
			} else {
				mWaitingDialog.show();
				isLogging = true;
				HashMap<String, String> params = new HashMap<>();
				params.put("apiVersion", mConfig.apiVersion);
				params.put("clientVersion", DeviceInfoUtil.getVersionName(mContext));
				params.put("loginName", account);
				params.put("loginPassword", password);
				params.put("model", DeviceInfoUtil.getModel());
				params.put("osVersion", DeviceInfoUtil.getOsVersion());
				String deviceId = DeviceInfoUtil.getDeviceId(mContext);
				params.put("serial", deviceId);
				double latitude = MyApplication.getInstance()
						.getBdLocationHelper().getLatitude();
				double longitude = MyApplication.getInstance()
						.getBdLocationHelper().getLongitude();
				if (latitude != 0) {
					params.put("latitude", String.valueOf(latitude));
				}
				if (longitude != 0) {
					params.put("longitude", String.valueOf(longitude));
				}
				params.put("appId", String.valueOf(AppConstant.APP_ID));
				StringJsonObjectRequest<LoginRegisterResult> request = new StringJsonObjectRequest<>(
						mConfig.USER_ACCOUNT_LOGIN, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								mWaitingDialog.dismiss();
								isLogging = false;
								ToastUtil.showErrorNet(mContext);
							}
						}, new StringJsonObjectRequest.Listener<LoginRegisterResult>() {
							@Override
							public void onResponse(
									ObjectResult<LoginRegisterResult> result) {
								if (result == null) {
									mWaitingDialog.dismiss();
									isLogging = false;
									ToastUtil.showErrorData(mContext);
								} else {
									boolean isSuccess = false;
									// After a success code the account name is saved. The
									// telephone is saved only when the response carries a
									// non-empty one. The bind-jump telephone is cleared as in
									// login.
									if (result.getResultCode() == Result.CODE_SUCCESS) {
										isSuccess = LoginHelper
												.setAccountLoginUser(account,
														password, result);
										SPUtils.put("user_account", account);
										if (result.getData() != null
												&& !TextUtils.isEmpty(result.getData()
												.getTelephone())) {
											SPUtils.put("user_telephone", result
													.getData().getTelephone());
										}
										UserSp.getInstance(
												MyApplication.getInstance())
												.setBindJumpTel("");
									}

									if (isSuccess) {
										mDerivedActivity = ACTIVITY_LOGIN;
										// 数据转存成功
										startDataDownload();
									} else {
										String message = result.getResultMsg();
										if (TextUtils.isEmpty(message)) {
											if (result == null
													|| result.getData() == null) {
												message = getString(R.string.null_data);
											} else if (result.getResultCode() == Result.CODE_SUCCESS) {
												User user = LoginHelper
														.getUser(result);
												// The login name is set on the user before
												// validation, mirroring how login sets the
												// telephone.
												user.setLoginName(account);
												boolean isValidation = LoginHelper
														.isUserValidation(user);
												if (!isValidation) {
													message = getString(R.string.data_no_complete);
												} else {
													message = getString(R.string.data_save_fail);
												}
											} else {
												message = getString(R.string.login_failed);
											}
										}
										ToastUtil.showToast(mContext, message);
										mWaitingDialog.dismiss();
										isLogging = false;
									}
								}
							}
						}, LoginRegisterResult.class, params);
				request.setTag("login");
				addShortRequest(request);
			}
		}
	}

	/**
	 * 请求验证码
	 */
	private void requestLoginCode() {
		// The number is validated locally before any request. Nothing is sent for an empty or
		// badly formatted number.
		String telephone = mPhoneNumberEdit.getText().toString().trim();
		if (telephone.isEmpty()) {
			ToastUtil.showToast(mContext, getString(R.string.please_input_telephone));
		} else if (!StringUtils.isMobileNumber(telephone)) {
			ToastUtil.showToast(mContext,
					getString(R.string.phone_number_format_error));
		} else {
			HashMap<String, String> params = new HashMap<>();
			params.put("telephone", telephone);
			params.put("appId", String.valueOf(AppConstant.APP_ID));
			StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(
					mConfig.SEND_AUTH_CODE, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network failure the label is reset and stays clickable, so the
							// user can retry at once.
							mLoginCodeTv.setText(R.string.request_code_again);
						}
					}, new StringJsonObjectRequest.Listener<Void>() {
						@Override
						public void onResponse(ObjectResult<Void> result) {
							// Only a parsed success locks the label and starts the countdown, with
							// the first tick after TIME. The label stays unclickable until the
							// runnable counts down to zero.
							boolean isSuccess = Result.defaultParser(mContext, result, true);
							if (isSuccess) {
								mLoginCodeTv.setClickable(false);
								mHandler.postDelayed(mRunnable, TIME);
							} else {
								mLoginCodeTv.setText(R.string.request_code_again);
							}
						}
					}, Void.class, params);
			addShortRequest(request);
		}
	}
	
	// 判断移动设备是否安装微信
	public boolean isWeixinAvailable() {
		// Scans every installed package for the name "com.tencent.mm". It returns false when the
		// list is null or no entry matches.
		PackageManager packageManager = mContext.getPackageManager();// 获取packagemanager
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String packageName = packageInfos.get(i).packageName;
				if (packageName.equals("com.tencent.mm")) {
					return true;
				}
			}
		}

		return false;
	}
	
}
