/*
 * Shows one exam, or its score report, in a WebView and lets the user share it or save a
 * screenshot of it. onCreate reads the exam extras from the Intent, and initView uses them to
 * build the toolbar, the share/save popup and the exam URL. It then configures the WebView. The
 * WebViewClient routes every navigation itself: it adds a Referer header for tenpay pages, hands
 * WeChat pay links to an external app, and gives other links to the Alipay SDK interceptor before
 * loading them normally. mState 3 selects report mode, and a later userReport page switches the
 * toolbar into that mode.
 */
package com.zalmeren.fClass.ui.learningcircle;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.home.WxShareWindow;
import com.zalmeren.fClass.ui.home.view.SearchChoosePopupWindow;
import com.zalmeren.fClass.util.BitmapUtil;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OneExamPoolActivity extends BaseActivity implements View.OnClickListener, SearchChoosePopupWindow.SearchChoosePopupWindowListener {
    private long mExamId;
    private long mPaperId;
    private String mExamPoolName;
    private TextView mExamPoolTitleTv;
    private LinearLayout mOperateMoreLl;
    private ImageView mShareIv;
    private TextView mShareTv;
    private SearchChoosePopupWindow mMoreOperatePopupWindow;
    private WebView mExamPoolWv;
    private ProgressBar mLoadExamPb;
    /**
     * Return URL from the Alipay H5 callback; it is written on the callback and re-encoded and
     * loaded on the UI thread.
     */
    private String mUrl = "";
    /**
     * Epoch milliseconds from the "endTime" extra, default 0; only used to format the date shown
     * in the share window.
     */
    private long mEndTime;
    private int mGoodFlag;
    private int mSubmitNum;
    private WxShareWindow mWxShareWindow;
    /**
     * State from the Intent; 3 means report mode, which adds getReport=1 to the URL and keeps the
     * share/save menu visible.
     */
    private int mState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21+ this must run before any WebView is created, here before the layout inflates
        // it; it makes the WebView draw the whole page rather than only the visible part.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_one_exam_pool);
        // Missing extras fall back to 0 (or null for the name), so the URL then carries examId=0
        // and paperId=0.
        mExamId = getIntent().getLongExtra("examId", 0);
        mPaperId = getIntent().getLongExtra("paperId", 0);
        mExamPoolName = getIntent().getStringExtra("examPoolName");
        mEndTime = getIntent().getLongExtra("endTime", 0);
        mState = getIntent().getIntExtra("state", 0);
        mGoodFlag = getIntent().getIntExtra("goodFlag", 0);
        mSubmitNum = getIntent().getIntExtra("submitNum", 0);
        initView();
    }

    private void initView() {
        mExamPoolTitleTv = findViewById(R.id.tv_actionbar_title);
        mExamPoolTitleTv.setText(mExamPoolName);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mOperateMoreLl = findViewById(R.id.lv_img_share_right);
        mOperateMoreLl.setOnClickListener(this);
        mShareIv = findViewById(R.id.iv_actionbar_right);
        mShareIv.setBackgroundResource(R.drawable.record_more);
        mShareIv.setVisibility(View.VISIBLE);
        mMoreOperatePopupWindow = new SearchChoosePopupWindow(this, this);
        mMoreOperatePopupWindow.changeTopView();
        mMoreOperatePopupWindow.setUpContent("分享");
        mMoreOperatePopupWindow.setDownContent("保存");
        mShareTv = findViewById(R.id.tv_submit_apply);
        mShareTv.setText("分享");
        mShareTv.setOnClickListener(this);
        // Outside report mode the more-menu is hidden and a plain share button is shown instead;
        // shouldOverrideUrlLoading reverses this once a userReport page loads.
        if (mState != 3) {
            mOperateMoreLl.setVisibility(View.GONE);
            mShareTv.setVisibility(View.VISIBLE);
        }
        mLoadExamPb = findViewById(R.id.pb_exam_pool);
        mExamPoolWv = findViewById(R.id.wv_exam_pool_content);

        String baseUrl = MyApplication.getInstance().getConfig().EXAM_POOL_URL;
        // A configured base URL containing this host is replaced wholesale by the fixed
        // evalStartPage URL.
        if (baseUrl.contains("203.0.113.10")) {
            baseUrl = "https://exam-host.example/ExamSystem/evalStartPage";
        }
        // mAccessToken is inherited from BaseActivity; with examId 12 and paperId 7 this yields
        // base?examId=12&access_token=<token>&paperId=7&device=Android.
        String examUrl = baseUrl + "?" +
                "examId" + "=" + String.valueOf(mExamId) + "&" +
                "access_token" + "=" + mAccessToken + "&" +
                "paperId" + "=" + String.valueOf(mPaperId) + "&" + "device=Android";
        if (mState == 3) {
            examUrl = examUrl + "&getReport=1";
        }
        mExamPoolWv.loadUrl(examUrl);

        WebSettings webSettings = mExamPoolWv.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Pages are always fetched from the network, never from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);

        mExamPoolWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                Log.e("mjn", url);
                if (url.contains("wx.tenpay.com")) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", "http://exam-host.example");
                    view.loadUrl(url, extraHeaders);
                } else if (url.contains("weixin://wap/pay")) {//调用微信支付
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showToast(OneExamPoolActivity.this, "请安装最新版微信");
                    }
                } else {
                    // Reaching a userReport page switches the toolbar to report mode: more-menu
                    // shown, share text hidden.
                    if (url.contains("userReport")) {
                        mOperateMoreLl.setVisibility(View.VISIBLE);
                        mShareTv.setVisibility(View.GONE);
                    }
                    PayTask task = new PayTask(OneExamPoolActivity.this);
                    // Returns true when the SDK takes over the URL as an Alipay H5 payment; the
                    // result then arrives later in onPayResult.
                    boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            // 支付宝支付结果返回
                            mUrl = result.getReturnUrl();
                            if (!TextUtils.isEmpty(mUrl)) {
                                // WebView methods must run on the UI thread, so the return URL is
                                // converted and loaded there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mUrl = StringUtils.toUtf8(mUrl);
                                        Log.e("mjnAliUrl", mUrl);
                                        view.loadUrl(mUrl);
                                    }
                                });
                            }
                        }
                    });
                    if (!isIntercepted) {
                        view.loadUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        mExamPoolWv.setWebChromeClient(new WebChromeClient() { //辅助WebView处理进度条
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar stays visible while loading is under 100% and is hidden once the page
                // completes.
                if (newProgress == 100) {
                    mLoadExamPb.setVisibility(View.GONE);
                } else {
                    mLoadExamPb.setVisibility(View.VISIBLE);
                    mLoadExamPb.setProgress(newProgress);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.lv_img_share_right:
                mMoreOperatePopupWindow.showHideWindow(mOperateMoreLl);
                break;
            case R.id.tv_submit_apply:
                showWxShareWindow(v);
                break;
        }
    }

    @Override
    public void onLectureSearchClicked() {
        // Popup callback; opens the share window anchored to the WebView, the same as the share
        // button.
        showWxShareWindow(mExamPoolWv);
    }

    @Override
    public void onCircleSearchClicked() {
        // Captures the WebView as a bitmap; a null result is reported as a failed save.
        Bitmap bitmap = BitmapUtil.viewShot(mExamPoolWv);
        if (bitmap == null) {
            ToastUtil.showToast(this, "保存失败");
        } else {
            // Example: the file lands at <external storage>/zalmeren/report-<current millis>.jpg,
            // so each save gets a new name.
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zalmeren/report-" + System.currentTimeMillis() + ".jpg";
            BitmapUtil.saveBitmapToSDCard(bitmap, filePath);
            // Asks the media scanner to index the new file so gallery apps can list it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + filePath)));
            ToastUtil.showToast(this, "保存成功");
        }
    }

    private void showWxShareWindow(View parent) {
        // Created on first use and reused; each call refreshes its content before showing it.
        if (mWxShareWindow == null) {
            mWxShareWindow = new WxShareWindow(mContext, this);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        // With mEndTime 0 this formats the start of the epoch in the device time zone.
        String endTime = dateFormat.format(new Date(mEndTime));
        mWxShareWindow.setShareExamPaper(mPaperId, mExamPoolName, mSubmitNum, mGoodFlag, endTime);
        mWxShareWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView's cache and resources after the activity is torn down.
        mExamPoolWv.clearCache(true);
        mExamPoolWv.destroyDrawingCache();
        mExamPoolWv.destroy();
    }
}
