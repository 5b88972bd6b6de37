/*
 * Manages the app's SQLite database through ORMLite: copyDatabaseFile can place a packaged
 * database file before first use, and opening a database stored at an older schema version runs a
 * chain of upgrade steps up to version 13. The steps create tables and alter columns through DAOs
 * from getDao, which caches one Dao per entity class, while the typed getters keep their own
 * references on top of that cache. Each step catches SQLException itself, so one failed statement
 * never aborts the upgrade. Step 3 also clears download records and the files under the downloads
 * directory.
 */
package com.zalmeren.fClass.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalmeren.fClass.AppConstant;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.Announcement;
import com.zalmeren.fClass.bean.AuthCode;
import com.zalmeren.fClass.bean.CacheLecture;
import com.zalmeren.fClass.bean.CloudCourseware;
import com.zalmeren.fClass.bean.CloudCoursewareSave;
import com.zalmeren.fClass.bean.CloudDocument;
import com.zalmeren.fClass.bean.Command;
import com.zalmeren.fClass.bean.Company;
import com.zalmeren.fClass.bean.Friend;
import com.zalmeren.fClass.bean.LiveRecord;
import com.zalmeren.fClass.bean.MyPhoto;
import com.zalmeren.fClass.bean.PushMessage;
import com.zalmeren.fClass.bean.PushMessageNum;
import com.zalmeren.fClass.bean.Remind;
import com.zalmeren.fClass.bean.ResDownloadTask;
import com.zalmeren.fClass.bean.TeachLecture;
import com.zalmeren.fClass.bean.User;
import com.zalmeren.fClass.bean.UserEventState;
import com.zalmeren.fClass.bean.VideoFile;
import com.zalmeren.fClass.bean.circle.CircleMessage;
import com.zalmeren.fClass.bean.message.NewFriendMessage;
import com.zalmeren.fClass.util.AppDirsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库帮助类
 */
public class SQLiteHelper extends OrmLiteSqliteOpenHelper {

    /**
     * 数据库版本
     */
    private static final int DATABASE_VERSION = 13;

    /**
     * Cache filled by getDao, keyed by the entity class's simple name, so each class is looked up
     * in ORMLite only once per helper instance.
     */
    private Map<String, Dao> daos = new HashMap<String, Dao>();

    /**
     * Typed DAO references set lazily by their getters on first use; they start null and each is
     * filled through getDao.
     */
    private Dao<User, String> userDao;

    private Dao<ResDownloadTask, Integer> resDownloadTaskDao;

    private Dao<CloudCourseware, String> coursewareDao;

    private Dao<CloudDocument, String> cloudDocumentDao;

