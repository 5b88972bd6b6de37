/*
 * Describes one page of a recorded lecture, tying a source page to both its local file and its
 * recording, with flags for its state. Instances are Serializable so a page or a list of pages can
 * be written out as one object.
 */
package com.zalmeren.fClass.bean;

import java.io.Serializable;

/**
 * One page of a recorded lecture: the page of a source (type 1 image, 2 video, 3/5 paged document),
 * its local file, its recording (mp3 file, server track URL, length in ms) and its state.
 */
public class RecordSource implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized pages readable after compatible field
     * changes; without it Java derives the id from the class shape, and most changes then make
     * deserialization fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int order;
    private int page;
    /**
     * Holds a LectureSource id, naming the file this page belongs to; together with page it picks
     * one page of that file.
     */
    private int sourceId;
    private int useFlag;
    /**
     * An int of milliseconds reaches about 24.8 days; 90000 is a 90-second recording.
     */
    private int time;
    private int type;
    private String sourceurl;
    private String filePath;
    private String trackUrl;
    /**
     * Booleans default to false, so a new page starts with finish, hide and sortFlag all false
     * until set.
     */
    private boolean finish;
    private boolean hide;
    private boolean sortFlag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getUseFlag() {
        return useFlag;
    }

    public void setUseFlag(int useFlag) {
        this.useFlag = useFlag;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSourceurl() {
        return sourceurl;
    }

    public void setSourceurl(String sourceurl) {
        this.sourceurl = sourceurl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean isSortFlag() {
        return sortFlag;
    }

    public void setSortFlag(boolean sortFlag) {
        this.sortFlag = sortFlag;
    }
}
