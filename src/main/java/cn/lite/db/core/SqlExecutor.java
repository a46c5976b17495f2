/*
 * Runs SqlBuilder statements against one SQLiteDatabase, passing values as bound parameters.
 * Writes are compiled to a SQLiteStatement, bound by compile, run once and closed in a finally.
 * Queries go through rawQuery with every arg turned into a string. The transaction methods only
 * forward to the database, so callers pair begin with end in a finally and mark success in
 * between.
 */
package cn.lite.db.core;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.lite.db.util.SqlBuilder.Statement;

/**
 * 执行 SqlBuilder 生成的语句，值以绑定参数传入
 */
public class SqlExecutor {
	private final SQLiteDatabase database;

	public SqlExecutor(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * @return 新行的行 id，失败返回 -1
	 */
	public long insert(Statement statement) {
		SQLiteStatement compiled = compile(statement);
		try {
			// executeInsert yields the new rowid; an SQL error is logged and turned into -1, which
			// TableInfo.setPrimaryKeyValue skips.
			return compiled.executeInsert();
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} finally {
			compiled.close();
		}
	}

	/**
	 * @return 删除的行数
	 */
	public int delete(Statement statement) {
		return update(statement);
	}

	/**
	 * 查询语句返回结果集；其它语句（建表、更新）直接执行，返回 null
	 */
	public Cursor execute(Statement statement) {
		// Only SQL that starts with SELECT, in any case, counts as a query; CREATE TABLE and
		// UPDATE run as writes and their row count is dropped.
		if (statement.isQuery())
			return query(statement);
		update(statement);
		return null;
	}

	public Cursor query(Statement statement) {
		String[] args = new String[statement.args.length];
		// rawQuery takes only strings, so each non-null arg goes through String.valueOf, e.g. Long
		// 5 becomes "5".
		for (int i = 0; i < args.length; i++)
			args[i] = statement.args[i] == null ? null : String.valueOf(statement.args[i]);
		return database.rawQuery(statement.sql, args);
	}

	public void beginTransaction() {
		database.beginTransaction();
	}

	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	public void endTransaction() {
		database.endTransaction();
	}

	private int update(Statement statement) {
		SQLiteStatement compiled = compile(statement);
		try {
			return compiled.executeUpdateDelete();
		} finally {
			compiled.close();
		}
	}

	private SQLiteStatement compile(Statement statement) {
		SQLiteStatement compiled = database.compileStatement(statement.sql);
		// Parameters are numbered from 1, so args[0] binds to index 1. Float and Double bind as
		// REAL, other Numbers as INTEGER, null as NULL, and anything else through toString.
		for (int i = 0; i < statement.args.length; i++) {
			Object value = statement.args[i];
			if (value == null)
				compiled.bindNull(i + 1);
			else if (value instanceof Float || value instanceof Double)
				compiled.bindDouble(i + 1, ((Number) value).doubleValue());
			else if (value instanceof Number)
				compiled.bindLong(i + 1, ((Number) value).longValue());
			else
				compiled.bindString(i + 1, value.toString());
		}
		return compiled;
	}
}
