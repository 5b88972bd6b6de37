/*
 * Remembers the courseware picked last, in its own table, so the pick can be restored in order.
 * saveLast empties the table and then writes the new list. It uses each item's position as both
 * its order and its id. queryLast reads the rows back in that order.
 */
package com.zalmeren.fClass.db.dao;

import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.bean.CloudCourseware;

import java.sql.SQLException;
import java.util.List;

/**
 * The last pick of the courseware picker (UploadCoursewareActivity), in the order it was picked.
 */
public class CloudCoursewareDao {
    private static final CloudCoursewareDao instance = new CloudCoursewareDao();

    public static CloudCoursewareDao getInstance() {
        return instance;
    }

    /**
     * Returns null, not an empty list, when the query fails, so callers must check for null.
     */
    public List<CloudCourseware> queryLast() {
        try {
            return MyApplication.getInstance().getDbHelper().getCoursewareDao().queryBuilder()
                    .orderBy("chooseNum", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Keeps the pick in place of the one before. */
    public void saveLast(List<CloudCourseware> coursewares) {
        // Clearing first lets the ids "0", "1", "2"… be reused without clashing. If a create fails
        // partway, the loop stops and the table keeps only the items written before it.
        clearAll();
        try {
            // A null list throws a NullPointerException here, which the catch does not take.
            for (int i = 0; i < coursewares.size(); i++) {
                CloudCourseware courseware = coursewares.get(i);
                // This changes the caller's own objects. For example, picking three items leaves
                // them with chooseNum 0, 1, 2 and ids "0", "1", "2".
                courseware.setChooseNum(i);
                courseware.setId(String.valueOf(i));
                MyApplication.getInstance().getDbHelper().getCoursewareDao().create(courseware);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clearAll() {
        try {
            MyApplication.getInstance().getDbHelper().getCoursewareDao().deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
