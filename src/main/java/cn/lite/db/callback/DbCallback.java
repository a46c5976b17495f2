/*
 * Hooks that a database owner calls when the SQLite database is created or upgraded.
 */
package cn.lite.db.callback;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库创建、升级回调
 */
public interface DbCallback {
	void onCreate(SQLiteDatabase db);

	void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
