/*
 * Describes one item of the user's cloud courseware, either stored through ORMLite or filled from
 * the server's list. The annotated fields become columns of tb_courseware. The plain fields live
 * only in memory, so an item read back from the table has them at their defaults.
 * CloudCoursewareSave reuses the whole shape for the lecture draft, adding a state field and its
 * own table. Being Serializable, an item can be passed whole, for instance in an Intent extra.
 */
package com.zalmeren.fClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A courseware item of the cloud (a file or, type 8, a folder). Type: 1 jpg, 2 mp4, 3 ppt, 4 doc,
 * 5 pdf, 6 mp3, 7 zip, 8 folder, 9 other. page: the count of its pages, 0 while the server
 * processes it, −1 if that failed. The fields after publishurl come from the server's list and are
 * not kept in the table.
 */
@DatabaseTable(tableName = "tb_courseware")
public class CloudCourseware implements Serializable {
    /**
     * A text primary key given by the caller, not generated; two items with the same id map to one
     * row.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private int folderId;
    @DatabaseField
    private int sourceId;
    @DatabaseField
    private String name;
    @DatabaseField
    private int parentId;
    /**
     * type picks the kind listed in the class comment; only 8 marks a folder, and every other
     * value is a file.
     */
    @DatabaseField
    private int type;
    /**
     * Selection is stored with the row, so a choice made on screen is still there when the row is
     * read back; its setter is setIsSelected.
     */
    @DatabaseField
    private boolean isSelected;
    @DatabaseField
    private int chooseNum;
    /**
     * A long, so values beyond Integer.MAX_VALUE fit.
     */
    @DatabaseField
    private long oriSize;
    @DatabaseField
    private int page;
    @DatabaseField
    private String publishurl;
    private int userId;
    private String postfix;
    private String sourceurl;
    private int sourceNum;
    private int linkNum;
    private int shareTimes;
    private String sourceExplain;
    private String tagName;
    /**
     * Fold state lives only in memory, so every item read from the table starts unfolded (false).
     */
    private boolean isFold;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getChooseNum() {
        return chooseNum;
    }

    public void setChooseNum(int chooseNum) {
        this.chooseNum = chooseNum;
    }

    public long getOriSize() {
        return oriSize;
    }

    public void setOriSize(long oriSize) {
        this.oriSize = oriSize;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getPublishurl() {
        return publishurl;
    }

    public void setPublishurl(String publishurl) {
        this.publishurl = publishurl;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public int getSourceNum() {
        return sourceNum;
    }

    public void setSourceNum(int sourceNum) {
        this.sourceNum = sourceNum;
    }

    public int getLinkNum() {
        return linkNum;
    }

    public void setLinkNum(int linkNum) {
        this.linkNum = linkNum;
    }

    public int getShareTimes() {
        return shareTimes;
    }

    public void setShareTimes(int shareTimes) {
        this.shareTimes = shareTimes;
    }

    public String getSourceExplain() {
        return sourceExplain;
    }

    public void setSourceExplain(String sourceExplain) {
        this.sourceExplain = sourceExplain;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public boolean isFold() {
        return isFold;
    }

    public void setIsFold(boolean isFold) {
        this.isFold = isFold;
    }
}
