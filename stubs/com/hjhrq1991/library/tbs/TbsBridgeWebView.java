/*
 * Stand-in for the JS-bridge WebView of com.hjhrq1991.library.tbs, which no registry serves: the
 * app uses it only as the X5 WebView (settings, loadUrl, history, evaluateJavascript, its
 * WebViewClient), so it is that WebView, from the served X5 package, under the bridge's name.
 */
package com.hjhrq1991.library.tbs;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class TbsBridgeWebView extends WebView {
    public TbsBridgeWebView(Context context) {
        super(context);
    }

    public TbsBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TbsBridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
