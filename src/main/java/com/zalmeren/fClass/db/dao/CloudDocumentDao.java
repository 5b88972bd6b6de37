package com.zalmeren.fClass.db.dao;

import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.bean.CloudDocument;
import com.zalmeren.fClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The local files queued for upload to the cloud courseware (CloudDocument), one record a user
 * and path.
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

    /** Saves the record under its user and path, replacing the one saved before for them. */
    public void save(CloudDocument document) {
        document.setId(document.getUserId() + "&" + document.getPath());
        try {
            MyApplication.getInstance().getDbHelper().getCloudDocumentDao().createOrUpdate(document);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<CloudDocument> queryByPath(String userId, String path) {
        try {
            return MyApplication.getInstance().getDbHelper().getCloudDocumentDao().queryBuilder()
                    .where().eq("userId", userId).and().eq("path", path).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The user's uploads to the folder that have not ended yet (queued or sending), in the order
     * they were queued.
     */
    public List<CloudDocument> queryByUserIdAndParentId(String userId, int parentFolderId) {
        try {
            return MyApplication.getInstance().getDbHelper().getCloudDocumentDao().queryBuilder()
                    .orderBy("number", true).where().eq("userId", userId).and().eq("parentFolderId", parentFolderId)
                    .and().lt("state", 3).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
