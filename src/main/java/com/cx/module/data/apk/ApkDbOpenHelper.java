/*
 * Keeps a local SQLite cache of APK file records in a single table, and wraps it in a process-wide
 * helper that reads rows into ApkModel objects, writes them back, and tells weakly held listeners
 * about inserts and deletes. The outer open helper only creates the table and, when the stored
 * version differs on upgrade, drops and recreates it. ApkDbHelper owns one open helper, opens the
 * writable database as soon as it is built, and runs its reads and writes inside synchronized
 * methods, so access through one instance is serialized on that instance's monitor. List queries
 * take an optional DataFilter, and rows it rejects are deleted in the same call, which also fires
 * onDelete callbacks. Before each query or write the helper checks that a database was obtained
 * and is not locked, and otherwise returns an empty list, null, false or -1.
 */
package com.cx.module.data.apk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.cx.module.data.center.DataFilter;
import com.cx.module.data.model.ApkModel;
import com.cx.module.data.utils.ArrayUtils;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXStorageUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Schema owner for the apk cache: onCreate builds the one table and onUpgrade rebuilds it from
 * scratch, so no row survives a version bump.
 */
public class ApkDbOpenHelper extends SQLiteOpenHelper {

    /**
     * <br/>The database that this helper class connects to.</br>
     */
    public final static String DBName = "apk.cache";

    /**
     * Passed to the open helper by ApkDbHelper; raising it makes the next open run onUpgrade,
     * which discards every cached row.
     */
    public final static int DBVersion = 2;

    /**
     * The only table in the database; every query, insert, update and delete in ApkDbHelper
     * targets it.
     */
    public final static String TABLE_APK_LOC = "apkLoc";

    /**
     * Column names for the table; _ID comes from BaseColumns and is the autoincrement primary key
     * that update, delete and queryById match on.
     */
    public static class ApkColumns implements BaseColumns {

        public final static String packageName = "packageName";
        public final static String versionCode = "versionCode";
        /**
         * The constant is spelled lable but the column it names is label; onCreate, insert, update
         * and the queries all go through this constant, so they agree.
         */
        public final static String lable = "label";
        /**
         * Declared NOT NULL, so a model with a null path cannot be inserted. It is the lookup key
         * in insertOrUpdate and the sort key of every list query, but the schema puts no UNIQUE
         * constraint on it.
         */
        public final static String filePath = "filePath";
        public final static String versionName = "versionName";
        public final static String md5 = "md5";
        public final static String signmd5 = "signmd5";
        public final static String firstInstallTime = "firstInstallTime";
        public final static String lastUpdateTime = "lastUpdateTime";
        public final static String iconPath = "iconPath";
        //apk 信息
        public final static String length = "length";

        /**
         * Stored as a long by insert and update and read back with getLong; the column default is
         * -1.
         */
        public final static String lastModified = "lastModified";

        public final static String fileName = "fileName";
        //扩展信息
        public final static String BUCKET_ID = "bucketId";
        public final static String BUCKET_NAME = "bucketName";
        public final static String ISONLINE = "isOnline";
        public final static String ISINSTALLED = "isInstalled";


        /**
         * Integer values written to isInstalled; reads compare the stored value with YES, so
         * anything other than 1 is read as not installed.
         */
        public final static int YES = 1;
        public final static int NO = 0;

    }

    /**
     * Plain pass-through to SQLiteOpenHelper; ApkDbHelper calls it with DBName, no cursor factory
     * and DBVersion.
     */
    public ApkDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Identifiers are bracket-quoted and the CRLFs only lay out the statement text. Numeric
        // columns default to -1 and the flag columns to 0, so a value left out of the
        // ContentValues reads back as -1 or 0 instead of NULL.
        db.execSQL("CREATE TABLE [" + TABLE_APK_LOC + "] (\r\n" + "[" + ApkColumns._ID
                + "] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n" + "[" + ApkColumns.packageName
                + "] VARCHAR,\r\n" + "[" + ApkColumns.versionCode + "] INTEGER NOT NULL DEFAULT (-1),\r\n"
                + "[" + ApkColumns.lable + "] VARCHAR,\r\n" + "[" + ApkColumns.filePath + "] VARCHAR NOT NULL,\r\n"
                + "[" + ApkColumns.fileName + "] VARCHAR,\r\n" + "[" + ApkColumns.versionName
                + "] VARCHAR,\r\n" + "[" + ApkColumns.md5 + "] VARCHAR,\r\n" + "[" + ApkColumns.signmd5
                + "] VARCHAR,\r\n"
                + "[" + ApkColumns.firstInstallTime
                + "] INTEGER NOT NULL DEFAULT (-1),\r\n"
                + "[" + ApkColumns.lastUpdateTime
                + "] INTEGER NOT NULL DEFAULT (-1),\r\n"
                + "[" + ApkColumns.iconPath + "] VARCHAR,\r\n" + "[" + ApkColumns.length
                + "] INTEGER NOT NULL DEFAULT (-1),\r\n" + "[" + ApkColumns.lastModified + "] INTEGER DEFAULT (-1),\r\n"
                + "[" + ApkColumns.BUCKET_ID + "] INTEGER DEFAULT (-1),\r\n" + "[" + ApkColumns.BUCKET_NAME + "] VARCHAR,\r\n"
                + "[" + ApkColumns.ISONLINE + "] INTEGER DEFAULT (0),\r\n" + "[" + ApkColumns.ISINSTALLED
                + "] INTEGER NOT NULL DEFAULT (0));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: for example, opening a version 1 file with DBVersion 2 drops the
        // table with all its rows and onCreate then makes an empty one. DROP TABLE has no IF
        // EXISTS, so it needs the table to be present.
        db.execSQL("DROP TABLE " + TABLE_APK_LOC);
        onCreate(db);
    }

    /**
     * Process-wide access point for the cache. Reads, writes and listener callbacks all go through
     * one instance obtained from getInstance.
     */
    public static final class ApkDbHelper {

