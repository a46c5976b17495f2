/*
 * Runs SQL statements one at a time on a single background HandlerThread. addSql queues a
 * statement and, when no drain is in progress, posts one message; the handler thread then removes
 * and executes statements until the queue is empty. Both sides lock mSqlList itself, and
 * mExecSqlBoolean records whether a drain is pending, so a burst of adds posts only one message.
 * getInstance builds one shared instance, and only the database passed on the first call is used.
 */
package com.priravia.wanliu.puse.download;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppDbHelper {
    private static volatile AppDbHelper instance;
    private final int MSG_EXEC_SQL = 1;
    private HandlerThread mHandlerThread;
    private Handler mSubThreadHandler = null;
    private SQLiteDatabase db;
    private ArrayList<String> mSqlList;
    /**
     * True from the moment addSql posts a message until execSql finds the queue empty; it is
     * always changed while holding the mSqlList lock.
     */
    private AtomicBoolean mExecSqlBoolean;

    private AppDbHelper(SQLiteDatabase db) {
        mHandlerThread = new HandlerThread(AppDbHelper.class.getSimpleName());
        mHandlerThread.start();
        mSubThreadHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                AppDbHelper.this.handleMessage(msg);
            }
        };
        this.db = db;
        mExecSqlBoolean = new AtomicBoolean(false);
        mSqlList = new ArrayList<>();
    }

    /**
     * Removes the head under the lock but executes it outside the lock, so addSql callers are not
     * blocked during database work; a failing statement is printed and skipped, then the method
     * calls itself for the next one without posting a new message.
     */
    private void execSql() {
        String sql;
        synchronized (mSqlList) {
            if (mSqlList.size() == 0) {
                return;
            }

            sql = mSqlList.remove(0);
        }
        if (db != null) {
            try {
                db.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The flag is cleared under the same lock addSql uses to test it, so a concurrent add is
        // either seen here or finds the flag false and posts a new message.
        synchronized (mSqlList) {
            if (mSqlList.size() == 0) {
                mExecSqlBoolean.set(false);
                return;
            }
        }

        execSql();
    }

    /**
     * Double-checked creation; the db argument is ignored once the instance exists.
     */
    public static AppDbHelper getInstance(SQLiteDatabase db) {
        if (instance == null) {
            synchronized (AppDbHelper.class) {
                if (instance == null) {
                    instance = new AppDbHelper(db);
                }
            }
        }
        return instance;
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_EXEC_SQL:
                execSql();
                break;
        }
    }

    public void addSql(String sql) {
        if (!TextUtils.isEmpty(sql)) {
            synchronized (mSqlList) {
                // Only a repeat of the newest still-pending statement is dropped: adding "A" twice
                // while the first "A" waits keeps one, but once it has been removed for execution
                // a second "A" is queued.
                String lastSql = mSqlList.size() == 0 ? "" : mSqlList.get(mSqlList.size() - 1);

                if (!sql.equals(lastSql)) {
                    mSqlList.add(sql);
                    if (!mExecSqlBoolean.get()) {
                        mExecSqlBoolean.set(true);
                        mSubThreadHandler.sendEmptyMessage(MSG_EXEC_SQL);
                    }
                }
            }
        }
    }
}
