/*
 * Keeps a SQLite record of download tasks so they survive process restarts. DownloadDbOpenHelper
 * defines the downloadinfo table and upgrades older schemas by adding columns. The nested
 * DownloadDbHelper singleton owns one open helper and turns DownloadTask objects into rows through
 * insert, update and delete, and turns rows back into tasks through queryAll. Each operation
 * fetches the writable database through getSqLiteDatabase and first checks checkDbIsLocked,
 * returning an empty list or -1 instead of touching a missing or locked database. The visible flag
 * is stored inverted, 0 for a visible task, and is flipped back when read.
 */
package com.cx.base.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.cx.base.model.BaseFileModel;
import com.cx.base.model.FileInfo;
import com.cx.tools.loglocal.CXLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns table creation and schema upgrades; the version passed to the constructor decides whether
 * onCreate or onUpgrade runs when the database is first opened.
 */
public class DownloadDbOpenHelper extends SQLiteOpenHelper {

    /**
     * 数据库名称
     */
    public static final String DBNAME = "huanji_downloads.db";
    //数据库版本
    public static final int DBVERSION = 3;
    //下载信息表
    public static final String TABLE_DOWNLOADINFO = "downloadinfo";
    private static final String TAG = "DownloadDbOpenHelper";

    /**
     * Column names shared by the create statement, the ALTER statements, the ContentValues keys
     * and the cursor lookups, so renaming one here changes all of them together; _ID comes from
     * BaseColumns.
     */
    public static class DownloadinfoColumns implements BaseColumns {
        public static final String NAME = "name";
        public static final String ICONURL = "iconUrl";
        public static final String VERSIONCODE = "versionCode";
        public static final String VERSIONNAME = "versionName";
        public static final String DOWNLOADURL = "downloadUrl";
        public static final String ORG = "org";
        public static final String SIZE = "size";
        public static final String CREATETIME = "createTime";
        public static final String FILETYPE = "fileType";
        public static final String FILEPATH = "filePath";
        /**
         * Stored inverted: 0 means the task is visible and 1 means hidden, as written by insert
         * and update and decoded in queryAll.
         */
        public static final String VISIBLE = "visible";
        public static final String FROMUI = "fromUI";
        public static final String PKG = "pkg";
        /**
         * This column and the next two are the ones onUpgrade adds to tables created before
         * version 3.
         */
        public static final String OVERDUETIME = "overdueTime";
        public static final String UNIX_TIME = "unix_time";
        public static final String REQOVERDUETIME = "reqoverduetime";
    }

