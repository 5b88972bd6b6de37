/*
 * Opens one questionnaire as a web page. onCreate takes examId, paperId and checkFlag from the
 * intent, each 0 when absent. initView builds the page URL from them, the access token and
 * device=Android, and loads it into a web view with JavaScript on, caching off and zoom allowed.
 * The toolbar back button steps back through the web view's history and closes the screen only
 * when there is no page to go back to.
 */
package com.zalmeren.fClass.ui.homework;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.tencent.smtt.sdk.WebSettings;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;

/**
 * 问卷详情页面
 */
public class QuestionnaireActivity extends BaseActivity implements View.OnClickListener {
    private TbsBridgeWebView mNaireWv;
    private int mExamId;
    private int mPaperId;
    private int mCheckFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the statistics screen's layout, so that layout must contain the wv_questionnaire
        // web view.
        setContentView(R.layout.activity_statistical_result);
        mExamId = getIntent().getIntExtra("examId", 0);
        mPaperId = getIntent().getIntExtra("paperId", 0);
        mCheckFlag = getIntent().getIntExtra("checkFlag", 0);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.questionnaire);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mNaireWv = findViewById(R.id.wv_questionnaire);
        WebSettings websettings = mNaireWv.getSettings();
        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // LOAD_NO_CACHE makes each open fetch the questionnaire afresh rather than show a stored
        // copy.
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websettings.setSupportZoom(true);// 支持缩放
        websettings.setJavaScriptEnabled(true);
        websettings.setBlockNetworkImage(false);// 解决图片不显示
        String url = MyApplication.getInstance().getConfig().EXAM_NAIRE + "?examId=" + String.valueOf(mExamId) + "&access_token=" + mAccessToken + "&paperId=" + String.valueOf(mPaperId) + "&device=Android&checkFlag=" + mCheckFlag;
        // access token is masked in the log output
        Log.i("ccc", "url=" + url.replace("access_token=" + mAccessToken, "access_token=***"));
        mNaireWv.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_img_btn_left:
                // Only the toolbar button is routed through web history; the system back key is
                // not overridden here.
                if (mNaireWv.canGoBack())
                    mNaireWv.goBack();
                else
                    finish();
                break;
        }
    }
}
