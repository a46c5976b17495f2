/*
 * Mutable set of boolean shortcut flags with a getter and setter for each and no other logic;
 * every flag is false until set. getCreateHuanjiTidy and setCreateHuanjiTidy read and write
 * mCreateTidyMaster, while mCreateHuanJi has its own separate pair.
 */
package com.cx.tools.policy;

public class CXShortCutControl {

	private boolean mMainCreateAppIcon;//  主体：主动创建桌面图标
	
	public boolean getMainCreateAppIcon() {
		return mMainCreateAppIcon;
	}

	public void setMainCreateAppIcon(boolean mMainCreateAppIcon) {
		this.mMainCreateAppIcon = mMainCreateAppIcon;
	}

	/**
	 * Like mMainCreateAppIcon, these fields start false and change only through their setters.
	 */
	private boolean mCreateGame;// 创建游戏快捷方式
	private boolean mCreateMyData;// 创建我的数据快捷方式
	private boolean mCreatePhotos;// 创建相册快捷方式
	private boolean mCreateAddPlan;// 创建加速专家快捷方式
	private boolean mCreateHuanJi;// 创建换机快捷方式
	private boolean mCreateTidyMaster; // 创建超级清理大师快捷方式
	private boolean mCreateDiscountbuy;//打折购
	

	public void setCreateGame(boolean mCreateGame) {
		this.mCreateGame = mCreateGame;
	}

	public boolean getCreateGame() {
		return this.mCreateGame;
	}

	public void setCreateMyData(boolean mCreateMyData) {
		this.mCreateMyData = mCreateMyData;
	}

	public boolean getCreateMyData() {
		return this.mCreateMyData;
	}
	
	public void setCreatePhotos(boolean mCreatePhotos) {
		this.mCreatePhotos = mCreatePhotos;
	}

	public boolean getCreatePhotos() {
		return this.mCreatePhotos;
	}
	
	public void setCreateAddPlan(boolean mCreateAddPlan) {
		this.mCreateAddPlan = mCreateAddPlan;
	}
	
	public boolean getCreateAddPlan() {
		return this.mCreateAddPlan;
	}
	
	
	// 换机
	public void setCreateHuanJi(boolean mCreateHuanJi) {
		this.mCreateHuanJi = mCreateHuanJi;
	}
	
	// 换机
	public boolean getCreateHuanJi() {
		return this.mCreateHuanJi;
	}
	
	// 超级清理
	public boolean getCreateHuanjiTidy() {
		return this.mCreateTidyMaster;
	}

	// 超级清理
	public void setCreateHuanjiTidy(boolean mCreateTidyMaster) {
		this.mCreateTidyMaster = mCreateTidyMaster;
	}
	
	//打折购
	public boolean getCreateDiscountbuy() {
		return mCreateDiscountbuy;
	}

	public void setCreateDiscountbuy(boolean mCreateDiscountbuy) {
		this.mCreateDiscountbuy = mCreateDiscountbuy;
	}
	
	
}
