/*
 * No-op DbCallback: both hooks return at once, so an upgrade neither migrates nor drops any table.
 */
package cn.lite.db.callback;

import android.database.sqlite.SQLiteDatabase;

/**
 * 默认回调：表在首次使用时由 TableHelper 创建，这里无需处理
 */
public class DefaultDbCallback implements DbCallback {
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
