package com.zalmeren.fClass.db.dao;

import com.j256.ormlite.dao.Dao;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.bean.TeachLecture;

import java.sql.SQLException;
import java.util.List;

/**
 * The lecture draft: one a user, kept when a new lecture is left with "save".
 */
public class LectureInfoDao {
    private static final LectureInfoDao instance = new LectureInfoDao();

    public static LectureInfoDao getInstance() {
        return instance;
    }

    private Dao<TeachLecture, Integer> dao() throws SQLException {
        return MyApplication.getInstance().getDbHelper().getDao(TeachLecture.class);
    }

    public List<TeachLecture> queryByUserId(int userId) {
        try {
            return dao().queryForEq("userId", userId);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Keeps the lecture as its user's draft, in place of an older one. */
    public void save(TeachLecture lecture) {
        try {
            Dao<TeachLecture, Integer> dao = dao();
            dao.delete(dao.queryForEq("userId", lecture.getUserId()));
            dao.create(lecture);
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
