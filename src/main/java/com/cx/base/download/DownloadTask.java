/*
 * Wraps one file download described by a model: the constructor works out the final file path and
 * a temporary path, and startTask checks write permission and an expiry window before issuing an
 * xUtils GET that saves to the temporary path, with this object receiving every callback. The
 * callbacks update state and progress and pass each event to two listeners: the DownloadManager's
 * handle listener and this task's own listener, the latter only when the weakly held view holder's
 * key matches the package name. On success the temporary file is renamed to the final path; if no
 * listener claims the finish and the file is an app, it is reported, stored and, for visible
 * tasks, checked and installed. Equality and hash code follow the model, so tasks compare by
 * model.
 */
package com.cx.base.download;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.cx.base.CXApplication;
import com.cx.base.fsystem.FileSystemManager;
import com.cx.base.model.BaseFileModel;
import com.cx.base.model.FileInfo;
import com.cx.base.module.common.CommonModule;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXPackageManagerUtil;
import com.cx.tools.utils.CXUtil;
import com.cx.tools.utils.PermissionUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.app.RedirectHandler;
import org.xutils.http.request.UriRequest;
import org.xutils.x;

/**
 * 下载的任务封装类
 */
@SuppressLint("SdCardPath")
public class DownloadTask<T extends BaseFileModel>
		implements Callback.CommonCallback<File>, Callback.ProgressCallback<File> {
	private static final String TAG = "DownloadTask";
	//application对象
	private final Context mContext = CXApplication.mAppContext;
	/**
	 * Supplies packageName, versionCode, downloadUrl, filePath and the timing fields; packageName
	 * is compared against view holder keys in every listener callback, so it must be set.
	 */
	private T model;
	//保存目录
	private String savePath;
	//绝对地址：使用url+文件名称即：com.cx.jark_2.apk
	private String filePath;
	//临时文件绝对地址
	private String temFilePath;
	//显示在视图上
	private int progress;
	//控制状态
	private int state = DownloadManager.DownloadListener.DOWNLOAD_STATE_PAUSE;
	/**
	 * Handle returned by x.http().get in startTask; stopTask cancels the request through it, and
	 * it stays null until a request has been issued.
	 */
	private Callback.Cancelable cancelable;
	/**
	 * Both references are weak, so the task never keeps a view or listener alive; once either is
	 * collected, the matching callbacks are skipped silently.
	 */
	private WeakReference<DownloadManager.ViewHolderble> viewholder;
	private WeakReference<DownloadManager.DownloadListener> listener;
	//判断当前正在下载
	private boolean isDownIng = false;
	//控制数据库的数据可视化
	private boolean isVisible = true;
	//判断修改状态是那个界面 DownloadTaskActivity
	private String fromUI = "";

	/**
	 * Previous onLoading sample (bytes and time in milliseconds) used to derive speed; both start
	 * at zero.
	 */
	private long lastDownloadSize;
	private long lastTime;

	/**
	 * Defaults to a visible task whose fromUI is "DownloadTaskActivity".
	 */
	public DownloadTask(T model, String savePath) {
		this(model, savePath, true);
	}

	public DownloadTask(T model, String savePath, boolean isVisible) {
		this(model, savePath, isVisible, "DownloadTaskActivity");
	}

	public DownloadTask(T model, String savePath, String fromUI) {
		this(model, savePath, true, fromUI);
	}

	@SuppressLint("SdCardPath")
	public DownloadTask(T model, String savePath, boolean isVisible, String fromUI) {
		// An empty savePath falls back to model.filePath; if both are empty, getPath leaves all
		// three paths null.
		this.fromUI = fromUI;
		this.model = model;
		this.isVisible = isVisible;
		//获取保存路径
		getPath(TextUtils.isEmpty(savePath) ? model.filePath : savePath);
	}

	/**
	 * 获取保存路径
	 */
	private void getPath(String savePath) {
		// Empty input leaves savePath, filePath and temFilePath unset (null).
		if (TextUtils.isEmpty(savePath)) {
			return;
		}
		// Directory form: with "/d/dl/", package "com.a.b" and versionCode 3, filePath is
		// "/d/dl//com.a.b_3.apk" (a separator is appended after the trailing one) and temFilePath
		// is the same without ".apk".
		if (savePath.endsWith(File.separator)) {
			this.savePath = savePath;
			//绝对地址：使用url+文件名称即：com.cx.jark_2.apk
			String name = fileNameOf(model.packageName);
			filePath = savePath + File.separator + name +
					"_" + model.versionCode + ".apk";
			//临时文件：如：com.cx.jark_2
			temFilePath = savePath + File.separator + name +
					"_" + model.versionCode;
		} else {
			// File form: "/d/dl/x.apk" gives savePath "/d/dl/", filePath "/d/dl/x.apk" and
			// temFilePath "/d/dl/x.apk.temp"; a path with no separator sets nothing.
			int index = savePath.lastIndexOf(File.separator);
			if (index != -1) {
				//目录：/mnt/sdcard/Android/data/com.cx.lyms/downloads/
				this.savePath = savePath.substring(0, index + 1);
				//文件：类似全路径：/mnt/sdcard/Android/data/com.cx.lyms/downloads/口袋QQ.apk
				filePath = savePath;
				//临时文件类似全路径：/mnt/sdcard/Android/data/com.cx.lyms/downloads/口袋QQ.apk.temp
				temFilePath = savePath + ".temp";
			}
		}
	}

	/**
	 * 只取名称的最后一段，保证文件落在保存目录内
	 */
	private static String fileNameOf(String name) {
		// File.getName keeps the last path segment, so "a/b/c" becomes "c"; null passes through as
		// null.
		return name == null ? null : new File(name).getName();
	}

	public String getFromUI() {
		return fromUI;
	}

	public void setFromUI(String fromUI) {
		this.fromUI = fromUI;
	}

	//设置状态
	protected void setState(final int state) {
		this.state = state;
	}

	//设置进度
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getProgress() {
		return progress;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public String getSavePath() {
		return savePath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	public T getModel() {
		return model;
	}

	/**
	 * 获取状态
	 */
	public int getState() {
		return state;
	}

	public String getTemFilePath() {
		return temFilePath;
	}

	public void setTemFilePath(String temFilePath) {
		this.temFilePath = temFilePath;
	}

	/**
	 * Per-view callbacks fire only while this holder is alive and its getKey() equals
	 * model.packageName.
	 */
	public void setViewHolder(DownloadManager.ViewHolderble holder) {
		this.viewholder = new WeakReference<>(holder);
	}

	public void setDownloadListener(DownloadManager.DownloadListener listener) {
		this.listener = new WeakReference<>(listener);
	}

	public void setCancelable(Callback.Cancelable cancelable) {
		this.cancelable = cancelable;
	}


	//===================================开始执行Task==============================================

	public void startTask(Executor executor) {
		CXLog.d(TAG, "startTast"
				+ "   name=" + model.packageName
				+ ",downloadUrl=" + model.downloadUrl
				+ ",temFilePath=" + temFilePath
				+ ",savePath=" + savePath);
		//-------------------------------------------------------------------
		boolean writeAble = PermissionUtils.checkSinglePermission(mContext,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Without permission, onError runs with a message containing "permission denied"; since
		// isDownIng is false and cancelable is still null, it reports
		// FAILED_CODE_PERMISSION_DENIED when storage has room.
		if (!writeAble) {
			onError(new RuntimeException("External storage permission denied"), false);
			return;
		}
		//-------------------------------------------------------------------
		long currentTime = System.currentTimeMillis();
		long createTime = model.createTime;
		//延迟时间
		long delayTime = model.reqvoerdulTime - model.unixTime;
		// Only invisible tasks expire: delay is reqvoerdulTime minus unixTime. With createTime
		// 1000, delay 500 and now 1600, 600 >= 500 so the task returns with no request and no
		// callback.
		if (!isVisible && createTime > 0 && delayTime > 0
				&& currentTime - createTime >= delayTime) {
			return;
		}
		//--------------------------------------------------
		RequestParams params = new RequestParams(model.downloadUrl);
		// Auto resume continues into the existing temporary file; auto rename is off so the result
		// keeps the temFilePath name that handleDownloadSuceess and onError look for.
		params.setAutoResume(true);
		params.setAutoRename(false);
		params.setUseCookie(false);
		params.setSaveFilePath(temFilePath);
		//解决重定向问题
		params.setRedirectHandler(new HttpRedirectHandler());
		//使用传入的线程池下载
		if (executor != null) {
			params.setExecutor(executor);
		}
		// The WAIT state is announced right after the request is queued; onStarted later moves it
		// to DOWNLOADING.
		params.setCancelFast(true);
		//开始真正下载
		setCancelable(x.http().get(params, this));
		//保存状态（把状态，回调出来，告诉界面启动了）
		callbackDowloadCase(DownloadManager.DownloadListener.DOWNLOAD_STATE_WAIT);
	}

	/**
	 * 解决重定向问题
	 */
	private class HttpRedirectHandler implements RedirectHandler {
		@Override
		public RequestParams getRedirectParams(UriRequest request) {
			// Each redirect builds fresh params from the Location header with the same save
			// settings and a new handler, so chained redirects are followed; the executor passed
			// to startTask is not carried over.
			RequestParams params = new RequestParams(request.getResponseHeader("Location"));
			params.setAutoResume(true);
			params.setAutoRename(false);
			params.setUseCookie(false);
			params.setSaveFilePath(temFilePath);
			params.setRedirectHandler(new HttpRedirectHandler());
			params.setCancelFast(true);
			return params;
		}
	}

	public void stopTask() {
		CXLog.d(TAG, "stopTask"
				+ "   name=" + model.packageName
				+ ",downloadUrl=" + model.downloadUrl
				+ ",temFilePath=" + temFilePath
				+ ",savePath=" + savePath);
		// Cancels only a live request that is not yet cancelled, and only then reports PAUSE, so
		// repeated calls notify once.
		if (cancelable != null && !cancelable.isCancelled()) {
			cancelable.cancel();
			callbackDowloadCase(DownloadManager.DownloadListener.DOWNLOAD_STATE_PAUSE);
		}
	}

	/**
	 * Stores the state before notifying, so listeners that read getState() see the new value.
	 */
	private void callbackDowloadCase(final int state) {
		this.state = state;
		//------------------------------------------------------------------------------------------
		WeakReference<DownloadManager.DownloadHandleListener> handleListenerWeakReference =
				DownloadManager.getInstance(mContext).getHandleListenerRef();
		if (handleListenerWeakReference != null) {
			DownloadManager.DownloadHandleListener handleListener = handleListenerWeakReference.get();
			if (handleListener != null) {
				//model->task,都传过去用，可以在逻辑中加个类型来判断，调用之前的接口
				//也可以重新再塞一个回调函数，但是本质依然是调用这个回调函数
				handleListener.onDownloadCase(state, model, this);
			}
		}
		//------------------------------------------------------------------------------------------
		if (listener == null) {
			return;
		}
		//-----------------------------------------------------------------------------------
		DownloadManager.DownloadListener downloadListener = listener.get();
		if (downloadListener != null) {
			//这个viewHolder是一个ItemView
			DownloadManager.ViewHolderble viewHolder = getViewHolder();
			// The holder may have been reused for another item, so the key check keeps this task's
			// events off a different row.
			if (viewHolder != null && model.packageName.equals(viewHolder.getKey())) {
				downloadListener.onDownloadCase(viewHolder, state, model, this);
			}
		}
	}

	/**
	 * @return true 表示已经处理下载完成, false 则继续处理你完成
	 */
	private boolean callbackDownloadFinish(BaseFileModel model) {
		// Both listeners are always asked, and the result is true if either handled the finish;
		// the handle listener is called first.
		boolean retval = false;
		WeakReference<DownloadManager.DownloadHandleListener> handleListenerWeakReference =
				DownloadManager.getInstance(mContext).getHandleListenerRef();
		if (handleListenerWeakReference != null) {
			DownloadManager.DownloadHandleListener handleListener = handleListenerWeakReference.get();
			if (handleListener != null) {
				retval = handleListener.onDownloadFinish(model);
			}
		}

		if (listener == null) {
			return retval;
		}

		DownloadManager.DownloadListener downloadListener = listener.get();
		if (downloadListener != null) {
			retval = downloadListener.onDownloadFinish(model) || retval;
		}
		return retval;
	}

	private void callbackDownloadFailed(int errorCode) {
		// A failure leaves the task in the paused state before listeners are told.
		this.state = DownloadManager.DownloadListener.DOWNLOAD_STATE_PAUSE;
		WeakReference<DownloadManager.DownloadHandleListener> handleListenerWeakReference =
				DownloadManager.getInstance(mContext).getHandleListenerRef();
		if (handleListenerWeakReference != null) {
			DownloadManager.DownloadHandleListener handleListener = handleListenerWeakReference.get();
			if (handleListener != null) {
				handleListener.onDownloadFailed(errorCode, model);
			}
		}
		if (listener == null) {
			return;
		}
		DownloadManager.DownloadListener downloadListener = listener.get();
		if (downloadListener != null) {
			DownloadManager.ViewHolderble viewHolder = getViewHolder();
			if (viewHolder != null && model.packageName.equals(viewHolder.getKey())) {
				downloadListener.onDownloadFailed(viewHolder, errorCode, model);
			}
		}
	}

	/**
	 * 回调进度，传递给主界面，让他去界面显示，
	 */
	protected void callbackDownloadProgress(final int progress, final long speed) {
		WeakReference<DownloadManager.DownloadHandleListener> handleListenerWeakReference =
				DownloadManager.getInstance(mContext).getHandleListenerRef();
		if (handleListenerWeakReference != null) {
			DownloadManager.DownloadHandleListener handleListener = handleListenerWeakReference.get();
			if (handleListener != null) {
				handleListener.onUpdateProgress(progress, speed, model);
			}
		}
		//---------------------------------------------------------------------------------
		if (listener == null) {
			return;
		}
		DownloadManager.DownloadListener downloadListener = listener.get();
		if (downloadListener != null) {
			DownloadManager.ViewHolderble viewHolder = getViewHolder();
			if (viewHolder != null && model.packageName.equals(viewHolder.getKey())) {
				downloadListener.onUpdateProgress(viewHolder, progress, speed, model);
			}
		}
	}

	public DownloadManager.ViewHolderble getViewHolder() {
		if (viewholder == null) {
			return null;
		}
		return viewholder.get();
	}

	//===============================================下载逻辑==================================

	@Override
	public void onLoading(long total, long curr, boolean loading) {
		//-------计算进度--------------------------------------------------------------------------
		//标识文件正在下载
		isDownIng = true;
		// With a known total, progress is curr*100/total, e.g. 512 of 2048 gives 25. With total 0
		// the divisor becomes curr*100 (100 when curr is 0), so progress is 1 once any bytes
		// arrive and 0 before.
		long tmpTotal = 0;
		if (total == 0) {
			tmpTotal = curr == 0 ? 1 : curr;
			tmpTotal = 100 * tmpTotal;
		} else {
			tmpTotal = total;
		}
		int progressTem = (int) ((curr * 100) / tmpTotal);//当前下载进度（总进度）
		//---------计算下载速度------------------------------------------------------------------------
		int progress = 0;
		long spacePer = System.currentTimeMillis() - lastTime;//当前时间减去上一次时间
		// A zero interval is replaced by 1000 ms to avoid dividing by zero; speed is bytes per
		// second, e.g. 200000 bytes in 250 ms gives 800000.
		if (spacePer == 0) {
			spacePer = 1000;
		}
		//(当前进度-上次进度) 除以 下载时间 * 1000 = 每秒下载的多少
		long speed = (curr - lastDownloadSize) * 1000 / spacePer;//每秒下载的速度
		//----------------------------------------------------------------------------------------
		lastTime = System.currentTimeMillis();//当前时间
		lastDownloadSize = curr;//当前下载大小
		progress = progressTem;//进度=临时进度
		this.progress = progress;//赋值给类变量
		callbackDownloadProgress(progress, speed);//进行回调（回调回主界面）
		CXLog.d(TAG, " --> onLoading().... progress--->" + progress);
		//---------------------------------------------------------------------------------------
		//--------当前大小为0，并且总大小不为0，或者model当前大小跟总大小不一致----------------
		if ((model.getSize() == 0 && total != 0) || (model.getSize() != total && total != 0)) {
			model.setSize(total);
			//更新任务
			DownloadManager.getInstance(mContext).updateTask(this);
		}
	}

	@Override
	public void onStarted() {
		CXLog.d(TAG, "--->onStart");
		//启动当前任务
		callbackDowloadCase(DownloadManager.DownloadListener.DOWNLOAD_STATE_DOWNLOADING);
	}

	/**
	 * 下载完成，返回成功
	 */
	@Override
	public void onSuccess(File result) {
		CXLog.d(TAG, "onSuccess"
				+ "   mode--->" + model);
		//如果当前不是下载进行中，停止当前进度
		if (!isDownIng) {
			callbackDowloadCase(DownloadManager.DownloadListener.DOWNLOAD_STATE_PAUSE);
			return;
		}
		handleDownloadSuceess(result);
	}

	private void handleDownloadSuceess(final File tmpFile) {
		// Any existing final file is deleted first; if the rename still fails, the task reports
		// the network-error code.
		File file = new File(filePath);
		file.delete();
		if (!tmpFile.renameTo(file)) {//下载下来临时文件 改名 为正式文件
			callbackDownloadFailed(DownloadManager.DownloadListener.FAILED_CODE_NETWORK_ERROR);
			return;
		}
		//--------------------------------------------------
		callbackDowloadCase(DownloadManager.DownloadListener.DOWNLOAD_STATE_FINISH);
		boolean isHandled = callbackDownloadFinish(model);
		if (!isHandled) {
			if (model.fileType == FileInfo.Type.APP.toInt()) {
				//安装，预下载
				handleApkFile(file);
			}
		}
	}

	/**
	 * Reporting and the data-center post happen for invisible tasks too; only visible tasks are
	 * checked and installed, and a failed check deletes the file and reports a package error.
	 */
	private void handleApkFile(final File file) {
		//根据情况，进行回传下载结果
		CommonModule.getBaseDownloadObserverSafely().reportSuccess(model,isVisible);
		//-------------------------------------------------------------------------------------
		DownloadManager.getInstance(mContext).postRunnable(new Runnable() {
			@Override
			public void run() {
				CommonModule.getBaseDownloadObserverSafely().putFile2ApkDataCenter(file.getAbsolutePath(), model);
			}
		});
		//------------------------------------------------------------------------------------------
		if (!isVisible) {
			return;
		}

		if (CXPackageManagerUtil.checkApkPath(filePath, mContext)) {
			ApkHelper.getInstance(mContext).installApp(filePath, true, model.packageName);
		} else {
			//如果文件校验失败
			CommonModule.getBaseDownloadObserverSafely().reportFaildApk(model.packageName);
			progress = 0;
			File f = new File(filePath);
			f.delete();
			callbackDownloadFailed(DownloadManager.DownloadListener.FAILED_CODE_PACKAGE_ERROR);
		}
	}

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {
		String errMsg = ex.getMessage();
		CXLog.d(TAG, "--->onFailure:" + errMsg);
		//什么都得先把正在下载的任务停止
		stopTask();
		//---------------------------------------------------------------------------------------
		boolean hasSpace = FileSystemManager.sdCardHasEnoughSpace();
		// After progress was seen, a low-space error wins, a message containing "user" counts as a
		// pause, and anything else is a network failure.
		if (isDownIng) {
			if (!hasSpace) {
				callbackDownloadFailed(DownloadManager.DownloadListener.FAILED_CODE_SPACE_SCANTILY);
			} else {
				if (errMsg != null && errMsg.contains("user")) {
					callbackDowloadCase(DownloadManager.DownloadListener.DOWNLOAD_STATE_PAUSE);
				} else {
					callbackDownloadFailed(DownloadManager.DownloadListener.FAILED_CODE_NETWORK_ERROR);
				}
			}
		} else {
			if (!hasSpace) {
				callbackDownloadFailed(DownloadManager.DownloadListener.FAILED_CODE_SPACE_SCANTILY);
			} else {
				//如果是下载完成的异常，按下载完成处理
				if (errMsg != null && errMsg.contains("downloaded completely")) {
					// This error is treated as success using the temporary file, skipping the
					// isDownIng check in onSuccess.
					File tmpFile = new File(temFilePath);
					handleDownloadSuceess(tmpFile);
				} else if (errMsg != null && errMsg.equals("Not Found")) {
					//如果是没有找到状态码，从下载任务删除该任务
					callbackDownloadFailed(DownloadManager.DownloadListener.FAILED_CODE_SOURCE_NOT_FIND);
					// A "Not Found" message deletes this task from DownloadManager and reports the
					// package as failed.
					DownloadManager.getInstance(mContext).deleteDownloadedTask(true, this);
					CommonModule.getBaseDownloadObserverSafely().reportFaildApk(model.packageName);

				} else if(!CXUtil.isEmpty(errMsg) && errMsg.contains("permission denied")){
					callbackDownloadFailed(DownloadManager.DownloadListener.FAILED_CODE_PERMISSION_DENIED);
				} else {
					callbackDownloadFailed(DownloadManager.DownloadListener.FAILED_CODE_NETWORK_ERROR);
				}
			}
		}//非正常下载过程完成
	}

	@Override
	public void onCancelled(Callback.CancelledException cex) {
		CXLog.d(TAG, "--->onCancelled");
		callbackDowloadCase(DownloadManager.DownloadListener.DOWNLOAD_STATE_PAUSE);
	}

	@Override
	public void onFinished() {
	}

	@Override
	public void onWaiting() {
	}

	/**
	 * Tasks with a null model equal only themselves; otherwise equality follows the model,
	 * matching hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (this == o) {
			return true;
		}
		if (o instanceof DownloadTask) {
			DownloadTask o1 = (DownloadTask) o;
			if (model != null) {
				return model.equals(o1.model);
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		if (model == null) {
			return 0;
		}
		return model.hashCode();
	}

	@Override
	public String toString() {
		// Appends the model's string to the default identity string.
		return super.toString() + "model---->" + model;
	}
}