    /**
     * The version passed here is compared with the one stored in the database file; a stored value
     * below 13 makes the framework call onUpgrade with that value as oldVersion.
     */
    public SQLiteHelper(Context context) {
        super(context, AppConstant.DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates no tables, so a database opened with no stored version gets its schema only from a
     * file copied by copyDatabaseFile, not from this helper.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

    }

    /**
     * The checks are cumulative, not exclusive: each block runs when oldVersion is below its
     * threshold, in ascending order. For example, oldVersion 5 runs version6Update through
     * version13Update, eight steps in all, while oldVersion 1 runs every step.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Step 2 must come first because step 3 alters the user and tbl_res tables that step 2
        // creates when they are absent.
        if (oldVersion < 3) {
            version2Update(connectionSource);
            version3Update();
        }
        if (oldVersion < 4) {
            version4Update(connectionSource);
        }
        if (oldVersion < 5) {
            version5Update(connectionSource);
        }
        if (oldVersion < 6) {
            version6Update(connectionSource);
        }
        if (oldVersion < 7) {
            version7Update(connectionSource);
        }
        if (oldVersion < 8) {
            version8Update(connectionSource);
        }
        if (oldVersion < 9) {
            version9Update(connectionSource);
        }
        if (oldVersion < 10) {
            version10Update(connectionSource);
        }
        if (oldVersion < 11) {
            version11Update(connectionSource);
        } if (oldVersion < 12) {
            version12Update(connectionSource);
        }
        if (oldVersion < 13) {
            version13Update(connectionSource);
        }
    }

    /**
     * createTableIfNotExists leaves tables that already exist, with their rows, untouched, so
     * running this on a database copied from the packaged file is harmless.
     */
    private void version2Update(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Company.class);
            TableUtils.createTableIfNotExists(connectionSource, User.class);
            TableUtils.createTableIfNotExists(connectionSource, Friend.class);
            TableUtils.createTableIfNotExists(connectionSource, NewFriendMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, VideoFile.class);
            TableUtils.createTableIfNotExists(connectionSource, AuthCode.class);
            TableUtils.createTableIfNotExists(connectionSource, MyPhoto.class);
            TableUtils.createTableIfNotExists(connectionSource, CircleMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, ResDownloadTask.class);
            TableUtils.createTableIfNotExists(connectionSource, Command.class);
            TableUtils.createTableIfNotExists(connectionSource, CloudCourseware.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes no ConnectionSource because every statement goes through DAOs from getDao. Inside the
     * try, the first statement that throws skips all later ones, including the table wipe and the
     * folder deletion below.
     */
    private void version3Update() {
        try {
            // SQLite rejects ADD COLUMN for a column that already exists; the DEFAULT clause gives
            // existing rows an empty string or 0 in the new column.
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN name TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN organization TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN introduce TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN office TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN job TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN identityCheckFlag INTEGER DEFAULT 0;");
            getResDownloadTaskDao().executeRaw("ALTER TABLE `tbl_res` ADD COLUMN fileSize INTEGER DEFAULT 0;");
            getResDownloadTaskDao().executeRaw("ALTER TABLE `tbl_res` ADD COLUMN downloadedSize INTEGER DEFAULT 0;");
            // All download task rows are dropped after their table gains the size columns, so no
            // old task is left without recorded sizes.
            getResDownloadTaskDao().executeRaw("delete from tbl_res;");
            // Resets the AUTOINCREMENT counter kept in sqlite_sequence, so the next inserted task
            // gets id 1 again.
            getResDownloadTaskDao().executeRaw("update sqlite_sequence SET seq = 0 where name ='tbl_res';");

            // Removes the downloaded files that matched the rows just deleted; the downloads
            // directory itself is kept.
            deleteFolder(new File(AppDirsUtil.getDownloadsDir()), true, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version4Update(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, TeachLecture.class);
            TableUtils.createTableIfNotExists(connectionSource, CloudCoursewareSave.class);
            TableUtils.createTableIfNotExists(connectionSource, Announcement.class);
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN adminFlag INTEGER DEFAULT 0;");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN teacherFlag INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version5Update(ConnectionSource connectionSource) {
        try {
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN menuList TEXT DEFAULT '';");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version6Update(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, UserEventState.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version7Update(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Remind.class);
            TableUtils.createTableIfNotExists(connectionSource, PushMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, PushMessageNum.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Download rows that existed before this step read liveId 0 through the column default.
     */
    private void version8Update(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, CacheLecture.class);
            TableUtils.createTableIfNotExists(connectionSource, LiveRecord.class);
            getResDownloadTaskDao().executeRaw("ALTER TABLE `tbl_res` ADD COLUMN liveId INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version9Update(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, CloudDocument.class);
            getCoursewareDao().executeRaw("ALTER TABLE `tb_courseware` ADD COLUMN chooseNum INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version10Update(ConnectionSource connectionSource) {
        try {
            getCloudDocumentDao().executeRaw("ALTER TABLE `tb_cloud_document` ADD COLUMN number INTEGER DEFAULT 0;");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN  organizationId INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version11Update(ConnectionSource connectionSource) {
        try {
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN  organizationId INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    private void version12Update(ConnectionSource connectionSource) {
        try {
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN loginName TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN loginType INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * If oriSize already exists, the first ALTER throws and page and publishurl are not added,
     * because the whole step shares one try block.
     */
    private void version13Update(ConnectionSource connectionSource) {
        try {
            getCoursewareDao().executeRaw("ALTER TABLE `tb_courseware` ADD COLUMN oriSize INTEGER DEFAULT 0;");
            getCoursewareDao().executeRaw("ALTER TABLE `tb_courseware` ADD COLUMN page INTEGER DEFAULT 0;");
            getCoursewareDao().executeRaw("ALTER TABLE `tb_courseware` ADD COLUMN publishurl TEXT DEFAULT '';");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param context
     *            上下文
     */
    public static void copyDatabaseFile(Context context) {
        // Resolves the path the framework uses for the database of that name, so the copied file
        // is the one this helper opens.
        File file = context.getDatabasePath(AppConstant.DATABASE_NAME);
        // Copies only when no file exists, so an existing database and its data are never
        // overwritten.
        if (!file.exists()) {
            File dirFile = file.getParentFile();
            if (!dirFile.exists()) {
                try {
                    dirFile.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                // The raw resource is streamed in 1024-byte chunks; for example a 2500-byte
                // resource is written as 1024, 1024 and 452 bytes.
                file.createNewFile();
                is = context.getResources().openRawResource(R.raw.eclass);
                byte buffer[] = new byte[1024];
                int count;
                fos = new FileOutputStream(file);
                // read returns -1 at end of stream, which ends the loop; a return of 0 also ends
                // it.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // A partial or empty file is removed, so the next start copies the database again.
                file.delete();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronized so two threads asking for the same class at once receive one shared Dao instead
     * of each creating and storing their own.
     */
    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }

        // Only a miss, or a cached null, reaches ORMLite; the result is stored for later calls.
        if (dao == null) {
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }

        return dao;
    }

    /**
     * Not synchronized itself; concurrent first calls may both run getDao, but both receive the
     * same cached instance from it.
     */
    public Dao<User, String> getUserDao() throws SQLException {
        if (userDao == null) {
            userDao = getDao(User.class);
        }

        return userDao;
    }

    public Dao<ResDownloadTask, Integer> getResDownloadTaskDao() throws SQLException {
        if (resDownloadTaskDao == null) {
            resDownloadTaskDao = getDao(ResDownloadTask.class);
        }

        return resDownloadTaskDao;
    }

    public Dao<CloudCourseware, String> getCoursewareDao() throws SQLException {
        if (coursewareDao == null) {
            coursewareDao = getDao(CloudCourseware.class);
        }

        return coursewareDao;
    }

    public Dao<CloudDocument, String> getCloudDocumentDao() throws SQLException {
        if (cloudDocumentDao == null) {
            cloudDocumentDao = getDao(CloudDocument.class);
        }

        return cloudDocumentDao;
    }

    /**
     * 清空文件夹内容，folder 为 true 时同时删除子文件夹
     * @param file
     */
    private void deleteFolder(File file, boolean root, boolean folder) {
        // A null, missing or non-directory argument does nothing. The directory passed in is never
        // deleted, only what it contains.
        if (file != null && file.exists() && file.isDirectory()) {
            File[] flist = file.listFiles();
            // Example: with downloads/a.mp4 and downloads/x/b.pdf, a.mp4 is deleted, x is emptied
            // by recursion and then removed when folder is true, and downloads remains.
            for (File f : flist) {
                if (f.isFile()) {
                    f.delete();
                } else {
                    // Recursion empties the subdirectory first, because File.delete fails on a
                    // directory that still has entries.
                    deleteFolder(f, false, folder);
                    if (folder)
                        f.delete();
                }
            }
        }
    }

    @Override
    public void close() {
        super.close();
        userDao = null;
    }
}
