package com.cx.module.data.scan;

import com.cx.base.model.BaseModel;
import com.cx.module.data.center.BaseDataThreadManager;

/**
 * Scan file listener，Notified when scanning is complete<br>
 * Warning: callbacks must be quick
 */
public class BaseScanDataListener {

	/**
	 * Holds the manager from the most recent scanStart or scanFinish call; release() reads it.
	 */
	protected BaseDataThreadManager<?> mDataManager = null;

	/**
	 * Start scanning
	 * 
	 * @param pF
	 */
	public void scanStart(BaseDataThreadManager<?> pF) {
		mDataManager = pF;
	}

	/**
	 * Scanning Completed
	 * 
	 * @param pF
	 * @param status
	 */
	public void scanFinish(BaseDataThreadManager<?> pF, boolean status) {
		mDataManager = pF;

	}

	/**
	 * Release resources
	 */
	public void release() {
		if (null != mDataManager) {

		}
	}

	/**
	 * Empty default, so subclasses override only the callbacks they need.
	 */
	public void changeData(BaseDataThreadManager<?> pF, int pState, BaseModel pM) {

	}

	/**
	 * 每一个类型数据处理完毕之后会通知
	 * 
	 * @param pM
	 */
	public void dealFinish(BaseDataThreadManager<?> pM) {

	}

}