        private final static String TAG = "ApkDbOpenHelper$ApkDbHelper";
        /**
         * volatile is what makes the double-checked locking in getInstance publish a fully built
         * helper to other threads.
         */
        protected static volatile ApkDbHelper instance;
        protected ApkDbOpenHelper mDbOpenHelper = null;
        /**
         * Holds the application context, set in the constructor; queryInbox uses it to find the
         * storage root.
         */
        protected Context mContext;

        /**
         * Listeners are held through weak references inside a synchronized set; a listener that is
         * no longer strongly referenced elsewhere can be collected and then silently stops getting
         * callbacks.
         */
        private final Set<WeakReference<ApkDbOpenHelper.OnDataBaseChangeListener>> onChangesListener = Collections
                .synchronizedSet(new HashSet<WeakReference<ApkDbOpenHelper.OnDataBaseChangeListener>>());

        /**
         * Double-checked locking on the TAG string literal. Only the first caller's context is
         * used to build the helper; the context passed on later calls is ignored.
         */
        public static ApkDbHelper getInstance(Context cxt) {
            if (instance == null) {
                synchronized (ApkDbHelper.TAG) {
                    if (instance == null)
                        instance = new ApkDbHelper(cxt);
                }
            }
            return instance;
        }

        /**
         * Iterates over an ArrayList copy of the set, so a listener that registers or unregisters
         * during its callback does not disturb this loop. The copy is made through the
         * synchronized set's own toArray.
         */
        public void notifyDelete(ApkModel element) {
            for (WeakReference<ApkDbOpenHelper.OnDataBaseChangeListener> listener : new ArrayList<>(onChangesListener)) {
                // A reference whose listener was collected returns null and is skipped; the stale
                // reference itself stays in the set.
                OnDataBaseChangeListener changeListener = listener.get();
                if (changeListener != null) {
                    changeListener.onDelete(element);
                }
            }
        }

        /**
         * Same snapshot pattern as notifyDelete. insertOrUpdate calls it only after insert
         * returned a positive row id.
         */
        public void notifyInsert(ApkModel element) {
            for (WeakReference<ApkDbOpenHelper.OnDataBaseChangeListener> listener : new ArrayList<>(onChangesListener)) {
                OnDataBaseChangeListener changeListener = listener.get();
                if (changeListener != null) {
                    changeListener.onInsert(element);
                }
            }
        }

        /**
         * 注册数据变化的监听
         *
         * @param listener 监听器对象
         */
        public void registerDataChangeListener(OnDataBaseChangeListener listener) {
            // A null listener is ignored rather than stored.
            if (listener == null)
                return;
            // Iterating a Collections.synchronizedSet has to be done while holding the set's own
            // lock; holding it for both the scan and the add also keeps two concurrent
            // registrations of one listener from both getting in.
            synchronized (onChangesListener) {
                for (WeakReference<ApkDbOpenHelper.OnDataBaseChangeListener> weakReference : onChangesListener) {
                    OnDataBaseChangeListener callbackTemp = weakReference.get();
                    // Identity comparison: the same object registered twice is stored once, while
                    // two equal but distinct listeners are both kept.
                    if (callbackTemp == listener) {
                        return;
                    }
                }
                // Only a weak reference is kept, so the caller has to keep its own strong
                // reference for as long as it wants callbacks.
                WeakReference<ApkDbOpenHelper.OnDataBaseChangeListener> weakReference = new WeakReference<>(listener);
                onChangesListener.add(weakReference);
            }
        }

        /**
         * Removes the first weak reference that points to this exact object; a listener that was
         * never registered, or was already collected, leaves the set unchanged.
         */
        public void unRegisterDataChangeListener(OnDataBaseChangeListener listener) {
            if (listener == null)
                return;

            synchronized (onChangesListener) {
                // Runs under the set's lock for the same reason as in registerDataChangeListener.
                for (WeakReference<OnDataBaseChangeListener> changeListener : onChangesListener) {
                    if (changeListener.get() == listener) {
                        // Removing during a for-each is safe here only because the method returns
                        // at once and the iterator is never advanced again.
                        onChangesListener.remove(changeListener);
                        return;
                    }
                }
            }
        }

        /**
         * Keeps the application context so the helper does not pin a shorter-lived context. It
         * opens the database right away, so onCreate or onUpgrade run during construction; the
         * returned handle is not kept.
         */
        public ApkDbHelper(Context context) {
            mContext = context.getApplicationContext();
            mDbOpenHelper = new ApkDbOpenHelper(mContext, DBName, null, DBVersion);
            getSQLiteDatabase();
        }

