/*
 * Stores the courseware rows of the lecture draft in one table. save appends each row with a
 * number equal to the current row count. queryByState reads one kind back in number order, and
 * clearAll empties the table.
 */
package com.zalmeren.fClass.db.dao;

import com.j256.ormlite.dao.Dao;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.bean.CloudCoursewareSave;

import java.sql.SQLException;
import java.util.List;

/**
 * The courseware rows of the lecture draft, in their order: state 1 courseware, 2 materials.
 */
public class CloudCoursewareSaveDao {
    private static final CloudCoursewareSaveDao instance = new CloudCoursewareSaveDao();

    public static CloudCoursewareSaveDao getInstance() {
        return instance;
    }

    private Dao<CloudCoursewareSave, String> dao() throws SQLException {
        return MyApplication.getInstance().getDbHelper().getDao(CloudCoursewareSave.class);
    }

    public List<CloudCoursewareSave> queryByState(int state) {
        try {
            // Returns null when the query fails, and an empty list when no row has that state.
            return dao().queryBuilder().orderBy("chooseNum", true).where().eq("state", state).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Adds the row after the ones saved before it. */
    public void save(CloudCoursewareSave courseware) {
        try {
            Dao<CloudCoursewareSave, String> dao = dao();
            // The count covers rows of every state, so all states share one numbering. Saving
            // courseware A, material B and courseware C gives them 0, 1 and 2, and a query for
            // state 1 returns A and then C. Only clearAll deletes rows in this class, so the
            // numbers stay distinct and in order.
            courseware.setChooseNum((int) dao.countOf());
            // The id repeats the number, so each row's key is its position in the save order.
            courseware.setId(String.valueOf(courseware.getChooseNum()));
            dao.create(courseware);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clearAll() {
        try {
            dao().deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
