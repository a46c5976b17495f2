/*
 * Keeps one process-wide list of download tasks that is backed by a database helper and run
 * through a two-thread priority executor. It also owns a single background handler thread, where
 * loading, most database writes and file deletions run in the order they were posted.
 * initDownloadTasks loads the rows on that thread, works out each task's state from files on disk
 * and removes expired tasks, and only then does isInitFinish report true. Bulk operations lock the
 * TAG string so that they do not overlap each other or the initial load. As an install listener,
 * the manager records game installs and deletes the finished task of an installed package.
 */
package com.cx.base.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.cx.base.model.BaseFileModel;
import com.cx.base.module.common.CommonModule;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXNetHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xutils.common.task.PriorityExecutor;

/**
 * 下载任务管理 <br/>
 * 1.维护程序所有的下载任务的 <br/>
 * 2.提供下载任务的增、删、改、查 <br/>
 * 3.维护下载线程池，决定任务的 等待、暂停和停止<br/>
 * 
 */
public class DownloadManager implements ApkHelper.InstallListener {
    /**
     * Evaluates to 524,288,000 bytes, which still fits in int arithmetic. Before a new task is
     * added, the summed size of tasks whose isVisible is false is checked against this cap.
     */
    private static final long PREDOWNLOAD_MAX_SIZE = (500 * 1024 * 1024);
	/**
	 * Thread count of the shared PriorityExecutor that every startTask(executor) call uses.
	 */
	private static final int MAX_DOWNLOAD_THREAD = 2;
	private static final String TAG = "DownloadManager";
	
	private DownloadDbOpenHelper.DownloadDbHelper downloadDbHelper; 
	/**
	 * Single calls are synchronized, but iteration is not; code that needs a consistent view locks
	 * the list itself, as getAllVisibleTasks and addTask do.
	 */
	private List<DownloadTask<? extends BaseFileModel>> downloadTasks = Collections.synchronizedList(new ArrayList<DownloadTask<? extends BaseFileModel>>());
	/**
	 * Volatile so the double-checked locking in getInstance never sees a partly built instance.
	 */
	private static volatile DownloadManager instance;
	/**
	 * Weak, so registering a listener does not keep it alive; it stays null until a listener is
	 * registered.
	 */
	private WeakReference<DownloadHandleListener> handleListenerRef;
	private Context mContext;
	/**
	 * Flips to true only at the end of the loading runnable in initDownloadTasks, and never goes
	 * back.
	 */
	private AtomicBoolean isInitFinish = new AtomicBoolean(false);
	/**
	 * One thread, so every runnable posted to mHandler runs one at a time in the order it was
	 * posted.
	 */
	private HandlerThread mHandlerThread = new HandlerThread("DownloadManager");
	private Handler mHandler;
		
