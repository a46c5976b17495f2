package com.cx.tools.check;

/**
 * 通讯录、短信、通话记录检测结果通知
 */
public interface ICheckedCallbackListener {

	/**
	 * result is true when at least the configured count of items to tidy was found.
	 */
	public void notifyToUI(boolean result);
}
