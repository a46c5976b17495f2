/*
 * Appends text lines in UTF-8 to a .log file named by timestamp, inside the directory returned by
 * CXStorageUtil.getDirLog. The constructor calls open, which reuses or creates the file, opens a
 * writer in append mode and writes an "appinfo" header line. debug checks the
 * WRITE_EXTERNAL_STORAGE permission when PermissionUtils.isAndroidM is true, then passes the
 * message to doLog. doLog reopens the file if it was deleted, then prints and flushes the line.
 * The writer, file reference and logOpen flag are shared state, guarded by the instance lock that
 * the public methods take.
 */
package com.cx.tools.loglocal;

import android.Manifest;
import android.content.Context;

import com.cx.tools.utils.CXStorageUtil;
import com.cx.tools.utils.PermissionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志写文件
 */
public class FileAppender {
	private static final String TAG = "FileAppender";
	/**
	 * No new log file is created once the log directory holds more than this many entries. For
	 * example, with 21 entries and a limit of 20, nothing is created.
	 */
	private static int FILE_COUNT_MAX = 20;

	/**
	 * 是否追加到原文件，默认true
	 */
	private boolean append = true;

	/**
	 * Null until open succeeds, and set to null again by close.
	 */
	private PrintWriter writer;
	/**
	 * doLog writes only while this flag is true and writer is non-null.
	 */
	private boolean logOpen;

	/**
	 * The current log file. getLogFile reuses it while it exists and replaces it otherwise.
	 */
	private File mSdCardLogFile = null;
	Context mContext = null;

	/**
	 * Creates a new instance of FileAppender.
	 */
	public FileAppender(Context context) {
		mContext = context;
		try {
			// If open fails, the instance is still created; logOpen stays false, so nothing is
			// written unless a later reopen succeeds.
			open();
		} catch (IOException e) {
			CXLog.e(TAG, "FileAppender Unable to open log file");
		}
	}

	private static void initTestData() {
		FILE_COUNT_MAX = 2;
	}

	/**
	 * 初始化日志文件.
	 * 
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 */
	public synchronized void open() throws FileNotFoundException, UnsupportedEncodingException {
		File file = getLogFile();
		// Reset first, so when no usable file is found the appender ends up closed rather than
		// writing through an old writer.
		logOpen = false;
		if ((file != null) && (file.exists())) {

			// The previous writer is closed before a new one is made, so only one stream to the
			// log is held at a time.
			if (writer != null) {
				writer.close();
				writer = null;
			}
			FileOutputStream fos = new FileOutputStream(file, append);
			if (fos != null) {
				writer = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));
				logOpen = true;
				// The header is written on every open, including a reopen after the file was
				// deleted, so each new file begins with an appinfo record.
				initLog("appinfo");
				CXLog.d(TAG, "FileAppender open file is ok. mSdCardLogFile="+mSdCardLogFile);
			}
		}
	}

	private void initLog(String type) {
		String msg = new Date().getTime() + ";" + type + ";1;"+CXLogHelper.getInitLogData(mContext);
		doLog(msg);
	}

	/**
	 * Clears the log
	 */
	public void clear() {
		// Every call throws UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	/**
	 * <p>
	 * Closes the log file. This will also cause any buffered data to be
	 * committed to disk.
	 * </p>
	 */
	public synchronized void close() {
		CXLog.i(TAG, "FileAppender Closing the FileAppender");

		// logOpen stays true, but with writer null, doLog skips writing until open runs again.
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}

	public synchronized void debug(Object message) {
		// The permission is checked on every call; when it is denied, the message is dropped and
		// only noted through CXLog.i.
		if(PermissionUtils.isAndroidM()){
			boolean checkPermission = PermissionUtils.checkSinglePermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if(checkPermission){
				doLog(message);
			}else{
				CXLog.i(TAG, "Permission Denial:WRITE_EXTERNAL_STORAGE");
			}
		}else{
			doLog(message);
		}
	}

	public synchronized void doLog(Object message) {
		// A log file removed from outside is replaced: open calls getLogFile, which creates a new
		// file with a new timestamp name. Nothing happens when no file was ever created.
		if ((mSdCardLogFile != null) && (!mSdCardLogFile.exists())) {
			try {
				open();
			} catch (IOException e) {
				CXLog.e(TAG, "FileAppender reopen file fail.");
			}
		}

		if ((logOpen) && (writer != null)) {
			CXLog.d(TAG, "FileAppender message="+message);
			writer.println(message);
			// Flushing each line makes it reach the file before the call returns, instead of
			// waiting in the PrintWriter buffer.
			writer.flush();
		}
	}

	/**
	 * 获取共用日志文件
	 */
	private synchronized File getLogFile() {
		if ((mSdCardLogFile == null) || (!mSdCardLogFile.exists())) {
			File filesDir = CXStorageUtil.getDirLog(mContext);
			if (filesDir != null) {
				File[] files = filesDir.listFiles();
				// Over the limit, the current reference is returned as is (null, or a file that no
				// longer exists), so open finds no file and logging stays off. Every entry in the
				// directory counts, not only .log files.
				if ((files != null) && (files.length > FILE_COUNT_MAX)) {
					return mSdCardLogFile;
				}
				// The name has one-second resolution (pattern yyyyMMddHHmmss plus ".log"), so two
				// creations in the same second use the same file, and the existing file is kept.
				String logName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
				String fileName = logName + ".log";
				mSdCardLogFile = new File(filesDir, fileName);

				if (!mSdCardLogFile.getParentFile().exists()) {
					mSdCardLogFile.getParentFile().mkdirs();
				}
				if (!mSdCardLogFile.exists()) {
					try {
						// A failed creation is only logged; open then sees that the file does not
						// exist and leaves logOpen false.
						if (!mSdCardLogFile.createNewFile()) {
							CXLog.e(TAG, "FileAppender Unable to create new log file");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (mSdCardLogFile == null) {
				CXLog.e(TAG, "FileAppender Unable to open log file from external storage");
			}
		}
		return mSdCardLogFile;
	}
}