	/**
	 * 获取下载管理器对象 <br/>
	 * 
	 * @param context
	 * @return
	 */
	public static DownloadManager getInstance(Context context) {
		// Double-checked locking on the TAG constant, the same lock used by loading and the bulk
		// task operations. Only the context of the first call is kept.
		if (instance == null) {
			synchronized (TAG) {
				if (instance == null) {
					instance = new DownloadManager(context);
				}
			}
		}
		return instance;
	}
	
	
	public WeakReference<DownloadHandleListener> getHandleListenerRef(){
		return handleListenerRef; 
	}

	
	public boolean isInitFinish(){
		return isInitFinish.get();
	}
	
	
	public void initDownloadTasks(){
		// Runs on the handler thread. The flag check under TAG makes repeated calls load only
		// once. The steps must keep this order: fill the list, restore states from disk, purge
		// expired tasks, and only then mark the load as finished.
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				synchronized(TAG) {
					if( !isInitFinish.get() ){
						long  beginTime = System.currentTimeMillis();
						List<DownloadTask<BaseFileModel>> allDownloadList = downloadDbHelper.queryAll();
						downloadTasks.clear();	
						downloadTasks.addAll(allDownloadList);
						restoreState();
						delFailureTimeTask();
						isInitFinish.set(true);
						CXLog.d(TAG, "use time---->"  +(System.currentTimeMillis()-beginTime ));
						CXLog.d(TAG, "download size--->"  +downloadTasks.size());
					}
				}
			}
		});
	}

	
	
	public void updateTask(final DownloadTask<? extends BaseFileModel> task){
		// A paused task is resumed at once on the caller's thread; only the database write is
		// queued.
		if(task.getState() == DownloadListener.DOWNLOAD_STATE_PAUSE){
			task.startTask(executor);
		}
		mHandler.post(new Runnable() {
			public  void run() {	
				downloadDbHelper.update(task);
			}
			
		});
	}
	
	
	public List<DownloadTask<? extends BaseFileModel>> getAllTasks(){
		// Returns the shared live list rather than a copy, so callers see and affect later
		// changes.
		return downloadTasks;
	}
	
	
	public List<DownloadTask<? extends BaseFileModel>> getAllVisibleTasks(){
		// Builds a snapshot under the list's lock, so callers can iterate it without further
		// locking.
		List<DownloadTask<? extends BaseFileModel>> tasks = new ArrayList<DownloadTask<? extends BaseFileModel>>();
		synchronized (downloadTasks) {
			for (DownloadTask<? extends BaseFileModel> task : downloadTasks) {
				if(task.isVisible()){
					tasks.add(task);
				}
			}
		}
		return tasks;
	}
	

	
	/**
	 * A task whose final file exists becomes FINISH; otherwise it becomes PAUSE, and its percent
	 * comes from the length of the temp path plus ".tmp". For example, 30 MB of a 120 MB model
	 * gives 25. A size of 0 gives 0.
	 */
	private void restoreState() {
		File tmpFile = null;
		int percent = 0;
		for (DownloadTask<? extends BaseFileModel> task : downloadTasks) {
			tmpFile = new File(task.getTemFilePath()+".tmp");
			if(new File(task.getFilePath()).exists()){
				task.setState(DownloadListener.DOWNLOAD_STATE_FINISH);					
			}else{
			    task.setState(DownloadListener.DOWNLOAD_STATE_PAUSE);
				long progress = tmpFile.length();
				long totalSize = task.getModel().getSize();
				percent = totalSize == 0 ? 0 : (int) (progress * 100 / totalSize);
				// A temp file at or above full size gives 100 or more, which is clamped to 96 so
				// the paused task is not shown as complete.
				percent = percent >= 100 ? 96 : percent;
				task.setProgress(percent);
			}
		}		
	}
	
	/**
	 * Each task has two expiry windows, overdueTime minus unixTime and reqvoerdulTime minus
	 * unixTime, measured from createTime. With createTime 10,000 and a window of 3,600, the task
	 * is removed once now reaches 13,600. A task with createTime 0, or with neither window
	 * positive, is kept. Removal goes through the iterator so the loop stays valid.
	 */
	private void delFailureTimeTask() {
		Iterator<DownloadTask<? extends BaseFileModel>> iterator = downloadTasks.iterator();
		while(iterator.hasNext()){
			DownloadTask<? extends BaseFileModel> task = iterator.next();
			long now = System.currentTimeMillis();
			long createTime = task.getModel().createTime;
			long time1 = task.getModel().overdueTime - task.getModel().unixTime ;
			long time2 = task.getModel().reqvoerdulTime -task.getModel().unixTime ;
			if(createTime > 0 && (time1 > 0 || time2 > 0) ){
				long deltaTime = now - createTime ;
				if((time1 > 0 && deltaTime >= time1) || (time2 > 0 && deltaTime >= time2)){
					downloadDbHelper.delete(task);
					new File(task.getFilePath()).delete();
					new File(task.getTemFilePath()).delete();
					iterator.remove();
				}
			}
		}
	}	
	
	/**
	 * Lets other code run work on the same ordered thread as the manager's own database work.
	 */
	public void postRunnable(Runnable runnable){
		mHandler.post(runnable);
	}
	
	/**
	 * 新添加下载任务
	 * 已经存在下载任务的情况下 会开启下载任
	 *
	 * @param task
	 */
	public void addTask(DownloadTask<? extends BaseFileModel> task) {
		// A task equal to an existing one, by DownloadTask.equals, restarts the existing one
		// instead of being inserted. A new task is written to the database on the caller's thread,
		// gets the returned row id, goes to the front of the list, and starts.
		if(task == null) {
			return;
		}
		synchronized (downloadTasks) {
			for (DownloadTask<? extends BaseFileModel> download : downloadTasks) {
				if(task.equals(download)){	
					download.startTask(executor);
					return ;
				}
			}
		}
		long id = downloadDbHelper.insert(task);
		task.getModel()._id = id;
		downloadTasks.add(0, task);
		task.startTask(executor);
	}
	

	/**
	 * Does not check for duplicates; callers first look the task up with getTaskByKey. When
	 * isStart is true, the task starts before its row is inserted, and it is appended at the end
	 * of the list.
	 */
	public void addPreTask(DownloadTask<? extends BaseFileModel> task,boolean isStart) {
		if(isStart){
			task.startTask(executor);
		}
		long id = downloadDbHelper.insert(task);
		task.getModel()._id = id;
		downloadTasks.add(task);
	}

	
	
	/** 删除一组下载任务 */
	public void deleteDownloadedTask(final boolean isDeleteFile, List<DownloadTask<BaseFileModel>> removeLists) {
		if(removeLists == null){
			return ;
		}
		for (DownloadTask<BaseFileModel> task : removeLists) {
			deleteDownloadedTask(isDeleteFile, task);
		}
	}
	
	
	public void deleteDownloadedTask(final boolean isDeleteFile ,final DownloadTask<? extends BaseFileModel> task) {
		if(task == null) {
			return;
		}
		// 正在下载的任务先停止
		if(task.getState() == DownloadListener.DOWNLOAD_STATE_DOWNLOADING || task.getState() == DownloadListener.DOWNLOAD_STATE_WAIT) {
			task.stopTask();
		}		
		downloadTasks.remove(task);		
		mHandler.post(new Runnable() { 
			@Override  
			public void run() {
				downloadDbHelper.delete(task);
				if(isDeleteFile){				
					//true:取消已下载任务则删除文件
					new File(task.getFilePath()).delete();
					new File(task.getTemFilePath()).delete();
				}
			}		
		});
	}
	
	
	/**
	 * Sums the model sizes of every task whose isVisible is false. Its callers hold TAG on the
	 * handler thread.
	 */
	private long getCurrentPreDownloadTasksSize() {
		long currentSize = 0 ;
		for (DownloadTask<? extends BaseFileModel> task : downloadTasks) {
			if(!task.isVisible()){
				currentSize += task.getModel().getSize();
			}
		}
		return currentSize;
	}

	/**
	 * Shared by all start calls in this class, and public so that other code can start tasks on
	 * the same pool.
	 */
	public final Executor executor = new PriorityExecutor( MAX_DOWNLOAD_THREAD, true);
	public void addDownloadTasks(final List<? extends BaseFileModel> models,final String path) {
		// Has no size cap. New models get a task that starts only on Wi-Fi; existing paused tasks
		// resume only on Wi-Fi.
		mHandler.post(new Runnable() {
			public  void run() {
				synchronized (TAG) {
					for (BaseFileModel model : models) {
						DownloadTask<? extends BaseFileModel> task = getTaskByKey(model.packageName);
                        if( task == null ){
               				addPreTask( new DownloadTask<>(model, path, true, model.from), CXNetHelper.isWifiConnected( mContext) );
							CXLog.d(TAG,"add new pre download ---->" +model.packageName);
						}else{
							if(task.getState() == DownloadListener.DOWNLOAD_STATE_PAUSE && CXNetHelper.isWifiConnected(mContext) ){
								task.startTask(executor);
							}
						}
					}
				}
			}
		});
	}
	
	
	
	/**
	 * 新添加预下载任务
	 *
	 * @param models
	 * @param path
	 */
	public void addPreDownloadTasks(final List<? extends BaseFileModel> models,final String path) {
		// The cap is checked against a running total before each add, so the last add can go past
		// it. For example, with 450 MB present and models of 40 MB and 30 MB, both are added (450
		// and then 490 are below 500), making 520, and any later model is skipped. New tasks start
		// only on Wi-Fi with a non-empty rep_pkg.
		mHandler.post(new Runnable() {
			public  void run() {
				synchronized (TAG) {
					long currentSize = getCurrentPreDownloadTasksSize();
					for (BaseFileModel model : models) {
						DownloadTask<? extends BaseFileModel> task = getTaskByKey(model.packageName);
                        if( task == null && currentSize < PREDOWNLOAD_MAX_SIZE ){
               				addPreTask( new DownloadTask<>(model, path, false), CXNetHelper.isWifiConnected( mContext) && !TextUtils.isEmpty(model.rep_pkg)  );
               				currentSize += model.getSize() ;
							CXLog.d(TAG,"add new pre download ---->" +model.packageName);
						}
					}
				}
			}
		});
	}
	
	
	
	/**
	 * 新添加预下载任务
	 * 已经存在下载任务的情况下 会开启下载任务
	 *
	 * @param models
	 * @param path
	 * @param isStartAll
	 * @param intervalTime
	 */
	public void addPreDownloadTasks(final List<? extends BaseFileModel> models,final String path,final boolean isStartAll,final long intervalTime) {
		// New tasks start when not on mobile data and isStartAll is set. Existing tasks get
		// startTask(null) when not on mobile data. The per-model sleep holds TAG and blocks the
		// handler thread, so queued writes and TAG-locked calls wait until the loop ends.
		mHandler.post(new Runnable() {
			public  void run() {
				synchronized (TAG) {
					long currentSize = getCurrentPreDownloadTasksSize();
					for ( BaseFileModel model : models ) {
						DownloadTask<? extends BaseFileModel> task = getTaskByKey(model.packageName);
						if( currentSize < PREDOWNLOAD_MAX_SIZE ){
						
							if(task == null){
								addPreTask( new DownloadTask<>(model, path, false), !CXNetHelper.isMobileConnected( mContext) && isStartAll );
								currentSize += model.getSize() ;
							}else{
								if(!CXNetHelper.isMobileConnected( mContext)){
									task.startTask(null);
								}
							}
							CXLog.d(TAG,"add new pre download ---->" +model.packageName);
							// 每个任务之间按模型自带的间隔等待
							if(model.intervalTime > 0){
								try {
									Thread.sleep(model.intervalTime);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		});
	}

	
	
	/**
	 * Runs on the caller's thread under TAG and purges expired tasks before resuming paused tasks
	 * whose isVisible is false.
	 */
	public void startAllPreTasks() {
		synchronized (TAG) {
			delFailureTimeTask();
			for (DownloadTask<? extends BaseFileModel> task : downloadTasks) {
				if(!task.isVisible() && task.getState() == DownloadListener.DOWNLOAD_STATE_PAUSE ){
					 task.startTask(executor);
				}
			}
		}
	}
	
	
	public void startPreTask(String key) {
		// The key must belong to an existing task, because the lookup's null result is
		// dereferenced.
		DownloadTask<? extends BaseFileModel> task = getTaskByKey(key);
		task.startTask(executor);
	}
	
	
	public void stopAllPreTasks() {
		synchronized (TAG) {
			for (DownloadTask<? extends BaseFileModel> task : downloadTasks) {
				// Touches only tasks whose isVisible is false, and only those that are downloading
				// or waiting; paused and finished ones are left alone.
				if(!task.isVisible() && (task.getState() == DownloadListener.DOWNLOAD_STATE_DOWNLOADING || task.getState() == DownloadListener.DOWNLOAD_STATE_WAIT)){
					task.stopTask();
				}
			}
		}
	}

	
	/**
	 * Deletes only the first finished task for the package, together with its files.
	 */
	private void deFinishedTaskBypkg(String pkg_name) {
		for (DownloadTask<? extends BaseFileModel> task : downloadTasks) {
			if( task.getModel().packageName.equals(pkg_name) && task.getState() == DownloadListener.DOWNLOAD_STATE_FINISH){
				deleteDownloadedTask(true,task);
				return ;
			}
		}
	}
	
	/**
	 * Reports only the first matching task whose model is marked as a game.
	 */
	private void insertGameApp(String pkg_name) {
		for (DownloadTask<? extends BaseFileModel> task : downloadTasks) {
			if( task.getModel().packageName.equals(pkg_name) && task.getModel().isGame ){
				CommonModule.getBaseDownloadObserverSafely().insertGameApp( task.getModel());
				return ;
			}
		}
	}

	
	/**
	 * Stops every downloading or waiting task, whether or not it is visible.
	 */
	public void stopAll() {
		synchronized (TAG) {
			for (DownloadTask<? extends BaseFileModel> downloadTask : downloadTasks) {
				if(downloadTask.getState() == DownloadListener.DOWNLOAD_STATE_DOWNLOADING || downloadTask.getState() == DownloadListener.DOWNLOAD_STATE_WAIT){
					downloadTask.stopTask();
				}
			}
		} 		
	}
	
	
	/**
	 * A linear scan by packageName that returns the first match, or null when there is none. Each
	 * model's packageName must be non-null.
	 */
	public DownloadTask<? extends BaseFileModel> getTaskByKey(String key){
		for ( DownloadTask<? extends BaseFileModel> task : downloadTasks) {
			if (task.getModel().packageName.equals(key)) {
				return task;
			}
		}
		return null;
	}
	
	
	/**
	 * A null listener is ignored and the previous registration is kept.
	 */
	public void registDownHandleListener(DownloadHandleListener downloadListener){
		if(downloadListener!=null){
			handleListenerRef = new WeakReference<>(downloadListener);
		}
	}
	
	 
	public void unRegistDownHandleListener(){		 
		if(handleListenerRef!=null){
			handleListenerRef.clear();
			handleListenerRef = null;
		}
	}
	
	

	private DownloadManager(Context context) {
		// The application context is kept so the singleton does not hold a shorter-lived context.
		// The thread must start before its looper is used to build mHandler.
		mContext=context.getApplicationContext();
		downloadDbHelper = DownloadDbOpenHelper.DownloadDbHelper.getInstance(context);
		ApkHelper.getInstance( mContext ).registListener(this);
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());
	}

	/**
	 * insertGameApp must run first, because the deletion removes the task from the list and the
	 * game lookup would then miss it.
	 */
	@Override
	public void onAppInstalled(String pkg_name) {
		CXLog.d(TAG,"a app installed  packageName---->" +pkg_name);
		insertGameApp(pkg_name);
		deFinishedTaskBypkg(pkg_name);
	}

	
	
	/**下载任务状态监听**/
	public interface DownloadListener {
		/**
		 * Task states stored on DownloadTask and compared throughout this class.
		 */
		public static final int DOWNLOAD_STATE_DOWNLOADING 	= 0;
		public static final int DOWNLOAD_STATE_PAUSE 		= 1;
		public static final int DOWNLOAD_STATE_FINISH 		= 2;
		public static final int DOWNLOAD_STATE_WAIT 	    = 3;
		
		
		/** 下载失败状态码 */
		public static final int FAILED_CODE_NETWORK_ERROR   = 0; // 网络错误
		public static final int FAILED_CODE_MD5_ERROR       = 1; // 文件校验错误
		public static final int FAILED_CODE_PACKAGE_ERROR   = 2; // 文件损坏
		public static final int FAILED_CODE_SPACE_SCANTILY  = 3; // 空间不足
		public static final int FAILED_CODE_SOURCE_NOT_FIND = 4; // 文件夹或者文件没找到
		public static final int FAILED_CODE_PERMISSION_DENIED = 5;//文件权限不足
		
		/** 下载状态变化*/
		public abstract void onDownloadCase(ViewHolderble viewHolderble,int oldCase,BaseFileModel model,DownloadTask<? extends BaseFileModel> task);
		
		/** 更新下载进度 */
		public abstract void onUpdateProgress(ViewHolderble viewHolderble,int progress, long downloadSize, BaseFileModel model);

		/** 下载完成后,返回值为是否要清除所下载的东西 */
		public abstract boolean onDownloadFinish(BaseFileModel model);
		
		/** 下载失败 */
		public abstract void onDownloadFailed(ViewHolderble viewHolderble,int errorCode, BaseFileModel model);
	}
	
	/**
	 * Same callbacks as DownloadListener, but without a view holder. The manager keeps it only
	 * through handleListenerRef.
	 */
	public interface DownloadHandleListener{
		
		/** 下载状态变化*/
		public void onDownloadCase(int oldCase,BaseFileModel model,DownloadTask<? extends BaseFileModel> task);

		/** 更新下载进度 */
		public void onUpdateProgress(int progress, long downloadSize, BaseFileModel model);

		/** 下载完成后,返回值为是否要清除所下载的东西 */
		boolean onDownloadFinish(BaseFileModel model);
		
		/** 下载失败 */
		public void onDownloadFailed(int errorCode, BaseFileModel model);
		
	}
	
	/**
	 * Supplies the key that DownloadListener callbacks receive with each view holder.
	 */
	public interface ViewHolderble {
		public String getKey();
	}
	
		
	/**
	 * Silent installs need no handling here.
	 */
	@Override
	public void onAppSilenceInstalling(String apkPath) {
		
	}
		
}
