/*
 * Keeps a name-to-version table in a SQLite database that the caller passes in: loadTablesInfo
 * reads every row into a map, saveTablesInfo inserts each map entry, and clearTablesInfo deletes
 * all rows. Through TelTableString it reports its own name, version 0 and its create statement.
 */
package com.cx.tools.check.tel.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cx.tools.check.tel.db.TelTableString;

import java.util.HashMap;
import java.util.Map;

public class TablesNameVersionTable implements TelTableString {
    /**
     * The name is the primary key, so saving a name that is already stored fails for that row.
     * SQLiteDatabase.insert reports this by returning -1 rather than throwing, so to replace
     * versions, call clearTablesInfo first.
     */
    private static final String TABLE_NAME_VERSION = "create table if not exists TABLE_NAME_VERSION(name TEXT PRIMARY KEY, version INTEGER );";

    public static HashMap<String, Integer> loadTablesInfo(SQLiteDatabase db) {
        // The map is created at the start of the try, so the caller gets an empty map for an empty
        // table, or the rows read so far if reading throws.
        HashMap<String, Integer> result = null;
        try {
            result = new HashMap<String, Integer>();
            Cursor c = db.rawQuery("select * from TABLE_NAME_VERSION", null);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
            // skipped.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                result.put(c.getString(c.getColumnIndex("name")), c.getInt(c.getColumnIndex("version")));
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean saveTablesInfo(HashMap<String, Integer> result, SQLiteDatabase db) {
        // Returns false for a null or empty map without touching the database.
        if (result == null || result.size() == 0)
            return false;
        try {
            for (Map.Entry<String, Integer> entry : result.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("name", entry.getKey());
                values.put("version", entry.getValue());
                db.insert("TABLE_NAME_VERSION", null,
                        values);
            }
            // Returns true even when single inserts fail, because insert signals failure through
            // its return value, which is ignored here.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean clearTablesInfo(SQLiteDatabase db) {
        try {
            // A null where clause deletes every row.
            db.delete("TABLE_NAME_VERSION", null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getTableVersion() {
        return 0;
    }

    @Override
    public String getTableName() {
        return "TABLE_NAME_VERSION";
    }

    @Override
    public String getCreateTableString() {
        return TABLE_NAME_VERSION;
    }

}
