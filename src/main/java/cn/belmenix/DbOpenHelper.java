/*
 * Connects SQLiteOpenHelper to DbConfig. The helper runs against a DbContext so the file lands at
 * the configured path, and creation and upgrade are passed on to the config's callback.
 */
package cn.belmenix;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 打开数据库辅助类
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	private SQLiteDatabase writableDb = null;
	private DbConfig config;

	/**
	 * @param config 数据库配置
	 */
	public DbOpenHelper(DbConfig config) {
		super(new DbContext(config.getContext(), config), config.getDbName(), null, config.getVersion());
		this.config = config;
	}
	

	@Override
	public SQLiteDatabase getWritableDatabase() {
		// writableDb is set only inside onCreate or onUpgrade, which the first super call
		// triggers; after that, the stored handle is returned without asking the superclass.
		if (writableDb != null)	
			return writableDb;
		else
			return super.getWritableDatabase();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		writableDb = db;
		if (config.getCallback() != null) {
			config.getCallback().onCreate(db);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
	 * .SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		writableDb = db;
		if (config.getCallback() != null) {
			config.getCallback().onUpgrade(db, oldVersion, newVersion);
		}
	}

}