        /**
         * Returns null when opening fails, after printing the exception. Callers pass the result
         * to checkDbIsLocked, which treats null as locked, so a failed open becomes an empty or
         * failure result instead of an exception.
         */
        private SQLiteDatabase getSQLiteDatabase() {
            SQLiteDatabase database = null;
            try {
                database = mDbOpenHelper.getWritableDatabase();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return database;
        }

        /**
         * Returns every row ordered by filePath, keeping the rows the filter accepts. Rows it
         * rejects are deleted from the table before the method returns, and a null filter keeps
         * every row.
         */
        public synchronized ArrayList<ApkModel> queryAll(DataFilter<ApkModel> filter) {
            ApkModel apkModel = null;
            ArrayList<ApkModel> temp = new ArrayList<>();
            ArrayList<ApkModel> invalids = new ArrayList<>();
            Cursor cursor = null;

            try {
                SQLiteDatabase database = getSQLiteDatabase();
                // An early return still runs the finally block; invalids is empty at that point,
                // so nothing is deleted.
                if (checkDbIsLocked(database)) {
                    return temp;
                }
                // A null projection selects all columns, and the last argument sorts the rows by
                // filePath.
                cursor = database.query(TABLE_APK_LOC, null, null, null, null, null, ApkColumns.filePath);

                // An empty table makes moveToFirst return false, and the empty list is returned.
                if (cursor != null && cursor.moveToFirst()) {
                    // Column indices are looked up once per cursor, not once per row.
                    int min = cursor.getColumnIndex(ApkColumns._ID);
                    int mnamepackageName = cursor.getColumnIndex(ApkColumns.packageName);
                    int mnameversionCode = cursor.getColumnIndex(ApkColumns.versionCode);
                    int mnamelable = cursor.getColumnIndex(ApkColumns.lable);
                    int mnamepath = cursor.getColumnIndex(ApkColumns.filePath);

                    int mnameversionName = cursor.getColumnIndex(ApkColumns.versionName);
                    int mnamemd5 = cursor.getColumnIndex(ApkColumns.md5);
                    int mnamesignmd5 = cursor.getColumnIndex(ApkColumns.signmd5);
                    int mnameiconPath = cursor.getColumnIndex(ApkColumns.iconPath);
                    int in_length = cursor.getColumnIndex(ApkColumns.length);
                    int in_lastModified = cursor.getColumnIndex(ApkColumns.lastModified);
                    int in_fileName = cursor.getColumnIndex(ApkColumns.fileName);
                    int in_isInstall = cursor.getColumnIndex(ApkColumns.ISINSTALLED);
                    do {
                        apkModel = new ApkModel();
                        apkModel._id = cursor.getLong(min);
                        apkModel.packageName = cursor.getString(mnamepackageName);
                        apkModel.versionCode = cursor.getInt(mnameversionCode);
                        apkModel.setLabel(cursor.getString(mnamelable));
                        apkModel.setPath(cursor.getString(mnamepath));
                        apkModel.versionName = cursor.getString(mnameversionName);
                        apkModel.md5 = cursor.getString(mnamemd5);
                        apkModel.signmd5 = cursor.getString(mnamesignmd5);
                        apkModel.setIconPath(cursor.getString(mnameiconPath));
                        apkModel.setSize(cursor.getLong(in_length));
                        apkModel.setLastModified(cursor.getLong(in_lastModified));
                        apkModel.setFileName(cursor.getString(in_fileName));
                        apkModel.setInstalled(cursor.getInt(in_isInstall) == ApkColumns.YES);

                        // A null filter keeps every row, so nothing is ever deleted on that path.
                        if (filter == null) {
                            temp.add(apkModel);
                        } else {
                            if (filter.isValid(apkModel)) {
                                temp.add(apkModel);
                            } else {
                                // Rejected models are only collected here; deleting them has to
                                // wait until the cursor is closed in the finally block.
                                invalids.add(apkModel);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // An exception part way through leaves the models already read in temp, so a
                // partial list is returned after the rejected ones collected so far are deleted.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // delete is synchronized on this same monitor, which the thread already holds, so
                // the call re-enters without blocking. Each removal also fires onDelete for that
                // model.
                if (invalids.size() > 0) {
                    for (ApkModel model : invalids) {
                        delete(model);
                    }
                }
            }

            return temp;
        }

        /**
         * Like queryAll(filter), but limited to rows whose filePath contains the search text.
         */
        public synchronized ArrayList<ApkModel> queryAll(String search, DataFilter<ApkModel> filter) {
            ApkModel apkModel = null;
            ArrayList<ApkModel> temp = new ArrayList<>();
            ArrayList<ApkModel> invalids = new ArrayList<>();
            Cursor cursor = null;

            try {
                SQLiteDatabase database = getSQLiteDatabase();
                if (checkDbIsLocked(database)) {
                    return temp;
                }

                // The search text is wrapped in % for a substring LIKE match, which SQLite treats
                // case-insensitively for ASCII. For example, "game" also matches
                // "/sdcard/Game.apk". A % or _ inside search acts as a wildcard, and a null search
                // becomes the text "%null%".
                cursor = database.query(TABLE_APK_LOC, null, "filePath like ?", new String[]{"%" + search + "%"},
                        null, null, ApkColumns.filePath);

                if (cursor != null && cursor.moveToFirst()) {
                    int min = cursor.getColumnIndex(ApkColumns._ID);
                    int mnamepackageName = cursor.getColumnIndex(ApkColumns.packageName);
                    int mnameversionCode = cursor.getColumnIndex(ApkColumns.versionCode);
                    int mnamelable = cursor.getColumnIndex(ApkColumns.lable);
                    int mnamepath = cursor.getColumnIndex(ApkColumns.filePath);

                    int mnameversionName = cursor.getColumnIndex(ApkColumns.versionName);
                    int mnamemd5 = cursor.getColumnIndex(ApkColumns.md5);
                    int mnamesignmd5 = cursor.getColumnIndex(ApkColumns.signmd5);
                    int mnameiconPath = cursor.getColumnIndex(ApkColumns.iconPath);
                    int in_length = cursor.getColumnIndex(ApkColumns.length);
                    int in_lastModified = cursor.getColumnIndex(ApkColumns.lastModified);
                    int in_fileName = cursor.getColumnIndex(ApkColumns.fileName);
                    int in_isInstall = cursor.getColumnIndex(ApkColumns.ISINSTALLED);
                    do {
                        apkModel = new ApkModel();
                        apkModel._id = cursor.getLong(min);
                        apkModel.packageName = cursor.getString(mnamepackageName);
                        apkModel.versionCode = cursor.getInt(mnameversionCode);
                        apkModel.setLabel(cursor.getString(mnamelable));
                        apkModel.setPath(cursor.getString(mnamepath));
                        apkModel.versionName = cursor.getString(mnameversionName);
                        apkModel.md5 = cursor.getString(mnamemd5);
                        apkModel.signmd5 = cursor.getString(mnamesignmd5);
                        apkModel.setIconPath(cursor.getString(mnameiconPath));
                        apkModel.setSize(cursor.getLong(in_length));
                        apkModel.setLastModified(cursor.getLong(in_lastModified));
                        apkModel.setFileName(cursor.getString(in_fileName));
                        apkModel.setInstalled(cursor.getInt(in_isInstall) == ApkColumns.YES);

                        if (filter == null) {
                            temp.add(apkModel);
                        } else {
                            if (filter.isValid(apkModel)) {
                                temp.add(apkModel);
                            } else {
                                invalids.add(apkModel);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (invalids.size() > 0) {
                    for (ApkModel model : invalids) {
                        delete(model);
                    }
                }
            }

            return temp;
        }

        /**
         * Loads the rows for the given ids, filters them and deletes the rejected ones, one chunk
         * of ids at a time. The resolver argument is not read.
         */
        public synchronized ArrayList<ApkModel> queryByIds(ContentResolver resolver, ArrayList<Long> nids, DataFilter<ApkModel> filter) {
            ApkModel apkModel = null;
            // A null or empty id list returns null, not an empty list, so callers have to check
            // for null.
            if (nids == null || nids.isEmpty()) {
                return null;
            }
            ArrayList<ApkModel> temp = new ArrayList<>();
            // Splitting keeps each IN clause to a bounded number of bound parameters, here
            // requested as groups of 50.
            List<List<Long>> nests = ArrayUtils.split(nids, 50);
            for (List<Long> largenests : nests) {
                StringBuilder where = new StringBuilder();
                StringBuilder nids_ = new StringBuilder();
                for (int i = 0; i < largenests.size(); i++) {
                    Long nid = largenests.get(i);
                    where.append("?");
                    nids_.append(nid);
                    if (i < largenests.size() - 1) {
                        where.append(",");
                        nids_.append(",");
                    }
                }
                // where holds one '?' per id and nids_ the ids joined with commas. For ids 4, 9
                // and 12 that gives "?,?,?" and "4,9,12". The query and the log line use them.
                CXLog.d(TAG, "where:" + where + " nids:" + nids_);

                // Created fresh for each chunk, so rejected rows are deleted at the end of the
                // chunk they came from.
                ArrayList<ApkModel> invalids = new ArrayList<>();
                Cursor cursor = null;
                try {
                    SQLiteDatabase database = getSQLiteDatabase();
                    // A lock detected on a later chunk returns the models gathered from the
                    // earlier chunks, not an empty list.
                    if (checkDbIsLocked(database)) {
                        return temp;
                    }
                    // reads only the rows whose ids are in this chunk
                    cursor = database.query(TABLE_APK_LOC, null, ApkColumns._ID + " in (" + where + ")",
                            nids_.toString().split(","), null, null, ApkColumns.filePath);

                    // Ids with no matching row simply produce no model; there is no placeholder
                    // for them.
                    if (cursor != null && cursor.moveToFirst()) {
                        int min = cursor.getColumnIndex(ApkColumns._ID);
                        int mnamepackageName = cursor.getColumnIndex(ApkColumns.packageName);
                        int mnameversionCode = cursor.getColumnIndex(ApkColumns.versionCode);
                        int mnamelable = cursor.getColumnIndex(ApkColumns.lable);
                        int mnamepath = cursor.getColumnIndex(ApkColumns.filePath);

                        int mnameversionName = cursor.getColumnIndex(ApkColumns.versionName);
                        int mnamemd5 = cursor.getColumnIndex(ApkColumns.md5);
                        int mnamesignmd5 = cursor.getColumnIndex(ApkColumns.signmd5);
                        int mnameiconPath = cursor.getColumnIndex(ApkColumns.iconPath);
                        int in_length = cursor.getColumnIndex(ApkColumns.length);
                        int in_lastModified = cursor.getColumnIndex(ApkColumns.lastModified);
                        int in_fileName = cursor.getColumnIndex(ApkColumns.fileName);
                        int in_isInstall = cursor.getColumnIndex(ApkColumns.ISINSTALLED);
                        do {
                            apkModel = new ApkModel();
                            apkModel._id = cursor.getLong(min);
                            apkModel.packageName = cursor.getString(mnamepackageName);
                            apkModel.versionCode = cursor.getInt(mnameversionCode);
                            apkModel.setLabel(cursor.getString(mnamelable));
                            apkModel.setPath(cursor.getString(mnamepath));
                            apkModel.versionName = cursor.getString(mnameversionName);
                            apkModel.md5 = cursor.getString(mnamemd5);
                            apkModel.signmd5 = cursor.getString(mnamesignmd5);
                            apkModel.setIconPath(cursor.getString(mnameiconPath));
                            apkModel.setSize(cursor.getLong(in_length));
                            apkModel.setLastModified(cursor.getLong(in_lastModified));
                            apkModel.setFileName(cursor.getString(in_fileName));
                            apkModel.setInstalled(cursor.getInt(in_isInstall) == ApkColumns.YES);


                            if (filter == null) {
                                temp.add(apkModel);
                            } else {
                                if (filter.isValid(apkModel)) {
                                    temp.add(apkModel);
                                } else {
                                    invalids.add(apkModel);
                                }
                            }
                        } while (cursor.moveToNext());
                    } // cursor完成
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (invalids.size() > 0) {
                        for (ApkModel model : invalids) {
                            delete(model);
                        }
                    }
                }
            }

            // Results come in chunk order, each chunk sorted by filePath, so the full list is not
            // globally sorted by path and does not follow the order of nids.
            return temp;
        }

        /**
         * Returns the rows whose isInstalled flag matches the argument, with the same
         * filter-and-delete handling as queryAll.
         */
        public synchronized ArrayList<ApkModel> queryAllByInstall(boolean isInstalled, DataFilter<ApkModel> filter) {
            ApkModel apkModel = null;
            ArrayList<ApkModel> temp = new ArrayList<>();
            ArrayList<ApkModel> invalids = new ArrayList<>();
            Cursor cursor = null;
            try {
                SQLiteDatabase database = getSQLiteDatabase();

                if (checkDbIsLocked(database)) {
                    return temp;
                }

                // The flag is bound as the text "1" or "0"; because the column has INTEGER
                // affinity, SQLite converts the bound text to a number before comparing, so the
                // stored integers match.
                cursor = database.query(TABLE_APK_LOC, null, "isInstalled" + "= ?", new String[]{
                                (isInstalled ? ApkColumns.YES + "" : ApkColumns.NO + "")}, null, null,
                        ApkColumns.filePath);

                if (cursor != null && cursor.moveToFirst()) {
                    int min = cursor.getColumnIndex(ApkColumns._ID);
                    int mnamepackageName = cursor.getColumnIndex(ApkColumns.packageName);
                    int mnameversionCode = cursor.getColumnIndex(ApkColumns.versionCode);
                    int mnamelable = cursor.getColumnIndex(ApkColumns.lable);
                    int mnamepath = cursor.getColumnIndex(ApkColumns.filePath);

                    int mnameversionName = cursor.getColumnIndex(ApkColumns.versionName);
                    int mnamemd5 = cursor.getColumnIndex(ApkColumns.md5);
                    int mnamesignmd5 = cursor.getColumnIndex(ApkColumns.signmd5);
                    int mnameiconPath = cursor.getColumnIndex(ApkColumns.iconPath);
                    int in_length = cursor.getColumnIndex(ApkColumns.length);
                    int in_lastModified = cursor.getColumnIndex(ApkColumns.lastModified);
                    int in_fileName = cursor.getColumnIndex(ApkColumns.fileName);
                    int in_isInstall = cursor.getColumnIndex(ApkColumns.ISINSTALLED);
                    do {
                        apkModel = new ApkModel();
                        apkModel._id = cursor.getLong(min);
                        apkModel.packageName = cursor.getString(mnamepackageName);
                        apkModel.versionCode = cursor.getInt(mnameversionCode);
                        apkModel.setLabel(cursor.getString(mnamelable));
                        apkModel.setPath(cursor.getString(mnamepath));
                        apkModel.versionName = cursor.getString(mnameversionName);
                        apkModel.md5 = cursor.getString(mnamemd5);
                        apkModel.signmd5 = cursor.getString(mnamesignmd5);
                        apkModel.setIconPath(cursor.getString(mnameiconPath));
                        apkModel.setSize(cursor.getLong(in_length));
                        apkModel.setLastModified(cursor.getLong(in_lastModified));
                        apkModel.setFileName(cursor.getString(in_fileName));
                        apkModel.setInstalled(cursor.getInt(in_isInstall) == ApkColumns.YES);

                        if (filter == null) {
                            temp.add(apkModel);
                        } else {
                            if (filter.isValid(apkModel)) {
                                temp.add(apkModel);
                            } else {
                                invalids.add(apkModel);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (invalids.size() > 0) {
                    for (ApkModel model : invalids) {
                        delete(model);
                    }
                }
            }

            return temp;
        }

        /**
         * Lists the rows stored under the storage root path, leaving out the download and
         * predownload folders, with the same filter-and-delete handling as the other list queries.
         */
        public synchronized List<ApkModel> queryInbox(DataFilter<ApkModel> filter) {
            ApkModel apkModel = null;
            ArrayList<ApkModel> temp = new ArrayList<ApkModel>();
            ArrayList<ApkModel> invalids = new ArrayList<>();
            Cursor cursor = null;
            try {
                // This root, taken from CXStorageUtil for the app context, is used as a path
                // prefix in the query.
                String apkRootPath = CXStorageUtil.getHjCacheRootPath(mContext);
                SQLiteDatabase database = getSQLiteDatabase();
                if (checkDbIsLocked(database)) {
                    return temp;
                }
                // A prefix match: only rows whose filePath starts with the root path are returned.
                cursor = database.query(TABLE_APK_LOC, null, "filePath like ?", new String[]{apkRootPath + "%"},
                        null, null, ApkColumns.filePath);

                if (cursor != null && cursor.moveToFirst()) {
                    int min = cursor.getColumnIndex(ApkColumns._ID);
                    int mnamepackageName = cursor.getColumnIndex(ApkColumns.packageName);
                    int mnameversionCode = cursor.getColumnIndex(ApkColumns.versionCode);
                    int mnamelable = cursor.getColumnIndex(ApkColumns.lable);
                    int mnamepath = cursor.getColumnIndex(ApkColumns.filePath);
                    int mnameversionName = cursor.getColumnIndex(ApkColumns.versionName);
                    int mnamemd5 = cursor.getColumnIndex(ApkColumns.md5);
                    int mnamesignmd5 = cursor.getColumnIndex(ApkColumns.signmd5);
                    int mnameiconPath = cursor.getColumnIndex(ApkColumns.iconPath);
                    int in_length = cursor.getColumnIndex(ApkColumns.length);
                    int in_lastModified = cursor.getColumnIndex(ApkColumns.lastModified);
                    int in_fileName = cursor.getColumnIndex(ApkColumns.fileName);
                    int in_isInstall = cursor.getColumnIndex(ApkColumns.ISINSTALLED);

                    do {
                        apkModel = new ApkModel();
                        apkModel._id = cursor.getLong(min);
                        apkModel.packageName = cursor.getString(mnamepackageName);
                        apkModel.versionCode = cursor.getInt(mnameversionCode);
                        apkModel.setLabel(cursor.getString(mnamelable));
                        apkModel.setPath(cursor.getString(mnamepath));
                        apkModel.versionName = cursor.getString(mnameversionName);
                        apkModel.md5 = cursor.getString(mnamemd5);
                        apkModel.signmd5 = cursor.getString(mnamesignmd5);
                        apkModel.setIconPath(cursor.getString(mnameiconPath));
                        apkModel.setSize(cursor.getLong(in_length));
                        apkModel.setLastModified(cursor.getLong(in_lastModified));
                        apkModel.setFileName(cursor.getString(in_fileName));
                        apkModel.setInstalled(cursor.getInt(in_isInstall) == ApkColumns.YES);

                        // downloaded and pre-downloaded packages are not part of the inbox
                        if (apkModel.getPath().contains("/huanji/download/")) {
                            // In a do-while, continue goes to the moveToNext condition, so the
                            // cursor still advances. Skipped rows are neither returned nor
                            // deleted, whatever the filter would have said about them.
                            continue;
                        }

                        if (apkModel.getPath().contains("/huanji/predownload/")) {
                            continue;
                        }

                        // Only rows that pass both folder checks reach the filter, and so only
                        // they can be deleted as invalid.
                        if (filter == null) {
                            temp.add(apkModel);
                        } else {
                            if (filter.isValid(apkModel)) {
                                temp.add(apkModel);
                            } else {
                                invalids.add(apkModel);
                            }
                        }

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (invalids.size() > 0) {
                    for (ApkModel model : invalids) {
                        delete(model);
                    }
                }
            }

            return temp;
        }

        /**
         * Returns one model for the package, or null when none matches, the database is locked, or
         * the query throws. Several rows may share a package name; with no sort order only the
         * cursor's first row is read.
         */
        public synchronized ApkModel queryByPackageName(String packageName) {
            ApkModel apkModel = null;
            Cursor cursor = null;
            try {
                SQLiteDatabase database = getSQLiteDatabase();
                if (checkDbIsLocked(database)) {
                    return null;
                }

                cursor = database.query(TABLE_APK_LOC, null, "packageName=?", new String[]{packageName},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int min = cursor.getColumnIndex(ApkColumns._ID);
                    int mnamepackageName = cursor.getColumnIndex(ApkColumns.packageName);
                    int mnameversionCode = cursor.getColumnIndex(ApkColumns.versionCode);
                    int mnamelable = cursor.getColumnIndex(ApkColumns.lable);
                    int mnamepath = cursor.getColumnIndex(ApkColumns.filePath);

                    int mnameversionName = cursor.getColumnIndex(ApkColumns.versionName);
                    int mnamemd5 = cursor.getColumnIndex(ApkColumns.md5);
                    int mnamesignmd5 = cursor.getColumnIndex(ApkColumns.signmd5);
                    int mnameiconPath = cursor.getColumnIndex(ApkColumns.iconPath);
                    int in_length = cursor.getColumnIndex(ApkColumns.length);
                    int in_lastModified = cursor.getColumnIndex(ApkColumns.lastModified);
                    int in_fileName = cursor.getColumnIndex(ApkColumns.fileName);
                    int in_isInstall = cursor.getColumnIndex(ApkColumns.ISINSTALLED);

                    apkModel = new ApkModel();
                    apkModel._id = cursor.getLong(min);
                    apkModel.packageName = cursor.getString(mnamepackageName);
                    apkModel.versionCode = cursor.getInt(mnameversionCode);
                    apkModel.setLabel(cursor.getString(mnamelable));
                    apkModel.setPath(cursor.getString(mnamepath));
                    apkModel.versionName = cursor.getString(mnameversionName);
                    apkModel.md5 = cursor.getString(mnamemd5);
                    apkModel.signmd5 = cursor.getString(mnamesignmd5);
                    apkModel.setIconPath(cursor.getString(mnameiconPath));
                    apkModel.setSize(cursor.getLong(in_length));
                    apkModel.setLastModified(cursor.getLong(in_lastModified));
                    apkModel.setFileName(cursor.getString(in_fileName));
                    apkModel.setInstalled(cursor.getInt(in_isInstall) == ApkColumns.YES);
                } // cursor完成

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception discards a partly built model, so callers see null.
                apkModel = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return apkModel;
        }

        /**
         * Exact, case-sensitive match on the full path. insertOrUpdate uses it to decide between
         * update and insert; only the first matching row is read.
         */
        public synchronized ApkModel queryByFilePath(String path) {
            ApkModel apkModel = null;
            Cursor cursor = null;
            try {
                SQLiteDatabase database = getSQLiteDatabase();

                if (checkDbIsLocked(database)) {
                    return null;
                }

                cursor = database.query(TABLE_APK_LOC, null, "filePath=?", new String[]{path}, null, null,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    int min = cursor.getColumnIndex(ApkColumns._ID);
                    int mnamepackageName = cursor.getColumnIndex(ApkColumns.packageName);
                    int mnameversionCode = cursor.getColumnIndex(ApkColumns.versionCode);
                    int mnamelable = cursor.getColumnIndex(ApkColumns.lable);
                    int mnamepath = cursor.getColumnIndex(ApkColumns.filePath);

                    int mnameversionName = cursor.getColumnIndex(ApkColumns.versionName);
                    int mnamemd5 = cursor.getColumnIndex(ApkColumns.md5);
                    int mnamesignmd5 = cursor.getColumnIndex(ApkColumns.signmd5);
                    int mnameiconPath = cursor.getColumnIndex(ApkColumns.iconPath);
                    int in_length = cursor.getColumnIndex(ApkColumns.length);
                    int in_lastModified = cursor.getColumnIndex(ApkColumns.lastModified);
                    int in_fileName = cursor.getColumnIndex(ApkColumns.fileName);
                    int in_isInstall = cursor.getColumnIndex(ApkColumns.ISINSTALLED);

                    apkModel = new ApkModel();
                    apkModel._id = cursor.getLong(min);
                    apkModel.packageName = cursor.getString(mnamepackageName);
                    apkModel.versionCode = cursor.getInt(mnameversionCode);
                    apkModel.setLabel(cursor.getString(mnamelable));
                    apkModel.setPath(cursor.getString(mnamepath));
                    apkModel.versionName = cursor.getString(mnameversionName);
                    apkModel.md5 = cursor.getString(mnamemd5);
                    apkModel.signmd5 = cursor.getString(mnamesignmd5);
                    apkModel.setIconPath(cursor.getString(mnameiconPath));
                    apkModel.setSize(cursor.getLong(in_length));
                    apkModel.setLastModified(cursor.getLong(in_lastModified));
                    apkModel.setFileName(cursor.getString(in_fileName));
                    apkModel.setInstalled(cursor.getInt(in_isInstall) == ApkColumns.YES);
                } // cursor完成

            } catch (Exception e) {
                e.printStackTrace();
                // Clears a partly filled model so a failure reads as not found.
                apkModel = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return apkModel;
        }

        /**
         * Looks up a single row by its primary key; null means not found, locked or failed.
         * delete(Long) uses it to capture the row before removing it.
         */
        public synchronized ApkModel queryById(long id) {
            ApkModel apkModel = null;
            Cursor cursor = null;
            try {
                SQLiteDatabase database = getSQLiteDatabase();
                if (checkDbIsLocked(database)) {
                    return null;
                }

                cursor = database.query(TABLE_APK_LOC, null, "_id=?", new String[]{id + ""}, null, null,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    int min = cursor.getColumnIndex(ApkColumns._ID);
                    int mnamepackageName = cursor.getColumnIndex(ApkColumns.packageName);
                    int mnameversionCode = cursor.getColumnIndex(ApkColumns.versionCode);
                    int mnamelable = cursor.getColumnIndex(ApkColumns.lable);
                    int mnamepath = cursor.getColumnIndex(ApkColumns.filePath);
                    int mnameversionName = cursor.getColumnIndex(ApkColumns.versionName);
                    int mnamemd5 = cursor.getColumnIndex(ApkColumns.md5);
                    int mnamesignmd5 = cursor.getColumnIndex(ApkColumns.signmd5);
                    int mnameiconPath = cursor.getColumnIndex(ApkColumns.iconPath);
                    int in_length = cursor.getColumnIndex(ApkColumns.length);
                    int in_lastModified = cursor.getColumnIndex(ApkColumns.lastModified);
                    int in_fileName = cursor.getColumnIndex(ApkColumns.fileName);
                    int in_isInstall = cursor.getColumnIndex(ApkColumns.ISINSTALLED);

                    apkModel = new ApkModel();
                    apkModel._id = cursor.getLong(min);
                    apkModel.packageName = cursor.getString(mnamepackageName);
                    apkModel.versionCode = cursor.getInt(mnameversionCode);
                    apkModel.setLabel(cursor.getString(mnamelable));
                    apkModel.setPath(cursor.getString(mnamepath));
                    apkModel.versionName = cursor.getString(mnameversionName);
                    apkModel.md5 = cursor.getString(mnamemd5);
                    apkModel.signmd5 = cursor.getString(mnamesignmd5);
                    apkModel.setIconPath(cursor.getString(mnameiconPath));
                    apkModel.setSize(cursor.getLong(in_length));
                    apkModel.setLastModified(cursor.getLong(in_lastModified));
                    apkModel.setFileName(cursor.getString(in_fileName));
                    apkModel.setInstalled(cursor.getInt(in_isInstall) == ApkColumns.YES);
                } // cursor完成

            } catch (Exception e) {
                e.printStackTrace();
                apkModel = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return apkModel;
        }

        /**
         * Returns the new row id, or -1 when the database is locked, the insert fails or an
         * exception is thrown. The id of the passed model is not set from the result.
         */
        public synchronized long insert(ApkModel apkModel) {
            long retId = -1;
            try {
                SQLiteDatabase database = getSQLiteDatabase();
                // The values are built before the lock check, so a locked database only skips the
                // write. _id is left out so that SQLite assigns it.
                ContentValues values = new ContentValues();
                values.put(ApkColumns.packageName, apkModel.packageName);
                values.put(ApkColumns.versionCode, apkModel.versionCode);
                values.put(ApkColumns.lable, apkModel.getLable());
                values.put(ApkColumns.filePath, apkModel.getPath());
                values.put(ApkColumns.versionName, apkModel.versionName);
                values.put(ApkColumns.md5, apkModel.md5);
                values.put(ApkColumns.signmd5, apkModel.signmd5);
                values.put(ApkColumns.iconPath, apkModel.getIconPath());
                values.put(ApkColumns.length, apkModel.getSize());
                values.put(ApkColumns.lastModified, apkModel.getLastModified());
                values.put(ApkColumns.fileName, apkModel.getFileName());
                // The boolean is stored as YES or NO, matching how the queries read it back.
                values.put(ApkColumns.ISINSTALLED, apkModel.isInstalled() ? ApkColumns.YES : ApkColumns.NO);
                if (checkDbIsLocked(database)) {
                    return retId;
                }
                retId = database.insert(TABLE_APK_LOC, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return retId;
        }

        /**
         * The path is the identity key. An existing row keeps its id and is overwritten without
         * any callback, while a new row triggers onInsert only when insert returns a positive id.
         * The lookup and the write run under one hold of the monitor, because this method is
         * synchronized.
         */
        public synchronized void insertOrUpdate(ApkModel apkModel) {
            String key = apkModel.getPath();
            // This query is synchronized too; it re-enters the monitor this thread already holds.
            ApkModel oldmodel = queryByFilePath(key);
            if (oldmodel != null) {
                CXLog.d(TAG, "Update:" + key);
                // Copying the stored id is what makes update, which matches on _id, overwrite the
                // existing row instead of adding another.
                apkModel.setId(oldmodel.getId());
                update(apkModel);
            } else {
                CXLog.d(TAG, "insert:" + key);
                long ret = insert(apkModel);
                // insert returns -1 on failure and ids start at 1, so the callback fires only for
                // a row that was actually written.
                if (ret > 0) {
                    notifyInsert(apkModel);
                }
            }
        }

        /**
         * Writes every mapped column of the model to the row with its _id. The return value is the
         * number of rows changed: 0 when no row has that id, and -1 when locked or on an
         * exception.
         */
        public synchronized long update(ApkModel apkModel) {
            long retId = -1;
            try {
                SQLiteDatabase database = getSQLiteDatabase();

                ContentValues values = new ContentValues();
                values.put(ApkColumns.packageName, apkModel.packageName);
                values.put(ApkColumns.versionCode, apkModel.versionCode);
                values.put(ApkColumns.lable, apkModel.getLable());
                values.put(ApkColumns.filePath, apkModel.getPath());
                values.put(ApkColumns.versionName, apkModel.versionName);
                values.put(ApkColumns.md5, apkModel.md5);
                values.put(ApkColumns.signmd5, apkModel.signmd5);
                values.put(ApkColumns.iconPath, apkModel.getIconPath());
                values.put(ApkColumns.length, apkModel.getSize());
                values.put(ApkColumns.lastModified, apkModel.getLastModified());
                values.put(ApkColumns.fileName, apkModel.getFileName());
                values.put(ApkColumns.ISINSTALLED, apkModel.isInstalled() ? ApkColumns.YES : ApkColumns.NO);
                if (checkDbIsLocked(database)) {
                    return retId;
                }
                // filePath is overwritten as well, so the model's current path replaces whatever
                // the row held.
                retId = database.update(TABLE_APK_LOC, values, "_id=?", new
                        String[]{String.valueOf(apkModel._id)});
            } catch (Exception e) {
                e.printStackTrace();
            }
            return retId;
        }

        /**
         * Deletes the row with the model's _id and returns the number of rows removed, or -1 for a
         * null model, a locked database or an exception.
         */
        public synchronized long delete(ApkModel element) {
            if (element == null) {
                return -1;
            }
            // getSQLiteDatabase catches its own exceptions, so calling it outside the try cannot
            // throw from here.
            SQLiteDatabase database = getSQLiteDatabase();
            long retId = -1;
            try {
                if (checkDbIsLocked(database)) {
                    return retId;
                }
                retId = database.delete(TABLE_APK_LOC, "_id=?", new String[]{String.valueOf(element._id)});
                // Listeners are told after any delete that did not throw, including one that
                // matched no row.
                notifyDelete(element);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return retId;
        }

        /**
         * newName is the full target path, not just a file name. The file on disk is moved first,
         * and the row's filePath and fileName are then rewritten for the model's id.
         */
        public synchronized boolean rename(ApkModel element, String newName) {
            if (element == null || TextUtils.isEmpty(newName)) {
                return false;
            }

            try {
                String path = element.getPath();
                // File.renameTo reports failure by returning false rather than throwing.
                File old = new File(path);
                // The row is updated to the new path only when the file moved.
                if (!old.renameTo(new File(newName))) {
                    return false;
                }

                // The file name is everything after the last slash. For example,
                // "/sdcard/apps/game.apk" gives "game.apk", and a name with no slash is used
                // whole.
                String fileName = newName;
                int lpt = newName.lastIndexOf("/");
                if (lpt >= 0) {
                    fileName = newName.substring(lpt + 1);
                }
                ContentValues values = new ContentValues();
                values.put(ApkColumns.filePath, newName);
                values.put(ApkColumns.fileName, fileName);

                SQLiteDatabase database = getSQLiteDatabase();
                if (checkDbIsLocked(database)) {
                    return false;
                }
                // Only the row changes: the passed model keeps its old path and name, and no
                // listener is notified.
                database.update(ApkDbOpenHelper.TABLE_APK_LOC, values, "_id = ?", new String[]{element.getId()
                        + ""});
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed rename or lock check returns false. An exception during the rename or the
            // update is printed, and true is still returned.
            return true;
        }

        /**
         * Generic update on any table that returns the number of rows changed, or -1 when locked
         * or when an exception is printed.
         */
        protected synchronized int update(String table, ContentValues contentValues, String whereClause, String[] whereArgs) {
            int ret = -1;
            try {
                SQLiteDatabase database = getSQLiteDatabase();
                if (checkDbIsLocked(database)) {
                    return -1;
                }
                ret = database.update(table, contentValues, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        /**
         * Generic insert that returns the new row id, or -1 when locked or on any exception; the
         * exception is dropped without being printed.
         */
        protected synchronized long insert(String table, String nullColumnHack, ContentValues obj) {
            long ret = -1;
            try {
                SQLiteDatabase database = getSQLiteDatabase();
                if (checkDbIsLocked(database)) {
                    return -1;
                }
                ret = database.insert(table, nullColumnHack, obj);
            } catch (Exception e) {

            }
            return ret;
        }

        /**
         * Returns true only when at least one row with this id was removed. A locked database, an
         * exception or a missing row gives false.
         */
        public synchronized boolean delete(Long id) {
            boolean result = true;
            long retId = -1;
            try {
                SQLiteDatabase database = getSQLiteDatabase();
                if (checkDbIsLocked(database)) {
                    return false;
                }

                // The row is read before it is deleted so that listeners receive its data; when no
                // row has this id the model is null. A null Long fails to unbox here, is caught,
                // and leads to false.
                ApkModel element = queryById(id);
                retId = database.delete(TABLE_APK_LOC, "_id=?", new String[]{String.valueOf(id)});
                notifyDelete(element);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // retId stays -1 after an exception and is 0 when nothing matched, and both make the
            // result false.
            if (retId <= 0) {
                result = false;
            }
            return result;
        }

        /**
         * Returns true when the database is unavailable or locked.
         */
        private boolean checkDbIsLocked(SQLiteDatabase database) {
            // A null database also counts here, which is how an open failure in getSQLiteDatabase
            // turns into the early returns in every caller.
            if (database == null || database.isDbLockedByCurrentThread() || database.isDbLockedByOtherThreads()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Receives the models the helper removed or newly inserted. It is called on the writing
     * thread, and while the helper's monitor is held, so implementations should return
     * quickly and not block.
     */
    public interface OnDataBaseChangeListener {
        /**
         * Receives the model as it was before removal: the rejected row from a query, the model
         * passed to delete, or the row read in delete(Long), which is null when no row had the id.
         */
        void onDelete(ApkModel element);

        /**
         * Called from insertOrUpdate only, after a new row was written, with the same model object
         * that was inserted.
         */
        void onInsert(ApkModel element);
    }

}
