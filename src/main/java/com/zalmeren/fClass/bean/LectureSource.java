/*
 * Describes one courseware file of a lecture as plain fields; its id is the value RecordSource
 * keeps as sourceId, which ties each recorded page to its file.
 */
package com.zalmeren.fClass.bean;

/**
 * A courseware of a lecture, as the server lists it: the cloud file (id = its sourceId), its kind
 * (type 1 image, 2 video, 3/5 paged), pages and URLs, and its place (order) in the lecture.
 */
public class LectureSource {
    private int id;
    /**
     * Types 3 and 5 both mark a paged document, so a check for paged files has to accept either
     * value.
     */
    private int type;
    private int page;
    /**
     * An int here, while LoginRegisterResult carries userId as a String, so comparing them needs a
     * conversion, as in Integer.parseInt("42") == 42.
     */
    private int userId;
    /**
     * Sorting by ascending order gives the lecture's sequence; orders 2, 1, 3 list as 1, 2, 3.
     */
    private int order;
    private int size;
    private String name;
    private String postfix;
    private String sourceurl;
    private String publishurl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPostfix() {
        return postfix;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }

    public String getSourceurl() {
        return sourceurl;
    }

    public void setSourceurl(String sourceurl) {
        this.sourceurl = sourceurl;
    }

    public String getPublishurl() {
        return publishurl;
    }

    public void setPublishurl(String publishurl) {
        this.publishurl = publishurl;
    }
}
