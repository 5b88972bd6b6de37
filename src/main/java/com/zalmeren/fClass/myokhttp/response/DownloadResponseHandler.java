package com.zalmeren.fClass.myokhttp.response;

import java.io.File;

/**
 * Answers of a download, on the main thread. onFinish ends every download: after the file was
 * written, and after onFailure (the file is then absent or incomplete).
 */
public abstract class DownloadResponseHandler {

    public abstract void onFinish(File download_file);

    public abstract void onProgress(long currentBytes, long totalBytes);

    public abstract void onFailure(String error_msg);
}