    /**
     * The name and version decide which file is opened and which upgrade path runs;
     * DownloadDbHelper passes DBNAME and DBVERSION.
     */
    public DownloadDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file has no schema yet, so a fresh
        // install gets all version 3 columns here and never goes through onUpgrade. The capacity
        // of 600 only presizes the buffer for the statement text.
        StringBuffer sbf = new StringBuffer(600);
        sbf.append("create table if not exists " + TABLE_DOWNLOADINFO + " (");
        // autoincrement keeps ids of removed rows from being reused, so a stale _id held by a
        // DownloadTask cannot match a newer row.
        sbf.append(BaseColumns._ID + " integer not null primary key autoincrement,");
        sbf.append(DownloadinfoColumns.NAME + " varchar,");
        sbf.append(DownloadinfoColumns.ICONURL + " varchar,");
        sbf.append(DownloadinfoColumns.VERSIONCODE + " integer default 0,");
        sbf.append(DownloadinfoColumns.VERSIONNAME + " varchar,");
        sbf.append(DownloadinfoColumns.DOWNLOADURL + " varchar,");
        sbf.append(DownloadinfoColumns.ORG + " integer default 0,");
        sbf.append(DownloadinfoColumns.SIZE + " integer,");
        sbf.append(DownloadinfoColumns.CREATETIME + " integer,");
        sbf.append(DownloadinfoColumns.FILETYPE + " integer,");
        sbf.append(DownloadinfoColumns.FILEPATH + " varchar,");
        sbf.append(DownloadinfoColumns.VISIBLE + " integer default 0,");
        sbf.append(DownloadinfoColumns.FROMUI + " varchar,");
        sbf.append(DownloadinfoColumns.PKG + " varchar,");
        sbf.append(DownloadinfoColumns.OVERDUETIME + " integer,");
        sbf.append(DownloadinfoColumns.UNIX_TIME + " integer,");
        // The last column has no trailing comma because the closing parenthesis follows it.
        sbf.append(DownloadinfoColumns.REQOVERDUETIME + " integer");
        sbf.append(" )");
        CXLog.d(TAG,sbf.toString());
        db.execSQL(sbf.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an increasing version is handled; the single branch below covers every start
        // version below 3.
        if (newVersion > oldVersion){
            // Tables from version 1 or 2 lack the three time columns that onCreate adds, and
            // existing rows get NULL in them. Example: opening a version 2 file with DBVERSION 3
            // runs all three statements once; afterwards the stored version is 3 and this branch
            // is not reached again.
            if(oldVersion < 3) {
                // SQLite adds only one column per ALTER TABLE statement
                db.execSQL("ALTER TABLE " + TABLE_DOWNLOADINFO + " ADD COLUMN "
                        + DownloadinfoColumns.OVERDUETIME + " integer");
                db.execSQL("ALTER TABLE " + TABLE_DOWNLOADINFO + " ADD COLUMN "
                        + DownloadinfoColumns.UNIX_TIME + " integer");
                db.execSQL("ALTER TABLE " + TABLE_DOWNLOADINFO + " ADD COLUMN "
                        + DownloadinfoColumns.REQOVERDUETIME + " integer");
            }
        }

    }

    /**
     * Process-wide access point for the download table. Obtain it through getInstance, since all
     * reads and writes here go through the one open helper it holds.
     */
    public final static class DownloadDbHelper {
        /**
         * volatile so the unlocked read in getInstance sees a fully constructed object.
         */
        private static volatile DownloadDbHelper instance = null;
        private static final String TAG = "DownloadDbHelper";
        private DownloadDbOpenHelper downloadDbOpenHelper;
        private Context mContext;

        /**
         * Keeps the application context so the singleton does not hold on to an Activity passed in
         * by a caller. Opening the database here makes creation or upgrade happen on the first
         * getInstance call rather than on the first query.
         */
        private DownloadDbHelper(Context context) {
            mContext = context.getApplicationContext();
            downloadDbOpenHelper = new DownloadDbOpenHelper(mContext, DownloadDbOpenHelper.DBNAME, null, DownloadDbOpenHelper.DBVERSION);
            getSqLiteDatabase();
        }

        /**
         * Only the first caller's context is used; later contexts are ignored once the instance
         * exists.
         */
        public static DownloadDbHelper getInstance(Context context) {
            if (instance == null) {
                // Locks on the TAG string constant, which every caller shares, so only one thread
                // runs the constructor; the second null check stops a thread that waited here from
                // building another instance.
                synchronized (TAG) {
                    if (instance == null) {
                        instance = new DownloadDbHelper(context);
                    }
                }
            }
            return instance;
        }

