/*
 * Shows a web page in a full-screen WebView. The address comes from the launching intent's "url"
 * extra. The view is set up for JavaScript, DOM storage, zoom and fit-to-screen layout with
 * caching off, and each link followed inside the page is loaded back into the same view. The back
 * button in the action bar closes the screen.
 */
package com.zalmeren.fClass.ui.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;

public class AdvertisementActivity extends BaseActivity implements View.OnClickListener{
    private WebView mAdvertisementWv;

    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);

        // Read before initView, which passes it straight to loadUrl.
        mUrl = getIntent().getStringExtra("url");

        initView();
    }

    private void initView() {
        mAdvertisementWv = findViewById(R.id.wv_advertisement);
        mAdvertisementWv.loadUrl(mUrl);
        mAdvertisementWv.canGoBack();

        WebSettings settings = mAdvertisementWv.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 便网页适应手机屏幕的大小
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 加载网页不缓存
        settings.setSupportZoom(true);
        settings.setBlockNetworkImage(false); // 不阻止网络图片加载
        settings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放。大视图模式
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        mAdvertisementWv.setWebChromeClient(new WebChromeClient());
        mAdvertisementWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mAdvertisementWv.loadUrl(url);
                // Returning true after loading the URL here keeps navigation inside this WebView
                // instead of handing the link to another app.
                return true;
            }
        });

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            default:break;
        }
    }
}
