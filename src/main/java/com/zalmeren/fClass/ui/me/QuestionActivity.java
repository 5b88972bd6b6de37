/*
 * Shows the frequently asked questions page in a WebView, with a title and a back button that
 * closes the screen.
 */
package com.zalmeren.fClass.ui.me;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;

/**
 * frequently asked question
 */
public class QuestionActivity extends BaseActivity {

    private WebView mQuestionsWv;//常见问题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_question);
        initView();
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.tv_actionbar_title);
        titleTv.setText(R.string.Frequently_Asked_Questions);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mQuestionsWv = findViewById(R.id.wv_questions);
        WebSettings settings = mQuestionsWv.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        // The address is the configured share base URL plus the help path, with the user's access
        // token as a query parameter. JavaScript is enabled above and the layout is fitted to a
        // single column.
        mQuestionsWv.loadUrl(MyApplication.getInstance().getConfig().shareUrl + "medu/questionHelp?access_token=" + mAccessToken);
    }
}
