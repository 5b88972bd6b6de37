package com.zalmeren.fClass.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.bean.User;

import java.sql.SQLException;

/**
 * The users stored in the table user.
 */
public class UserDao {
    private static final UserDao instance = new UserDao();

    public static UserDao getInstance() {
        return instance;
    }

    private Dao<User, String> dao() throws SQLException {
        return MyApplication.getInstance().getDbHelper().getUserDao();
    }

    /** @return the stored user, or null when there is none */
    public User getUserByUserId(String userId) {
        try {
            return dao().queryForId(userId);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Stores the user who just logged in. */
    public boolean saveUserLogin(User user) {
        return updateByUser(user);
    }

    /** Stores the user, replacing the stored row with the same id. */
    public boolean updateByUser(User user) {
        try {
            dao().createOrUpdate(user);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean updateColumnValue(String userId, String column, Object value) {
        try {
            UpdateBuilder<User, String> builder = dao().updateBuilder();
            builder.updateColumnValue(column, value).where().idEq(userId);
            return builder.update() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
