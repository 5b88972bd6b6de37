/*
 * Wraps an ORMLite Dao for SourceData rows keyed by String and exposes it as a lazily created,
 * process-wide singleton. The constructor takes its connection from the OpenHelperManager helper
 * bound to SQLiteHelper. Every method catches SQLException and prints it, then does nothing or
 * returns null. The liveId, isCache and useTime columns drive deletion by live id, purging of
 * non-cached rows, and lookup of the oldest non-cached row.
 */
package com.zalmeren.fClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.bean.SourceData;
import com.zalmeren.fClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

public class LectureSourceDao {
    private static LectureSourceDao instance = null;
    public Dao<SourceData, String> dao;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the first check from each constructing one.
     */
    public static final LectureSourceDao getInstance() {
        if (instance == null) {
            synchronized (LectureSourceDao.class) {
                if (instance == null) {
                    instance = new LectureSourceDao();
                }
            }
        }

        return instance;
    }

    private LectureSourceDao() {
        try {
            ConnectionSource connectionSource = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class).
                    getConnectionSource();
            // If getting the connection or creating the Dao throws, dao stays null for the life of
            // the singleton.
            dao = DaoManager.createDao(connectionSource, SourceData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Releases the helper that getHelper acquired in the constructor when this object is
        // finalized.
        OpenHelperManager.releaseHelper();
    }

    public void save(SourceData sourceData) {
        try {
            // createOrUpdate inserts when no row has this record's id and updates the existing row
            // otherwise.
            dao.createOrUpdate(sourceData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteSourceByLiveId(String liveId) {
        try {
            DeleteBuilder<SourceData, String> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("liveId", liveId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteNoCache() {
        try {
            DeleteBuilder<SourceData, String> deleteBuilder = dao.deleteBuilder();
            // Removes every row whose isCache column is 0.
            deleteBuilder.where().eq("isCache", 0);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<SourceData> queryByUseTime() {
        List<SourceData> list = null;
        try {
            // Sorting ascending on useTime and limiting to one row leaves at most the non-cached
            // row with the oldest useTime. The list is empty when there is no such row and null on
            // error.
            list = dao.queryBuilder().orderBy("useTime", true).limit(1L).where().eq("isCache", 0).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<SourceData> queryAll() {
        List<SourceData> list = null;
        try {
            // Returns every row, or null if the query throws.
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
