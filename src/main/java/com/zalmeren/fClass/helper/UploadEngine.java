/*
 * Builds the form fields and file map for one upload and sends them through MyOkHttp to the
 * configured UPLOAD_URL. It then reduces the server's JSON reply to a single file entry for the
 * FileUploadResponse. Each call makes its own request, and the response hears onSuccess or
 * onFailure on the main thread, because MyOkHttp posts its handler calls there.
 */
package com.zalmeren.fClass.helper;

import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.bean.UploadFileResult;
import com.zalmeren.fClass.myokhttp.MyOkHttp;
import com.zalmeren.fClass.myokhttp.response.GsonResponseHandler;
import com.zalmeren.fClass.sp.UserSp;
import com.zalmeren.fClass.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads one file to the server (UPLOAD_URL) for the user and tells the response its URL and
 * size, or that it failed; the answers come on the main thread.
 */
public class UploadEngine {

    /**
     * @param uploadFlag the server's kind of upload, or null
     * @param params     more form fields, or null
     */
    public static void uploadFile(final String filePath, String userId, String uploadFlag, Map<String, String> params,
                                  final FileUploadResponse response) {
        HashMap<String, String> fields = new HashMap<>();
        if (params != null) {
            // The caller's fields go in first, so access_token, userId and uploadFlag set below
            // replace any entries with the same names.
            fields.putAll(params);
        }
        fields.put("access_token", UserSp.getInstance(MyApplication.getInstance()).getAccessToken(""));
        fields.put("userId", userId);
        if (uploadFlag != null) {
            fields.put("uploadFlag", uploadFlag);
        }
        File file = new File(filePath);
        HashMap<String, File> files = new HashMap<>();
        // The part is named after the file itself, so a file at /a/b/page1.jpg is sent as part
        // page1.jpg with file name page1.jpg.
        files.put(file.getName(), file);
        MyOkHttp.get().upload(MyApplication.getInstance(), MyApplication.getInstance().getConfig().UPLOAD_URL, fields, files,
                new GsonResponseHandler<UploadFileResult>() {
                    @Override
                    public void onSuccess(int statusCode, UploadFileResult result) {
                        List<UploadFileResult.FileInfo> stored = new ArrayList<>();
                        // A failure flag of 1, or a missing data block, leaves the list empty,
                        // which is reported below as a failure.
                        if (result.getFailure() != 1 && result.getData() != null) {
                            // The lists are joined in the order images, videos, audios, others,
                            // and only the first entry is used. A reply with no images or videos
                            // and one audio entry reports that audio entry.
                            stored.addAll(result.getData().getImages());
                            stored.addAll(result.getData().getVideos());
                            stored.addAll(result.getData().getAudios());
                            stored.addAll(result.getData().getOthers());
                        }
                        if (stored.isEmpty()) {
                            response.onFailure();
                        } else {
                            // The local path is passed back so a caller running several uploads
                            // can match each result to its file. The URL is the entry's oUrl
                            // passed through StringUtils.getFullUrl.
                            response.onSuccess(filePath, StringUtils.getFullUrl(stored.get(0).getoUrl()), stored.get(0).getFileSize());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Network errors, non-2xx replies and unparsable JSON all arrive here, and
                        // their code and message are dropped.
                        response.onFailure();
                    }
                });
    }

    public interface FileUploadResponse {
        void onSuccess(String filePath, String fileHttpUrl, long fileSize);

        void onFailure();
    }
}
