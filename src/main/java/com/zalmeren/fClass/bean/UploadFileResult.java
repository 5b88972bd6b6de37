/*
 * Mirrors the upload reply. It holds a failure code, and in data the stored files split into four
 * lists by kind. Each FileInfo gives a stored file's URL and size.
 */
package com.zalmeren.fClass.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply of UPLOAD_URL: failure 1 when the server could not store the files, else the stored
 * files by kind, each with its URL (oUrl) and size in bytes.
 */
public class UploadFileResult {
    /**
     * Check this before reading data. data has no initial value, so nothing here promises it is
     * set, least of all on failure.
     */
    private int failure;
    private Data data;

    public int getFailure() {
        return failure;
    }

    public void setFailure(int failure) {
        this.failure = failure;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Each list starts empty rather than null, so a kind with no files iterates as an empty
         * list. That holds only until a setter stores null in its place.
         */
        private List<FileInfo> videos = new ArrayList<>();
        private List<FileInfo> images = new ArrayList<>();
        private List<FileInfo> audios = new ArrayList<>();
        private List<FileInfo> others = new ArrayList<>();

        public List<FileInfo> getVideos() {
            return videos;
        }

        public void setVideos(List<FileInfo> videos) {
            this.videos = videos;
        }

        public List<FileInfo> getImages() {
            return images;
        }

        public void setImages(List<FileInfo> images) {
            this.images = images;
        }

        public List<FileInfo> getAudios() {
            return audios;
        }

        public void setAudios(List<FileInfo> audios) {
            this.audios = audios;
        }

        public List<FileInfo> getOthers() {
            return others;
        }

        public void setOthers(List<FileInfo> others) {
            this.others = others;
        }
    }

    public static class FileInfo {
        private String oUrl;
        /**
         * A long, so sizes past 2^31 − 1 bytes (about 2 GB) fit without overflow.
         */
        private long fileSize;

        public String getoUrl() {
            return oUrl;
        }

        public void setoUrl(String oUrl) {
            this.oUrl = oUrl;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }
    }
}
