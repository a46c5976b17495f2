/*
 * Stores per-file face detection results in a SQLite table and reads them back by file path. A
 * single instance per process is built lazily from the application context and opens one writable
 * database in its constructor. insert and update are synchronized on that instance; the queries
 * are not. Rows hold the path, file length, last-modified time and an isFace flag stored as 1 or
 * 0. file_path has no unique constraint, so duplicate rows for a path are possible.
 * queryByFilePath returns one of them, and queryAll keeps only the last one read for each path.
 */
package com.cx.tools.check.img;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

/**
 * 图片的人脸检测结果
 */
public class ImgFaceDetectCache {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ImgFaceDetectCache instance = null;

    private SQLiteDatabase mSqLiteDatabase;
    private ImgFaceDetectCacheDbHelper mFaceDetectCacheDbHelper;

    private ImgFaceDetectCache(Context context) {
        mFaceDetectCacheDbHelper = new ImgFaceDetectCacheDbHelper(context,
                ImgFaceDetectCacheDbHelper.DB_NAME,
                null,
                ImgFaceDetectCacheDbHelper.DB_VERSION);
        // The first call creates the database file and runs onCreate.
        mSqLiteDatabase = mFaceDetectCacheDbHelper.getWritableDatabase();
    }

    /**
     * The context is used only on the first call; later calls ignore it.
     */
    public static ImgFaceDetectCache getInstance(Context context) {
        if (instance == null) {
            synchronized (ImgFaceDetectCache.class) {
                if (instance == null) {
                    // The application context is used so the singleton does not keep a
                    // shorter-lived context alive.
                    instance = new ImgFaceDetectCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Always adds a new row, even when the path is already stored. Returns true when SQLite gives
     * back a row id, and false when insert returns -1 or throws.
     */
    public synchronized boolean insert(FaceCacheInfo faceCacheInfo) {
        if (faceCacheInfo == null) {
            throw new NullPointerException("faceCacheInfo is null");
        }
        try {
            long rowId = mSqLiteDatabase.insert(ImgFaceDetectCacheDbHelper.TABLE_FACE_CACHE, null,
                    createContentValues(faceCacheInfo));
            return rowId > -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the first matching row in no defined order, or null when there is no match or the
     * query fails. _id is not filled in.
     */
    public FaceCacheInfo queryByFilePath(String filePath) {
        Cursor cursor = null;
        try {
            cursor = mSqLiteDatabase.query(
                    ImgFaceDetectCacheDbHelper.TABLE_FACE_CACHE
                    , null, ImgFaceDetectCacheDbHelper.FaceCacheColumns.FILE_PATH + "=?", new String[]
                            {filePath}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                FaceCacheInfo faceCacheInfo = new FaceCacheInfo();
                faceCacheInfo.fileLength = cursor.getLong(cursor.getColumnIndex(ImgFaceDetectCacheDbHelper.FaceCacheColumns.FILE_LENGTH));
                faceCacheInfo.filePath = cursor.getString(cursor.getColumnIndex(ImgFaceDetectCacheDbHelper.FaceCacheColumns.FILE_PATH));
                faceCacheInfo.lastmodified = cursor.getLong(cursor.getColumnIndex(ImgFaceDetectCacheDbHelper.FaceCacheColumns.LASTMODIFIED));
                faceCacheInfo.isFace = cursor.getInt(cursor.getColumnIndex(ImgFaceDetectCacheDbHelper.FaceCacheColumns.ISFACE)) == 1;
                return faceCacheInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Rewrites every row whose file_path matches. _id is left out of the values, so ids stay as
     * they are. Returns false when no row has that path.
     */
    public synchronized boolean update(FaceCacheInfo faceCacheInfo) {
        if (faceCacheInfo == null) {
            throw new NullPointerException("faceCacheInfo is null");
        }
        try {
            int updateCount = mSqLiteDatabase.update(ImgFaceDetectCacheDbHelper.TABLE_FACE_CACHE,
                    createContentValues(faceCacheInfo),
                    ImgFaceDetectCacheDbHelper.FaceCacheColumns.FILE_PATH + "=?",
                    new String[]{faceCacheInfo.filePath});
            return updateCount > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns an empty map on error, or the rows read before the error. A later row with the same
     * path replaces an earlier one in the map.
     */
    public Map<String, FaceCacheInfo> queryAll() {
        Map<String, FaceCacheInfo> faceCacheInfos = new Hashtable<String, FaceCacheInfo>();
        Cursor cursor = null;
        try {
            cursor = mSqLiteDatabase.query(
                    ImgFaceDetectCacheDbHelper.TABLE_FACE_CACHE
                    , null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column indexes are looked up once, before the row loop.
                int columnIndexPath = cursor.getColumnIndex(ImgFaceDetectCacheDbHelper.FaceCacheColumns.FILE_PATH);
                int columnIndexLength = cursor.getColumnIndex(ImgFaceDetectCacheDbHelper.FaceCacheColumns.FILE_LENGTH);
                int columnIndexLastModed = cursor.getColumnIndex(ImgFaceDetectCacheDbHelper.FaceCacheColumns.LASTMODIFIED);
                int columnIndexFace = cursor.getColumnIndex(ImgFaceDetectCacheDbHelper.FaceCacheColumns.ISFACE);
                do {
                    FaceCacheInfo faceCacheInfo = new FaceCacheInfo();
                    faceCacheInfo.filePath = cursor.getString(columnIndexPath);
                    faceCacheInfo.fileLength = cursor.getLong(columnIndexLength);
                    faceCacheInfo.lastmodified = cursor.getLong(columnIndexLastModed);
                    faceCacheInfo.isFace = cursor.getInt(columnIndexFace) == 1;
                    // Hashtable rejects null keys, so rows with a null path are skipped.
                    if (faceCacheInfo.filePath != null) {
                        faceCacheInfos.put(faceCacheInfo.filePath, faceCacheInfo);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return faceCacheInfos;
    }

    /**
     * 查询自增ID最大值
     */
    public int queryFaceMaxId() {
        Cursor cursor = null;
        int id = 0;
        try {
            cursor = mSqLiteDatabase.query(
                    ImgFaceDetectCacheDbHelper.TABLE_FACE_CACHE
                    , null, null, null, null, null, "_id DESC ");
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex(ImgFaceDetectCacheDbHelper.FaceCacheColumns._ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * _id is omitted, so inserts get a new id from SQLite and updates keep the existing one.
     */
    private ContentValues createContentValues(FaceCacheInfo faceCacheInfo) {
        ContentValues cv = new ContentValues();
        cv.put(ImgFaceDetectCacheDbHelper.FaceCacheColumns.FILE_LENGTH, faceCacheInfo.fileLength);
        cv.put(ImgFaceDetectCacheDbHelper.FaceCacheColumns.FILE_PATH, faceCacheInfo.filePath);
        cv.put(ImgFaceDetectCacheDbHelper.FaceCacheColumns.LASTMODIFIED, faceCacheInfo.lastmodified);
        cv.put(ImgFaceDetectCacheDbHelper.FaceCacheColumns.ISFACE, faceCacheInfo.isFace ? 1 : 0);
        return cv;
    }

    private static class ImgFaceDetectCacheDbHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "huanji_face_cache.db";
        private static final int DB_VERSION = 1;
        private static final String TABLE_FACE_CACHE = "face_cache";

        /**
         * 图片列表缓存表
         */
        static class FaceCacheColumns implements BaseColumns {
            static final String FILE_LENGTH = "file_length";
            static final String FILE_PATH = "file_path";
            static final String LASTMODIFIED = "lastmodified";
            static final String ISFACE = "isface";
        }

        /**
         * Create a helper object for image cache
         *
         * */
        public ImgFaceDetectCacheDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // file_path is a plain varchar with no unique constraint; the numeric columns default
            // to 0.
            StringBuffer createTable = new StringBuffer();
            createTable.append("create table if not exists ").append(TABLE_FACE_CACHE).append(" ( ")
                    .append(FaceCacheColumns._ID).append(" integer primary key autoincrement,")
                    .append(FaceCacheColumns.FILE_PATH).append(" varchar,")
                    .append(FaceCacheColumns.FILE_LENGTH).append(" integer default 0,")
                    .append(FaceCacheColumns.LASTMODIFIED).append(" integer default 0,")
                    .append(FaceCacheColumns.ISFACE).append(" integer default 0 )");
            String sql = createTable.toString();
            db.execSQL(sql);
        }

        /**
         * Empty, so a higher DB_VERSION would leave the existing table and rows unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Plain record for one row. Reads from the table fill every field except _id.
     */
    public static class FaceCacheInfo {
        public int _id;
        public long fileLength;
        public long lastmodified;
        public String filePath;
        public boolean isFace;

        public FaceCacheInfo() {
        }

        /**
         * Length and last-modified time are read from disk at construction. For a missing file,
         * java.io.File returns 0 for both.
         */
        public FaceCacheInfo(File file, boolean isFace) {
            this.filePath = file.getAbsolutePath();
            this.fileLength = file.length();
            this.lastmodified = file.lastModified();
            this.isFace = isFace;
        }

        @Override
        public String toString() {
            // Only the path and the face flag are printed.
            return "filePath=" + filePath + ",isFace=" + isFace;
        }
    }
}
