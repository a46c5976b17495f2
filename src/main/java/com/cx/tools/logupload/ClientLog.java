/*
 * Scans three cache directories of per-package log folders, decides for each folder whether its
 * logs must be zipped or an existing zip uploaded, and queues uploads on the shared TaskManager.
 * cycleCheck drives the pass: patrolPgFileLogState reads each package's state for industry and
 * transport logs from the key/value file .tag_conf.dat through ParamsFileWriter,
 * patrolOptFileLogState marks every operate-log folder as ready to zip, and dowithFileByLogState
 * acts on the resulting folder-to-state map. refreshState writes the "can zip" state back into the
 * same file under this app's own package name, so the next cycleCheck zips that package's folder.
 * Uploads are deduplicated by the zip's absolute path and never queued while UserParam reports the
 * app as not activated.
 */
package com.cx.tools.logupload;

import android.content.Context;
import android.text.TextUtils;

import com.cx.tools.fsystem.UserParam;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXStorageUtil;
import com.cx.tools.utils.CXUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/*
 * 用于检测客户端日志是否需要执行上传  
 * 检测的log包括3部分：工业化日志、传输日志、操作日志
 * */
public class ClientLog {
	private static final String TAG = "ClientLog";

	private Context mContext;

	/**
	 * Used by patrolPgFileLogState to read states and to reset unparsable ones; refreshState
	 * fetches the writer through getWriter itself instead.
	 */
	ParamsFileWriter mWriter;

	public ClientLog(Context context) {
		this.mContext = context;
		mWriter = ParamsFileWriter.getWriter();
	}

