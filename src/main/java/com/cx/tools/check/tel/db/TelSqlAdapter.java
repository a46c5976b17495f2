/*
 * Gives the whole process one entry point to the check database. A lazily built singleton opens
 * the helper's writable database once. Its methods either hand SQL and entity lists to the static
 * table classes or count the rows of a raw query. The adapter holds the helper and the open
 * database as shared state. close releases both and clears the singleton, so the next getInstance
 * call builds a new adapter and reopens the database. TelConfig must hold a context before the
 * first getInstance call.
 */
package com.cx.tools.check.tel.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cx.tools.check.tel.TelConfig;
import com.cx.tools.check.tel.entry.TempCalllog;
import com.cx.tools.check.tel.entry.TempContact;
import com.cx.tools.check.tel.entry.TempSms;
import com.cx.tools.check.tel.table.TempCalllogTable;
import com.cx.tools.check.tel.table.TempContactTable;
import com.cx.tools.check.tel.table.TempSmsTable;

import java.util.ArrayList;

/**
 * 数据库操作接口
 *
 */
public class TelSqlAdapter {
    private final static String TAG = TelSqlAdapter.class.getName();
    private static volatile TelSqlAdapter mInstance = null;
    private static Object lock = new Object();
    private TelDBOpenHelper mSqlite = null;
    private SQLiteDatabase mSqliteDb = null;

    /**
     * Throws when TelConfig has no context. If opening the writable database fails, the exception
     * is only logged, mSqliteDb stays null and the helper is kept.
     */
    private TelSqlAdapter() {
        if (TelConfig.getContext() == null) {
            throw new RuntimeException("context init error!");
        }

        if (null == mSqlite) {
            mSqlite = new TelDBOpenHelper(TelConfig.getContext());
        }
        if (null == mSqliteDb) {
            try {
                mSqliteDb = mSqlite.getWritableDatabase();
            } catch (Exception e) {
                Log.i(TAG, "CREATE TABLE android_metadata failed");
                e.printStackTrace();
            }
        }
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked read see a fully built adapter.
     * The second check inside the lock stops two threads that both saw null from building two
     * adapters.
     */
    static public TelSqlAdapter getInstance(){
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new TelSqlAdapter();
                }

            }
        }

        return mInstance;
    }

    /**
     * Reports only whether the helper exists, not whether the database was actually opened.
     */
    public boolean isInited() {
        return mSqlite != null;
    }

    public SQLiteDatabase getSqliteDb() {
        if (!mSqliteDb.isOpen()) {
            synchronized (mSqlite) {
                mSqlite.onOpen(mSqliteDb);
            }
        }
        return mSqliteDb;
    }

    /**
     * Closes the helper's database and drops the references. The next getInstance builds a new
     * adapter and a new helper.
     */
    public void close() {
        // Takes the same lock as getInstance, so closing cannot interleave with another thread
        // creating the singleton. The singleton is cleared only if it is still this adapter.
        synchronized (lock) {
            if (mSqlite != null) {
                mSqlite.close();
            }
            mSqliteDb = null;
            if (mInstance == this) {
                mInstance = null;
            }
        }
    }

    public void batchInsertTempContact(ArrayList<TempContact> contacts) {
        TempContactTable.insert(contacts);
    }

    public void updateTempContact(String sql) {
        TempContactTable.update(sql);
    }

    public long updateTempContactByWhere(String where, int operationType, int dataType) {
        return TempContactTable.updateByWhere(where, operationType, dataType);
    }

    public void deleteTempContacts(String sql) {
        TempContactTable.delete(sql);
    }

    public void batchInsertTempCalllog(ArrayList<TempCalllog> calllogs) {
        TempCalllogTable.insert(calllogs);
    }

    public ArrayList<TempCalllog> getTempCalllogs(String sql) {
        return TempCalllogTable.getTempCalllogsBySql(sql);
    }

    public void updateTempCalllog(String sql) {
        TempCalllogTable.update(sql);
    }

    public void deleteTempCalllogs(String sql) {
        TempCalllogTable.delete(sql);
    }

    public void batchInsertTempSms(ArrayList<TempSms> tempSms) {
        TempSmsTable.insert(tempSms);
    }

    public ArrayList<TempSms> getTempSmss(String sql) {
        return TempSmsTable.getTempSmssBySql(sql);
    }

    public void updateTempSms(String sql) {
        TempSmsTable.update(sql);
    }

    public void deleteTempSmss(String sql) {
        TempSmsTable.delete(sql);
    }

    /**
     * Returns how many rows the query yields, not a value read from them: a query matching five
     * rows gives 5, while a select count(*) query gives 1. It goes through the current singleton's
     * database rather than this instance's fields, and it closes the cursor on both the non-empty
     * and the empty path.
     */
    public int getCount(String sql) {
        int totalSize = 0;
        SQLiteDatabase sqlitedb = TelSqlAdapter.getInstance().getSqliteDb();
        Cursor cursor = sqlitedb.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            totalSize = cursor.getCount();
            cursor.close();
            return totalSize;
        }
        if (cursor != null) {
            cursor.close();
        }
        return totalSize;

    }

    public int getTempContactCountBySql(String sql) {
        return getCount(sql);
    }

    public int getTempSmsCountBySql(String sql) {
        return getCount(sql);
    }

    public int getTempCalllogCountBySql(String sql) {
        return getCount(sql);
    }
}
