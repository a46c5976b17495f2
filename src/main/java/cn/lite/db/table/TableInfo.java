/*
 * Reflects an entity class into a table description: the simple class name as table name, one
 * column per supported declared field, and the @PrimaryKey field with its autoIncrement flag.
 * SqlBuilder reads it to write SQL, and ResultParser reads it to fill entities; both use the Field
 * objects kept here.
 */
package cn.lite.db.table;

import cn.belmenix.core.annotation.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 实体类与表的映射：类名为表名，字段名为列名，@PrimaryKey 字段为主键
 */
public class TableInfo {
	private final String tableName;
	private final List<Field> columns = new ArrayList<Field>();
	private Field primaryKeyField;
	private boolean autoIncrement;

	public TableInfo(Class<?> clazz) {
		tableName = clazz.getSimpleName();
		for (Field field : clazz.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			// Only fields declared on the class itself are seen, not inherited ones. A @PrimaryKey
			// field whose type columnType rejects is skipped too, which leaves the table with no
			// key.
			if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
					|| columnType(field.getType()) == null)
				continue;
			// Made accessible so that SqlBuilder and ResultParser can read and write private
			// fields.
			field.setAccessible(true);
			columns.add(field);
			PrimaryKey key = field.getAnnotation(PrimaryKey.class);
			// If several fields carry @PrimaryKey, the last one visited wins.
			if (key != null) {
				primaryKeyField = field;
				autoIncrement = key.autoIncrement();
			}
		}
	}

	/**
	 * SQLite 列类型；不支持的字段类型返回 null，不映射为列
	 */
	public static String columnType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class)
			return "INTEGER";
		if (type == float.class || type == Float.class || type == double.class || type == Double.class)
			return "REAL";
		if (type == String.class)
			return "TEXT";
		return null;
	}

	public String getTableName() {
		return tableName;
	}

	public List<Field> getColumns() {
		return columns;
	}

	public boolean hasPrimaryKey() {
		return primaryKeyField != null;
	}

	public Field getPrimaryKeyField() {
		return primaryKeyField;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	/**
	 * 把插入得到的行 id 写回自增主键；非自增主键的值由实体自己给出，保持不变
	 */
	public void setPrimaryKeyValue(Object entity, long rowId) throws Exception {
		// A negative rowId is the -1 that SqlExecutor.insert returns on failure. An int or Integer
		// key gets the value narrowed to int; any other key type gets a boxed long, e.g. rowId 42
		// becomes Long 42.
		if (!autoIncrement || rowId < 0)
			return;
		Class<?> type = primaryKeyField.getType();
		if (type == int.class || type == Integer.class)
			primaryKeyField.set(entity, (int) rowId);
		else
			primaryKeyField.set(entity, rowId);
	}
}
