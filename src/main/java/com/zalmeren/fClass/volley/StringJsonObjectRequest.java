/*
 * Posts the form fields and reads the reply's data member as one object of the given class into an
 * ObjectResult for the listener; the base request fills in the envelope fields.
 */
package com.zalmeren.fClass.volley;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;

import java.util.Map;

/**
 * A form POST whose reply data is one object of the given class.
 */
public class StringJsonObjectRequest<T> extends JsonFormRequest<ObjectResult<T>> {
    private final Listener<T> mListener;
    private final Class<T> mClazz;

    public StringJsonObjectRequest(String url, Response.ErrorListener errorListener, Listener<T> listener,
                                   Class<T> clazz, Map<String, String> params) {
        super(url, errorListener, params);
        mListener = listener;
        mClazz = clazz;
    }

    @Override
    ObjectResult<T> parseData(JSONObject json) {
        ObjectResult<T> result = new ObjectResult<>();
        // Passing Void.class skips the data member for replies that carry only the envelope,
        // leaving data null.
        if (mClazz != Void.class) {
            result.setData(json.getObject("data", mClazz));
        }
        return result;
    }

    @Override
    protected void deliverResponse(ObjectResult<T> response) {
        mListener.onResponse(response);
    }

    public interface Listener<T> {
        void onResponse(ObjectResult<T> result);
    }
}
