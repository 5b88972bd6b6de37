package com.zalmeren.fClass.bean.message;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A new-friend message. The app keeps the table; no screen in this build reads it.
 */
@DatabaseTable(tableName = "tb_new_friend_message")
public class NewFriendMessage {
    @DatabaseField(generatedId = true)
    private int id;
}
