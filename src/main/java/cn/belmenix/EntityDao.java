/*
 * Performs entity create, read, update and delete against one SQLite database. Each operation
 * first makes sure the entity's table exists, builds SQL from the entity or class, and runs it
 * through a SqlExecutor bound to the open database. Batch methods wrap their single-entity
 * versions in one transaction, and queries turn the returned cursor into entities. The constructor
 * opens the database at once, and ensureOpen rebuilds the database and executor when the handle
 * has closed.
 */
package cn.belmenix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lite.db.core.TableHelper;
import cn.lite.db.core.SqlExecutor;
import cn.lite.db.table.TableInfo;
import cn.lite.db.util.ResultParser;
import cn.lite.db.util.ObjectUtils;
import cn.lite.db.util.SqlBuilder;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 数据库操作类
 */
public class EntityDao {
	private DbConfig config;
	private SQLiteDatabase database;
	private SqlExecutor executor;

	public EntityDao(DbConfig config) {
		this.config = config;
		openDatabase();
	}

	/**
	 * 打开数据库
	 */
	private void openDatabase() {
		// A fresh helper is built on each open, so a reopen replaces both the database and the
		// executor.
		DbOpenHelper open = new DbOpenHelper(config);
		database = open.getWritableDatabase();
		if (database == null) {
			throw new NullPointerException("创建数据库对象失败");
		} else {
			executor = new SqlExecutor(database);
		}
	}

	public boolean isOpen() {
		return database.isOpen();
	}

	public void ensureOpen() {
		if (isOpen() == false)
			openDatabase();
	}

	/**
	 * 插入实体
	 * 
	 * @param entity
	 *            实体类
	 * @return 插入结果的行id
	 */
	public <T> long insert(T entity) {
		TableHelper.createTableIfNotExists(executor, entity);
		long rowId = executor.insert(SqlBuilder.buildInsertSql(entity));
		TableInfo table = TableHelper.getTable(entity).getTableInfo();
		if (table.hasPrimaryKey()) {
			Field primaryKeyField = table.getPrimaryKeyField();
			primaryKeyField.setAccessible(true);
			try {
				// Writes the returned row id back into the entity's primary key; a failure here is
				// printed and the row id is still returned.
				table.setPrimaryKeyValue(entity, rowId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rowId;
	}

	/**
	 * 插入多个实体
	 * 
	 * @param 待存储实体集合
	 */
	public <T> long insertAll(Collection<T> entityCollection) {
		// Returns -1 for an empty collection or when any insert fails; otherwise it returns the
		// collection size.
		long effect = -1;
		if (ObjectUtils.isEmpty(entityCollection))
			return effect;
		try {
			executor.beginTransaction();
			for (T entity : entityCollection) {
				// Throwing skips setTransactionSuccessful, so the finally block ends the
				// transaction without marking it successful.
				if (insert(entity) == -1)
					throw new SQLException("删除实体失败");
			}
			executor.setTransactionSuccessful();
			effect = entityCollection.size();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			executor.endTransaction();
		}
		return effect;
	}

	/**
	 * 删除单个实体类
	 * 
	 * @param entity
	 *            删除的实体
	 */
	public <T> void delete(T entity) {
		// Entities that ObjectUtils.isEmpty treats as empty are skipped without touching the
		// database.
		if (ObjectUtils.isEmpty(entity))
			return;
		TableHelper.createTableIfNotExists(executor, entity);
		executor.delete(SqlBuilder.buildDeleteSql(entity));
	}

	/**
	 * 删除取多个实体
	 * 
	 * @param 待移除的实体集合
	 */
	public <T> void deleteAll(Collection<T> entityCollection) {
		if (ObjectUtils.isEmpty(entityCollection))
			return;
		// There is no catch here: an exception from delete still ends the transaction unmarked,
		// then reaches the caller.
		try {
			Iterator<T> iterator = entityCollection.iterator();
			executor.beginTransaction();
			while (iterator.hasNext()) {
				T entity = iterator.next();
				delete(entity);
			}
			executor.setTransactionSuccessful();
		} finally {
			executor.endTransaction();
		}
	}

	/**
	 * 更新单个实体类
	 * 
	 * @param entity
	 *            待更新的实体类
	 */
	public <T> void update(T entity) {
		TableHelper.createTableIfNotExists(executor, entity);
		executor.execute(SqlBuilder.buildUpdateSql(entity));
	}

	/**
	 * 更新多个实体类
	 * 
	 * @param entityCollection
	 *            待更新的实体类集合
	 */
	public <T> void updateAll(Collection<T> entityCollection) {
		if (ObjectUtils.isEmpty(entityCollection))
			return;
		try {
			Iterator<T> iterator = entityCollection.iterator();
			executor.beginTransaction();
			while (iterator.hasNext()) {
				T entity = iterator.next();
				update(entity);
			}
			executor.setTransactionSuccessful();
		} finally {
			executor.endTransaction();
		}
	}

	/**
	 * 查询表中所有数据
	 * 
	 * @param 实体类
	 *            类型
	 * @return 结果集
	 */
	public <T> List<T> queryAll(Class<T> clazz) {
		TableHelper.createTableIfNotExists(executor, clazz);
		// Unlike queryOne, this uses execute, which here returns the cursor that ResultParser
		// turns into a list.
		Cursor cursor = executor.execute(SqlBuilder.buildSelectAllSql(clazz));
		return ResultParser.parseList(cursor, clazz);
	}

	/**
	 * 根据主键，查询一行数据
	 * 
	 * @param 实体类
	 *            类型
	 * @return 结果
	 */
	public <T> T queryOne(Class<T> clazz, String primaryKey) {
		TableHelper.createTableIfNotExists(executor, clazz);
		Cursor cursor = executor.query(SqlBuilder.buildSelectByIdSql(clazz, primaryKey));
		return ResultParser.parseEntity(cursor, clazz);
	}
}
