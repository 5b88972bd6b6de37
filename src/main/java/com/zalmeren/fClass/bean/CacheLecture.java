package com.zalmeren.fClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A lecture kept for offline viewing. The app keeps the table; no screen in this build reads it.
 */
@DatabaseTable(tableName = "tb_cache_lecture")
public class CacheLecture {
    @DatabaseField(generatedId = true)
    private int id;
}
