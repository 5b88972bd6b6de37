package com.zalmeren.fClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A verification code, kept locally. The app keeps the table; no screen in this build reads it.
 */
@DatabaseTable(tableName = "tb_auth_code")
public class AuthCode {
    @DatabaseField(generatedId = true)
    private int id;
}
