/*
 * Runs one blocking putObject on a new thread named oss-put for each call, and calls the listener
 * from that thread. Any UI work in the listener has to be moved to the main thread by the listener
 * itself.
 */
package com.zalmeren.fClass.oss;

import com.alibaba.sdk.android.oss.OSS;

import java.io.IOException;

/**
 * Uploads a file to an OSS bucket on a worker thread; the listener is called on that thread.
 */
public class OssService {

    public static void asyncPutFile(final OSS oss, final String bucketName, final String objectKey,
                                    final String uploadFilePath, final OssUploadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long size = oss.putObject(bucketName, objectKey, uploadFilePath);
                    // Progress is reported only once, as 100, after the put returns, and never in
                    // between.
                    listener.onUploadProgress(objectKey, 100);
                    listener.onUploadSuccess(objectKey, uploadFilePath, size);
                } catch (IOException e) {
                    // Only IOException is caught here, and the object key tells the listener which
                    // upload failed.
                    listener.onUploadFailed(objectKey);
                }
            }
        }, "oss-put").start();
    }

    public interface OssUploadListener {
        void onUploadSuccess(String objectKey, String filePath, long totalSize);

        void onUploadFailed(String objectKey);

        void onUploadProgress(String objectKey, int progress);
    }
}
