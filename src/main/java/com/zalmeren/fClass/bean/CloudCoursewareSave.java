package com.zalmeren.fClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A courseware item of the lecture draft: state 1 courseware, 2 materials.
 */
@DatabaseTable(tableName = "tb_courseware_save")
public class CloudCoursewareSave extends CloudCourseware {
    @DatabaseField
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
