package com.yc.cbaselib.utils.file;

import android.content.Context;

import com.yc.cbaselib.utils.exception.NoContextException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * File helpers on absolute paths, plus the storage areas: internal() after context() is called,
 * and sdcard.
 */
public class FileUtil {

	private static InternalFileUtil sInternal;

	public static final Sdcard sdcard = new Sdcard();

	public static void context(Context c) {
		sInternal = new InternalFileUtil(c);
	}

	public static InternalFileUtil internal() {
		if (sInternal == null) throw new NoContextException();
		return sInternal;
	}

	/**
	 * The part after the last "/", e.g. "a.png" for "/b/img/a.png".
	 */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * The part before the last "/", with or without the "/" at its end.
	 */
	public static String getDirectoryPath(String path, boolean withEndSeparator) {
		int end = path.lastIndexOf('/');
		return end < 0 ? "" : path.substring(0, withEndSeparator ? end + 1 : end);
	}

	public static boolean isAbsoluteFileExist(String path) {
		return new File(path).exists();
	}

	public static boolean isAbsoluteFileExist(String dir, String name) {
		return new File(dir, name).exists();
	}

	public static boolean isDirectory(String path) {
		return new File(path).isDirectory();
	}

	/**
	 * Creates the file, and its directory if missing; null when it can't be created.
	 */
	public static File createAbsoluteFile(String dir, String name) {
		File file = new File(dir, name);
		try {
			file.getParentFile().mkdirs();
			file.createNewFile();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean removeAbsoluteFile(String dir, String name) {
		return new File(dir, name).delete();
	}

	public static class Sdcard {

		/**
		 * Creates the file at its full size up front; null when it can't be created.
		 */
		public File createFile(String dir, String name, long size) {
			File file = createAbsoluteFile(dir, name);
			if (file == null) return null;
			try {
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				try {
					raf.setLength(size);
				} finally {
					raf.close();
				}
				return file;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
