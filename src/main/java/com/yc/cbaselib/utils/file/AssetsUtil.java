/*
 * Copies a single asset into a directory and returns the resulting path, or null if opening,
 * reading or writing fails. Data moves in 1 KB chunks until the asset stream is exhausted.
 */
package com.yc.cbaselib.utils.file;

import android.content.Context;

import cn.pelvanor.clog.LogFacade;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtil {
	private static final String TAG = AssetsUtil.class.getSimpleName();
	
	public static String copyAsset(Context c, String fileName, String destPath) {
		String dstFullName = null;
		InputStream is = null;
		OutputStream os = null;
		byte[] buf = new byte[1024];
		int len = 0;
		try {
			
			// The destination directory must already exist; FileOutputStream does not create
			// parent directories.
			dstFullName = destPath + File.separator + fileName;
			is = c.getAssets().open(fileName);
			os = new FileOutputStream(dstFullName);
			
			len = is.read(buf);
			// read returns -1 at end of stream, which ends the loop.
			while (len > 0) {
				os.write(buf, 0, len);
				len = is.read(buf);
			}
			
			os.flush();
			
			is.close();
			os.close();
		} catch (FileNotFoundException e) {
			LogFacade.error(TAG, e.toString());
			e.printStackTrace();
			// A null return tells the caller the copy failed.
			dstFullName = null;
		} catch (IOException e) {
			LogFacade.error(TAG, e.toString());
			e.printStackTrace();
			dstFullName = null;
		} finally {
			// These closes cover an exception thrown mid-copy. Each stream is closed inside its
			// own try, so a failure closing one stream still lets the other be closed.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				LogFacade.error(TAG, e.toString());
			}
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				LogFacade.error(TAG, e.toString());
			}
		}
		return dstFullName;
	}
}
