/*
 * Download state codes numbered 1 to 5, so a zero value matches none of them.
 */
package com.zalmeren.fClass;

public class DownloadStatus {
    public static final int WAIT_DOWNLOAD = 1;
    public static final int DOWNLOADING = 2;
    public static final int DOWNLOADED = 3;
    public static final int DOWNLOAD_FAILED = 4;
    public static final int DOWNLOAD_SUSPENDED = 5;
}
