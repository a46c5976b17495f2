/*
 * Stores TempCalllog records in the temp_calllog table of the database held by the TelSqlAdapter
 * singleton. It converts objects to ContentValues for inserts and updates, and turns rows back
 * into objects by column position. Read, update and delete helpers run SQL that the caller builds.
 * Row readers take columns 0 to 4 as _id, date, number, operation_type and data_type, so any
 * select passed in must return them in that order. Query helpers return null, not an empty list,
 * when nothing matches.
 */
package com.cx.tools.check.tel.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.cx.tools.check.tel.TelUtils;
import com.cx.tools.check.tel.db.TelSqlAdapter;
import com.cx.tools.check.tel.db.TelTableString;
import com.cx.tools.check.tel.entry.TempCalllog;

import java.util.ArrayList;

public class TempCalllogTable implements TelTableString {
    public static void insert() {
    }

    public static final String TABLE_NAME = "temp_calllog";

    /**
     * _id is INTEGER PRIMARY KEY and is written from calllog._id, so inserting an id that is
     * already stored fails for that row.
     */
    private static final String TEMP_CALLLOG = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + "("
            + TempCalllogColumns._ID + " INTEGER PRIMARY KEY,"
            + TempCalllogColumns.DATE + " INTEGER,"
            + TempCalllogColumns.NUMBER + " TEXT,"
            + TempCalllogColumns.OPERATION_TYPE + " INTEGER,"
            + TempCalllogColumns.DATA_TYPE + " INTEGER" +
            ");";

    private static ContentValues createContentValues(TempCalllog calllog) {
        // Insert and update both pass the number through TelUtils.formatNullStr, so rows are
        // matched on the same stored form they were written with.
        String number = TelUtils.formatNullStr(calllog.number);
        ContentValues values = new ContentValues();
        values.put(TempCalllogColumns._ID, calllog._id);
        values.put(TempCalllogColumns.DATE, calllog.date);
        values.put(TempCalllogColumns.NUMBER, number);
        values.put(TempCalllogColumns.OPERATION_TYPE, calllog.operationtype);
        values.put(TempCalllogColumns.DATA_TYPE, calllog.datatype);
        return values;
    }

    private static TempCalllog createTempCalllog(Cursor cursor) {
        TempCalllog calllog = new TempCalllog();
        // Positional reads: "select * from temp_calllog" matches because the table declares _id,
        // date, number, operation_type and data_type in this order.
        calllog._id = cursor.getInt(0);
        calllog.date = cursor.getLong(1);
        calllog.number = cursor.getString(2);
        calllog.operationtype = cursor.getInt(3);
        calllog.datatype = cursor.getInt(4);
        return calllog;
    }

    /**
     * Despite its name, the argument is a complete SQL statement that is run unchanged; no rows
     * gives null.
     */
    public static ArrayList<TempCalllog> getTempCalllogsBySql(String where) {
        ArrayList<TempCalllog> calllogs = new ArrayList<TempCalllog>();
        Cursor cursor = TelSqlAdapter.getInstance()
                .getSqliteDb().rawQuery(where,
                        null);
        int count = cursor.getCount();
        if (count <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TempCalllog calllog = createTempCalllog(cursor);
            cursor.moveToNext();
            calllogs.add(calllog);
        }
        cursor.close();
        return calllogs;
    }

    /**
     * Builds rows with the same five positional reads, so columns past index 4 in the query are
     * ignored.
     */
    public static ArrayList<TempCalllog> getTempCalllogsHaveMarkNameBySql(String where) {
        ArrayList<TempCalllog> calllogs = new ArrayList<TempCalllog>();
        Cursor cursor = TelSqlAdapter.getInstance()
                .getSqliteDb().rawQuery(where,
                        null);
        int count = cursor.getCount();
        if (count <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TempCalllog calllog = createTempCalllogHaveMarkName(cursor);
            cursor.moveToNext();
            calllogs.add(calllog);
        }
        cursor.close();
        return calllogs;
    }

