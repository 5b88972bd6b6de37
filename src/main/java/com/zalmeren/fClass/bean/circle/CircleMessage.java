package com.zalmeren.fClass.bean.circle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A circle message. The app keeps the table; no screen in this build reads it.
 */
@DatabaseTable(tableName = "tb_circle_message")
public class CircleMessage {
    @DatabaseField(generatedId = true)
    private int id;
}
