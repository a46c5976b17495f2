/*
 * Builds CREATE, INSERT, UPDATE, DELETE and SELECT statements from the TableInfo that TableHelper
 * caches for an entity class. Table and column names are written into the SQL text, while each
 * value travels in Statement.args in the same order as its ? placeholder. The builders that use
 * the key go through keyedTable, so a class without a usable @PrimaryKey field fails before any
 * SQL is built.
 */
package cn.lite.db.util;

import cn.lite.db.core.TableHelper;
import cn.lite.db.table.TableInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 由实体生成 SQL 语句；值不拼入 SQL，而是作为绑定参数随语句一起交给 SqlExecutor
 */
public class SqlBuilder {

	/**
	 * SQL 语句及其绑定参数
	 */
	public static final class Statement {
		public final String sql;
		public final Object[] args;

		Statement(String sql, List<Object> args) {
			this.sql = sql;
			// The list is copied into a new array, so later changes to the builder's list do not
			// reach the statement.
			this.args = args.toArray();
		}

		public boolean isQuery() {
			// Compares the first six characters without regard to case; SQL shorter than six
			// characters is not a query.
			return sql.regionMatches(true, 0, "SELECT", 0, 6);
		}
	}

	public static Statement buildCreateTableSql(TableInfo table) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.getTableName()).append(" (");
		String separator = "";
		for (Field field : table.getColumns()) {
			// Columns follow the order of getColumns. For example, class User with
			// @PrimaryKey(autoIncrement = true) long id and String name gives CREATE TABLE IF NOT
			// EXISTS User (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT).
			sql.append(separator).append(field.getName()).append(' ').append(TableInfo.columnType(field.getType()));
			if (field == table.getPrimaryKeyField())
				sql.append(table.isAutoIncrement() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			separator = ", ";
		}
		return new Statement(sql.append(")").toString(), new ArrayList<Object>());
	}

	/**
	 * 自增主键不写入，由数据库生成
	 */
	public static Statement buildInsertSql(Object entity) {
		TableInfo table = TableHelper.getTable(entity).getTableInfo();
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field field : table.getColumns()) {
			// Leaving out the autoincrement key lets SQLite assign it; for User this gives INSERT
			// INTO User (name) VALUES (?) with args [name].
			if (field == table.getPrimaryKeyField() && table.isAutoIncrement())
				continue;
			// args grows by one per written column, so an empty list marks the first column, which
			// needs no separator.
			if (args.size() > 0) {
				columns.append(", ");
				marks.append(", ");
			}
			columns.append(field.getName());
			marks.append('?');
			args.add(valueOf(field, entity));
		}
		String sql = "INSERT INTO " + table.getTableName() + " (" + columns + ") VALUES (" + marks + ")";
		return new Statement(sql, args);
	}

	public static Statement buildDeleteSql(Object entity) {
		TableInfo table = keyedTable(entity);
		List<Object> args = new ArrayList<Object>();
		args.add(valueOf(table.getPrimaryKeyField(), entity));
		return new Statement("DELETE FROM " + table.getTableName() + whereKey(table), args);
	}

	public static Statement buildUpdateSql(Object entity) {
		TableInfo table = keyedTable(entity);
		StringBuilder sql = new StringBuilder("UPDATE ").append(table.getTableName()).append(" SET ");
		List<Object> args = new ArrayList<Object>();
		for (Field field : table.getColumns()) {
			if (field == table.getPrimaryKeyField())
				continue;
			sql.append(args.isEmpty() ? "" : ", ").append(field.getName()).append(" = ?");
			args.add(valueOf(field, entity));
		}
		// The key value goes last so it matches the ? in the WHERE clause, e.g. UPDATE User SET
		// name = ? WHERE id = ? with args [name, id].
		args.add(valueOf(table.getPrimaryKeyField(), entity));
		return new Statement(sql.append(whereKey(table)).toString(), args);
	}

	public static Statement buildSelectAllSql(Class<?> clazz) {
		return new Statement("SELECT * FROM " + TableHelper.getTable(clazz).getTableInfo().getTableName(),
				new ArrayList<Object>());
	}

	public static Statement buildSelectByIdSql(Class<?> clazz, String primaryKey) {
		TableInfo table = keyedTable(clazz);
		List<Object> args = new ArrayList<Object>();
		args.add(primaryKey);
		return new Statement("SELECT * FROM " + table.getTableName() + whereKey(table), args);
	}

	private static TableInfo keyedTable(Object entityOrClass) {
		TableInfo table = TableHelper.getTable(entityOrClass).getTableInfo();
		if (!table.hasPrimaryKey())
			throw new IllegalArgumentException(table.getTableName() + " has no @PrimaryKey field");
		return table;
	}

	private static String whereKey(TableInfo table) {
		return " WHERE " + table.getPrimaryKeyField().getName() + " = ?";
	}

	private static Object valueOf(Field field, Object entity) {
		try {
			Object value = field.get(entity);
			// Booleans are stored as 1L or 0L, which SqlExecutor binds as INTEGER and ResultParser
			// reads back as true when nonzero.
			if (value instanceof Boolean)
				return ((Boolean) value) ? 1L : 0L;
			return value;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
