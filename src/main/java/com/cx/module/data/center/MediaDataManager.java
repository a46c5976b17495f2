/*
 * Base for media managers that index files through the system media scanner. isDealModel skips
 * files in a .nomedia folder or empty ones and selects those missing from, or changed against,
 * their MediaDbDao row. dealFile asks the scanner about one path and waits for its callback, then
 * passes the id from the returned URI to the subclass's doQuery. The awaited path, result URI and
 * done flag are shared with the callback under _lock.
 */
package com.cx.module.data.center;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.cx.base.model.FileInfo;
import com.cx.module.data.media.MediaDbDao;
import com.cx.module.data.media.SysMediaScanner;
import com.cx.module.data.model.MediaModel;
import com.cx.tools.loglocal.CXLog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class MediaDataManager<T extends MediaModel> extends
		BaseDataThreadManager<T> {
	public static final String KEY_THUMBNAIL_PATH = "Thumbnail:";
	private static final int TIME_OUT = 10;
	protected ContentResolver contentResolver;
	protected SysMediaScanner sysMediaScanner;
	private final ReentrantLock _lock = new ReentrantLock();
	private final Condition _condition = _lock.newCondition();
	private Uri mUri = null;
	private boolean isScan = false;// 扫描回调是否已返回
	private String mScanPath = null;

	/**
	 * Replies for any path but the one dealFile is waiting on are ignored, so they cannot wake
	 * that wait.
	 */
	private final SysMediaScanner.ISysMediaScan sysMediaScan = new SysMediaScanner.ISysMediaScan() {
		@Override
		public void mediaScanFinish(String filePath, Uri uri) {
			try {
				_lock.lock();
				if (filePath == null || !filePath.equals(mScanPath)) {
					return;
				}
				mUri = uri;
				isScan = true;
				_condition.signal();
			} finally {
				_lock.unlock();
			}
		}
	};

	protected MediaDataManager(Context context, BusinessCenter.DataArea area, String[] suffixes) {
		super(context, area, suffixes);
		contentResolver = context.getContentResolver();
		sysMediaScanner = new SysMediaScanner(context, sysMediaScan);
	}

	/**
	 * Modification times are compared in seconds, so a file time of 5000 ms matches a stored 5.
	 * Unchanged files get checkThumbnail, a no-op here, and are not reprocessed.
	 */
	@Override
	protected boolean isDealModel(File file) {
		// 去除nomedia文件夹
		try {
			String canonicalPath = file.getCanonicalPath();
			int lastIndexOf = canonicalPath.lastIndexOf("/");
			String parentPath = canonicalPath.substring(0, lastIndexOf);
			File nomediaFile = new File(parentPath, ".nomedia");

			if (nomediaFile.exists()) {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		if (file.length() <= 0) {
			return false;
		}

		FileInfo fileInfo = MediaDbDao.query(mContext, file.getAbsolutePath());

		// 数据库中不存在
		if (fileInfo == null) {
			return true;
		}
		// 文件大小不相同
		if (fileInfo.getSize() != file.length()) {
			return true;
		}
		// 修改时间不相同
		if (fileInfo.getLastModified() != file.lastModified() / 1000) {
			return true;
		}
		checkThumbnail(file.getAbsolutePath());
		return false;
	}

	@Override
	public synchronized Map<String, List<T>> dealFile(String filePath) {
		// 请求系统媒体扫描并等待回调
		CXLog.d(TAG, "dealFile, Thread:" + Thread.currentThread() + " id:"
				+ Thread.currentThread().getId());
		try {
			_lock.lock();
			mScanPath = filePath;
			sysMediaScanner.scanFile(filePath, null);
			CXLog.d(TAG, "await.");

			// Resetting the flag after scanFile is still in time: the callback needs _lock, which
			// this thread holds until await releases it.
			isScan = false;
			_condition.await(TIME_OUT, TimeUnit.SECONDS);
			CXLog.d(TAG, "signal.");
			// await also returns once TIME_OUT (ten seconds) passes, so isScan shows whether the
			// callback came; timeout, a null URI or interruption all end in null.
			if (isScan && mUri != null) {
				String id = mUri.getLastPathSegment();
				CXLog.d(TAG, "newOrUpdate URI:" + mUri);
				return doQuery(id);
			}

			if (!isScan) {
				File file = new File(filePath);
				CXLog.e(TAG, "TimeOut: filePath=" + filePath +" file.length:"+file.length());
			}
		} catch (InterruptedException e) {
			CXLog.d(TAG, "InterruptedException.");
			e.printStackTrace();
		} finally {
			_lock.unlock();
		}
		return null;
	}

	protected abstract Map<String, List<T>> doQuery(String id);

	protected void checkThumbnail(String path) {

	}

}
