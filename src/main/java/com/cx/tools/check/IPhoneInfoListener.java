package com.cx.tools.check;

/**
 * 手机新旧程度检测结果通知
 */
public interface IPhoneInfoListener {

	/**
	 * result is PhoneInfoChecked.NEWPHONE, MIDPHONE or OLDPHONE.
	 */
	public void notifyToUI(int result);
}
