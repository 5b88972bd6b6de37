/*
 * Shows a questionnaire's statistics in a web view and lets the page take part in back navigation.
 * The URL carries examIds and paperId taken from the intent and, unlike the questionnaire screen,
 * no access token. Both the toolbar back button and the system back key go through changePage,
 * which asks the page for its current view before deciding whether to leave.
 */
package com.zalmeren.fClass.ui.homework;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;

/**
 * 统计结果页面
 */
public class StatisticalResultActivity extends BaseActivity implements View.OnClickListener {
    private TbsBridgeWebView mNaireWv;
    /**
     * Read as a string extra and placed unchanged in the examIds query parameter.
     */
    private String mExamId;
    private int mPaperId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistical_result);
        mExamId = getIntent().getStringExtra("examId");
        mPaperId = getIntent().getIntExtra("paperId", 0);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.statistical_result);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mNaireWv = findViewById(R.id.wv_questionnaire);

        WebSettings websettings = mNaireWv.getSettings();
        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websettings.setSupportZoom(true);// 支持缩放
        // JavaScript must be enabled, because changePage calls the page's getPage and showPage
        // functions.
        websettings.setJavaScriptEnabled(true);
        websettings.setBlockNetworkImage(false);// 解决图片不显示
        String url = MyApplication.getInstance().getConfig().CHECK_NAIRE_STATICS + "?examIds=" + mExamId + "&paperId=" + mPaperId;
        Log.i("ccc", "url=" + url);
        mNaireWv.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_img_btn_left:
                changePage();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly; only the page's
        // reply to changePage decides.
        changePage();
    }

    private void changePage() {
        // Asks the page which view it is on. The reply comes back asynchronously, as JSON. Page 1,
        // or no page at all ("null": not loaded, or no getPage), closes the screen, and any other
        // value sends the page back to view 1.
        mNaireWv.evaluateJavascript("javascript:getPage()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.i("aaa", "js:" + value);
                // The quotes are stripped so that a reply of "1" and a reply of 1 both close the
                // screen, while a reply such as "2" loads showPage(1) instead.
                if (value.equals("null") || value.replace("\"", "").equals("1")) {
                    finish();
                } else {
                    mNaireWv.loadUrl("javascript:showPage(1)");
                }
            }
        });
    }
}
