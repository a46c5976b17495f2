/*
 * Process-wide singleton that queues AbstractTask instances, deduplicated by their getDistinctInfo
 * string, and runs them on a fixed pool of five threads. A TaskLooper that occupies one pool
 * thread takes tasks from the head of the queue and submits them to the same pool, sleeping three
 * seconds whenever the queue is empty, until stopTaskLoop is called. A name stays in taskNames
 * from addATask until the task calls removeExistFlag, so the same task cannot be queued twice
 * while pending or running.
 */
package com.cx.tools.logupload;

import com.cx.tools.loglocal.CXLog;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * 线程池管理2个任务： 一个是上传ZIP、另一个是去巡逻log状态。
 * */
public class TaskManager  
{
	/**
	 * volatile so double-checked locking in getManager publishes a fully built instance.
	 */
	private static volatile TaskManager mTaskManager = null;
   
	private ExecutorService threadPool = null;
	/**
	 * While the looper runs it holds one of these five threads, leaving four for tasks.
	 */
	private static final int POOL_SIZE = 5;
	private static final String TAG = "TaskManager";
	// 通知轮询线程是否停止
	private boolean stopLoop = false;
	// 指定的任务队列 用于管理task
	private LinkedList<AbstractTask> taskQueue;

	private static final int SLEEP_TIME = 3 * 1000;
	private TaskLooper mTaskLooper;
	
	// 用于标记任务串的唯一性
	private Set<String> taskNames = null;
	
	private TaskManager()
	{
		threadPool = Executors.newFixedThreadPool(POOL_SIZE);
		// 双向链表
		taskQueue = new LinkedList<AbstractTask>();
		taskNames = new HashSet<String>();
	}

	public static TaskManager getManager()
	{
		if (mTaskManager == null) {
			synchronized (TaskManager.class) {
				if (mTaskManager == null) {
					mTaskManager = new TaskManager();
				}
			}
		}
		return mTaskManager;
	}

	// 开启轮询
	public synchronized void startTaskLoop() {
		if (mTaskLooper == null) {
			mTaskLooper = new TaskLooper();
		}
		if (mTaskLooper.isLooping) {
			return;
		}
		stopLoop = false;
		mTaskLooper.isLooping = true;
		threadPool.execute(mTaskLooper);
	}
	
	// 直接执行线程
	public void directStartATask(Runnable theTask)
	{
		if(threadPool != null)
		{
			threadPool.execute(theTask);
		}
		
	}

	// 向队列中添加任务
	public void addATask(AbstractTask theTask) {
		// The queue lock is held across the name check and the add, so two concurrent adds of the
		// same distinct info cannot both pass.
		synchronized (taskQueue) {
			// 动态管理任务名称
			String distinctInfo = theTask.getDistinctInfo();
			if (isTaskExist(distinctInfo)) {
				CXLog.d(TAG, TAG + " addATask to add fail. theTask="
						+ theTask);
				return;
			}

			synchronized (taskNames) {
				taskNames.add(distinctInfo);
			}
			taskQueue.add(theTask);
		}
	}

	// 去除标识
	public boolean removeExistFlag(String taskName) {
		synchronized (taskNames) {
			return taskNames.remove(taskName);
		}
	}

	// 向队列中获得要执行的任务
	public AbstractTask getTask() {
		// First in, first out; returns null when the queue is empty.
		AbstractTask theTask = null;
		synchronized (taskQueue) {
			int liveTaskCount = taskQueue.size();
			if (liveTaskCount > 0) {
				theTask = taskQueue.removeFirst();
			}
		}
		return theTask;
	}
	
	
	//下个任务是否已经存在
	public boolean isTaskExist(String distinctInfo) {
		synchronized (taskNames) {
			return taskNames.contains(distinctInfo);
		}
	}

	public void stopTaskLoop() {
		stopLoop = true;
	}

	public boolean isTaskLooping() {
		return (mTaskLooper == null) ? false : mTaskLooper.isLooping;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		CXLog.e("fee", TAG+"--> ", "will be gc..");
		stopLoop = true;
		if (threadPool != null) {
			threadPool.shutdown();
		}
	}

	private class TaskLooper implements Runnable {

		public boolean isLooping = false;

		@Override
		public void run() {
			isLooping = true;
			// The loop ends at the next check after stopLoop is set, up to one 3 s sleep later;
			// clearing isLooping afterwards lets startTaskLoop resubmit the same looper.
			while (!stopLoop) {
				Runnable theTask = getTask();
				if (theTask != null) {
					threadPool.execute(theTask);
				} else {
					// 去轮询
					try {
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
						CXLog.e("fee", TAG+" --> "+ "loop thread is interrupted...");
					}
				}
			}
			isLooping = false;
		}
	}
}
