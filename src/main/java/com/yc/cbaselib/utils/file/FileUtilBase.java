package com.yc.cbaselib.utils.file;

/**
 * A storage area (FileUtil.internal()) that makes its directories and full paths.
 */
public abstract class FileUtilBase {

	/**
	 * Creates the directory if missing and returns its absolute path.
	 */
	public abstract String createDir(String dirName);

	public abstract String getFullPath(String subDir, String fileName);
}
