/*
 * Tracks one file waiting to go up to the cloud courseware, stored in tb_cloud_document so the
 * queue lasts beyond the app process. Each row holds a local path, a target folder, the current
 * state and the progress. These are plain columns, so each change must be written back to the
 * table to survive a restart.
 */
package com.zalmeren.fClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A local file queued for upload to the cloud courseware: its path, the folder it goes to, and its
 * state (1 queued, 2 sending, 3 sent, 4 failed) with the progress in percent.
 */
@DatabaseTable(tableName = "tb_cloud_document")
public class CloudDocument {
    /**
     * A text key set by the caller, not generated; two queued files with the same id share one
     * row.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private int number;
    /**
     * The owner's id is held as text here, while the other beans hold user ids as int.
     */
    @DatabaseField
    private String userId;
    @DatabaseField
    private int parentFolderId;
    @DatabaseField
    private String path;
    @DatabaseField
    private int state;
    @DatabaseField
    private int progress;
    /**
     * A long, so sizes beyond Integer.MAX_VALUE fit.
     */
    @DatabaseField
    private long size;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(int parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
