package com.cx.tools.check.tel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens the database named and versioned by TelTableManager. A rise in DB_VERSION is handled by
 * onUpgrade.
 */
public class TelDBOpenHelper extends SQLiteOpenHelper{
    private final static String TAG = TelDBOpenHelper.class.getSimpleName();

    public TelDBOpenHelper(Context context) {
        super(context, TelTableManager.DB_NAME, null, TelTableManager.DB_VERSION);
    }

    private void createTable(SQLiteDatabase db) {
        try {
            // 4096 * 4 = 16384-byte pages. Errors here and in table creation are printed and rethrown,
            // so onCreate fails and the version is not recorded.
            db.setPageSize(4096 * 4);
            TelTableManager.createAllTables(db);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void onUpgradeDb(SQLiteDatabase db) {
        try {
            TelTableManager.onUpgrade(db, true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        // This runs only if the version-based drop succeeded.
        createTable(db);
    }

    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "TelDBOpenHelper,onCreate");
        createTable(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "TelDBOpenHelper,onUpgrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
        onUpgradeDb(db);
    }
}
