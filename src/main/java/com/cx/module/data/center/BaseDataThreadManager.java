/*
 * Runs one pass of file processing as a producer and consumer. The scanner offers each file to
 * preDealFile, isDealModel filters it, and putDealTask queues its path. A worker started by
 * initDealQueue takes the paths, runs dealFile and posts the models to the UI. scanFinish queues
 * END_STREAM, and the worker then calls dealFinish, which runs onDealFinish, sets the finished
 * flag, wakes threads blocked in getTidyItems and posts the finish message.
 */
package com.cx.module.data.center;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cx.base.model.BaseModel;
import com.cx.module.data.scan.ScanRequest;
import com.cx.module.data.utils.DataTypeUtils;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.loglocal.CXMyLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseDataThreadManager<T extends BaseModel> extends AbstractDataManager<T> {

	/**
	 * True between passes and false while a worker runs. It starts true so the first initDealQueue
	 * starts a worker.
	 */
	private final AtomicBoolean isDealFinish;
	/**
	 * A queued path equal to this string ends the pass.
	 */
	private final String END_STREAM = "HJ_END_POSITION";
	private final BlockingQueue<String> mBlockingQueue;
	private final Object _lock = new Object();
	/**
	 * Counts the paths queued through putDealTask during a pass and is guarded by _lock. The
	 * sentinel from scanFinish is not counted, and dealFinish logs the total and resets it to
	 * zero.
	 */
	private int index = 0;

	protected BaseDataThreadManager(Context context, BusinessCenter.DataArea area, List<String> postfixs) {
		super(context, area, postfixs);
		isDealFinish = new AtomicBoolean(true);
		mBlockingQueue = new LinkedBlockingQueue<String>();
	}

	protected BaseDataThreadManager(Context context, BusinessCenter.DataArea area, String[] postfixs) {
		this(context, area, Arrays.asList(postfixs));
	}

	@Override
	public void initDealQueue() {
		CXLog.d(TAG, "initDealThread...");
		// Clearing the queue here drops any paths queued before the pass began.
		if (isDealFinish()) {
			// 记录下当前的扫描状态为"没有完成"
			isDealFinish.set(false);
			// 初始化数据处理队列
			mBlockingQueue.clear();
			// 重新启动一个数据处理线程
			BaseDealThread thread = new BaseDealThread();
			new Thread(thread).start();

			CXMyLog.debugKeyValues("scan_begin",
					new String[] { "type", "Time" },
					new String[] { DataTypeUtils.getDataType(this),
							String.valueOf(System.currentTimeMillis()) });
		}
	}

	protected abstract boolean isDealModel(File file);

	protected class BaseDealThread implements Runnable {

		@Override
		public void run() {
			boolean isRunning = true;
			while (isRunning) {
				if (Thread.currentThread().isInterrupted()) {
					break;
				}
				try {
					String filePath = mBlockingQueue.take();
					// An empty path is skipped without ending the pass.
					if (TextUtils.isEmpty(filePath)) {
						continue;
					}

					if (END_STREAM.equals(filePath)) {
						isRunning = false;
						dealFinish();
					} else {

						// Failures are caught per file, so one unreadable file neither stops the
						// worker nor leaves the pass unfinished.
						try {
							CXLog.d(TAG, "dealFile filePath:" + filePath);
							Map<String, List<T>> iModels = dealFile(filePath);
							sendloadedDataToUI(iModels);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (InterruptedException e) {
					// An interrupt also ends the pass through dealFinish, so threads waiting in
					// getTidyItems are still released.
					isRunning = false;
					Thread.currentThread().interrupt();
					e.printStackTrace();
					dealFinish();
				}
			}
		}
	}

	@Override
	public void scanFinish(ScanRequest request) {
		try {
			mBlockingQueue.put(END_STREAM);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		CXLog.d(TAG, "scanFinish!:" + request);
	}

	@Override
	public void preDealFile(File file, String fileName, String postfix) {
		if (isDealModel(file)) {
			putDealTask(file.getAbsolutePath());
		}
	}

	protected void putDealTask(String filePath) {
		try {
			synchronized (_lock) {
				mBlockingQueue.put(filePath);
				index++;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public SparseArray<List<T>> getTidyItems() {
		CXLog.i(TAG, "getTidyItems, isDealFinish=" + isDealFinish.get());
		// Blocks the caller until the worker finishes the pass. An interrupt is only logged and
		// the wait goes on, so calling this on the worker thread itself would never return.
		if (!isDealFinish.get()) {
			synchronized (_lock) {
				while (!isDealFinish.get()) {
					try {
						_lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		CXLog.i(TAG, "getTidyItems invoked start.");
		long start = System.currentTimeMillis();
		SparseArray<List<T>> map = onTidyItem();
		long end = System.currentTimeMillis();
		CXLog.d(TAG, "getTidyItems used time:" + (end - start) + "ms");
		return map;
	}

	protected abstract SparseArray<List<T>> onTidyItem();

	private void dealFinish() {
		CXLog.d(TAG, "dealFinish, area:" + getDataArea());
		onDealFinish();
		// The flag is set before notifyAll under _lock, so woken waiters see it as true and leave
		// their loop.
		isDealFinish.set(true);
		synchronized (_lock) {
			CXMyLog.debugKeyValues(
					"scan_end",
					new String[] { "type", "count", "Time" },
					new String[] { DataTypeUtils.getDataType(this),
							String.valueOf(index),
							String.valueOf(System.currentTimeMillis()) });
			index = 0;
			_lock.notifyAll();
		}
		// 扫描结果和加载数据都完成, 发个消息，然UI显示
		sendloadFinishMsgToUI();
		recordInfos();
	}

	public void onDealFinish() {

	}

	public boolean isDealFinish() {
		return isDealFinish.get();
	}

	protected void setDealFinish(boolean flag) {
		isDealFinish.set(flag);
	}

	protected BlockingQueue<String> getQueue() {
		return mBlockingQueue;
	}

}