	/*
	 * 刷新上次去压缩的时间 logType: 用于表示是操作的哪种状态 0 : 操作Log 1 : 去工业化Log 2 : 传输Log
	 */
	public void refreshState(byte logType, String keyName) {
		try {
			// Same state file that patrolPgFileLogState reads, so keys written here are picked up
			// by a later cycleCheck.
			String filePath = CXStorageUtil.getFieInCache(mContext,
					"/huanji/.tag_conf.dat").getPath();
			// Only log types 1 and 2 write anything. Type 0 (operate log) and any other value change
			// nothing, because operate logs are marked for zipping on every cycleCheck regardless
			// of stored state. Exceptions are printed and swallowed.
			switch (logType) {
			// Besides the state key this case stores the current time, e.g. for package "com.a" it
			// writes "com.a_cache" = "1" and "com.a_cache_time" = the millisecond clock; nothing
			// in this class reads the time key.
			case LogUPConfig.LOG_TYPE_INDUSTRY: {
				// 去工业化包名+time 专用于管理上传周期
				String nameKey = mContext
						.getPackageName() + LogUPConfig.KEY_SUFFIX_FOR_INDUSTRY;
				String timeKey = nameKey
						+ LogUPConfig.KEY_SUFFIX_FOR_TIME;

				ParamsFileWriter writer = ParamsFileWriter.getWriter();
				// 只写带包名的cache值
				writer.writeInfo(filePath, nameKey, "" + LogUPConfig.LOG_STATE_CAN_ZIP);
				writer.writeInfo(filePath, timeKey,
						"" + System.currentTimeMillis());
			}
				break;
			// Only the state key is written, e.g. "com.a_transport" = "1", with no time key.
			case LogUPConfig.LOG_TYPE_TRANSPORT: {
				String nameKey = mContext.getPackageName()
						+ LogUPConfig.KEY_SUFFIX_FOR_TRANSPORT;
				ParamsFileWriter.getWriter().writeInfo(filePath, nameKey,
						"" + LogUPConfig.LOG_STATE_CAN_ZIP);
			}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs the three scans in a fixed order, industry, transport, operate, each on its own cache
	 * directory under /huanji/ and with its own zip name; each dowithFileByLogState call is
	 * independent, so an early return in one does not stop the next.
	 */
	public void cycleCheck() {
		CXUtil.debugTraceLog(mContext, "\u5f00\u59cb\u68c0\u67e5\u662f\u5426\u8981\u4e0a\u4f20log...");
		// ///////////////////////////////////// // 工业化日志 // /////////////////////////////////////
		CXLog.d(TAG, "\u5468\u671f\u68c0\u6d4b---> \u53bb\u5de1\u903b\u5de5\u4e1a\u5316Log ");
		File dir = CXStorageUtil.getDirInCache(mContext,
				"/huanji/.cachelog/");
		HashMap<File, Integer> dirList = patrolPgFileLogState(dir,
				LogUPConfig.KEY_SUFFIX_FOR_INDUSTRY);
		dowithFileByLogState(dirList, LogUPConfig.ZIP_INDUSTRY,
				LogUPConfig.LOG_TYPE_INDUSTRY);

		// ///////////////////////////////////// // 传输日志 // /////////////////////////////////////
		CXLog.d(TAG, "\u5468\u671f\u68c0\u6d4b---> \u53bb\u5de1\u903b\u4f20\u8f93Log ");
		dir = CXStorageUtil.getDirInCache(mContext,
				"/huanji/.transport/");
		dirList = patrolPgFileLogState(dir,
				LogUPConfig.KEY_SUFFIX_FOR_TRANSPORT);
		dowithFileByLogState(dirList, LogUPConfig.ZIP_TRANSPORT,
				LogUPConfig.LOG_TYPE_TRANSPORT);

		// ///////////////////////////////////// // 操作日志 // /////////////////////////////////////
		CXLog.d(TAG, "\u5468\u671f\u68c0\u6d4b---> \u53bb\u5de1\u903b\u64cd\u4f5cLog ");
		dir = CXStorageUtil.getDirInCache(mContext,
				"/huanji/.log/");
		dirList = patrolOptFileLogState(dir);
		dowithFileByLogState(dirList, LogUPConfig.ZIP_OPERATE,
				LogUPConfig.LOG_TYPE_OPERATE);

		return;
	}

	/**
	 * For each folder, state 1 means zip now, and states 2 and 3 mean upload only if the zip is
	 * already present; any other state, such as -1 for missing or unparsable or 4, is skipped. A
	 * successful zip also triggers the upload. HashMap iteration order is unspecified, so folders
	 * are handled in no set order.
	 */
	private void dowithFileByLogState(HashMap<File, Integer> dirList,
			String NameOfZip, byte logType) {
		// The patrol methods return null for a missing, unlistable or empty directory, or one with
		// no subdirectories.
		if (dirList == null || dirList.size() == 0)
			return;

		TaskManager mTaskManager = TaskManager.getManager();

		boolean needZip = false;
		boolean needUpload = false;
		Set<Entry<File, Integer>> mSet = dirList.entrySet();
		Iterator<Entry<File, Integer>> mIterator = mSet.iterator();
		Entry<File, Integer> curMap = null;
		File curFile = null;
		int curState;
		while (mIterator.hasNext()) {
			curMap = mIterator.next();
			curFile = curMap.getKey();
			// The flags are declared outside the loop, so they must be cleared for each entry or
			// one folder's decision would carry over to the next.
			needZip = false;
			needUpload = false;
			curState = curMap.getValue();
			switch (curState) {
			case LogUPConfig.LOG_STATE_CAN_ZIP: {
				// 可以去压缩
				needZip = true;
			}
				break;
			case LogUPConfig.LOG_STATE_UPLOAD_EXCEPTION:
			case LogUPConfig.LOG_STATE_UPLOAD_FINISH: {
				// 查询包中是否有zip包，有的话去上传
				File zipFile = new File(curFile, NameOfZip);
				if (zipFile.exists()) {
					needUpload = true;
				}
			}
				break;
			}// switch

			// ///////////////////////////////////////////////
			String suffix = getLogTypeName(logType);
			if (needZip) {
				CXLog.d(TAG, "\u53bb\u538b\u7f29"+suffix+"\u6570\u636e");
				CXUtil.debugTraceLog(mContext, "\u53bb\u538b\u7f29"+suffix+"\u6570\u636e");
				byte zipState = -1;

				// Operate logs go through zipOptLogFile on the folder; the other types zip into
				// the folder's NameOfZip file.
				if (logType == LogUPConfig.LOG_TYPE_OPERATE)
					zipState = CXZipUtil.zipOptLogFile(curFile);
				else
					zipState = CXZipUtil.zipFile(curFile, NameOfZip, null);

				// Any result other than ZIP_FAILED or ZIP_NOTHING counts as success and leads to
				// an upload.
				if (zipState == CXZipUtil.ZIP_FAILED) {

					CXLog.d(TAG, "\u516c\u5171\u670d\u52a1\u4e2d,\u538b\u7f29\u6570\u636e\u5931\u8d25:" + suffix);

				} else if (zipState == CXZipUtil.ZIP_NOTHING) {

					CXLog.d(TAG, "\u516c\u5171\u670d\u52a1\u4e2d,\u4e0d\u9700\u8981\u538b\u7f29:" + suffix);

				} else {
					// 成功 则压缩数据存储为zip包
					needUpload = true;
				}
			}

			 // The check sits inside the loop and returns instead of continuing, so when not
			 // activated the first entry may still be zipped, but no entry is queued and the
			 // remaining entries are neither zipped nor uploaded.
			 if(!UserParam.isActivated(mContext)){
				 CXLog.d(TAG, "\u516c\u5171\u670d\u52a1\u4e2d,\u6ca1\u6fc0\u6d3b\uff0c\u4e0d\u80fd\u538b\u5165\u4e0a\u4f20\u4efb\u52a1\uff1a"+suffix+"\u6570\u636e");
				 CXUtil.debugTraceLog(mContext, "\u516c\u5171\u670d\u52a1\u4e2d,\u6ca1\u6fc0\u6d3b\uff0c\u4e0d\u80fd\u538b\u5165\u4e0a\u4f20\u4efb\u52a1\uff1a"+suffix+"\u6570\u636e");
				 return;
			 }


			if (needUpload) {
				CXLog.d(TAG, "\u516c\u5171\u670d\u52a1\u4e2d,\u53bb\u4e0a\u4f20" + suffix + "\u6570\u636e");
				CXUtil.debugTraceLog(mContext, "\u516c\u5171\u670d\u52a1\u4e2d,\u53bb\u4e0a\u4f20" + suffix + "\u6570\u636e");

				// The path is always folder/NameOfZip, the same absolute path
				// UpLoadTask.getDistinctInfo returns, so isTaskExist filters a zip that is already
				// queued or still uploading.
				File zipFile = new File(curFile, NameOfZip);
				Runnable curTask = null;
				if (!mTaskManager.isTaskExist(zipFile.getAbsolutePath())) {
					curTask = new UpLoadTask(zipFile, logType, mContext);
					mTaskManager.addATask((AbstractTask)curTask);
					CXLog.sysOut("ClientLog  go to upload..." + suffix);
				}

				// startTaskLoop is synchronized and re-checks isLooping, so a race between this
				// check and the call cannot start a second looper.
				if (!mTaskManager.isTaskLooping()) {
					mTaskManager.startTaskLoop();
				}
			}
		}
	}

	// 去巡逻status=cache_state的文件   并检测包中的log压缩状态
	private HashMap<File, Integer> patrolPgFileLogState(File fa, String name) {
		// Missing or empty stored values give -1; an unparsable value, e.g. "abc", also gives -1
		// and "-1" is written back so the next cycle parses it cleanly. Files directly inside the
		// directory are ignored.
		if (!fa.exists())
			return null;
		String filePath = CXStorageUtil.getFieInCache(mContext,
				"/huanji/.tag_conf.dat").getPath();

		HashMap<File, Integer> rt = null;
		File[] destList = fa.listFiles();
		if (destList == null || destList.length == 0)
			return null;

		for (File curFile : destList) {
			if (!curFile.isDirectory())
				continue;

			String pkgName = curFile.getName();
			String paramName = pkgName + name;
			String paramValue = mWriter.getInfo(filePath, paramName);
			CXLog.d(TAG, "\u67e5\u8be2\u5404\u5305\u538b\u7f29\u72b6\u6001  \uff1a" + " key = " + paramName
					+ " state = " + paramValue);

			if (rt == null) {
				rt = new HashMap<File, Integer>();
			}

			// -1 matches no case in dowithFileByLogState, so folders without a usable state are
			// left alone.
			int curState = -1;
			try {
				if (!TextUtils.isEmpty(paramValue)) {
					curState = Integer.valueOf(paramValue);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// 解析失败时把状态重置为-1
				paramValue = "-1";
				try {
					mWriter.writeInfo(filePath, paramName, paramValue);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			rt.put(curFile, Integer.valueOf(curState));
		}// for
		return rt;
	}

	// 去巡逻操作log文件   每个包目录都标记为需要去压缩
	private HashMap<File, Integer> patrolOptFileLogState(File fa) {
		// Reads no stored state: every subdirectory gets LOG_STATE_CAN_ZIP, so operate logs are
		// zipped on each cycleCheck.
		if (!fa.exists())
			return null;

		HashMap<File, Integer> rt = null;
		File[] destList = fa.listFiles();
		if (destList == null || destList.length == 0)
			return null;

		for (File curPg : destList) {
			if (!curPg.isDirectory())
				continue;

			if (rt == null) {
				rt = new HashMap<File, Integer>();
			}
			// 操作日志 不管包中有多少log  要去压缩
			rt.put(curPg, Integer.valueOf(LogUPConfig.LOG_STATE_CAN_ZIP));
		}// for
		return rt;
	}

	/**
	 * Used only in log messages; an unknown type yields an empty string.
	 */
	private String getLogTypeName(byte type) {
		String suffix = "";
		switch (type) {
		case LogUPConfig.LOG_TYPE_OPERATE:
			suffix = "\u64cd\u4f5cLog";
			break;
		case LogUPConfig.LOG_TYPE_INDUSTRY:
			suffix = "\u5de5\u4e1a\u5316Log";
			break;
		case LogUPConfig.LOG_TYPE_TRANSPORT:
			suffix = "\u4f20\u8f93Log";
			break;
		}
		return suffix;
	}
}