    private static TempCalllog createTempCalllogHaveMarkName(Cursor cursor) {
        TempCalllog calllog = new TempCalllog();
        calllog._id = cursor.getInt(0);
        calllog.date = cursor.getLong(1);
        calllog.number = cursor.getString(2);
        calllog.operationtype = cursor.getInt(3);
        calllog.datatype = cursor.getInt(4);
        return calllog;
    }

    /**
     * All inserts commit together in one transaction; null entries are skipped, and a row that
     * fails to insert is dropped while the rest still commit.
     */
    public static void insert(ArrayList<TempCalllog> calllogs) {
        TelSqlAdapter.getInstance()
                .getSqliteDb().beginTransaction();
        for (TempCalllog calllog : calllogs) {
            if (calllog == null)
                continue;
            insert(calllog);
        }
        TelSqlAdapter.getInstance()
                .getSqliteDb().setTransactionSuccessful();
        TelSqlAdapter.getInstance()
                .getSqliteDb().endTransaction();
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row.
     */
    public static long insert(TempCalllog calllog) {
        ContentValues values = createContentValues(calllog);
        return TelSqlAdapter.getInstance().getSqliteDb()
                .insert(TABLE_NAME, null,
                        values);
    }

    /**
     * Matches on number and date rather than _id, so every row sharing both gets all five columns
     * overwritten; returns the number of rows changed.
     */
    public static int update(TempCalllog calllog) {
        ContentValues values = createContentValues(calllog);
        return TelSqlAdapter.getInstance().getSqliteDb()
                .update(TABLE_NAME, values,
                        TempCalllogColumns.NUMBER
                                + "=?"  + " and " + TempCalllogColumns.DATE + "=?",
                        new String[]{
                                TelUtils.formatNullStr(calllog.number),
                                String.valueOf(calllog.date)

                        });
    }

    public static void update(String sql) {
        TelSqlAdapter.getInstance().getSqliteDb().execSQL(sql);
    }

    /**
     * The where text is used raw with no bound arguments, and null updates every row; the result
     * is the count of rows changed.
     */
    public static long updateByWhere(String where, int operationType, int datatype) {
        ContentValues updateValues = new ContentValues();
        updateValues.put(TempCalllogColumns.OPERATION_TYPE, operationType);
        updateValues.put(TempCalllogColumns.DATA_TYPE, datatype);
        return TelSqlAdapter.getInstance().getSqliteDb().update(TABLE_NAME, updateValues, where, null);
    }

    public static void delete(String sql) {
        TelSqlAdapter.getInstance().getSqliteDb().execSQL(sql);
    }

    /**
     * 查询出一个结果列 里面是TempCalllog_id
     */
    public static ArrayList<Integer> getTempCalllogIdsBySql(String where) {
        // Only column 0 is read as an int, so the query's first column must be the id.
        ArrayList<Integer> ids = new ArrayList<Integer>();
        Cursor cursor = TelSqlAdapter.getInstance()
                .getSqliteDb().rawQuery(where,
                        null);
        int count = cursor.getCount();
        if (count <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ids.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        return ids;
    }

    /**
     * Column names of the {@code temp_calllog} table.
     */
    public interface TempCalllogColumns {
        /**
         * The primary key.
         * <P>Type: INTEGER</P>
         */
        String _ID = "_id";

        /**
         * The phone number.
         * <P>Type: TEXT</P>
         */
        String NUMBER = "number";

        /**
         * <P>Type: INTEGER</P>
         */
        String OPERATION_TYPE = "operation_type";
        /**
         * Stored as INTEGER from TempCalllog.datatype.
         */
        String DATA_TYPE = "data_type";
        /**
         * The date of the call.
         * <P>Type: INTEGER</P>
         */
        String DATE = "date";
    }

    /**
     * Reports version 0 for this table through TelTableString.
     */
    @Override
    public int getTableVersion() {
        return 0;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCreateTableString() {
        return TEMP_CALLLOG;
    }


}
