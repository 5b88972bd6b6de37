package com.zalmeren.fClass;

import android.app.Activity;
import android.app.Application;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.alibaba.sdk.android.oss.OSS;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalmeren.fClass.ExceptionHandler.CrashHandler;
import com.zalmeren.fClass.db.SQLiteHelper;
import com.zalmeren.fClass.helper.BdLocationHelper;
import com.zalmeren.fClass.helper.LoginHelper;
import com.zalmeren.fClass.sp.SPUtils;
import com.zalmeren.fClass.util.HandlerMessageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up the server config, the request queue, the image loader, the database,
 * the crash handler, the WeChat API and the location helper.
 */
public class MyApplication extends Application {
    private static MyApplication INSTANCE;
    private static final HandlerMessageUtil HANDLER_MESSAGE_UTIL = new HandlerMessageUtil();
    /** A circle's logo and cover: the placeholder shows while loading and when there is none. */
    public static DisplayImageOptions mCircleDefaultLogoOptions = imageOptions(R.drawable.circle_default_logo);
    public static DisplayImageOptions mCircleDefaultCoverOptions = imageOptions(R.drawable.circle_default_cover);

    public int mUserStatus = LoginHelper.STATUS_NO_USER;
    public boolean mUserStatusChecked = false;

    private AppConfig mConfig;
    private RequestQueue mRequestQueue;
    private SQLiteHelper mDbHelper;
    private IWXAPI mWxApi;
    private BdLocationHelper mBdLocationHelper;
    private OSS mPutOss;
    private final List<Activity> mActivityList = new ArrayList<>();
    /** The chain of topic and lecture screens opened from one another: entries {id: "topicId" | "liveId" | "circleId"}. */
    private final JSONArray mActivityJA = new JSONArray();

    public static MyApplication getInstance() {
        return INSTANCE;
    }

    public static HandlerMessageUtil getHandlerMessageUtil() {
        return HANDLER_MESSAGE_UTIL;
    }

    private static DisplayImageOptions imageOptions(int placeholder) {
        return new DisplayImageOptions.Builder().showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder).cacheInMemory(true).build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        // The server address: the resource default, unless a stored setting points elsewhere.
        mConfig = new AppConfig(SPUtils.get(AppConfig.KEY_SERVER_ADDRESS, getString(R.string.server_address)));
        mRequestQueue = Volley.newRequestQueue(this, new HurlStack());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        SQLiteHelper.copyDatabaseFile(this);
        mDbHelper = new SQLiteHelper(this);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        mWxApi = WXAPIFactory.createWXAPI(this, AppConstant.WX_APP_ID);
        mBdLocationHelper = new BdLocationHelper(this);
    }

    public AppConfig getConfig() {
        return mConfig;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public SQLiteHelper getDbHelper() {
        return mDbHelper;
    }

    public IWXAPI getWxApi() {
        return mWxApi;
    }

    /** The OSS client that puts files to the server's buckets. */
    public OSS getPutOss() {
        if (mPutOss == null) {
            mPutOss = new OSS(mConfig.ossEndpoint);
        }
        return mPutOss;
    }

    public BdLocationHelper getBdLocationHelper() {
        return mBdLocationHelper;
    }

    public List<Activity> getActivityList() {
        return mActivityList;
    }

    public JSONArray getActivityJA() {
        return mActivityJA;
    }

    /** Removes the entry {id: tag} from the chain of topic and lecture screens. */
    public void removeOneActivityJA(String id, String tag) {
        JSONObject entry = new JSONObject();
        entry.put(id, tag);
        mActivityJA.remove(entry);
    }

    /**
     * Stops the requests and the location updates and closes the screens, before the process ends.
     */
    public void release() {
        mRequestQueue.stop();
        mBdLocationHelper.stop();
        for (Activity activity : new ArrayList<>(mActivityList)) {
            activity.finish();
        }
    }
}
