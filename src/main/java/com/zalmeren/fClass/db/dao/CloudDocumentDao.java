package com.zalmeren.fClass.db.dao;

import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.bean.CloudDocument;
import com.zalmeren.fClass.db.SQLiteHelper;

import java.sql.SQLException;

/**
 * The cloud documents chosen in the cloud courseware list.
 */
public class CloudDocumentDao {
    private static final CloudDocumentDao instance = new CloudDocumentDao();

    public static CloudDocumentDao getInstance() {
        return instance;
    }

    public void clearAll() {
        try {
            SQLiteHelper helper = MyApplication.getInstance().getDbHelper();
            helper.getCloudDocumentDao().deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
