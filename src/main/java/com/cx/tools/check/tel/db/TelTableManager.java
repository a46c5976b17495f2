/*
 * Defines the set of tables in the check database, derives the database version from their
 * per-table versions, and creates, drops and re-records those tables. The open helper calls
 * createAllTables on creation, and onUpgrade followed by createAllTables on upgrade. A version
 * table stores each table's name and version. An upgrade therefore drops only the tables whose
 * recorded version differs from the current one, or that are no longer defined.
 */
package com.cx.tools.check.tel.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cx.tools.check.tel.table.TablesNameVersionTable;
import com.cx.tools.check.tel.table.TempCalllogTable;
import com.cx.tools.check.tel.table.TempContactTable;
import com.cx.tools.check.tel.table.TempSmsTable;

import java.util.HashMap;
import java.util.Map;

public class TelTableManager {
    private static final String TAG = TelTableManager.class.getName();
    public  static  final String DB_NAME = "check.db";
    public static TelTableManager mInstance = null;

    protected static TablesNameVersionTable mTablesNameVersionTable = new TablesNameVersionTable();
    protected static TempContactTable mTempContactTable = new TempContactTable();
    protected static TempCalllogTable mTempCalllogTable = new TempCalllogTable();
    protected static TempSmsTable mTempSmsTable = new TempSmsTable();
    private static final TelTableString[] mTables = new TelTableString[]{
            mTablesNameVersionTable,
            mTempContactTable,
            mTempCalllogTable,
            mTempSmsTable,
    };

    private static HashMap<String, Integer> mTableName2VersionMap = new HashMap<>();
    /**
     * DB_VERSION = 3 + the sum of the table versions; all four are at version 0, giving 3. Raising any
     * table version raises DB_VERSION and triggers onUpgrade. Lowering one makes SQLiteOpenHelper
     * call onDowngrade.
     */
    private static int mTotalVersion = 3;
    public static final int DB_VERSION;
    static {
        // This block must stay below mTables and mTableName2VersionMap in the source, because
        // static initializers run in textual order and the loop reads both.
        for (int i = 0; i < mTables.length; ++i) {
            mTotalVersion += mTables[i].getTableVersion();
            mTableName2VersionMap.put(mTables[i].getTableName(), mTables[i].getTableVersion());
        }
        DB_VERSION = mTotalVersion;
    }
    private TelTableManager() {
    }

    public static TelTableManager getInstance() {
        if (mInstance == null) {
            mInstance = new TelTableManager();
        }
        return mInstance;
    }

    private static HashMap<String, Integer> loadHistoryTablesVersion(SQLiteDatabase db) {
        Log.d(TAG, "loadHistoryTablesVersion");
        return TablesNameVersionTable.loadTablesInfo(db);
    }

    public static void createAllTables(SQLiteDatabase db) {
        Log.d(TAG, "createAllTables");
        // The version table is created before the loop so that the clear and save calls have a
        // table to write the current versions into.
        db.execSQL(new TablesNameVersionTable().getCreateTableString());
        TablesNameVersionTable.clearTablesInfo(db);
        TablesNameVersionTable.saveTablesInfo(mTableName2VersionMap, db);
        for (int i = 0; i < mTables.length; i++) {
            db.execSQL(mTables[i].getCreateTableString());
        }
    }

    public static void deleteAllTables(SQLiteDatabase db) {
        Log.d(TAG, "deleteAllTables");
        for(int i = 0; i < mTables.length; i++) {
            db.execSQL("drop table if exists " + mTables[i].getTableName());
        }
    }

    /**
     * Example: the recorded versions are {A: 0, B: 1} and the current map holds B at 0, so B is
     * dropped and A is kept. A recorded table that is missing from the current map is dropped too.
     * With no recorded versions at all, every defined table is dropped. Tables that are defined
     * but not recorded are left alone here. Afterwards the version records are rewritten from the
     * current map.
     */
    public static void onUpgrade(SQLiteDatabase db, boolean isUpgrade) {
        HashMap<String, Integer> historyTables = loadHistoryTablesVersion(db);
        Log.d(TAG, "onUpgrade:" + historyTables);
        if (null == historyTables || historyTables.size() <= 0) {
            deleteAllTables(db);
        } else {
            for (Map.Entry<String, Integer> tables : historyTables.entrySet()) {
                String tableName = tables.getKey();
                int tableVersion = tables.getValue();
                if (mTableName2VersionMap.containsKey(tableName)) {
                    if (tableVersion != mTableName2VersionMap.get(tableName)) {
                        db.execSQL("drop table if exists " + tableName);
                        Log.d(TAG, "delete table:" + tableName);
                    }
                } else {
                    db.execSQL("drop table if exists " + tableName);
                    Log.d(TAG, "delete table:" + tableName);
                }
            }
        }
        TablesNameVersionTable.clearTablesInfo(db);
        TablesNameVersionTable.saveTablesInfo(mTableName2VersionMap, db);
    }
}
