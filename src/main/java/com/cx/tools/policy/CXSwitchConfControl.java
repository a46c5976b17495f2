/*
 * Plain holder of boolean entry switches, each with a setter and a getter, all false until set.
 * Getter names are inconsistent: isStarphoneenter uses the is prefix and getQuestDeviceOpt does
 * not match its setter, so callers must use the names as written.
 */
package com.cx.tools.policy;

public class CXSwitchConfControl {
    
	private boolean mNearhotenter;// 入口开关  附近活点 下载门户开关
	private boolean mStoragecloudenter;// 入口开关  储存云开关
	private boolean mPhonecloudenter;// 入口开关  手机云开关
	private boolean mSmartcloudenter;//入口开关 云智能开关
	private boolean mStarphoneenter; //入口开关 星耀机开关
	private boolean mQuestDevice; //需求&反馈
	private boolean mHuanjiTidy; //换机
	
	/**
	 * The only accessor here with an is prefix; the rest use get.
	 */
	public boolean isStarphoneenter() {
		return mStarphoneenter;
	}

	public void setStarphoneenter(boolean mStarphoneenter) {
		this.mStarphoneenter = mStarphoneenter;
	}
	
	public void setNearHotEnter(boolean mNearhotenter) {
		this.mNearhotenter = mNearhotenter;
	}

	public boolean getNearHotEnter() {
		return this.mNearhotenter;
	}
	
	
	public void setStorageCloudEnter(boolean mStoragecloudenter) {
		this.mStoragecloudenter = mStoragecloudenter;
	}

	public boolean getStorageCloudEnter() {
		return this.mStoragecloudenter;
	}
	
	
	public void setPhoneCloudEnter(boolean mPhonecloudenter) {
		this.mPhonecloudenter = mPhonecloudenter;
	}

	public boolean getPhoneCloudEnter() {
		return this.mPhonecloudenter;
	}
	
	public void setSmartCloudEnter(boolean mSmartcloudenter) {
		this.mSmartcloudenter = mSmartcloudenter;
	}

	public boolean getSmartCloudEnter() {
		return this.mSmartcloudenter;
	}
	
	//需求&反馈
	public void setQuestDevice(boolean mQuestDevice) {
		this.mQuestDevice = mQuestDevice;
	}

	/**
	 * Reads mQuestDevice, the field written by setQuestDevice.
	 */
	public boolean getQuestDeviceOpt() {
		return this.mQuestDevice;
	}
	
	//换机
	public void setHuanjiTidy(boolean mHuanjiTidy) {
		this.mHuanjiTidy = mHuanjiTidy;
	}

	/**
	 * Returns the mHuanjiTidy switch, which is separate from the shortcut flags in
	 * CXShortCutControl.
	 */
	public boolean getHuanjiTidy() {
		return this.mHuanjiTidy;
	}	
	
}
