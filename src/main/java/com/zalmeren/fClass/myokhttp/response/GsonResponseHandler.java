package com.zalmeren.fClass.myokhttp.response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Answers of a request whose JSON reply is read into T (the handler's type argument). Every call
 * comes on the main thread.
 */
public abstract class GsonResponseHandler<T> {

    /** The type T that a subclass names, e.g. {@code new GsonResponseHandler<UploadFileResult>() {}}. */
    public final Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public abstract void onSuccess(int statusCode, T response);

    public abstract void onFailure(int statusCode, String error_msg);

    /** Bytes sent so far of the request's body. */
    public void onProgress(long currentBytes, long totalBytes) {
    }
}
