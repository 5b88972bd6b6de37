package com.zalmeren.fClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A local video file. The app keeps the table; no screen in this build reads it.
 */
@DatabaseTable(tableName = "tb_video_file")
public class VideoFile {
    @DatabaseField(generatedId = true)
    private int id;
}
