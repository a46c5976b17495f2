package com.cx.tools.logupload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * key=value 参数文件（.user.dat、.device.dat、.tag_conf.dat）的读写
 */
public class ParamsFileWriter {

	private static final ParamsFileWriter mWriter = new ParamsFileWriter();

	private ParamsFileWriter() {
	}

	public static ParamsFileWriter getWriter() {
		return mWriter;
	}

	/**
	 * Empty when the file is missing or empty, null only when it exists and cannot be read.
	 */
	public synchronized Properties getProper(String path) {
		Properties p = new Properties();
		File file = new File(path);
		if (!file.exists())
			return p;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			p.load(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
		return p;
	}

	/**
	 * null when the key is absent or the file cannot be read.
	 */
	public String getInfo(String path, String key) {
		Properties p = getProper(path);
		return p == null ? null : p.getProperty(key);
	}

	public void writeInfo(String path, String key, String val) {
		writeInfo(path, new String[]{key}, new String[]{val});
	}

	/**
	 * Merges the pairs into the file, creating it and its directory when missing. A null value
	 * removes its key.
	 */
	public synchronized void writeInfo(String path, String[] keys, String[] vals) {
		Properties p = getProper(path);
		if (p == null)
			p = new Properties();
		for (int i = 0; i < keys.length; i++) {
			if (vals[i] == null)
				p.remove(keys[i]);
			else
				p.setProperty(keys[i], vals[i]);
		}
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists())
			file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			p.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
