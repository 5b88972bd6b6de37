package com.zalmeren.fClass.bean;

/**
 * A cover of a lecture or circle: a picture at a URL (a server default or an upload), or, when it
 * has no URL, a built-in drawable.
 */
public class LectureCover {
    private String url;
    private int resId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
