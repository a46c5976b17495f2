/*
 * Keeps a SQLite cache of document file records in a single table and maps its rows to and from
 * DocModel objects. The outer helper creates the table when the database file is first opened. The
 * nested DocDbHelper singleton wraps every read and write, opening the writable database on each
 * call and treating a missing or locked database as a reason to return an empty or failure value
 * at once. Every list and group query can take an optional DataFilter: rows it rejects are left
 * out of the result and then deleted from the table once the cursor is closed. insertOrUpdate
 * identifies rows by file path, while update and delete identify them by row id, so a DocModel
 * must carry an id from a query before those calls.
 */
package com.cx.module.data.doc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.cx.module.data.center.DataFilter;
import com.cx.module.data.model.DocModel;
import com.cx.module.data.utils.ArrayUtils;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXStorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns the schema: SQLiteOpenHelper calls onCreate when the file named by DBName does not exist
 * yet, and onUpgrade when the version stored in an existing file is lower than the one passed to
 * the constructor.
 */
public class DocDbOpenHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper, which resolves a bare name inside the app's own
     * database directory.
     */
    public final static String DBName = "doc.cache";
    /**
     * Passed to SQLiteOpenHelper as the schema version. Raising it makes the framework call
     * onUpgrade for files already on disk instead of onCreate, so a column added only to onCreate
     * would not reach existing tables.
     */
    public final static int DBVersion = 1;
    /**
     * The only table the typed queries and writes in DocDbHelper touch; the protected passthroughs
     * at the bottom accept any table name instead.
     */
    public final static String TABLE_DOC = "doc";

    /**
     * Only stores the arguments in the superclass; no file is opened or created until
     * getWritableDatabase or getReadableDatabase is first called.
     */
    public DocDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The text comes out as CREATE TABLE [doc] ([_id] INTEGER NOT NULL PRIMARY KEY
        // AUTOINCREMENT,[filePath] VARCHAR NOT NULL, ... ,[iconPath] VARCHAR); the square brackets
        // are SQLite identifier quoting, so the names are used exactly as DocColumns spells them.
        StringBuffer StrBuf = new StringBuffer(200);
        // filePath is the only text column that refuses NULL, so a row without a path cannot be
        // stored. length and lastModified fall back to -1 only when an insert leaves them out,
        // which the typed insert below never does.
        StrBuf.append("CREATE TABLE [")
                .append(TABLE_DOC)
                .append("] (")
                .append("[")
                .append(DocColumns._ID)
                .append("] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
                .append("[")
                .append(DocColumns.FILEPATH)
                .append("] VARCHAR NOT NULL,")
                .append("[")
                .append(DocColumns.FILENAME)
                .append("] VARCHAR,")
                .append("[")
                .append(DocColumns.TITLE)
                .append("] VARCHAR,")
                .append("[")
                .append(DocColumns.BUCKET_DISPLAY_NAME)
                .append("] VARCHAR,")
                .append("[")
                .append(DocColumns.LENGTH)
                .append("] INTEGER NOT NULL DEFAULT (-1),")
                .append("[")
                .append(DocColumns.LASTMODIFIED)
                .append("] INTEGER NOT NULL DEFAULT (-1),")
                .append("[")
                .append(DocColumns.MD5)
                .append("] VARCHAR,")
                .append("[")
                .append(DocColumns.ICONPATH)
                .append("] VARCHAR")
                .append(");");
        // SQLiteOpenHelper runs onCreate inside a transaction, so a failure here leaves no
        // half-built table behind.
        database.execSQL(StrBuf.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

   /**
    * Column names shared by the schema and by every cursor reader; _ID comes from BaseColumns as
    * "_id". The queries that write "_id in (...)" and "filePath like ?" as literal text rely on
    * these exact spellings.
    */
   public static final class DocColumns implements BaseColumns {
        public static final String FILENAME = "fileName";
        public static final String TITLE = "title";
        public static final String BUCKET_DISPLAY_NAME = "bucket_display_name";
        public static final String LASTMODIFIED =  "lastModified";
        public static final String LENGTH =  "length";
        public static final String FILEPATH =  "filePath";
        public static final String MD5 =  "md5";
        public static final String ICONPATH =  "iconPath";
    }

    /**
     * Process-wide access point for the doc table. Its public methods are synchronized on the
     * single instance, so a read, filter and delete pass, or a lookup followed by a write, cannot
     * interleave with another call on this object. Nested calls such as a query calling delete
     * re-enter the same monitor, which Java allows for the owning thread.
     */
    public static final class DocDbHelper {
        /**
         * Also serves as the monitor for first-time creation in getInstance; a string constant is
         * the same object on every call, so all callers contend on one lock.
         */
        private static final String TAG = "DocDbOpenHelper$DocDbHelper";

        /**
         * instance of this class
         */
        protected static volatile DocDbHelper instance;
        /**
         * this is the instance of our open helper[used to get the database]
         */
        protected DocDbOpenHelper mDbOpenHelper = null;
        /**
         * the context of the application
         */
        protected Context mContext;

        /**
         * Double-checked creation: the volatile field lets a thread that already sees an instance
         * skip the lock, and the second check under the lock stops two threads that both saw null
         * from building two helpers. Only the first caller's context is used; context arguments on
         * later calls are ignored.
         */
        public static DocDbHelper getInstance(Context context) {
            if (instance == null) {
                synchronized (TAG) {
                    if (instance == null) {
                        instance = new DocDbHelper(context);
                    }
                }
            }
            return instance;
        }

        private DocDbHelper(Context context) {
            // Holding the application context rather than the caller's keeps a short-lived
            // component such as an Activity from being retained by this long-lived singleton.
            mContext = context.getApplicationContext();
            mDbOpenHelper = new DocDbOpenHelper(mContext, DBName, null, DBVersion);
            // Opens the database right away, creating the file and table on a first run, so the
            // first query finds the table in place. A failure is printed and swallowed, and each
            // later method tries to open it again through the same call.
            getSQLiteDatabase();
        }

        /**
         * Asks the open helper for the writable database on every call. SQLiteOpenHelper keeps the
         * database open after the first success, so repeat calls return the same object. Any
         * exception becomes null, which checkDbIsLocked then reports as locked.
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
         * if db is null, return true
         * if db has been locked by current thread
         * or db has been locked by other threads
         * return true, else return false;
         */
        private boolean checkDbIsLocked(SQLiteDatabase db) {
            // A database that failed to open counts as locked, so every caller takes its
            // early-return path instead of dereferencing null.
            if (null == db) {
                return true;
            }
            // A lock held by this same thread, for example inside an open transaction, also
            // counts. When the check sees any lock, the caller returns its empty, null, false or
            // -1 result rather than waiting for the lock.
            if (db.isDbLockedByCurrentThread() || db.isDbLockedByOtherThreads()) {
                return true;
            }
            return false;
        }

        /**
         * 查找所有的文档
         */
        public synchronized  ArrayList<DocModel> queryAll(DataFilter<DocModel> filter) {
            // Returned empty, never null, when the database is unavailable or locked, when the
            // table has no rows, or when the first row fails to read.
            ArrayList<DocModel> mArrayList = new ArrayList<DocModel>();
            // Rows the filter rejects are gathered here and deleted only after the cursor is
            // closed, so no delete runs while this cursor is still reading the table.
            ArrayList<DocModel> delDocs = new ArrayList<>();
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getSQLiteDatabase();
                // Checked before querying, so a locked or unopened database yields an empty list
                // straight away.
                if (checkDbIsLocked(db)) {
                    return mArrayList;
                }
                // No projection, selection or ordering is given, so every column of every row
                // comes back in whatever order SQLite produces.
                cursor = db.query(TABLE_DOC, null, null, null, null, null,
                        null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        // Column positions are looked up once per cursor rather than once per row;
                        // since every column was selected, none of them is -1.
                        final int docIdColumn = cursor.getColumnIndex(DocColumns._ID);
                        final int docPathColumn = cursor.getColumnIndex(DocColumns.FILEPATH);
                        final int docNameColumn = cursor.getColumnIndex(DocColumns.FILENAME);
                        final int docTitleColumn = cursor.getColumnIndex(DocColumns.TITLE);
                        final int docBucketNameColumn = cursor.getColumnIndex(DocColumns.BUCKET_DISPLAY_NAME);
                        final int doclengthColumn = cursor.getColumnIndex(DocColumns.LENGTH);
                        final int doclastModifiedColumn = cursor.getColumnIndex(DocColumns.LASTMODIFIED);
                        final int docIconPathColumn = cursor.getColumnIndex(DocColumns.ICONPATH);
                        final int docMd5Column = cursor.getColumnIndex(DocColumns.MD5);
                        DocModel doc;
                        do {
                            doc = new DocModel();
                            // The id is written to the field directly. update and delete match
                            // rows on this same field, so a model from this list can be passed
                            // straight to them.
                            doc._id = cursor.getLong(docIdColumn);
                            doc.setPath(cursor.getString(docPathColumn));
                            doc.setFileName(cursor.getString(docNameColumn));
                            doc.setTitle((cursor.getString(docTitleColumn)));
                            doc.bucket_display_name = cursor.getString(docBucketNameColumn);
                            // The length column feeds the model's size and lastModified feeds its
                            // modification time. The same column-to-setter pairing is repeated in
                            // each reader below, so a new column has to be added to each one.
                            doc.setSize(cursor.getLong(doclengthColumn));
                            doc.setLastModified(cursor.getLong(doclastModifiedColumn));
                            doc.iconPath = cursor.getString(docIconPathColumn);
                            doc.setFileMd5(cursor.getString(docMd5Column));
                            // Without a filter every row is kept. With one, each row either goes
                            // into the result or is queued for deletion, so a filtered query also
                            // prunes the table.
                            if(filter != null ) {
                                if (filter.isValid(doc) ) {
                                    mArrayList.add(doc);
                                } else {
                                    delDocs.add(doc);
                                }
                            } else {
                                mArrayList.add(doc);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                // An exception part way through the scan is printed, and the rows read before it
                // are still returned.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // Runs even after an exception, so rejected rows collected before the failure are
                // still deleted. Each delete goes through delete(DocModel), which re-enters this
                // object's monitor.
                if (delDocs.size() > 0) {
                    for (DocModel doc : delDocs) {
                        delete(doc);
                    }
                }
            }
            return mArrayList;
        }

        /**
         * 通过id查找文档
         * @param ids　id集合
         */
        public synchronized  ArrayList<DocModel> queryByIds(ArrayList<Long> ids, DataFilter<DocModel> filter) {
            // Null or empty input returns null rather than an empty list, unlike the other list
            // queries here.
            if(ids == null || ids.isEmpty()) {
                return null;
            }
            // query in chunks of 50 ids
            List<List<Long>> splitList = ArrayUtils.split(ids, 50);
            // Collects matches across all chunks. The order follows the chunks and, within each
            // chunk, whatever order SQLite returns.
            ArrayList<DocModel> mArrayList= new ArrayList<>();
            for(List<Long> nids : splitList) {
                // Builds one placeholder per id alongside a comma-joined string of the ids. For
                // ids [3, 8] this gives where "?,?" and selectionArgs "3,8", which the split below
                // turns into {"3", "8"}, one argument per placeholder.
                StringBuilder where = new StringBuilder();
                StringBuilder selectionArgs = new StringBuilder();
                for(int i = 0; i < nids.size(); i++ ) {
                    Long id = nids.get(i);
                    where.append("?");
                    selectionArgs.append(id);
                    // Commas go only between items, so the placeholder count always equals the
                    // number of arguments the split produces.
                    if(i < nids.size() -1) {
                        where.append(",");
                        selectionArgs.append(",");
                    }
                }
                CXLog.d(TAG, "where:" + where + " nids:" + selectionArgs);
                // Rejected rows are tracked per chunk and deleted in that chunk's own finally
                // block, before the next chunk is queried.
                ArrayList<DocModel> delDocs = new ArrayList<>();
                Cursor cursor = null;
                try {
                    SQLiteDatabase db = getSQLiteDatabase();
                    // A lock seen on a later chunk returns the docs gathered from earlier chunks,
                    // not an empty list.
                    if (checkDbIsLocked(db)) {
                        return mArrayList;
                    }
                    // Each argument is bound as text. The match still works because _id is an
                    // INTEGER column, so SQLite applies numeric affinity to the text operand
                    // before comparing.
                    cursor = db.query(TABLE_DOC, null,  "_id in (" + where + ")", selectionArgs.toString().split(","),
                            null, null, null);
                    if (null != cursor) {
                        if (cursor.moveToFirst()) {
                            final int docIdColumn = cursor.getColumnIndex(DocColumns._ID);
                            final int docPathColumn = cursor.getColumnIndex(DocColumns.FILEPATH);
                            final int docNameColumn = cursor.getColumnIndex(DocColumns.FILENAME);
                            final int docTitleColumn = cursor.getColumnIndex(DocColumns.TITLE);
                            final int docBucketNameColumn = cursor.getColumnIndex(DocColumns.BUCKET_DISPLAY_NAME);
                            final int doclengthColumn = cursor.getColumnIndex(DocColumns.LENGTH);
                            final int doclastModifiedColumn = cursor.getColumnIndex(DocColumns.LASTMODIFIED);
                            final int docIconPathColumn = cursor.getColumnIndex(DocColumns.ICONPATH);
                            final int docMd5Column = cursor.getColumnIndex(DocColumns.MD5);
                            DocModel doc;
                            do {
                                doc = new DocModel();
                                doc._id = cursor.getLong(docIdColumn);
                                // This is the only query in the class that sets a file id: the
                                // model type's string, an underscore and the row id, so row 7
                                // becomes "<type>_7".
                                doc.setFileID(doc.getType().toString() + "_" + doc._id);
                                doc.setPath(cursor.getString(docPathColumn));
                                doc.setFileName(cursor.getString(docNameColumn));
                                doc.setTitle((cursor.getString(docTitleColumn)));
                                doc.bucket_display_name = cursor.getString(docBucketNameColumn);
                                doc.setSize(cursor.getLong(doclengthColumn));
                                doc.setLastModified(cursor.getLong(doclastModifiedColumn));
                                doc.iconPath = cursor.getString(docIconPathColumn);
                                doc.setFileMd5(cursor.getString(docMd5Column));
                                if(filter != null ) {
                                    if (filter.isValid(doc) ) {
                                        mArrayList.add(doc);
                                    } else {
                                        delDocs.add(doc);
                                    }
                                } else {
                                    mArrayList.add(doc);
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                } catch (Exception e) {
                    // A failure in one chunk is printed, and the loop carries on with the next
                    // chunk.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (delDocs.size() > 0) {
                        for (DocModel doc : delDocs) {
                            delete(doc);
                        }
                    }
                }
            }

            return mArrayList;
        }

        /**
         * 查找所有的文档,并按文件夹名字分组
         */
        public synchronized HashMap<String, List<DocModel>> queryAllGroup( DataFilter<DocModel> filter) {
            // Maps each bucket_display_name to the docs stored under it; a row with a null bucket
            // lands under the null key, which HashMap allows.
            HashMap<String, List<DocModel>> mMap = new HashMap<String, List<DocModel>>();
            ArrayList<DocModel> delDocs = new ArrayList<>();
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getSQLiteDatabase();
                if (checkDbIsLocked(db)) {
                    return mMap;
                }
                // Reads the whole table, the same as queryAll; only the shape of the result
                // differs.
                cursor = db.query(TABLE_DOC, null, null, null, null, null,null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        final int docIdColumn = cursor.getColumnIndex(DocColumns._ID);
                        final int docPathColumn = cursor.getColumnIndex(DocColumns.FILEPATH);
                        final int docNameColumn = cursor.getColumnIndex(DocColumns.FILENAME);
                        final int docTitleColumn = cursor.getColumnIndex(DocColumns.TITLE);
                        final int docBucketNameColumn = cursor.getColumnIndex(DocColumns.BUCKET_DISPLAY_NAME);
                        final int doclengthColumn = cursor.getColumnIndex(DocColumns.LENGTH);
                        final int doclastModifiedColumn = cursor.getColumnIndex(DocColumns.LASTMODIFIED);
                        final int docIconPathColumn = cursor.getColumnIndex(DocColumns.ICONPATH);
                        final int docMd5Column = cursor.getColumnIndex(DocColumns.MD5);
                        // Re-pointed on each row at the list belonging to that row's bucket.
                        List<DocModel> mArrayList = null;
                        do {
                            String bucket = cursor.getString(docBucketNameColumn);
                            DocModel doc = new DocModel();
                            doc._id = cursor.getLong(docIdColumn);
                            doc.setPath(cursor.getString(docPathColumn));
                            doc.setFileName(cursor.getString(docNameColumn));
                            doc.setTitle((cursor.getString(docTitleColumn)));
                            doc.bucket_display_name = bucket;
                            doc.setSize(cursor.getLong(doclengthColumn));
                            doc.setLastModified(cursor.getLong(doclastModifiedColumn));
                            doc.iconPath = cursor.getString(docIconPathColumn);
                            doc.setFileMd5(cursor.getString(docMd5Column));

                            // The bucket's list is created before the filter runs, so a bucket
                            // whose rows all fail the filter still appears in the map with an
                            // empty list.
                            mArrayList = mMap.get(bucket);
                            if (mArrayList == null) {
                                mArrayList = new ArrayList<DocModel>();
                                mMap.put(bucket, mArrayList);
                            }
                            if(filter != null ) {
                                if (filter.isValid(doc) ) {
                                    mArrayList.add(doc);
                                } else {
                                    delDocs.add(doc);
                                }
                            } else {
                                mArrayList.add(doc);
                            }
                        } while (cursor.moveToNext());
                    }
                }

            } catch (Exception e) {
                // As in queryAll, a mid-scan failure keeps the groups built so far, and the
                // finally block still deletes the rejected rows.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (delDocs.size() > 0) {
                    for (DocModel doc : delDocs) {
                        delete(doc);
                    }
                }
            }
            return mMap;
        }
        /**
         * 查找路径包含关键字的文档,并按文件夹名字分组
         */
        public synchronized Map<String, List<DocModel>> queryAllGroup(String searchKey, DataFilter<DocModel> filter) {
            Map<String, List<DocModel>> mMap = new HashMap<String, List<DocModel>>();
            ArrayList<DocModel> delDocs = new ArrayList<>();
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getSQLiteDatabase();
                if (checkDbIsLocked(db)) {
                    return mMap;
                }
                // Wraps the key in % so it matches anywhere in filePath; for example "rep" matches
                // "/a/docs/report.pdf". Any % or _ inside searchKey also acts as a LIKE wildcard,
                // a null key becomes the text "null" through string concatenation, and SQLite's
                // LIKE ignores case only for ASCII letters.
                cursor = db.query(TABLE_DOC, null, "filePath like ?",  new String[]{ "%"+ searchKey + "%"},
                        null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        final int docIdColumn = cursor.getColumnIndex(DocColumns._ID);
                        final int docPathColumn = cursor.getColumnIndex(DocColumns.FILEPATH);
                        final int docNameColumn = cursor.getColumnIndex(DocColumns.FILENAME);
                        final int docTitleColumn = cursor.getColumnIndex(DocColumns.TITLE);
                        final int docBucketNameColumn = cursor.getColumnIndex(DocColumns.BUCKET_DISPLAY_NAME);
                        final int docSizeColumn = cursor.getColumnIndex(DocColumns.LENGTH);
                        final int doclastModifiedColumn = cursor.getColumnIndex(DocColumns.LASTMODIFIED);
                        final int docIconPathColumn = cursor.getColumnIndex(DocColumns.ICONPATH);
                        final int docMd5Column = cursor.getColumnIndex(DocColumns.MD5);
                        List<DocModel> mArrayList = null;
                        do {
                            String bucket = cursor.getString(docBucketNameColumn);
                            DocModel doc = new DocModel();
                            doc._id = cursor.getLong(docIdColumn);
                            doc.setPath(cursor.getString(docPathColumn));
                            doc.setFileName(cursor.getString(docNameColumn));
                            doc.setTitle((cursor.getString(docTitleColumn)));
                            doc.bucket_display_name = bucket;
                            doc.setSize(cursor.getLong(docSizeColumn));
                            doc.setLastModified(cursor.getLong(doclastModifiedColumn));
                            doc.iconPath = cursor.getString(docIconPathColumn);
                            doc.setFileMd5(cursor.getString(docMd5Column));

                            // Grouping and filtering follow the same steps as
                            // queryAllGroup(DataFilter), including empty lists for buckets whose
                            // rows were all rejected.
                            mArrayList = mMap.get(bucket);
                            if (mArrayList == null) {
                                mArrayList = new ArrayList<DocModel>();
                                mMap.put(bucket, mArrayList);
                            }
                            if(filter != null ) {
                                if (filter.isValid(doc) ) {
                                    mArrayList.add(doc);
                                } else {
                                    delDocs.add(doc);
                                }
                            } else {
                                mArrayList.add(doc);
                            }
                        } while (cursor.moveToNext());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // Only rows that matched the search and then failed the filter are deleted; rows
                // outside the search are not touched.
                if (delDocs.size() > 0) {
                    for (DocModel doc : delDocs) {
                        delete(doc);
                    }
                }
            }
            return mMap;
        }

        /**
         * 查找所有现在文档的文件夹
         */
        public synchronized Map<String, List<DocModel>> queryInboxGroup( DataFilter<DocModel> filter) {
            Map<String, List<DocModel>> mMap = new HashMap<String, List<DocModel>>();
            ArrayList<DocModel> delDocs = new ArrayList<>();
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getSQLiteDatabase();
                if (checkDbIsLocked(db)) {
                    return mMap;
                }
                // Prefix match: keeps rows whose filePath starts with the directory returned by
                // CXStorageUtil.getHjCacheRootPath. That path is used as a LIKE pattern, so any %
                // or _ inside it also acts as a wildcard.
                cursor = db.query(TABLE_DOC, null, "filePath like ?", new String[]{CXStorageUtil.getHjCacheRootPath(mContext)+"%"},
                        null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        final int docIdColumn = cursor.getColumnIndex(DocColumns._ID);
                        final int docPathColumn = cursor.getColumnIndex(DocColumns.FILEPATH);
                        final int docNameColumn = cursor.getColumnIndex(DocColumns.FILENAME);
                        final int docTitleColumn = cursor.getColumnIndex(DocColumns.TITLE);
                        final int docBucketNameColumn = cursor.getColumnIndex(DocColumns.BUCKET_DISPLAY_NAME);
                        final int docSizeColumn = cursor.getColumnIndex(DocColumns.LENGTH);
                        final int doclastModifiedColumn = cursor.getColumnIndex(DocColumns.LASTMODIFIED);
                        final int docIconPathColumn = cursor.getColumnIndex(DocColumns.ICONPATH);
                        final int docMd5Column = cursor.getColumnIndex(DocColumns.MD5);
                        List<DocModel> mArrayList = null;
                        do {
                            String bucket = cursor.getString(docBucketNameColumn);
                            DocModel doc = new DocModel();
                            doc._id = cursor.getLong(docIdColumn);
                            doc.setPath(cursor.getString(docPathColumn));
                            doc.setFileName(cursor.getString(docNameColumn));
                            doc.setTitle((cursor.getString(docTitleColumn)));
                            doc.bucket_display_name = bucket;
                            doc.setSize(cursor.getLong(docSizeColumn));
                            doc.setLastModified(cursor.getLong(doclastModifiedColumn));
                            doc.iconPath = cursor.getString(docIconPathColumn);
                            doc.setFileMd5(cursor.getString(docMd5Column));

                            // Groups and filters exactly as the other group queries do, so fully
                            // rejected buckets remain as empty lists.
                            mArrayList = mMap.get(bucket);
                            if (mArrayList == null) {
                                mArrayList = new ArrayList<DocModel>();
                                mMap.put(bucket, mArrayList);
                            }
                            if(filter != null ) {
                                if (filter.isValid(doc) ) {
                                    mArrayList.add(doc);
                                } else {
                                    delDocs.add(doc);
                                }
                            } else {
                                mArrayList.add(doc);
                            }
                        } while (cursor.moveToNext());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // Deletes only rejected rows under the prefix; rows elsewhere in the table stay.
                if (delDocs.size() > 0) {
                    for (DocModel doc : delDocs) {
                        delete(doc);
                    }
                }
            }
            return mMap;
        }

        /**
         * 查找所有现在文档
         */
        public synchronized ArrayList<DocModel> queryInbox( DataFilter<DocModel> filter) {
            ArrayList<DocModel> mArrayList = new ArrayList<DocModel>();
            ArrayList<DocModel> delDocs = new ArrayList<>();
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getSQLiteDatabase();
                if (checkDbIsLocked(db)) {
                    return mArrayList;
                }
                // Same prefix selection as queryInboxGroup, returned as one flat list instead of
                // being grouped by bucket.
                cursor = db.query(TABLE_DOC, null, "filePath like ?",  new String[]{CXStorageUtil.getHjCacheRootPath(mContext)+"%"},
                        null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        final int docIdColumn = cursor.getColumnIndex(DocColumns._ID);
                        final int docPathColumn = cursor.getColumnIndex(DocColumns.FILEPATH);
                        final int docNameColumn = cursor.getColumnIndex(DocColumns.FILENAME);
                        final int docTitleColumn = cursor.getColumnIndex(DocColumns.TITLE);
                        final int docBucketNameColumn = cursor.getColumnIndex(DocColumns.BUCKET_DISPLAY_NAME);
                        final int docSizeColumn = cursor.getColumnIndex(DocColumns.LENGTH);
                        final int doclastModifiedColumn = cursor.getColumnIndex(DocColumns.LASTMODIFIED);
                        final int docIconPathColumn = cursor.getColumnIndex(DocColumns.ICONPATH);
                        final int docMd5Column = cursor.getColumnIndex(DocColumns.MD5);
                        DocModel doc;
                        do {
                            doc = new DocModel();
                            doc._id = cursor.getLong(docIdColumn);
                            doc.setPath(cursor.getString(docPathColumn));
                            doc.setFileName(cursor.getString(docNameColumn));
                            doc.setTitle((cursor.getString(docTitleColumn)));
                            doc.bucket_display_name = cursor.getString(docBucketNameColumn);
                            doc.setSize(cursor.getLong(docSizeColumn));
                            doc.setLastModified(cursor.getLong(doclastModifiedColumn));
                            doc.iconPath = cursor.getString(docIconPathColumn);
                            doc.setFileMd5(cursor.getString(docMd5Column));
                            // The filter both trims the result and, through delQueue processing in
                            // finally, removes rejected rows from the table.
                            if(filter != null ) {
                                if (filter.isValid(doc) ) {
                                    mArrayList.add(doc);
                                } else {
                                    delDocs.add(doc);
                                }
                            } else {
                                mArrayList.add(doc);
                            }
                        } while (cursor.moveToNext());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // Deletion happens after the cursor closes, matching the other list queries.
                if (delDocs.size() > 0) {
                    for (DocModel doc : delDocs) {
                        delete(doc);
                    }
                }
            }
            return mArrayList;
        }

        /**
         * 通过MD5查找文档
         */
        public synchronized DocModel queryByMD5(String md5) {
            // Stays null when nothing matches, when the database is unavailable or locked, or when
            // reading fails.
            DocModel doc = null;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getSQLiteDatabase();
                if (checkDbIsLocked(db)) {
                    return doc;
                }
                // Only the first matching row is read, so any further rows with the same MD5 are
                // ignored. Binding a null argument throws in SQLiteDatabase, which lands in the
                // catch and yields null.
                cursor = db.query(TABLE_DOC, null, DocColumns.MD5 + "=?",  new String[]{md5},
                        null, null, null);
                if (null != cursor && cursor.moveToFirst()) {
                    final int docIdColumn = cursor.getColumnIndex(DocColumns._ID);
                    final int docPathColumn = cursor.getColumnIndex(DocColumns.FILEPATH);
                    final int docNameColumn = cursor.getColumnIndex(DocColumns.FILENAME);
                    final int docTitleColumn = cursor.getColumnIndex(DocColumns.TITLE);
                    final int docBucketNameColumn = cursor.getColumnIndex(DocColumns.BUCKET_DISPLAY_NAME);
                    final int docSizeColumn = cursor.getColumnIndex(DocColumns.LENGTH);
                    final int doclastModifiedColumn = cursor.getColumnIndex(DocColumns.LASTMODIFIED);
                    final int docIconPathColumn = cursor.getColumnIndex(DocColumns.ICONPATH);
                    final int docMd5Column = cursor.getColumnIndex(DocColumns.MD5);
                    doc = new DocModel();
                    doc.setId(cursor.getLong(docIdColumn));
                    doc.setPath(cursor.getString(docPathColumn));
                    doc.setFileName(cursor.getString(docNameColumn));
                    doc.setTitle((cursor.getString(docTitleColumn)));
                    doc.bucket_display_name = cursor.getString(docBucketNameColumn);
                    doc.setSize(cursor.getLong(docSizeColumn));
                    doc.setLastModified(cursor.getLong(doclastModifiedColumn));
                    doc.setIconPath(cursor.getString(docIconPathColumn));
                    doc.setFileMd5(cursor.getString(docMd5Column));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Discards a partly filled model, so callers receive either a complete doc or
                // null.
                doc = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return doc;
        }

        /**
         * 通过文件名查找文档
         */
        public synchronized DocModel queryByFileName(String fileName) {
            DocModel doc = null;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getSQLiteDatabase();
                if (checkDbIsLocked(db)) {
                    return doc;
                }
                // Exact, case-sensitive match under SQLite's default BINARY collation. When
                // several rows share a name, for example files in different folders, only the
                // first row SQLite returns is used.
                cursor = db.query(TABLE_DOC, null, DocColumns.FILENAME + "=?",  new String[]{fileName},
                        null, null, null);
                if (null != cursor && cursor.moveToFirst()) {
                    final int docIdColumn = cursor.getColumnIndex(DocColumns._ID);
                    final int docPathColumn = cursor.getColumnIndex(DocColumns.FILEPATH);
                    final int docNameColumn = cursor.getColumnIndex(DocColumns.FILENAME);
                    final int docTitleColumn = cursor.getColumnIndex(DocColumns.TITLE);
                    final int docBucketNameColumn = cursor.getColumnIndex(DocColumns.BUCKET_DISPLAY_NAME);
                    final int docSizeColumn = cursor.getColumnIndex(DocColumns.LENGTH);
                    final int doclastModifiedColumn = cursor.getColumnIndex(DocColumns.LASTMODIFIED);
                    final int docIconPathColumn = cursor.getColumnIndex(DocColumns.ICONPATH);
                    final int docMd5Column = cursor.getColumnIndex(DocColumns.MD5);
                    doc = new DocModel();
                    doc.setId(cursor.getLong(docIdColumn));
                    doc.setPath(cursor.getString(docPathColumn));
                    doc.setFileName(cursor.getString(docNameColumn));
                    doc.setTitle((cursor.getString(docTitleColumn)));
                    doc.bucket_display_name = cursor.getString(docBucketNameColumn);
                    doc.setSize(cursor.getLong(docSizeColumn));
                    doc.setLastModified(cursor.getLong(doclastModifiedColumn));
                    doc.setIconPath(cursor.getString(docIconPathColumn));
                    doc.setFileMd5(cursor.getString(docMd5Column));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Same all-or-nothing rule as queryByMD5: any read failure yields null.
                doc = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return doc;
        }

        /**
         * 通过路径查找文档
         */
        public synchronized DocModel query(String path) {
            DocModel doc = null;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getSQLiteDatabase();
                if (checkDbIsLocked(db)) {
                    return doc;
                }
                // Exact match on filePath, the key insertOrUpdate uses to choose between update
                // and insert. The column has no unique constraint, so only the first of any
                // duplicate rows is returned.
                cursor = db.query(TABLE_DOC, null, DocColumns.FILEPATH + "=?",  new String[]{path},
                        null, null, null);
                if (null != cursor && cursor.moveToFirst()) {
                    final int docIdColumn = cursor.getColumnIndex(DocColumns._ID);
                    final int docPathColumn = cursor.getColumnIndex(DocColumns.FILEPATH);
                    final int docNameColumn = cursor.getColumnIndex(DocColumns.FILENAME);
                    final int docTitleColumn = cursor.getColumnIndex(DocColumns.TITLE);
                    final int docBucketNameColumn = cursor.getColumnIndex(DocColumns.BUCKET_DISPLAY_NAME);
                    final int docSizeColumn = cursor.getColumnIndex(DocColumns.LENGTH);
                    final int doclastModifiedColumn = cursor.getColumnIndex(DocColumns.LASTMODIFIED);
                    final int docIconPathColumn = cursor.getColumnIndex(DocColumns.ICONPATH);
                    final int docMd5Column = cursor.getColumnIndex(DocColumns.MD5);
                    doc = new DocModel();
                    doc._id = cursor.getLong(docIdColumn);
                    doc.setPath(cursor.getString(docPathColumn));
                    doc.setFileName(cursor.getString(docNameColumn));
                    doc.setTitle((cursor.getString(docTitleColumn)));
                    doc.bucket_display_name = cursor.getString(docBucketNameColumn);
                    doc.setSize(cursor.getLong(docSizeColumn));
                    doc.setLastModified(cursor.getLong(doclastModifiedColumn));
                    doc.iconPath = cursor.getString(docIconPathColumn);
                    doc.setFileMd5(cursor.getString(docMd5Column));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A partly read row is dropped, so insertOrUpdate never copies an id from a
                // half-filled model.
                doc = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return doc;
        }

        /**
         * 通过id查找文档
         * @param id　文档id
         */
        public synchronized  DocModel queryById(long id) {
            DocModel doc = null;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getSQLiteDatabase();
                if (checkDbIsLocked(db)) {
                    return doc;
                }
                // The id travels as its decimal text, so 42 becomes "42". Numeric affinity on _id
                // lets that text match the stored integer.
                cursor = db.query(TABLE_DOC, null, DocColumns._ID + "=?", new String[]{"" + id},
                        null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        final int docIdColumn = cursor.getColumnIndex(DocColumns._ID);
                        final int docPathColumn = cursor.getColumnIndex(DocColumns.FILEPATH);
                        final int docNameColumn = cursor.getColumnIndex(DocColumns.FILENAME);
                        final int docTitleColumn = cursor.getColumnIndex(DocColumns.TITLE);
                        final int docBucketNameColumn = cursor.getColumnIndex(DocColumns.BUCKET_DISPLAY_NAME);
                        final int docSizeColumn = cursor.getColumnIndex(DocColumns.LENGTH);
                        final int doclastModifiedColumn = cursor.getColumnIndex(DocColumns.LASTMODIFIED);
                        final int docIconPathColumn = cursor.getColumnIndex(DocColumns.ICONPATH);
                        final int docMd5Column = cursor.getColumnIndex(DocColumns.MD5);
                        doc = new DocModel();
                        doc._id = cursor.getLong(docIdColumn);
                        doc.setPath(cursor.getString(docPathColumn));
                        doc.setFileName(cursor.getString(docNameColumn));
                        doc.setTitle((cursor.getString(docTitleColumn)));
                        doc.bucket_display_name = cursor.getString(docBucketNameColumn);
                        doc.setSize(cursor.getLong(docSizeColumn));
                        doc.setLastModified(cursor.getLong(doclastModifiedColumn));
                        doc.iconPath = cursor.getString(docIconPathColumn);
                        doc.setFileMd5(cursor.getString(docMd5Column));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Failure is reported the same way as no match, as null.
                doc = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return doc;
        }

        public synchronized void insertOrUpdate(DocModel doc) {
            // The path is the identity key. If a row already has this path, that row's id is
            // copied into doc so the update targets it; otherwise a new row is inserted. The
            // lookup and the write run under one lock. A null path fails the lookup and
            // then fails the NOT NULL constraint on insert.
            DocModel qDoc = query(doc.getPath());
            if (qDoc != null) {
                doc.setId(qDoc.getId());
                update(doc);
            } else {
                insert(doc);
            }
        }

        public synchronized long  insert(DocModel doc) {
            // -1 is returned when the database is unavailable or locked, when an exception is
            // thrown, and also when SQLiteDatabase.insert reports its own failure, so callers see
            // a single failure value.
            long ret = -1l;
            try {
                SQLiteDatabase db = getSQLiteDatabase();
                if (checkDbIsLocked(db)) {
                    return ret;
                }
                // All eight data columns are always written, so the schema's -1 defaults never
                // apply here. _id is left out so SQLite assigns the next autoincrement value.
                ContentValues values = new ContentValues();
                values.put(DocColumns.FILEPATH, doc.getPath());
                values.put(DocColumns.FILENAME, doc.getFileName());
                values.put(DocColumns.TITLE, doc.getTitle());
                values.put(DocColumns.BUCKET_DISPLAY_NAME, doc.bucket_display_name);
                values.put(DocColumns.LENGTH, Long.valueOf(doc.getSize()));
                values.put(DocColumns.LASTMODIFIED, Long.valueOf(doc.getLastModified()));
                values.put(DocColumns.ICONPATH, doc.iconPath);
                values.put(DocColumns.MD5, doc.getFileMd5());
                // Returns the new row id, which is not copied back into doc; a caller that needs
                // it has to query again, for example with query(path).
                ret = db.insert(TABLE_DOC, null, values);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return ret;
        }

        public synchronized long update(DocModel doc) {
            // -1 means unavailable, locked or failed; otherwise the value is the count of rows
            // changed, which is 0 when no row has doc._id.
            long ret = -1l;
            try {
                SQLiteDatabase db = getSQLiteDatabase();
                if (checkDbIsLocked(db)) {
                    return ret;
                }
                // Overwrites every data column, so a null field in doc clears the stored value. A
                // null path breaks the NOT NULL rule on filePath, the exception lands in the
                // catch, and -1 is returned.
                ContentValues values = new ContentValues();
                values.put(DocColumns.FILEPATH, doc.getPath());
                values.put(DocColumns.FILENAME, doc.getFileName());
                values.put(DocColumns.TITLE, doc.getTitle());
                values.put(DocColumns.BUCKET_DISPLAY_NAME, doc.bucket_display_name);
                values.put(DocColumns.LENGTH, Long.valueOf(doc.getSize()));
                values.put(DocColumns.LASTMODIFIED, Long.valueOf(doc.getLastModified()));
                values.put(DocColumns.ICONPATH, doc.iconPath);
                values.put(DocColumns.MD5, doc.getFileMd5());
                // Matches on the row id alone, so doc must carry an id from a query or from
                // insertOrUpdate's lookup.
                ret = db.update(TABLE_DOC, values,DocColumns._ID + "=?",  new String[]{String.valueOf(doc._id)});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return ret;

        }
        public synchronized boolean rename(DocModel doc, String newFileName, String newTitle, String newPath) {
            boolean ret = false;
            SQLiteDatabase db;
            try {
                db = getSQLiteDatabase();
                if (checkDbIsLocked(db)) {
                    return ret;
                }
                // When no new title is given, it is the new file name up to its last dot, and only
                // when that dot sits at index 2 or later. For example, "ab.pdf" gives "ab", while
                // "a.pdf" or ".pdf" leaves newTitle as it was passed in. A null newFileName
                // at this point ends in the catch and returns false.
                if (TextUtils.isEmpty(newTitle)) {
                    int len = newFileName.lastIndexOf(".");
                    if (len > 1) {
                        newTitle = newFileName.substring(0, len);
                    }
                }
                // Works from the path stored in doc, not from a fresh read of the row.
                File tempFile = new File(doc.getPath());
                // Without a new path the file stays in its folder under the new name:
                // "/a/docs/old.pdf" renamed to "new.pdf" becomes "/a/docs/new.pdf".
                if(TextUtils.isEmpty(newPath)) {
                    newPath = tempFile.getParent() + File.separator + newFileName;
                }
                // The file is moved first. If File.renameTo fails, nothing in the table changes
                // and false is returned.
                ret = tempFile.renameTo(new File(newPath));
                if (!ret) {
                    return ret;
                }
                ContentValues values = new ContentValues();
                values.put(DocColumns.FILEPATH, newPath);
                values.put(DocColumns.FILENAME, newFileName);
                values.put(DocColumns.TITLE, newTitle);
                // The row is updated only after the file moved, and the value returned reports
                // whether a row was updated.
                ret = db.update(TABLE_DOC, values,
                        DocColumns._ID + "=?",
                        new String[] { String.valueOf(doc.getId()) }) > 0 ? true
                        : false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return ret;
        }
        public synchronized boolean delete(DocModel doc) {
            long isdeleted = -1l;
            try {
                SQLiteDatabase db = getSQLiteDatabase();
                if (checkDbIsLocked(db)) {
                    return false;
                }
                // Only doc._id is used to match; the model's other fields are ignored. An id of 0
                // matches no row, because SQLite's autoincrement ids start at 1.
                isdeleted = db.delete(TABLE_DOC, DocColumns._ID
                        + "=?", new String[] { String.valueOf(doc._id) });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // True only when at least one row was removed; locked, unavailable, failing and
            // no-match cases all give false.
            return isdeleted > 0 ? true : false;
        }
        /**
         * Same result rules as delete(DocModel), but takes the row id directly, so a caller does
         * not need a model.
         */
        public synchronized boolean delete(long id) {
            long isdeleted = -1l;
            try {
                SQLiteDatabase db = getSQLiteDatabase();
                if (checkDbIsLocked(db)) {
                    return false;
                }
                isdeleted = db.delete(TABLE_DOC, DocColumns._ID
                        + "=?", new String[] { String.valueOf(id) });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return isdeleted > 0 ? true : false;
        }

        /**
         * Generic passthrough for any table, with the same open and lock checks as the typed
         * methods. -1 marks unavailable, locked or failed, which stays distinct from 0 rows
         * affected.
         */
        protected synchronized int update(String table, ContentValues values,
                                      String whereClause, String[] whereArgs) {
            int ret = -1;
            try {
                SQLiteDatabase db = getSQLiteDatabase();
                if (checkDbIsLocked(db)) {
                    return ret;
                }
                ret = db.update(table, values, whereClause, whereArgs);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
           return ret;
        }
        /**
         * nullColumnHack goes straight to SQLiteDatabase.insert, which uses it to write a row with
         * that column set to NULL when values is empty.
         */
        protected synchronized long insert(String table, String nullColumnHack, ContentValues values) {
            long ret = -1l;
            try {
                SQLiteDatabase db = getSQLiteDatabase();
                if (checkDbIsLocked(db)) {
                    return ret;
                }
                ret = db.insert(table, nullColumnHack, values);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return ret;
        }

        /**
         * Follows SQLiteDatabase.delete, so a null whereClause removes every row of the given
         * table; -1 again marks unavailable, locked or failed.
         */
        protected synchronized int delete(String table, String whereClause, String[] whereArgs) {
            int ret = -1;
            try {
                SQLiteDatabase db = getSQLiteDatabase();
                if (checkDbIsLocked(db)) {
                    return ret;
                }
                ret = db.delete(table, whereClause, whereArgs);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return ret;
        }
    }
}
