package com.cx.tools.logupload;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import java.util.Enumeration;
import java.util.HashSet;

/**
 * 日志压缩。返回值：0 成功，1 无需压缩，2 压缩失败
 */
public class CXZipUtil {

	public static final byte ZIP_SUCCESS = 0;
	public static final byte ZIP_NOTHING = 1;
	public static final byte ZIP_FAILED = 2;

	/**
	 * Zips the *.log files of a package log directory into operate.zip there and deletes them.
	 * A zip left by a failed upload keeps its entries; a file of the same name replaces one.
	 */
	public static byte zipOptLogFile(File pkgDir) {
		File[] logs = pkgDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile() && file.getName().endsWith(LogUPConfig.CACHESUFFIXNAME);
			}
		});
		return zip(pkgDir, LogUPConfig.ZIP_OPERATE, logs);
	}

	/**
	 * Zips every file of dir except the zip itself into zipName there and deletes them. extra is
	 * not used.
	 */
	public static byte zipFile(File dir, final String zipName, Object extra) {
		File[] files = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile() && !file.getName().equals(zipName);
			}
		});
		return zip(dir, zipName, files);
	}

	private static byte zip(File dir, String zipName, File[] files) {
		if (files == null || files.length == 0)
			return ZIP_NOTHING;
		File zip = new File(dir, zipName);
		File tmp = new File(dir, zipName + ".tmp");
		byte[] buffer = new byte[8192];
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(tmp));
			HashSet<String> names = new HashSet<String>();
			for (File file : files) {
				names.add(file.getName());
				out.putNextEntry(new ZipEntry(file.getName()));
				copy(new FileInputStream(file), out, buffer);
			}
			if (zip.exists()) {
				ZipFile old = new ZipFile(zip);
				try {
					Enumeration<? extends ZipEntry> entries = old.entries();
					while (entries.hasMoreElements()) {
						ZipEntry entry = entries.nextElement();
						if (!names.add(entry.getName()))
							continue;
						out.putNextEntry(new ZipEntry(entry.getName()));
						copy(old.getInputStream(entry), out, buffer);
					}
				} finally {
					old.close();
				}
			}
			out.close();
			out = null;
			if (zip.exists() && !zip.delete() || !tmp.renameTo(zip))
				throw new IOException("cannot replace " + zip);
		} catch (IOException e) {
			e.printStackTrace();
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
			tmp.delete();
			return ZIP_FAILED;
		}
		for (File file : files)
			file.delete();
		return ZIP_SUCCESS;
	}

	private static void copy(InputStream in, ZipOutputStream out, byte[] buffer) throws IOException {
		try {
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			out.closeEntry();
		} finally {
			in.close();
		}
	}
}
