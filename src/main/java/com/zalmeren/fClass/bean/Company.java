package com.zalmeren.fClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A company (organisation) of the user. The app keeps the table; no screen in this build reads it.
 */
@DatabaseTable(tableName = "tb_company")
public class Company {
    @DatabaseField(generatedId = true)
    private int id;
}
