/*
 * Holds one OkHttpClient and one main-looper Handler in a lazily created singleton. upload builds
 * a multipart form, wraps it in ProgressBody to count the bytes written, and parses the JSON reply
 * with fastjson into the handler's type. download streams the reply body into a file. Both run on
 * okhttp's worker threads and route every handler call through post, so handlers are called only
 * on the main thread.
 */
package com.zalmeren.fClass.myokhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.zalmeren.fClass.myokhttp.response.DownloadResponseHandler;
import com.zalmeren.fClass.myokhttp.response.GsonResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Uploads (multipart POST) and downloads over okhttp; the answers go to the handler on the main
 * thread.
 */
public class MyOkHttp {
    private static MyOkHttp sInstance;

    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized, so two threads calling it for the first time together still share one instance
     * and one client.
     */
    public static synchronized MyOkHttp get() {
        if (sInstance == null) {
            sInstance = new MyOkHttp();
        }
        return sInstance;
    }

    /**
     * Posts the params as form fields and each file as a part named by its key, with the file's
     * name; the JSON reply is read into the handler's type.
     */
    public <T> void upload(Context context, String url, Map<String, String> params, Map<String, File> files,
                           final GsonResponseHandler<T> handler) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> e : files.entrySet()) {
                builder.addFormDataPart(e.getKey(), e.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), e.getValue()));
            }
        }
        // The context becomes the request's tag, and the body is wrapped so that upload progress
        // reaches the handler.
        Request request = new Request.Builder().url(url).tag(context)
                .post(new ProgressBody(builder.build(), handler)).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A network failure has no HTTP status, so 0 is passed as the code.
                post(() -> handler.onFailure(0, String.valueOf(e)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                // string() reads and closes the body on the worker thread. A non-2xx reply hands
                // its raw body text on as the error message.
                final String body = response.body().string();
                if (!response.isSuccessful()) {
                    post(() -> handler.onFailure(code, body));
                    return;
                }
                final T result;
                try {
                    // getType yields the subclass's type argument, so a
                    // GsonResponseHandler<UploadFileResult> receives an UploadFileResult. A parse
                    // error becomes onFailure with the body appended.
                    result = JSON.parseObject(body, handler.getType());
                } catch (RuntimeException e) {
                    post(() -> handler.onFailure(code, "fail parse json: " + body));
                    return;
                }
                post(() -> handler.onSuccess(code, result));
            }
        });
    }

    /** Downloads the URL to dir/name. */
    public void download(String url, String dir, String name, final DownloadResponseHandler handler) {
        // The target file is fixed up front, so the success and failure paths both report the same
        // File.
        final File file = new File(dir, name);
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    fail("HTTP " + response.code());
                    // Closes the unread body here, because the try-with-resources below only
                    // covers the success path.
                    response.close();
                    return;
                }
                // contentLength is -1 when the server sends no length, and that -1 then reaches
                // onProgress as the total.
                final long total = response.body().contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        final long current = done;
                        // One progress post is made per read of up to 8192 bytes. A 20000-byte
                        // body gives at least three posts, and the last one carries 20000.
                        post(() -> handler.onProgress(current, total));
                    }
                } catch (IOException e) {
                    // A failed read or write can leave a partial file on disk, and fail still
                    // hands that File to onFinish.
                    fail(String.valueOf(e));
                    return;
                }
                post(() -> handler.onFinish(file));
            }

            private void fail(final String msg) {
                // Both calls go in one runnable, so onFailure always comes directly before
                // onFinish.
                post(() -> {
                    handler.onFailure(msg);
                    handler.onFinish(file);
                });
            }
        });
    }

    /**
     * Every handler callback in this class passes through here, which moves it onto the main
     * thread.
     */
    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    /** A request body that tells the handler how many of its bytes were written. */
    private class ProgressBody extends RequestBody {
        private final RequestBody mBody;
        /**
         * This is the response handler, separate from the outer class's Android Handler that post
         * uses.
         */
        private final GsonResponseHandler<?> mHandler;

        ProgressBody(RequestBody body, GsonResponseHandler<?> handler) {
            mBody = body;
            mHandler = handler;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once, so each progress call reports against the full size of the body.
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new okio.ForwardingSink(sink) {
                long written;

                @Override
                public void write(okio.Buffer source, long byteCount) throws IOException {
                    // Bytes are counted after they reach the underlying sink, so current never
                    // exceeds what was passed on.
                    super.write(source, byteCount);
                    written += byteCount;
                    final long current = written;
                    post(() -> mHandler.onProgress(current, total));
                }
            });
            mBody.writeTo(counting);
            // Pushes the last buffered bytes of the counting wrapper into the real sink. Without
            // it, the tail of the body could stay in the wrapper, unsent and uncounted.
            counting.flush();
        }
    }
}
