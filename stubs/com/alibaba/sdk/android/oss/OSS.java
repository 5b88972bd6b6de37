/*
 * A stand-in for Aliyun's OSS client (the SDK is not served): it puts a file to a bucket as an
 * HTTP PUT of <endpoint><bucket>/<objectKey>; the stub server keeps the buckets and serves their
 * files under its download prefix.
 */
package com.alibaba.sdk.android.oss;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class OSS {
    private final String mEndpoint;

    /** The endpoint ends with "/"; a bucket is a path under it. */
    public OSS(String endpoint) {
        mEndpoint = endpoint;
    }

    /** Puts the file as the object; returns its size in bytes. Blocks: call it off the UI thread. */
    public long putObject(String bucketName, String objectKey, String uploadFilePath) throws IOException {
        byte[] body = Files.readAllBytes(new File(uploadFilePath).toPath());
        HttpURLConnection connection = (HttpURLConnection) new URL(mEndpoint + bucketName + "/" + objectKey).openConnection();
        try {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("put " + objectKey + ": HTTP " + status);
            }
            return body.length;
        } finally {
            connection.disconnect();
        }
    }
}
