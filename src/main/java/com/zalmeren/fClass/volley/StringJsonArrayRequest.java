/*
 * Posts the form fields and reads the reply's data array into a list of the given class. The
 * listener receives that list inside an ArrayResult, along with the envelope fields the base
 * request fills in.
 */
package com.zalmeren.fClass.volley;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;

import java.util.Map;

/**
 * A form POST whose reply data is a list of the given class.
 */
public class StringJsonArrayRequest<T> extends JsonFormRequest<ArrayResult<T>> {
    private final Listener<T> mListener;
    private final Class<T> mClazz;

    public StringJsonArrayRequest(String url, Response.ErrorListener errorListener, Listener<T> listener,
                                  Class<T> clazz, Map<String, String> params) {
        super(url, errorListener, params);
        mListener = listener;
        mClazz = clazz;
    }

    @Override
    ArrayResult<T> parseData(JSONObject json) {
        ArrayResult<T> result = new ArrayResult<>();
        JSONArray data = json.getJSONArray("data");
        // Without a data member the list stays null rather than empty.
        if (data != null) {
            result.setData(data.toJavaList(mClazz));
        }
        return result;
    }

    @Override
    protected void deliverResponse(ArrayResult<T> response) {
        // Receives null when the reply could not be parsed.
        mListener.onResponse(response);
    }

    public interface Listener<T> {
        void onResponse(ArrayResult<T> result);
    }
}