        /**
         * SQLiteOpenHelper keeps the opened database, so repeated calls return the same
         * connection. A failure to open is printed and turned into null, which checkDbIsLocked
         * then treats as locked.
         */
        private SQLiteDatabase getSqLiteDatabase() {
            try {
                return downloadDbOpenHelper.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Rebuilds one DownloadTask per stored app row, newest createTime first. It returns an
         * empty list when the database is unavailable or locked, or when reading fails before any
         * row is added, and a partial list if a later row fails.
         */
        public synchronized List<DownloadTask<BaseFileModel>> queryAll() {
            List<DownloadTask<BaseFileModel>> list = new ArrayList<DownloadTask<BaseFileModel>>();
            Cursor cursor = null;

            try {
                if (checkDbIsLocked(getSqLiteDatabase())) {
                    return list;
                }

                // A null projection selects every column, so each index lookup below finds its
                // column.
                cursor = getSqLiteDatabase().query(TABLE_DOWNLOADINFO,
                        null,
                        null,
                        null,
                        null,
                        null,
                        DownloadinfoColumns.CREATETIME + " desc");

                if (cursor != null && cursor.moveToFirst()) {
                    // Indices are looked up once before the loop because they are the same for
                    // every row.
                    int idIndex = cursor
                            .getColumnIndex(DownloadinfoColumns._ID);
                    int nameIndex = cursor
                            .getColumnIndex(DownloadinfoColumns.NAME);
                    int iconUrlIndex = cursor
                            .getColumnIndex(DownloadinfoColumns.ICONURL);
                    int versionCodeIndex = cursor
                            .getColumnIndex(DownloadinfoColumns.VERSIONCODE);
                    int versionNameIndex = cursor
                            .getColumnIndex(DownloadinfoColumns.VERSIONNAME);
                    int downloadUrlIndex = cursor
                            .getColumnIndex(DownloadinfoColumns.DOWNLOADURL);
                    int orgIndex = cursor.getColumnIndex(DownloadinfoColumns.ORG);
                    int sizeIndex = cursor
                            .getColumnIndex(DownloadinfoColumns.SIZE);
                    int fileTypeIndex = cursor
                            .getColumnIndex(DownloadinfoColumns.FILETYPE);
                    int filePathIndex = cursor
                            .getColumnIndex(DownloadinfoColumns.FILEPATH);
                    int pkgIndex = cursor
                            .getColumnIndex(DownloadinfoColumns.PKG);
                    int visibleIndex = cursor
                            .getColumnIndex(DownloadinfoColumns.VISIBLE);
                    int fromUIIndex = cursor
                            .getColumnIndex(DownloadinfoColumns.FROMUI);
                    int overdueTimeIndex = cursor.getColumnIndex(DownloadinfoColumns.OVERDUETIME);
                    int unixTimeIndex = cursor.getColumnIndex(DownloadinfoColumns.UNIX_TIME);
                    int reqOverdueTimeIndex = cursor.getColumnIndex(DownloadinfoColumns.REQOVERDUETIME);
                    
                    do {
                        //获取下载信息
                        int fileType = cursor.getInt(fileTypeIndex);
                        long _id = cursor.getLong(idIndex);
                        String title = cursor.getString(nameIndex);
                        String iconUrl = cursor.getString(iconUrlIndex);
                        int versionCode = cursor.getInt(versionCodeIndex);
                        String downloadUrl = cursor.getString(downloadUrlIndex);
                        int org = cursor.getInt(orgIndex);
                        int size = cursor.getInt(sizeIndex);
                        String filePath = cursor.getString(filePathIndex);
                        String packageName = cursor.getString(pkgIndex);
                        String fromUI = cursor.getString(fromUIIndex);
                        int visible = cursor.getInt(visibleIndex);
                        long overdueTime = cursor.getLong(overdueTimeIndex);
                        long unixTime = cursor.getLong(unixTimeIndex);
                        long reqOverdueTime = cursor.getLong(reqOverdueTimeIndex);
                        
                        // only app downloads (file type 4) are restored
                        BaseFileModel mode = null;
                        if (fileType == FileInfo.Type.APP.toInt()) {
                            mode = new BaseFileModel(FileInfo.Type.APP);
                        }
                        // In a do-while, continue jumps to the moveToNext condition, so a skipped
                        // non-app row still advances the cursor instead of repeating.
                        if (mode == null) continue;
                        mode._id = _id;
                        mode.fileType = fileType;
                        mode.title = title;
                        mode.iconUrl = iconUrl;
                        mode.versionCode = versionCode;
                        mode.downloadUrl = downloadUrl;
                        mode.org = org;
                        mode.setSize(size);
                        mode.packageName = packageName;
                        mode.versionName = cursor.getString(versionNameIndex);
                        mode.from = cursor.getString(fromUIIndex);
                        mode.overdueTime = overdueTime;
                        mode.unixTime = unixTime;
                        mode.reqvoerdulTime = reqOverdueTime;
                        mode.createTime = cursor.getLong(cursor.getColumnIndex(DownloadinfoColumns.CREATETIME));
                        
                        // visible == 0 decodes the inverted flag: a stored 0 gives a visible task,
                        // a stored 1 gives a hidden one.
                        DownloadTask<BaseFileModel> downloadTask = new DownloadTask<BaseFileModel>(
                                mode, filePath, visible == 0, fromUI);
                        list.add(downloadTask);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed in finally so the cursor is released on the early return, on exceptions
                // and on normal exit.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }

        /**
         * Removes rows matching either the task's _id or its package name, so one call can remove
         * several rows; for example a task with _id 5 and package a.b removes row 5 and any other
         * row storing a.b. Returns the number of rows removed, or -1 for a null task, an
         * unavailable or locked database, or an exception.
         */
        public synchronized long delete(
                DownloadTask<? extends BaseFileModel> downloadTask) {
            if (downloadTask == null) {
                return -1;
            }
            long deleteRaw = -1;
            try {
                SQLiteDatabase db = getSqLiteDatabase();
                if (checkDbIsLocked(db)) {
                    return -1;
                }
                deleteRaw = db
                        .delete(DownloadDbOpenHelper.TABLE_DOWNLOADINFO,
                                DownloadDbOpenHelper.DownloadinfoColumns._ID
                                        + "=? or "
                                        + DownloadDbOpenHelper.DownloadinfoColumns.PKG
                                        + "=?", new String[]{
                                downloadTask.getModel()._id + "",
                                downloadTask.getModel().packageName});
            } catch (Exception e) {
                e.printStackTrace();
            }
            CXLog.d(TAG, "delete operate raw--->" + deleteRaw);
            return deleteRaw;
        }

        /**
         * Writes a new row and returns the row id from SQLiteDatabase.insert, or -1 on lock or
         * exception. SQLite assigns the _id, and it is only returned, not written back into the
         * model; createTime is taken from the current clock.
         */
        public long insert(DownloadTask<? extends BaseFileModel> downloadTask) {
            try {

                SQLiteDatabase db = getSqLiteDatabase();

                ContentValues values = new ContentValues();
                values.put(DownloadDbOpenHelper.DownloadinfoColumns.NAME,
                        downloadTask.getModel().title);
                values.put(DownloadDbOpenHelper.DownloadinfoColumns.ICONURL,
                        downloadTask.getModel().iconUrl);
                values.put(
                        DownloadDbOpenHelper.DownloadinfoColumns.VERSIONCODE,
                        downloadTask.getModel().versionCode);
                //Version Name
                values.put(
                        DownloadDbOpenHelper.DownloadinfoColumns.VERSIONNAME,
                        downloadTask.getModel().versionName);

                values.put(
                        DownloadDbOpenHelper.DownloadinfoColumns.DOWNLOADURL,
                        downloadTask.getModel().downloadUrl);
                values.put(DownloadDbOpenHelper.DownloadinfoColumns.ORG,
                        downloadTask.getModel().org);
                values.put(DownloadDbOpenHelper.DownloadinfoColumns.SIZE,
                        downloadTask.getModel().getSize());
                values.put(
                        DownloadDbOpenHelper.DownloadinfoColumns.CREATETIME,
                        System.currentTimeMillis());
                values.put(
                        DownloadDbOpenHelper.DownloadinfoColumns.FILETYPE,
                        downloadTask.getModel().getType().toInt());
                values.put(
                        DownloadDbOpenHelper.DownloadinfoColumns.FILEPATH,
                        downloadTask.getSavePath());
                values.put(DownloadDbOpenHelper.DownloadinfoColumns.PKG,
                        downloadTask.getModel().packageName);
                // Visible tasks store 0 and hidden ones 1; queryAll reverses this.
                values.put(
                        DownloadDbOpenHelper.DownloadinfoColumns.VISIBLE,
                        downloadTask.isVisible() ? 0 : 1);
                values.put(
                        DownloadDbOpenHelper.DownloadinfoColumns.FROMUI,
                        downloadTask.getFromUI());
                values.put(
                        DownloadinfoColumns.OVERDUETIME,
                        downloadTask.getModel().overdueTime);
                values.put(
                        DownloadinfoColumns.UNIX_TIME,
                        downloadTask.getModel().unixTime);

                values.put(
                        DownloadinfoColumns.REQOVERDUETIME,
                        downloadTask.getModel().reqvoerdulTime);

                // The lock check runs after the values are built, so they are discarded when the
                // database is unavailable or locked.
                if (checkDbIsLocked(db)) return -1;

                long raw = db.insert(DownloadDbOpenHelper.TABLE_DOWNLOADINFO, null, values);

                CXLog.d(TAG, "insert _id--->" + raw);
                return raw;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        /**
         * Overwrites every column of the row whose _id equals the model's _id. It returns how many
         * rows changed, 0 when no row has that id, or -1 on lock or exception; unlike delete it
         * does not match by package name.
         */
        public long update(
                DownloadTask<? extends BaseFileModel> downloadTask) {
            int updateCount;
            try {
                SQLiteDatabase db = getSqLiteDatabase();

                // versionName is written together with versionCode, so the stored pair stays consistent.
                ContentValues values = new ContentValues();
                values.put(DownloadDbOpenHelper.DownloadinfoColumns.NAME,
                        downloadTask.getModel().title);
                values.put(DownloadDbOpenHelper.DownloadinfoColumns.ICONURL,
                        downloadTask.getModel().iconUrl);
                values.put(
                        DownloadDbOpenHelper.DownloadinfoColumns.VERSIONCODE,
                        downloadTask.getModel().versionCode);
                values.put(
                        DownloadDbOpenHelper.DownloadinfoColumns.VERSIONNAME,
                        downloadTask.getModel().versionName);
                values.put(
                        DownloadDbOpenHelper.DownloadinfoColumns.DOWNLOADURL,
                        downloadTask.getModel().downloadUrl);
                values.put(DownloadDbOpenHelper.DownloadinfoColumns.ORG,
                        downloadTask.getModel().org);
                values.put(DownloadDbOpenHelper.DownloadinfoColumns.SIZE,
                        downloadTask.getModel().getSize());
                // createTime is reset to now on each update, so the newest-first order of queryAll
                // follows the last write rather than the first insert.
                values.put(
                        DownloadDbOpenHelper.DownloadinfoColumns.CREATETIME,
                        System.currentTimeMillis());
                values.put(
                        DownloadDbOpenHelper.DownloadinfoColumns.FILETYPE,
                        downloadTask.getModel().getType().toInt());
                values.put(
                        DownloadDbOpenHelper.DownloadinfoColumns.FILEPATH,
                        downloadTask.getSavePath());
                values.put(DownloadDbOpenHelper.DownloadinfoColumns.PKG,
                        downloadTask.getModel().packageName);
                values.put(
                        DownloadDbOpenHelper.DownloadinfoColumns.VISIBLE,
                        downloadTask.isVisible() ? 0 : 1);
                values.put(
                        DownloadDbOpenHelper.DownloadinfoColumns.FROMUI,
                        downloadTask.getFromUI());
                values.put(
                        DownloadinfoColumns.OVERDUETIME,
                        downloadTask.getModel().overdueTime);
                values.put(
                        DownloadinfoColumns.UNIX_TIME,
                        downloadTask.getModel().unixTime);

                values.put(
                        DownloadinfoColumns.REQOVERDUETIME,
                        downloadTask.getModel().reqvoerdulTime);

                if (checkDbIsLocked(db)) return -1;
                updateCount = db
                        .update(DownloadDbOpenHelper.TABLE_DOWNLOADINFO,
                                values,
                                DownloadDbOpenHelper.DownloadinfoColumns._ID
                                        + "=?",
                                new String[]{String
                                        .valueOf(downloadTask.getModel()._id)});

                CXLog.d(TAG, "update count--->" + updateCount);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            return updateCount;
        }

        /**
         * Treats a null database as locked, so callers need only this one check before using it; a
         * true result makes each caller return at once instead of waiting for the lock.
         */
        private boolean checkDbIsLocked(SQLiteDatabase database) {
            return null == database || database.isDbLockedByCurrentThread() ||
                    database.isDbLockedByOtherThreads();
        }
    }
}
