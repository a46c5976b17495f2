/*
 * Hands out one EntityDao per database name, first writing defaults into the caller's config and
 * reopening a cached DAO whose database has closed.
 */
package cn.belmenix;

import cn.lite.db.util.ObjectUtils;

import java.util.HashMap;

/**
 * 数据库管理类
 */
public class DbManager2 {
	private static HashMap<String, EntityDao> instances = new HashMap<String, EntityDao>();

	/**
	 * 获取数据库管理对象
	 * @param config 数据库配置
	 * @return 按数据库名称缓存的数据库操作对象
	 */
	public static synchronized EntityDao getInstance(DbConfig config) {
		//检测数据库版本号;如果版本号小于0，则赋值成默认版本号
		if(config.getVersion() < 0)
			config.setVersion(DbConfig.DEFAULT_VERSION);		
		//检测数据库名称
		if(ObjectUtils.isEmpty(config.getDbName()))
			config.setDbName(DbConfig.DEFAULT_NAME);	
		//检测数据库路径
		if(ObjectUtils.isEmpty(config.getDbPath()))
			config.setDbPath(DbConfig.DEFAULT_DIR);
		//创建数据库对象
		if (!instances.containsKey(config.getDbName())) {
			// The cache is keyed by name alone, so a later config with the same name but a
			// different path or version gets the first DAO.
			synchronized (DbManager2.class) {
				if (!instances.containsKey(config.getDbName())) {
					instances.put(config.getDbName(), new EntityDao(config));
				}
			}
		}
		EntityDao entityDao = instances.get(config.getDbName());
		// Reopening replaces the DAO's database and executor in place.
		if(entityDao.isOpen() == false)
			entityDao.ensureOpen();
		return instances.get(config.getDbName());
	}	
}
