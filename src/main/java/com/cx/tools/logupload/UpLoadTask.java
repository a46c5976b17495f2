/*
 * Uploads one log zip through AbstractTask.uploadLog and afterwards releases its dedup name in
 * TaskManager so the same zip can be queued again on a later cycleCheck. The constructor picks the
 * display name and upload endpoint from the log type.
 */
package com.cx.tools.logupload;

import android.content.Context;

import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXUtil;

import java.io.File;

/*
 * 执行上传动作
 * */
public class UpLoadTask extends AbstractTask {
	private File curLogZipFile;// 上传的zip文件

	public UpLoadTask(File file, int logType, Context context) {
		this.curLogZipFile = file;
		this.taskType = logType;
		this.curContext = context;
		// An unknown logType sets neither taskName nor mUploadURL here.
		switch(logType)
		{
		case LogUPConfig.LOG_TYPE_OPERATE:
			taskName = "\u64cd\u4f5cLog";
			mUploadURL = "http://tj0.logs.example/sdklogup/?";
			break;
		case LogUPConfig.LOG_TYPE_INDUSTRY:
			taskName = "\u5de5\u4e1a\u5316Log";
			mUploadURL = "http://tj1.logs.example/sdklogup/?";
			break;
		case LogUPConfig.LOG_TYPE_TRANSPORT:
			taskName = "\u4f20\u8f93Log";
			mUploadURL = "http://tj2.logs.example/sdklogup/?";
			break;
		}
	}

	@Override
	public void run() {
		CXLog.d(TAG, "\u6b63\u5728\u4e0a\u4f20" + taskName + "\u6570\u636e\u4e2d...");
		CXUtil.debugTraceLog(curContext, "\u6b63\u5728\u4e0a\u4f20" + taskName + "\u6570\u636e\u4e2d...");
		byte retCode = uploadLog(curLogZipFile, taskType);
		CXLog.sysOut(TAG + " task is running...  taskResult = "+getResultName(retCode));
		// Failure and success both clear the flag and differ only in the message; a result code
		// outside these cases leaves the name in TaskManager, which then refuses this zip path
		// until removeExistFlag is called for it.
		switch (retCode) {
		case STATE_NO_NET:
		case STATE_NOT_ACTIVE:
		case STATE_UPLOAD_EXCEPTION: {
			TaskManager.getManager().removeExistFlag(getDistinctInfo());
			CXLog.d(TAG, "\u4e0a\u4f20" + taskName + "\u6570\u636e\u7ed3\u679c--\u5931\u8d25");
			CXUtil.debugTraceLog(curContext, "\u4e0a\u4f20" + taskName + "\u6570\u636e\u7ed3\u679c--\u5931\u8d25");
		}
			break;
		case STATE_REPEAT_UPLOAD:
		// A successful upload is handled the same as a repeated one.
		case STATE_UPLOAD_SUC:{
			TaskManager.getManager().removeExistFlag(getDistinctInfo());
			CXLog.d(TAG, "\u4e0a\u4f20" + taskName + "\u6570\u636e\u7ed3\u679c--\u4e0a\u62a5\u6210\u529f");
			CXUtil.debugTraceLog(curContext, "\u4e0a\u4f20" + taskName + "\u6570\u636e\u7ed3\u679c--\u4e0a\u62a5\u6210\u529f");
		}
			break;
		}
	}

	@Override
	public String getDistinctInfo() {
		// Equals the zip's absolute path, matching the isTaskExist check in ClientLog; tasks with
		// a null file all share TAG as their name.
		return (curLogZipFile != null) ? curLogZipFile.getAbsolutePath() : TAG;
	}
}
