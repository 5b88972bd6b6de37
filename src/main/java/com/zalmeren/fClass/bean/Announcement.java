package com.zalmeren.fClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An announcement, kept locally. The app keeps the table; no screen in this build reads it.
 */
@DatabaseTable(tableName = "tb_announcement")
public class Announcement {
    @DatabaseField(generatedId = true)
    private int id;
}
