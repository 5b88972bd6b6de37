package com.zalmeren.fClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A courseware item of the cloud (a file or, type 8, a folder).
 */
@DatabaseTable(tableName = "tb_courseware")
public class CloudCourseware implements Serializable {
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String folderId;
    @DatabaseField
    private String sourceId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String parentId;
    @DatabaseField
    private int type;
    @DatabaseField
    private boolean isSelected;
    @DatabaseField
    private int chooseNum;
    @DatabaseField
    private long oriSize;
    @DatabaseField
    private int page;
    @DatabaseField
    private String publishurl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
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
}
