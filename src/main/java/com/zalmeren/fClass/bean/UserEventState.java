package com.zalmeren.fClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The state of a user event. The app keeps the table; no screen in this build reads it.
 */
@DatabaseTable(tableName = "tb_user_event_state")
public class UserEventState {
    @DatabaseField(generatedId = true)
    private int id;
}
