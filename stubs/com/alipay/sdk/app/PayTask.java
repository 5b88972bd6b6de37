// Stand-in for the Alipay SDK (com.alipay.sdk), a billing service that can't be had here: there is
// no Alipay on this device, so a payment answers unpaid (resultStatus 6001, left without paying)
// and no H5 pay page is intercepted. Only test code may switch it to paid (sPaid); then it settles
// a payment as Alipay would: it tells the order's notify_url and answers 9000.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Paid or not: false here; only the tests set it. */
    static volatile boolean sPaid;

    public PayTask(Activity activity) {
    }

    /**
     * Pays an order, blocking: orderInfo is a query string with out_trade_no, total_amount and
     * notify_url. Answers resultStatus 9000 when paid, else 6001.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("result", "");
        if (sPaid && notifyPaid(Uri.parse("alipay://pay?" + orderInfo))) {
            result.put("resultStatus", "9000");
            result.put("memo", "支付成功");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "支付未完成");
        }
        return result;
    }

    /** Takes over an H5 pay page's URL; unpaid it takes none. */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        Uri uri = Uri.parse(url);
        if (!sPaid || uri.getQueryParameter("notify_url") == null || !notifyPaid(uri)) {
            return false;
        }
        callback.onPayResult(new H5PayResultModel("9000", uri.getQueryParameter("return_url")));
        return true;
    }

    private static boolean notifyPaid(Uri order) {
        String notifyUrl = order.getQueryParameter("notify_url");
        if (notifyUrl == null) {
            return false;
        }
        String body = "trade_status=TRADE_SUCCESS&out_trade_no=" + Uri.encode(order.getQueryParameter("out_trade_no"))
                + "&total_amount=" + Uri.encode(order.getQueryParameter("total_amount"));
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = c.getResponseCode();
            c.disconnect();
            return code == 200;
        } catch (IOException e) {
            return false;
        }
    }
}
