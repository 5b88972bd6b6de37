package com.zalmeren.fClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The count of unread pushed messages. The app keeps the table; no screen in this build reads it.
 */
@DatabaseTable(tableName = "tb_push_message_num")
public class PushMessageNum {
    @DatabaseField(generatedId = true)
    private int id;
}
