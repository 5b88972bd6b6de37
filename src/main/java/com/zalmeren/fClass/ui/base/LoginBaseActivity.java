/*
 * Shared step after login: with an access token, it queues requests for the user profile and the
 * user's joined circles, and moves on only when both have reported. Each request records its
 * outcome in its own status field (no result, failed, success) and then calls endDownload, which
 * waits until neither status is still at no result. A failed profile load counts as a login
 * failure, and the user is sent back according to mDerivedActivity. Otherwise MainActivity opens
 * with either the first joined circle or the discover flag.
 */
package com.zalmeren.fClass.ui.base;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.MyJoinedCircles;
import com.zalmeren.fClass.bean.User;
import com.zalmeren.fClass.db.dao.UserDao;
import com.zalmeren.fClass.dialog.WaitingDialog;
import com.zalmeren.fClass.sp.UserSp;
import com.zalmeren.fClass.ui.MainActivity;
import com.zalmeren.fClass.ui.account.LoginActivity;
import com.zalmeren.fClass.util.Constants;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.List;

public abstract class LoginBaseActivity extends BaseActivity {
    public static final String ACTIVITY_LOGIN = "activity_login";  //标识派发来自登录的activity
    public static final String ACTIVITY_WX_LOGIN = "activity_wx_login";//标识派发来自微信登录的activity
    public static  final String ACTIVITY_SPLASH = "activity_splash";//标识派发来自启动页的activity
    /**
     * Outcome codes for the two downloads; endDownload acts only once neither status is
     * STATUS_NO_RESULT.
     */
    protected final  int STATUS_NO_RESULT = 0 , STATUS_FAILED = 1, STATUS_SUCCESS = 2;
    protected int user_info_download_status =  STATUS_NO_RESULT , my_circle_check_status = STATUS_NO_RESULT;
    protected boolean mUserJoinedCircleFlag = false; //true表示用户有加入圈子，false表示用户未加入任何圈子
    /**
     * Id of the first circle in the returned list. If total is positive but the list is empty, it
     * keeps its previous value, initially 0.
     */
    protected int mDefaultCircleId = 0;
    protected MyJoinedCircles myJoinedCircles;
    /**
     * Compared with the ACTIVITY_ constants to choose whether the token is reloaded from UserSp
     * and which failure route endDownload takes.
     */
    public String  mDerivedActivity = "";//标记由哪个activity派发过来
    public WaitingDialog mWaitingDialog;  //等待对话框


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWaitingDialog = new WaitingDialog(this);
    }

    /**
     * 开始数据下载
     * */
    public void startDataDownload(){
        //如果mAccessToken为空或由登录界面派发，从本地获取。
        if(mAccessToken ==null || mAccessToken.isEmpty() ||  mDerivedActivity.equals(ACTIVITY_WX_LOGIN) || mDerivedActivity.equals(ACTIVITY_LOGIN)){
            String loginUserId = UserSp.getInstance(this).getUserId("");
            // The stored token replaces the current one only when a user id is saved; otherwise
            // mAccessToken keeps its value, which may be empty.
            if(loginUserId !=null && !loginUserId.isEmpty()){
                mAccessToken = UserSp.getInstance(this).getAccessToken(null);
            }
        }
        //加载用户信息
        if(user_info_download_status !=STATUS_SUCCESS){
            user_info_download_status = STATUS_NO_RESULT;
            downloadUserInfo();
        }
        //加载我的圈子列表，同时检查用户是否加入圈子
        if(my_circle_check_status !=STATUS_SUCCESS){
            my_circle_check_status = STATUS_NO_RESULT;
            loadMyLearningCircles();
        }
    }



    protected void downloadUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        StringJsonObjectRequest<User> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().USER_GET_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                user_info_download_status = STATUS_FAILED;
                endDownload();
            }
        }, new StringJsonObjectRequest.Listener<User>() {
            @Override
            public void onResponse(ObjectResult<User> result) {
                boolean success = Result.defaultParser(mContext, result, false);
                if (success) {

                    User loginUser = result.getData();
                    //将当前用户的信息保存在数据库中
                    boolean status = UserDao.getInstance().updateByUser(loginUser);
                    if(status)  mLoginUser = loginUser;
                    if(status){
                        user_info_download_status = STATUS_SUCCESS;
                       UserSp.getInstance(MyApplication.getInstance()).setLoginName(loginUser.getLoginName());//将登录名设置到SharedPreferences里
                    }else{
                        user_info_download_status = STATUS_FAILED;
                    }

                  endDownload();
                } else {
                    user_info_download_status = STATUS_FAILED;
                    endDownload();
                }
            }
        }, User.class, params);

        addDefaultRequest(request);
    }


	/**
	 * 加载我的圈子列表
	 * */
	protected void loadMyLearningCircles(){
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", mAccessToken);
		// Requests only the first page of ten rows. The flag depends on total, and the default id
		// on the first row of that page.
		params.put("index", "1");
		params.put("rows", "10");
		params.put("type", "1");
		StringJsonObjectRequest<MyJoinedCircles> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().MY_CIRCLE_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mUserJoinedCircleFlag = false;
                my_circle_check_status = STATUS_FAILED;
                endDownload();
            }
        }, new StringJsonObjectRequest.Listener<MyJoinedCircles>() {
            @Override
            public void onResponse(ObjectResult<MyJoinedCircles> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    myJoinedCircles = result.getData();
                    // Example: total 3 with a first circle id of 42 gives flag true and
                    // mDefaultCircleId 42; total 0 or null data gives flag false.
                    if(myJoinedCircles !=null && myJoinedCircles.getTotal()>0){
                        mUserJoinedCircleFlag = true;
                        List<MyJoinedCircles.SimpleCircle> circleList = myJoinedCircles.getCircleList();
                        if(circleList !=null && circleList.size()>0){
                            mDefaultCircleId = circleList.get(0).getCircleId();
                        }
                    }else{
                        mUserJoinedCircleFlag = false;
                    }

                    my_circle_check_status = STATUS_SUCCESS;
                } else {  //操作不成功
                    // A failed circle check does not block login: endDownload still opens the main
                    // screen, showing the discover page because the flag is false.
                    my_circle_check_status = STATUS_FAILED;
                    mUserJoinedCircleFlag = false;
                }

                endDownload();
            }
        }, MyJoinedCircles.class, params);

        addDefaultRequest(request);
    }

    /**
     * 当标记 user_info_download_status 和 my_circle_check_status
     * 都不等于STATUS_NO_RESULT，时才真正执行节数操作。防止因用户信息下载失败后导致的错误进入主界面。
     * */
    protected void endDownload(){
        if( user_info_download_status == STATUS_NO_RESULT ||
                my_circle_check_status == STATUS_NO_RESULT) return;
        // Only the profile outcome decides failure. When the origin is ACTIVITY_LOGIN or unset,
        // the activity stays open after the toast.
        if( user_info_download_status == STATUS_FAILED ){  //登录失败
            hideWaitingDialog();
            ToastUtil.showToast(mContext, R.string.login_failed_msg);
            //是从登录界面进入的，此处则提示登录失败，并停留在登录界面
            if(mDerivedActivity.equals(ACTIVITY_SPLASH)){
                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
                finish();
            }else if(mDerivedActivity.equals(ACTIVITY_WX_LOGIN)){
                //是由微信登录的WXEntryActivity类进入的。
                finish();
            }
        }else{//登录成功
            //保存首次更新
            UserSp.getInstance(mContext).setUpdate(true);
            //跳转到主界面
            Intent intent = new Intent(mContext, MainActivity.class);
            // CLEAR_TASK takes effect only together with NEW_TASK, and it removes the login
            // screens from the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            // Example: with no circles joined, showDiscoverFlag is true and circleId is 0;
            // otherwise the default circle id and the whole circle list are passed.
            if(!mUserJoinedCircleFlag){  //用户未加入任何圈子，转向“发现”页面。
                bundle.putBoolean("showDiscoverFlag", true);
                bundle.putInt("circleId", 0);
            }else{
                bundle.putBoolean("showDiscoverFlag", false);
                bundle.putInt("circleId", mDefaultCircleId);
                bundle.putSerializable("myCircles", myJoinedCircles);
            }
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    /**
     * mWaitingDialog is not touched here; closing depends on a receiver for
     * Constants.HIDE_LOGIN_WAITING_DIALOG.
     */
    private void hideWaitingDialog(){
        //通过向Activity发送广播来隐藏当前的登录对话框。
        Intent intent = new Intent();
        intent.setAction(Constants.HIDE_LOGIN_WAITING_DIALOG);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
