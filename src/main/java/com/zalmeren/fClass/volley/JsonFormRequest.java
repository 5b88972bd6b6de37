package com.zalmeren.fClass.volley;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A form POST whose reply is the server's JSON envelope. A reply that can't be parsed is
 * delivered as null, so the caller tells a data error from a network error.
 */
abstract class JsonFormRequest<R extends Result> extends Request<R> {
    private final Map<String, String> mParams;

    JsonFormRequest(String url, Response.ErrorListener errorListener, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        mParams = params;
    }

    /** Reads the data member of the envelope into the result. */
    abstract R parseData(JSONObject json);

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Response<R> parseNetworkResponse(NetworkResponse response) {
        R result;
        try {
            JSONObject json = JSON.parseObject(new String(response.data, StandardCharsets.UTF_8));
            result = parseData(json);
            result.setResultCode(json.getIntValue("resultCode"));
            result.setResultMsg(json.getString("resultMsg"));
            result.setDataEx(json.getString("dataEx"));
        } catch (RuntimeException e) {
            result = null;
        }
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }
}
