package com.zalmeren.fClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A record of a watched live lecture. The app keeps the table; no screen in this build reads it.
 */
@DatabaseTable(tableName = "tb_live_record")
public class LiveRecord {
    @DatabaseField(generatedId = true)
    private int id;
}
