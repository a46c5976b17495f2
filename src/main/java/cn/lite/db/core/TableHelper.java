/*
 * Keeps one TableHelper, and so one reflected TableInfo, per entity class in a static map, so each
 * class's fields are scanned once. createTableIfNotExists builds and runs CREATE TABLE IF NOT
 * EXISTS for that mapping, so repeated calls leave an existing table as it is.
 */
package cn.lite.db.core;

import cn.lite.db.table.TableInfo;
import cn.lite.db.util.SqlBuilder;

import java.util.HashMap;

/**
 * 按实体类缓存表映射，并在首次使用时建表
 */
public class TableHelper {
	private static final HashMap<Class<?>, TableHelper> tables = new HashMap<Class<?>, TableHelper>();

	private final TableInfo tableInfo;

	private TableHelper(Class<?> clazz) {
		tableInfo = new TableInfo(clazz);
	}

	/**
	 * @param entityOrClass 实体对象或实体类
	 */
	public static synchronized TableHelper getTable(Object entityOrClass) {
		// Takes an entity or its Class, so getTable(user) and getTable(User.class) share one
		// cached entry.
		Class<?> clazz = entityOrClass instanceof Class ? (Class<?>) entityOrClass : entityOrClass.getClass();
		TableHelper table = tables.get(clazz);
		if (table == null) {
			table = new TableHelper(clazz);
			tables.put(clazz, table);
		}
		return table;
	}

	public TableInfo getTableInfo() {
		return tableInfo;
	}

	public static void createTableIfNotExists(SqlExecutor executor, Object entityOrClass) {
		executor.execute(SqlBuilder.buildCreateTableSql(getTable(entityOrClass).getTableInfo()));
	}
}
