/*
 * Holds the settings for opening one database: the Android context, target directory, file name,
 * schema version and the callback told about creation or upgrade. The manager fills empty or
 * negative values with the static defaults before the helper and context wrapper read them.
 */
package cn.belmenix;

import android.content.Context;

import cn.lite.db.callback.DbCallback;
import cn.lite.db.callback.DefaultDbCallback;

/**
 * @describe 数据库信息配置对象
 */
public final class DbConfig {
	public static int DEFAULT_VERSION = 1;
	public static String DEFAULT_NAME = "Tiger.db";
	public static String DEFAULT_DIR = "/BelmeNix/";
	private Context context;
	private String dbPath = DbConfig.DEFAULT_DIR;
	private String dbName = DbConfig.DEFAULT_NAME;
	private int dbVersion = DbConfig.DEFAULT_VERSION;
	private DbCallback callback;

	/**
	 * Path and name are taken straight from the arguments, even when null or empty. The version
	 * keeps DEFAULT_VERSION until setVersion is called, and a DefaultDbCallback is installed.
	 */
	public DbConfig(Context context, String dbPath, String dbName) {
		super();		
		this.context = context;
		this.dbPath = dbPath;
		this.dbName = dbName;				
		this.callback = new DefaultDbCallback();		
	}

	public Context getContext() {
		return context;
	}
	
	public String getDbPath() {
		return dbPath;
	}

	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public int getVersion() {
		return dbVersion;
	}
	
	public void setVersion(int version) {
		this.dbVersion = version;
	}

	public DbCallback getCallback() {
		return callback;
	}

	public void setCallback(DbCallback callback)  {
		this.callback = callback;
	}
}
