/*
 * Receives the image-check outcome. notfyType is one of these constants, or -1 when no category
 * passed its threshold.
 */
package com.cx.tools.check;

/**
 * 通知
 */
public interface ICheckedImgListener {

	public static final int NOTIFYCATION_TYPE_DEFAULT = 0;
	public static final int NOTIFYCATION_TYPE_UNUSE = 1;
	public static final int NOTIFYCATION_TYPE_SCREENSHOT = 2;
	public static final int NOTIFYCATION_TYPE_SIMILAR = 3;
	
	public void notifyToUI(boolean isTidy, int notfyType);
}
