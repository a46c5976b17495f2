/*
 * Keeps a persistent SQLite cache of per-image fingerprint records keyed by absolute file path, so
 * similarity checks can reuse fingerprints for files that have not changed. One process-wide
 * instance wraps FingerprintDbHelper. Every read or write first opens the writable database, and
 * gives up with an empty or failure result when it cannot be opened or is reported as locked.
 * Reads turn rows into FingerprintInfo objects; query() and queryAll() also collect stale rows and
 * delete them only after the cursor is closed. insert works as an upsert: it looks the path up
 * first and falls back to update(FingerprintInfo).
 */
package com.cx.tools.check.img;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.cx.tools.loglocal.CXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImgSimilarCache {
    /**
     * In-memory form of one table row. The fingerprint is held as a char array but stored as TEXT,
     * and a null array stands for an empty or missing fingerprint in both directions.
     */
    public static class FingerprintInfo{
        protected String path;
        protected long length;//文件大小
        protected char[] fingerprint;
        protected long lastmodified;
        /**
         * imgcreatetime, groupid and imgType use -1 as a "leave unchanged" marker in
         * update(FingerprintInfo), which then leaves that column out of the UPDATE.
         */
        protected long imgcreatetime;
        protected long groupid;
        protected int imgType;
        /**
         * Used when rebuilding a record from a cursor; fields keep Java defaults (null, 0, and
         * imgType 0 rather than -1) until the setters fill them.
         */
        public FingerprintInfo() {
        }
        /**
         * Snapshots the file's absolute path, size and modification time at call time, so the
         * record can later be compared with the file on disk. imgType starts at -1, so
         * update(FingerprintInfo) keeps a stored type, while insert writes the -1 as it stands for
         * a new row.
         */
        public FingerprintInfo(File file, char[] fingerprint, long imgcreatetime, long groupid) {
            this.path = file.getAbsolutePath();
            this.length = file.length();
            this.fingerprint = fingerprint;
            this.lastmodified = file.lastModified();
            this.imgcreatetime = imgcreatetime;
            this.groupid = groupid;
            this.imgType = -1;
        }

        /**
         * Refreshes size, modification time and fingerprint only when the file has this record's
         * absolute path, and returns false with nothing changed otherwise. Creation time, group id
         * and type are kept either way.
         */
        public boolean updateInfo(File file, char[] fingerprint){
            if(path.equals(file.getAbsolutePath())){
                this.lastmodified = file.lastModified();
                this.length = file.length();
                this.fingerprint = fingerprint;
                return true;
            }
            return false;
        }
        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public long getLength() {
            return length;
        }

        public void setLength(long length) {
            this.length = length;
        }

        public char[] getFingerprint() {
            return fingerprint;
        }

        public void setFingerprint(char[] fingerprint) {
            this.fingerprint = fingerprint;
        }

        public long getLastmodified() {
            return lastmodified;
        }

        public void setLastmodified(long lastmodified) {
            this.lastmodified = lastmodified;
        }

        public long getImgcreatetime() {
            return imgcreatetime;
        }

        public void setImgcreatetime(long imgcreatetime) {
            this.imgcreatetime = imgcreatetime;
        }


        public long getGroupid() {
            return groupid;
        }

        public void setGroupid(long groupid) {
            this.groupid = groupid;
        }

        public int getImgType() {
            return imgType;
        }

        public void setImgType(int imgType) {
            this.imgType = imgType;
        }
    }
    /**
     * Column names used both in CREATE TABLE and in every query and ContentValues, with _ID
     * inherited from BaseColumns. An existing database keeps its old columns after a rename unless
     * DBVersion is raised, which makes onUpgrade rebuild the table.
     */
    public static final class FpColumns implements BaseColumns {
        public static final String FILEPATH = "filePath";
        public static final String LENGTH = "length";
        public static final String FINGERPRINT = "fingerprint";
        public static final String LASTMODIFIED = "LASTMODIFIED";
        public static final String IMGCREATETIEM = "imgcreatetiem";
        public static final String GROUPID = "groupid";
        public static final String IMGTYPE = "imgtype";
    }

    public static class FingerprintDbHelper extends SQLiteOpenHelper {
        /**
         * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases, which
         * drops the table, so every cached fingerprint is discarded rather than migrated.
         */
        public static final int DBVersion = 9;
        public static final String DBName = "ImgQSDb.db";
        public static final String TB_FP = "fingerprint";

        public FingerprintDbHelper(Context context) {
            super(context, DBName, null, DBVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        private void createTable(SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();
            // Produces CREATE TABLE [fingerprint] ([_id] INTEGER PRIMARY KEY
            // AUTOINCREMENT,[filePath] TEXT NOT NULL,...); the brackets quote identifiers in
            // SQLite. filePath carries no UNIQUE constraint, so one row per path depends on insert
            // looking the path up before adding a row.
            builder.append("CREATE TABLE [").append(TB_FP).append("] (").append("[")
                    .append(FpColumns._ID).append("] INTEGER PRIMARY KEY AUTOINCREMENT").append(",[")
                    .append(FpColumns.FILEPATH).append("] TEXT NOT NULL").append(",[")
                    .append(FpColumns.FINGERPRINT).append("] TEXT").append(",[")
                    .append(FpColumns.LENGTH).append("] INTEGER").append(",[")
                    .append(FpColumns.LASTMODIFIED).append("] INTEGER").append(",[")
                    .append(FpColumns.IMGCREATETIEM).append("] INTEGER").append(",[")
                    .append(FpColumns.GROUPID).append("] INTEGER").append(",[")
                    .append(FpColumns.IMGTYPE).append("] INTEGER")
                    .append(");");
            db.execSQL(builder.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Rows are only a cache that can be rebuilt, so an upgrade replaces the table with an
            // empty one instead of converting old rows.
            if (newVersion > oldVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + TB_FP);
                createTable(db);
            }
        }
    }

    private static final String TAG = ImgSimilarCache.class.getSimpleName();

    private final FingerprintDbHelper mDbOpenHelper;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile ImgSimilarCache instance;

    /**
     * The first caller creates the instance under the class lock, and later callers get the same
     * object. Only the application context is kept, so no Activity is held for the life of the
     * process.
     */
    public static ImgSimilarCache getInstance(Context context) {
        if (instance == null) {
            synchronized (ImgSimilarCache.class) {
                if (instance == null) {
                    instance = new ImgSimilarCache(
                            context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private ImgSimilarCache(Context context) {
        mDbOpenHelper = new FingerprintDbHelper(context.getApplicationContext());
        CXLog.d(TAG, "SimilarPhotoCache init!");
    }

    /**
     * Returns null instead of throwing when the database cannot be opened. Callers pass the result
     * straight to checkDbIsLocked, which treats null as locked, so they bail out before using it.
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
     * True for a null handle or for a lock held by this thread or any other. Callers skip their
     * work rather than wait, so a busy database makes reads return empty results and writes return
     * -1 or false.
     */
    private boolean checkDbIsLocked(SQLiteDatabase sqldb) {
        if (null == sqldb || sqldb.isDbLockedByCurrentThread()
                || sqldb.isDbLockedByOtherThreads()) {
            return true;
        }
        return false;
    }

    /**
     * Returns every row whose file still exists, newest stored LASTMODIFIED first. Rows whose file
     * is gone are queued and deleted afterwards. Unlike queryAll, the stored modification time is
     * not compared with the file here.
     */
    public List<FingerprintInfo> query() {
        List<FingerprintInfo> list = new ArrayList<>();
		List<FingerprintInfo> deleteAry = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getSQLiteDatabase();
            if (checkDbIsLocked(db)) {
                return list;
            }
            cursor = db.query(FingerprintDbHelper.TB_FP, null,
                    null, null, null, null, FpColumns.LASTMODIFIED + " desc");
            // moveToFirst is false for an empty table, leaving the list empty.
            if (null != cursor && cursor.moveToFirst()) {
                // Indices are looked up once before the loop; the null projection selects all
                // columns, so every name listed in FpColumns is present.
                int pathColId = cursor.getColumnIndex(FpColumns.FILEPATH);
                int fpColId = cursor.getColumnIndex(FpColumns.FINGERPRINT);
                int siColId = cursor.getColumnIndex(FpColumns.LENGTH);
                int lmColId = cursor.getColumnIndex(FpColumns.LASTMODIFIED);
                int itColId = cursor.getColumnIndex(FpColumns.IMGCREATETIEM);
                int gidColId = cursor.getColumnIndex(FpColumns.GROUPID);
                int itypeColId = cursor.getColumnIndex(FpColumns.IMGTYPE);
                do {
                    FingerprintInfo fpInfo = new FingerprintInfo();
                    fpInfo.setPath(cursor.getString(pathColId));
                    String fpStr = cursor.getString(fpColId);
                    // An empty string and SQL NULL both become a null array, matching insert,
                    // which stores a null fingerprint as NULL.
                    fpInfo.setFingerprint(TextUtils.isEmpty(fpStr) ? null : fpStr.toCharArray());
                    fpInfo.setLength(cursor.getLong(siColId));
                    fpInfo.setLastmodified(cursor.getLong(lmColId));
                    fpInfo.setImgcreatetime(cursor.getLong(itColId));
                    fpInfo.setGroupid(cursor.getLong(gidColId));

                    fpInfo.setImgType(cursor.getInt(itypeColId));

                    File _file = new File(fpInfo.getPath());
                    if(_file.exists() ){
                        list.add(fpInfo);
                    }else{
                        deleteAry.add(fpInfo);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
		// Deletion waits until the finally block has closed the cursor, so the table is not
		// changed while it is read. Rows queued before an exception in the loop are still deleted,
		// and each delete reopens the database and rechecks the lock.
		if( !deleteAry.isEmpty()){
			delete(deleteAry);
		}
        return list;
    }

    /**
     * Returns the first row found for the path, or null when there is none, the database is
     * unavailable or locked, or the read fails. If several rows share the path, only the first one
     * the cursor yields is used, and no ORDER BY fixes which one that is.
     */
    public FingerprintInfo query(String path) {
        long start = System.currentTimeMillis();
        FingerprintInfo info = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getSQLiteDatabase();
            if (checkDbIsLocked(db)) {
                return info;
            }
            cursor = db.query(FingerprintDbHelper.TB_FP,
                    null, FpColumns.FILEPATH + "=?", new String[]{path}, null,
                    null, null);
            if (null != cursor && cursor.moveToFirst()) {
                int pathColId = cursor.getColumnIndex(FpColumns.FILEPATH);
                int fpColId = cursor.getColumnIndex(FpColumns.FINGERPRINT);
                int siColId = cursor.getColumnIndex(FpColumns.LENGTH);
                int lmColId = cursor.getColumnIndex(FpColumns.LASTMODIFIED);
                int itColId = cursor.getColumnIndex(FpColumns.IMGCREATETIEM);
                int gidColId = cursor.getColumnIndex(FpColumns.GROUPID);
                int itypeColId = cursor.getColumnIndex(FpColumns.IMGTYPE);
                info = new FingerprintInfo();
                info.setPath(cursor.getString(pathColId));
                String fpStr = cursor.getString(fpColId);
                info.setFingerprint(TextUtils.isEmpty(fpStr) ? null : fpStr.toCharArray());
                info.setLength(cursor.getLong(siColId));
                info.setLastmodified(cursor.getLong(lmColId));
                info.setImgcreatetime(cursor.getLong(itColId));
                info.setGroupid(cursor.getLong(gidColId));
                info.setImgType(cursor.getInt(itypeColId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        CXLog.d(TAG,
                "query Fingerprint on DB use time="
                        + (System.currentTimeMillis() - start));
        return info;
    }


    /**
     * Builds a path-keyed map of rows whose file exists and whose stored LASTMODIFIED equals the
     * file's current lastModified exactly. For example, a stored 1000 with a file time of 1000 is
     * kept, but a file touched to 2000 is left out and its path queued for deletion. If two rows
     * share a path, the later one replaces the earlier in the map.
     */
    public HashMap<String, FingerprintInfo> queryAll() {
        long start = System.currentTimeMillis();
        HashMap<String, FingerprintInfo> hashMap = new HashMap<>();
        List<String> delPaths = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getSQLiteDatabase();
            if (checkDbIsLocked(db)) {
                return hashMap;
            }
            cursor = db.query(FingerprintDbHelper.TB_FP,
                    null, null, null, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                int pathColId = cursor.getColumnIndex(FpColumns.FILEPATH);
                int fpColId = cursor.getColumnIndex(FpColumns.FINGERPRINT);
                int siColId = cursor.getColumnIndex(FpColumns.LENGTH);
                int lmColId = cursor.getColumnIndex(FpColumns.LASTMODIFIED);
                int itColId = cursor.getColumnIndex(FpColumns.IMGCREATETIEM);
                int gidColId = cursor.getColumnIndex(FpColumns.GROUPID);
                int itypeColId = cursor.getColumnIndex(FpColumns.IMGTYPE);
                boolean isdel;
                do {
                    // Reset for each row; it stays true unless both the existence and the time
                    // checks pass.
                    isdel = true;
                    FingerprintInfo info = new FingerprintInfo();
                    String path = cursor.getString(pathColId);
                    long dblastmodified = cursor.getLong(lmColId);

                    File _file = new File(path);
                    //检查最后修改日期如果日期不一致，则删除掉数据库中的
                    if(_file.exists() ){
                        long lastmodifid = _file.lastModified();
                        if( dblastmodified == lastmodifid){
                            isdel = false;
                            info.setLastmodified(dblastmodified);
                            info.setPath(path);
                            String fpStr = cursor.getString(fpColId);
                            info.setFingerprint(TextUtils.isEmpty(fpStr) ? null : fpStr.toCharArray());
                            info.setLength(cursor.getLong(siColId));
                            info.setImgcreatetime(cursor.getLong(itColId));
                            info.setGroupid(cursor.getLong(gidColId));
                            info.setImgType(cursor.getInt(itypeColId));

                            hashMap.put(path, info);
                        }
                    }

                    if(isdel){
                        // Deletes every row with this path, not just the current one, after the cursor is closed.
                        delPaths.add(path);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        CXLog.d(TAG,
                "query Fingerprints on DB use time="
                        + (System.currentTimeMillis() - start));
        // Runs after the cursor is closed, one delete call per queued path, each opening the
        // database and checking the lock again.
        for (String delPath : delPaths) {
            delete(delPath);
        }
        return hashMap;
    }

    /**
     * Returns every row in table order with no existence or time checks and no deletion, so
     * entries may point at files that are gone or have changed.
     */
    public ArrayList<FingerprintInfo> queryListAll() {
        long start = System.currentTimeMillis();
        ArrayList<FingerprintInfo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getSQLiteDatabase();
            if (checkDbIsLocked(db)) {
                return list;
            }
            cursor = db.query(FingerprintDbHelper.TB_FP,
                    null, null, null, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                int pathColId = cursor.getColumnIndex(FpColumns.FILEPATH);
                int fpColId = cursor.getColumnIndex(FpColumns.FINGERPRINT);
                int siColId = cursor.getColumnIndex(FpColumns.LENGTH);
                int lmColId = cursor.getColumnIndex(FpColumns.LASTMODIFIED);
                int itColId = cursor.getColumnIndex(FpColumns.IMGCREATETIEM);
                int gidColId = cursor.getColumnIndex(FpColumns.GROUPID);
                int itypeColId = cursor.getColumnIndex(FpColumns.IMGTYPE);
                do {
                    FingerprintInfo info = new FingerprintInfo();
                    info.setPath(cursor.getString(pathColId));
                    String fpStr = cursor.getString(fpColId);
                    info.setFingerprint(TextUtils.isEmpty(fpStr) ? null : fpStr.toCharArray());
                    info.setLength(cursor.getLong(siColId));
                    info.setLastmodified(cursor.getLong(lmColId));
                    info.setImgcreatetime(cursor.getLong(itColId));
                    info.setGroupid(cursor.getLong(gidColId));
                    info.setImgType(cursor.getInt(itypeColId));

                    list.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        CXLog.d(TAG,
                "query Fingerprints on DB use time="
                        + (System.currentTimeMillis() - start));
        return list;
    }

    /**
     * 插入数据
     */
    public long insert(FingerprintInfo info) {
        // The return value differs by path: a row id from db.insert (-1 on failure) for a new
        // path, update's row count for an existing path, or -1 when the database is locked or the
        // call throws.
        long insert = -1;
        SQLiteDatabase db;
        try {
            db = getSQLiteDatabase();
            if (checkDbIsLocked(db)) {
                return insert;
            }

            // This lookup decides between adding and updating, which keeps a single row per path
            // because the table itself does not enforce it.
            FingerprintInfo _dbinfo = query(info.getPath());
            if( _dbinfo == null){
                ContentValues values = new ContentValues();
                values.put(ImgSimilarCache.FpColumns.FILEPATH, info.getPath());
                char[] finger = info.getFingerprint();
                // A null fingerprint is stored as SQL NULL, and the query methods read it back as
                // null.
                String strinsert = null;
                if (finger != null) {
                    strinsert = new String(finger);
                }
                values.put(ImgSimilarCache.FpColumns.FINGERPRINT, strinsert);
                values.put(ImgSimilarCache.FpColumns.LENGTH, info.getLength());
                values.put(ImgSimilarCache.FpColumns.LASTMODIFIED, info.getLastmodified());
                values.put(ImgSimilarCache.FpColumns.IMGCREATETIEM, info.getImgcreatetime());
                values.put(ImgSimilarCache.FpColumns.GROUPID, info.getGroupid());
                // imgType is written as it stands, so a record made by the File constructor is
                // stored with type -1.
                values.put(ImgSimilarCache.FpColumns.IMGTYPE, info.imgType);
                insert = db.insert(ImgSimilarCache.FingerprintDbHelper.TB_FP, null, values);
            }else{
                insert = update(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insert;
    }

    /**
     * Updates every row with the path. The fingerprint is left out when null, and creation time,
     * group id and type are left out when they are -1, so their stored values stay. Length and
     * LASTMODIFIED are written whenever the update runs. Returns the number of rows changed, 0 for
     * an unknown path, or -1 when locked or on failure.
     */
    public long update(FingerprintInfo info) {
        int count = -1;
        SQLiteDatabase db;

        try {
            db = getSQLiteDatabase();
            if (checkDbIsLocked(db)) {
                return count;
            }
            ContentValues values = new ContentValues();
            values.put(FpColumns.FILEPATH, info.getPath());
            char[] fp = info.getFingerprint();
            if( fp != null){
                values.put(FpColumns.FINGERPRINT, new String(fp));
            }
            values.put(FpColumns.LENGTH, info.getLength());
            values.put(FpColumns.LASTMODIFIED, info.getLastmodified());
            // For example, a record with groupid -1 and imgType 3 sets imgtype to 3 and leaves the
            // stored groupid untouched.
            if( info.getImgcreatetime() != -1){
                values.put(FpColumns.IMGCREATETIEM, info.getImgcreatetime());
            }
            if( info.getGroupid() != -1){
                values.put(FpColumns.GROUPID, info.getGroupid());
            }
            if( info.getImgType() != -1){
                values.put(FpColumns.IMGTYPE, info.getImgType());
            }

            count = db.update(FingerprintDbHelper.TB_FP,
                    values,
                    FpColumns.FILEPATH + "=?",
                    new String[] { info.getPath() });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Sets only the group id on every row with the path. Returns the rows changed, 0 when none
     * match, or -1 when locked or on failure. A long argument selects this overload.
     */
    public int update(String path, long groupId) {
        int count = -1;
        SQLiteDatabase db;
        try {
            db = getSQLiteDatabase();
            if (checkDbIsLocked(db)) {
                return count;
            }
            ContentValues values = new ContentValues();
            values.put(FpColumns.GROUPID, groupId);
            count = db.update(FingerprintDbHelper.TB_FP,
                    values, FpColumns.FILEPATH + "=?", new String[] { path });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
    /**
     * An int argument selects this overload, so update(path, 5) changes the image type, not the
     * group id; pass a long such as 5L to reach the group-id version.
     */
    public int update(String path, int itype) {
        int count = -1;
        SQLiteDatabase db;
        try {
            db = getSQLiteDatabase();
            if (checkDbIsLocked(db)) {
                return count;
            }
            ContentValues values = new ContentValues();
            values.put(FpColumns.IMGTYPE, itype);
            count = db.update(FingerprintDbHelper.TB_FP,
                    values, FpColumns.FILEPATH + "=?", new String[] { path });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Writes group ids for the whole list in one transaction. If any update throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back all of them. Paths with no
     * row just update nothing, and a locked database makes the call do nothing.
     */
    public <T extends ImgCheckAble> void update(ArrayList<ImgSimilarChecker.CheckInfo<T>> srclist){
        SQLiteDatabase db = getSQLiteDatabase();
        // Tracks whether beginTransaction ran, so endTransaction is only called for a transaction
        // that was actually started, including when db is null and the block was skipped.
        boolean inTransaction = false;
        try {
            if (!checkDbIsLocked(db)) {
                db.beginTransaction();
                inTransaction = true;
                for(ImgSimilarChecker.CheckInfo<T> checkInfo: srclist){
                    ContentValues values = new ContentValues();
                    values.put(FpColumns.GROUPID, checkInfo.getGroupId());
                    db.update(FingerprintDbHelper.TB_FP,
                            values, FpColumns.FILEPATH + "=?", new String[] { checkInfo.imgCheckAble.getImgPath() });
                }
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inTransaction) {
                db.endTransaction();
            }
        }
    }

    /**
     * Removes every row with the path. Returns true only when at least one row was deleted, and
     * false when none matched, the database was locked, or the delete threw (count stays -1).
     */
    public boolean delete(String path) {
        long count = -1;
        SQLiteDatabase db;
        try {
            db = getSQLiteDatabase();
            if (checkDbIsLocked(db)) {
                return false;
            }
            count = db.delete(FingerprintDbHelper.TB_FP,
                    FpColumns.FILEPATH + "=?", new String[] { path });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count > 0 ? true : false;
    }
    public boolean delete(FingerprintInfo info) {
        return delete(info.getPath());
    }

    /**
     * A null list yields null. Otherwise the result holds only the entries whose delete removed
     * rows, so with two entries for one path the second finds nothing and is left out.
     */
    public ArrayList<FingerprintInfo> delete(List<FingerprintInfo> list) {
        if( list == null){
            return null;
        }
        ArrayList<FingerprintInfo> arrayList = new ArrayList<FingerprintInfo>();
        for (FingerprintInfo info : list) {
            if( delete(info)){
                arrayList.add(info);
            }
        }
        return arrayList;
    }

}
