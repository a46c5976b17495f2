/*
 * Routes scanned files to data managers by their lowercase file extension. isAcceptFile decides
 * whether a file name passes the scan filter. findFile hands a file to the first manager whose
 * type list holds its extension. _scanFinish stores the finish time under the request's string
 * form, then tells every manager that the scan ended. The manager set is kept as passed in, not
 * copied, so it is shared with the caller.
 */
package com.cx.module.data.scan;

import android.content.Context;
import android.text.TextUtils;

import com.cx.module.data.center.AbstractDataManager;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXUtil;

import java.io.File;
import java.util.List;
import java.util.Set;

public class FileScanHandler {
	private static final String TAG = FileScanHandler.class.getSimpleName();

	private Context mContext = null;

	private final Set<AbstractDataManager<?>> mDataMgrs;

	/**
	 * constructor
	 * 
	 * @param pC
	 *            context
	 * @param dataMgrs
	 *            data managers that handle the scanned files
	 */
	public FileScanHandler(Context pC, Set<AbstractDataManager<?>> dataMgrs) {
		mContext = pC;
		mDataMgrs = dataMgrs;
	}

	/**
	 * Names with a leading dot are rejected even when a manager accepts the extension. The postfix
	 * is compared as given, so callers pass it already lowercased.
	 */
	public boolean isAcceptFile(File pFu, String name, String postfix) {
		if (!TextUtils.isEmpty(name) && name.startsWith(".")) {
			/*
			 * 系统的隐藏文件不用扫描
			 */
			return false;
		}

		for (AbstractDataManager<?> dataManager : mDataMgrs) {
			if (dataManager.getTypes().contains(postfix)) {
				return true;
			}
		}

		return false;
	}

	public void findFile(File file) {
		String name = file.getName();

		// With no dot, lastIndexOf returns -1 and the whole name becomes the extension, so
		// "README" yields "readme".
		String extension = name.substring(name.lastIndexOf(".") + 1, name.length()); // 获取文件后缀名
		String lowerCaseExt = null;
		if (extension == null) {
			lowerCaseExt = "";
		} else {
			lowerCaseExt = extension.toLowerCase();
		}

		if (mDataMgrs == null) {
			CXLog.e(TAG, "findFile, mDataMgrs is null.");
			return;
		}

		for (AbstractDataManager<?> manager : mDataMgrs) {
			List<String> types = manager.getTypes();
			if (types == null) {
				continue;
			}

			if (types.contains(lowerCaseExt)) {
				try {
					manager.preDealFile(file, name, lowerCaseExt);
				} catch (Exception e) {
					e.printStackTrace();
					CXLog.e(TAG, "handlerFile has error.", file, e);
				}
				// Only the first matching manager gets the file, so the set's iteration order
				// decides which manager wins when types overlap.
				break;
			}
		}
	}

	protected void _scanFinish(ScanRequest scanRequest) {

		// FileScanManager.needScan and FileScanTask.needRescan read this time back under the same
		// key for their ten-minute check.
		CXUtil.saveLong(mContext, scanRequest.toString(), System.currentTimeMillis());

		for (AbstractDataManager<?> manager : mDataMgrs) {
			manager.scanFinish(scanRequest);
		}
	}

}
