package com.zalmeren.fClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A recorded script command. The app keeps the table; no screen in this build reads it.
 */
@DatabaseTable(tableName = "tb_command")
public class Command {
    @DatabaseField(generatedId = true)
    private int id;
}
