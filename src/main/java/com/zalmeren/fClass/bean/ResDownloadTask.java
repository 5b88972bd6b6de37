/*
 * Stores one download's total and downloaded sizes and its liveId as an ORMLite row.
 */
package com.zalmeren.fClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A resource download task.
 */
@DatabaseTable(tableName = "tbl_res")
public class ResDownloadTask {
    /**
     * Null until ORMLite assigns it on insert.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private long fileSize;
    @DatabaseField
    private long downloadedSize;
    @DatabaseField
    private int liveId;
}
