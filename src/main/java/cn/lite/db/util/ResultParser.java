/*
 * Turns cursor rows into entities of a given class, using the column list that TableHelper caches
 * for that class. parseList reads every row and parseEntity reads only the first. Both close the
 * cursor in a finally, even when a row fails, and a null cursor gives an empty list or null.
 */
package cn.lite.db.util;

import android.database.Cursor;

import cn.lite.db.core.TableHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 把结果集的行还原成实体：按字段名取同名列，实体需有无参构造方法。读完后关闭结果集
 */
public class ResultParser {

	public static <T> ArrayList<T> parseList(Cursor cursor, Class<T> clazz) {
		ArrayList<T> list = new ArrayList<T>();
		if (cursor == null)
			return list;
		try {
			while (cursor.moveToNext())
				list.add(parseRow(cursor, clazz));
		} finally {
			cursor.close();
		}
		return list;
	}

	public static <T> T parseEntity(Cursor cursor, Class<T> clazz) {
		if (cursor == null)
			return null;
		try {
			return cursor.moveToFirst() ? parseRow(cursor, clazz) : null;
		} finally {
			cursor.close();
		}
	}

	private static <T> T parseRow(Cursor cursor, Class<T> clazz) {
		try {
			// The class needs a no-argument constructor, private allowed; without one the failure
			// surfaces as the IllegalStateException below.
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			T entity = constructor.newInstance();
			for (Field field : TableHelper.getTable(clazz).getTableInfo().getColumns()) {
				int index = cursor.getColumnIndex(field.getName());
				// A field with no column of the same name in the result keeps the value its
				// constructor gave it.
				if (index < 0)
					continue;
				Class<?> type = field.getType();
				// Values are decoded by field type: a boolean is true for any nonzero integer,
				// which matches the 1/0 that SqlBuilder stores, a byte is narrowed from getInt,
				// and any other type is read as a string.
				if (cursor.isNull(index)) {
					// SQL NULL leaves a primitive field at its default, such as 0 or false,
					// because a primitive cannot hold null.
					if (!type.isPrimitive())
						field.set(entity, null);
				} else if (type == int.class || type == Integer.class)
					field.set(entity, cursor.getInt(index));
				else if (type == long.class || type == Long.class)
					field.set(entity, cursor.getLong(index));
				else if (type == short.class || type == Short.class)
					field.set(entity, cursor.getShort(index));
				else if (type == byte.class || type == Byte.class)
					field.set(entity, (byte) cursor.getInt(index));
				else if (type == boolean.class || type == Boolean.class)
					field.set(entity, cursor.getInt(index) != 0);
				else if (type == float.class || type == Float.class)
					field.set(entity, cursor.getFloat(index));
				else if (type == double.class || type == Double.class)
					field.set(entity, cursor.getDouble(index));
				else
					field.set(entity, cursor.getString(index));
			}
			return entity;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read " + clazz.getName() + " from the row", e);
		}
	}
}
