package com.zalmeren.fClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A reminder. The app keeps the table; no screen in this build reads it.
 */
@DatabaseTable(tableName = "tb_remind")
public class Remind {
    @DatabaseField(generatedId = true)
    private int id;
}
