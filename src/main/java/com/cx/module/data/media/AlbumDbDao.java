/*
 * Caches image fingerprints in a local SQLite table keyed by file path, so they need not be
 * recomputed. One shared instance opens the database through AlbumDbOpenHelper, and every public
 * read and write first calls checkDbIsLocked and returns an empty or failure value when the
 * database could not be opened or is locked. Reads turn rows into ImagesModel objects through
 * cursorToModel, and the full query also removes rows whose files are gone from disk.
 */
package com.cx.module.data.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.cx.module.data.model.ImagesModel;
import com.cx.tools.loglocal.CXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumDbDao {
    private final static String TAG = "AlbumDbDao";
    private static volatile AlbumDbDao _instance;

    /**
     * Double-checked locking on the volatile field creates the single instance once; the Context
     * passed on later calls is ignored.
     */
    public static AlbumDbDao getInstance(Context context) {
        if (_instance == null) {
            synchronized (AlbumDbDao.class) {
                if (_instance == null) {
                    _instance = new AlbumDbDao(context);
                }
            }
        }
        return _instance;
    }

    // 所有的指纹都缓存在 DB 中,以方便指纹对比。
    public static final class AlbumColumns implements BaseColumns {

        public static final String FILEPATH = "filePath";// 文件路径
        public static final String FEATURE = "feature";// 指纹
        public static final String LAST_MODIFY = "lastmodify";// 最后更新时间
        public static final String IGNORE = "ignore";// 忽略

    }

    /**
     * Creates the one-table schema on first open; filePath has no unique constraint, so the same
     * path can be stored in more than one row.
     */
    public static class AlbumDbOpenHelper extends SQLiteOpenHelper {
        public final static String DBName = "album_feature.cache";
        public final static int DBVersion = 1;

        public AlbumDbOpenHelper(Context context) {
            super(context, DBName, null, DBVersion);
        }

        public final static String TABLE_ALBUM_FEATURE = "album_feature";

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE [" + TABLE_ALBUM_FEATURE + "] ("
                    + "[filePath] VARCHAR NOT NULL," + "[feature] VARCHAR,"
                    + "[lastmodify] VARCHAR," + "[ignore] VARCHAR);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }

    private final AlbumDbOpenHelper mDbOpenHelper;

    private AlbumDbDao(Context context) {
        mDbOpenHelper = new AlbumDbOpenHelper(context);
    }

    /**
     * Returns null instead of throwing when the database cannot be opened; callers rely on
     * checkDbIsLocked treating null as locked.
     */
    private SQLiteDatabase getSQLiteDatabase() {
        try {
            return mDbOpenHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true for a null handle as well as for a lock held by any thread, so one check covers
     * both an open failure and contention.
     */
    private boolean checkDbIsLocked(SQLiteDatabase database) {
        if ((database == null) || database.isDbLockedByCurrentThread()
                || database.isDbLockedByOtherThreads()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the new row id, or -1 when the database is unavailable or locked, or when the insert
     * fails.
     */
    public synchronized long insert(ImagesModel model) {
        long ret = -1;
        try {
            SQLiteDatabase db = getSQLiteDatabase();
            if (checkDbIsLocked(db)) {
                return ret;
            } else {

                ContentValues values = new ContentValues();
                values.put(AlbumColumns.FILEPATH, model.getPath());
                values.put(AlbumColumns.FEATURE, model.getFeature());
                values.put(AlbumColumns.IGNORE, model.getIgnore());
                values.put(AlbumColumns.LAST_MODIFY, model.getLastModified());
                ret = db.insert(AlbumDbOpenHelper.TABLE_ALBUM_FEATURE, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Deletes every row stored under this model's path.
     */
    public boolean delete(ImagesModel model) {
        return delete(model.getPath());
    }

    /**
     * Deletes model by model, each in its own synchronized call, and returns only the models whose
     * delete removed at least one row; a null or empty list gives null rather than an empty list.
     */
    public List<ImagesModel> delete(List<ImagesModel> list) {
        if (list != null && !list.isEmpty()) {
            List<ImagesModel> retList = new ArrayList<ImagesModel>();
            long start = System.currentTimeMillis();
            for (int i = 0; i < list.size(); i++) {
                ImagesModel model = list.get(i);
                boolean res = delete(model);
                if (res) {
                    retList.add(model);
                }
            }
            long used = System.currentTimeMillis() - start;
            CXLog.d(TAG, "deleteList time used:" + used + "ms. size:" + list.size());
            return retList;
        }
        return null;
    }

    /**
     * True only when at least one row matched: two rows for the same path give a count of 2 and
     * true, while an unknown path gives 0 and false.
     */
    public synchronized boolean delete(String filePath) {
        long ret = -1;
        try {
            SQLiteDatabase db = getSQLiteDatabase();
            if (checkDbIsLocked(db)) {
                return false;
            } else {
                ret = db.delete(AlbumDbOpenHelper.TABLE_ALBUM_FEATURE, AlbumColumns.FILEPATH + "=?",
                        new String[]{
                                filePath
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret > 0 ? true : false;
    }

    /**
     * Returns the first row for the path, or null when the database is unavailable, nothing
     * matches or the read fails; the cursor is closed on every path out.
     */
    public synchronized ImagesModel query(String filePath) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getSQLiteDatabase();
            if (checkDbIsLocked(db)) {
                return null;
            } else {
                String orderBy = null;
                cursor = db.query(AlbumDbOpenHelper.TABLE_ALBUM_FEATURE, null, AlbumColumns.FILEPATH + "=?",
                        new String[]{
                                filePath
                        },
                        null, null, orderBy);
                if (cursor == null || !cursor.moveToFirst()){
                    return null;
                }
                return cursorToModel(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns all rows ordered by the lastmodify column in descending order, keeping only those
     * whose file still exists. Rows for missing files are collected and deleted after the cursor
     * is closed; the nested delete calls take this object's monitor again, which Java allows for
     * the thread that already holds it.
     */
    public synchronized List<ImagesModel> query() {
        Cursor cursor = null;
        ArrayList<ImagesModel> result = new ArrayList<ImagesModel>();
        ArrayList<ImagesModel> deleteList = new ArrayList<ImagesModel>();
        try {
            SQLiteDatabase db = getSQLiteDatabase();
            if (checkDbIsLocked(db)) {
                return result;
            } else {

                String orderBy = AlbumColumns.LAST_MODIFY + " desc";
                cursor = db.query(
                        AlbumDbOpenHelper.TABLE_ALBUM_FEATURE, null,
                        null, null, null,
                        null, orderBy);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        ImagesModel model = cursorToModel(cursor);
                        File file = new File(model.getPath());
                        if (file.exists()){
                            result.add(model);
                        } else {
                            deleteList.add(model);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }

        // 清理文件已不存在的记录
        if (!deleteList.isEmpty()){
            delete(deleteList);
        }
        return result;
    }

    /**
     * Reads the current row by column name, so the column order of the table does not matter; the
     * ignore value is read as a string and lastmodify as a long.
     */
    private ImagesModel cursorToModel(Cursor cursor) {
        ImagesModel model = new ImagesModel();
        model.setPath(cursor.getString(cursor
                .getColumnIndex(AlbumColumns.FILEPATH)));
        model.setFeature(cursor.getString(cursor
                .getColumnIndex(AlbumColumns.FEATURE)));
        model.setIgnore(cursor.getString(cursor
                .getColumnIndex(AlbumColumns.IGNORE)));
        model.setLastModified(cursor.getLong(cursor
                .getColumnIndex(AlbumColumns.LAST_MODIFY)));
        return model;
    }

}
