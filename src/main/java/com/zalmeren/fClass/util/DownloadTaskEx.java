/*
 * Downloads one URL into a local file on OkHttp's background threads and reports the outcome to an
 * optional listener. start() enqueues a GET on a client shared by all instances. onResponse
 * streams a 200 body to fileFullPath in 2048-byte chunks and reports progress at most once a
 * second. Its finally block then reports either success or failure. Which progress callback fires
 * depends on the constructor: the one with ids reports byte counts, the shorter ones report a
 * percentage.
 */
package com.zalmeren.fClass.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTaskEx {

    private static final int STATUS_CODE_OK = 200;
    private static final int STATUS_CODE_NOT_FOUND = 404;
    /**
     * Static, so one dispatcher and connection pool serve every task, and cancelAll() reaches
     * calls started by any instance.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();
    private String fileDownloadUrl;
    private String fileFullPath;
    /**
     * Passed back unchanged in every callback except the percent form so the receiver can tell
     * tasks apart; they stay 0 and empty with the two shorter constructors.
     */
    public int liveId = 0;
    public int resId = 0;
    public String resName = "";
    private Call okHttpCall = null;
    /**
     * Chooses the progress overload: true reports a percentage, false reports the byte count
     * together with the ids.
     */
    private boolean reportDownloadPercent = false;
    private FileDownloadListener mFileDownloadListener;
    /**
     * Set during onResponse and read in its finally block to choose between the success and
     * failure callback; it only changes when a listener is present.
     */
    private boolean mIsDownloadSuccess = false;

    public interface FileDownloadListener {
        void onDownloadSuccess(int liveId, int resId, String resName, String fileFullPath,
                               String fileDownloadUrl);

        void onDownloadFailed(int liveId, int resId, String resName, String fileFullPath);

        void onDownloadProgress(int liveId, int resId, String resName, long downloadProgress);

        void onDownloadProgress(int percent);
    }

    public DownloadTaskEx(String downloadUrl, String filefullPath, int liveId, int resId,
                          String resName, FileDownloadListener downloadListener) {
        this.fileDownloadUrl = downloadUrl;
        this.fileFullPath = filefullPath;
        this.liveId = liveId;
        this.resId = resId;
        this.resName = resName;
        this.mFileDownloadListener = downloadListener;
    }

    public DownloadTaskEx(String downloadUrl, String filefullPath,
                          FileDownloadListener downloadListener) {
        this.fileDownloadUrl = downloadUrl;
        this.fileFullPath = filefullPath;
        this.mFileDownloadListener = downloadListener;

        reportDownloadPercent = true;

    }

    /**
     * No listener, so the file is written but nothing is reported.
     */
    public DownloadTaskEx(String downloadUrl, String filefullPath) {
        this.fileDownloadUrl = downloadUrl;
        this.fileFullPath = filefullPath;

        reportDownloadPercent = true;
    }

    public void start() {
        // Asking for identity encoding keeps OkHttp from requesting gzip, so the body is the raw
        // file and its content length, when sent, matches the bytes counted below.
        Request request = new Request.Builder().url(fileDownloadUrl)
                .addHeader("Accept-Encoding", "identity").build();
        okHttpCall = okHttpClient.newCall(request);
        // OkHttp runs these callbacks on its worker threads, so listener methods are called off
        // the main thread.
        okHttpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("...........onFailure........", fileDownloadUrl);
                // Reached when no response arrives at all, so the failure is reported here and not
                // by the finally block below.
                if (mFileDownloadListener != null) {
                    mFileDownloadListener.onDownloadFailed(liveId, resId, resName, fileFullPath);
                    mIsDownloadSuccess = false;
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                long totalBytesRead = 0;
                // -1 when the server sends no length; the percentage then stays 0 for the whole
                // download.
                long totalSize = response.body().contentLength();
                long sampleTime = System.currentTimeMillis();
                long nowTime = sampleTime;
                try {
                    if (response.code() == STATUS_CODE_OK) {
                        is = response.body().byteStream();
                        File file = new File(fileFullPath);
                        // Creates or truncates the target; a missing parent directory makes this
                        // throw, which ends as a failure report.
                        fos = new FileOutputStream(file);
                        while ((len = is.read(buf)) != -1) {
                            nowTime = System.currentTimeMillis();
                            fos.write(buf, 0, len);
                            totalBytesRead += len;
                            // Reports only once a second or more has passed since the last report,
                            // so a download under a second makes no progress call.
                            if ((nowTime - sampleTime >= 1000) && mFileDownloadListener != null) {
                                if (reportDownloadPercent) {
                                    int percent = 0;
                                    if (totalSize > 0) {
                                        // Example: 512000 of 1024000 bytes gives (0.5 * 100) = 50.
                                        percent = (int) ((1.0 * totalBytesRead / totalSize) * 100);
                                    }
                                    mFileDownloadListener.onDownloadProgress(percent);
                                } else {
                                    mFileDownloadListener.onDownloadProgress(liveId, resId, resName,
                                            totalBytesRead);
                                }
                                sampleTime = nowTime;
                            }
                        }
                        // Reached only after read returned -1, so success means the whole body was
                        // written.
                        if (mFileDownloadListener != null) {
                            mIsDownloadSuccess = true;
                        }
                    } else if (mFileDownloadListener != null) {
                        // Any status other than 200, 404 included, is a failure and nothing is
                        // written.
                        mIsDownloadSuccess = false;
                    }
                } catch (IOException e) {
                    if (mFileDownloadListener != null) {
                        mIsDownloadSuccess = false;
                        Log.e("xxxx", "onDownloadFailed...." + e.getMessage());
                    }
                } finally {
                    try {
                        if (fos != null)
                            fos.close();
                        if (is != null)
                            is.close();
                        // Also frees the connection of an answer other than 200, whose body was
                        // never opened.
                        response.close();
                    } catch (IOException e) {

                    }
                    // Runs after the streams are closed, so on success the listener gets a file
                    // that is complete and closed.
                    if (mFileDownloadListener != null) {
                        if (mIsDownloadSuccess) {
                            mFileDownloadListener.onDownloadSuccess(liveId, resId, resName, fileFullPath,
                                    fileDownloadUrl);
                        } else {
                            mFileDownloadListener.onDownloadFailed(liveId, resId, resName, fileFullPath);
                        }
                    }
                }
            }
        });
    }

    public static void cancelAll() {
        // A cancelled call ends in onFailure or, mid-read, in an IOException, so each affected
        // task with a listener reports a failure.
        if (okHttpClient != null)
            okHttpClient.dispatcher().cancelAll();
    }
}
