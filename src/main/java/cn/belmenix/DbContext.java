/*
 * Wraps an Android context so database files go to the directory set in DbConfig rather than the
 * app's own database folder. getDatabasePath builds the full file path, adding the storage root
 * when the configured path lacks it, and creates any missing parent directories. Both
 * openOrCreateDatabase overloads then open that file directly. When the configured path is empty,
 * every call falls back to the wrapped context.
 */
package cn.belmenix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.lite.db.util.ObjectUtils;

import java.io.File;

/**
 * @ClassName: DbContext
 * @Description: 上下文构造器
 * 
 */
public class DbContext extends ContextWrapper {
	private DbConfig config;

	public DbContext(Context base, DbConfig config) {
		super(base);
		this.config = config;
	}

	/**
	 * 获得数据库路径，如果父级目录不存在，则创建目录
	 */
	@Override
	public File getDatabasePath(String name) {
		// 未配置数据库路径时使用默认路径
		if (ObjectUtils.isEmpty(config.getDbPath()))
			return super.getDatabasePath(name);
		// Example: with storage root /storage/emulated/0 and path /BelmeNix/, no storage segment
		// appears in "//BelmeNix//", so the result is /storage/emulated/0/BelmeNix/Tiger.db.
		String storagePath = getStoragePath();
		String[] storageDirs;
		if (storagePath.startsWith("/"))
			storageDirs = storagePath.substring(1).split("/");
		else
			storageDirs = storagePath.split("/");
		// 判断配置的路径是否已包含存储目录
		boolean containsStorage = false;
		for (String dir : storageDirs) {
			// Padding both sides with slashes matches whole segments only, so a storage dir "0"
			// does not match a configured "/a0/".
			if (("/" + config.getDbPath() + "/").contains("/" + dir + "/")) {
				containsStorage = true;
				break;
			}
		}
		String dbPath = config.getDbPath();
		if (!containsStorage)
			dbPath = storagePath + config.getDbPath();
		if (!config.getDbPath().endsWith("/"))
			dbPath = dbPath + "/";
		String dbFilePath = dbPath + config.getDbName();
		// 判断目录是否存在，不存在则创建该目录
		createDirectory(dbFilePath);
		return new File(dbFilePath);
	}

	/**
	 * 创建父级目录
	 */
	private void createDirectory(String dbPath) {
		// Recurses upward until it reaches a directory that exists, then creates each missing
		// level on the way back down, so parents always exist before their children.
		String parentDir = getParentPath(dbPath);
		File dirFile = new File(parentDir);
		if (!dirFile.exists()) {
			createDirectory(parentDir);
			dirFile.mkdir();
		}
	}

	/**
	 * 获得父级目录名
	 */
	public static String getParentPath(String path) {
		// Strips one trailing slash, then cuts at the last slash: /a/b/ gives /a, and /a gives /,
		// which stops the recursion in createDirectory.
		if (path.equals("/"))
			return path;
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		path = path.substring(0, path.lastIndexOf("/"));
		if (path.equals(""))
			path = "/";
		return path;
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
		// With a configured path, mode and factory are ignored and the file from getDatabasePath
		// is opened.
		if (ObjectUtils.isEmpty(config.getDbPath()))
			return super.openOrCreateDatabase(name, mode, factory);
		else
			return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name),
					null);
	}

	@Override
	@SuppressLint("NewApi")
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		if (ObjectUtils.isEmpty(config.getDbPath()))
			return super
					.openOrCreateDatabase(name, mode, factory, errorHandler);
		else
			return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name),
					null);
	}

	// 获取SDCard的目录路径功能
	public String getStoragePath() {
		boolean isSDCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (isSDCardExist) // 判断是否存在sd卡
			return Environment.getExternalStorageDirectory().getPath();
		else
			return getFilesDir().getParent();
	}
}
