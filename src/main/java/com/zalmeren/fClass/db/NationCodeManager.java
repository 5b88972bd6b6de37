/*
 * Copies the bundled asset nationcode.db into the app's database directory on first use, opens it,
 * and reads rows of the nationCode table into NationCode beans. Callers first get a SQLiteDatabase
 * from openDatabase and then pass it to query. The list query returns is the shared field
 * mBeanLists, so a caller holding it also sees rows that later calls append.
 */
package com.zalmeren.fClass.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalmeren.fClass.bean.NationCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NationCodeManager {
    /**
     * The copy is stored under this name, which differs from the asset name nationcode.db, and it
     * is this copy that gets opened.
     */
    private String DB_NAME = "myNationCode.db";
    private Context mContext;
    public List<NationCode> mBeanLists = new ArrayList<NationCode>();


    public NationCodeManager(Context context) {
        this.mContext = context;
    }

    /**
     * 打开数据库
     */
    public SQLiteDatabase openDatabase(Context context) {
        // 数据库路径
        String dbPath = mContext.getDatabasePath(DB_NAME).getPath();

        File dbFile = new File(dbPath);// 创建数据库路径
        SQLiteDatabase database = null;

        // Only existence is checked, so once the file is present the asset is never copied again
        // and a newer asset is not picked up.
        if (dbFile.exists()) {
            Log.i("test", "存在数据库");
            // 存在则直接打开
            database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        } else// 不存在就先创建出来，再打开
        {
            try {
                // 加载数据库
                InputStream inputStream = context.getAssets().open("nationcode.db");
                FileOutputStream fos = new FileOutputStream(dbFile);
                byte[] buffer = new byte[1024];
                int count = 0;
                // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the
                // loop.
                while ((count = inputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);// 写数据到文件
                }

                fos.flush();
                fos.close();
                inputStream.close();
                // 再去打开数据库
                database = openDatabase(context);// 递归调用openDatabase()，再运行时，数据库已存在；
            } catch (IOException e) {
                // On an IOException database stays null, and null is returned to the caller.
                e.printStackTrace();
            }
        }

        return database;

    }

    /**
     * selection and selectionArgs are passed to SQLiteDatabase.query; null
     * selects every row. Rows are appended to the field mBeanLists, which is never cleared here,
     * so repeated calls return earlier rows too. Returns null on any exception.
     */
    public List<NationCode> query(SQLiteDatabase sqliteDB, String[] columns, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = sqliteDB
                    .query("nationCode", columns, selection, selectionArgs,
                            null, null, null);// 第一个参数是数据库的表名
            // columns must contain ChineseCountryName, EnglishCountryName and NationCode, or be
            // null for all columns, because each is looked up by name for every row; any exception
            // drops to the catch, which returns null.
            while (cursor.moveToNext()) {// 循环遍历cursor对象
                String chineseName = cursor.getString(cursor
                        .getColumnIndex("ChineseCountryName"));
                String englishName = cursor.getString(cursor
                        .getColumnIndex("EnglishCountryName"));
                String code = cursor.getString(cursor
                        .getColumnIndex("NationCode"));

                NationCode bean = new NationCode();
                bean.setChineseCountryName(chineseName);
                bean.setEnglishCountryName(englishName);
                bean.setNationCode(code);
                this.mBeanLists.add(bean);
            }

            // This close runs only on the success path; the catch closes the cursor when the loop
            // fails.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        return mBeanLists;
    }

}
