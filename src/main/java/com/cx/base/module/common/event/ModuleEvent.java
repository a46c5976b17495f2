/*
 * Generic event carrier passed between modules. The Type enum says what happened. The public
 * fields hold the context, an intent, a single payload or a list of payloads of type T, the module
 * name, a result code and an error message.
 */
package com.cx.base.module.common.event;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public class ModuleEvent<T> {
	/**
	 * Result codes: success is 0, failure is derived as 0 + 1 = 1, and the two download failures
	 * use 20 and 21.
	 */
	public static final int SUCCESS_CODE = 0;
	public static final int FAILED_CODE = SUCCESS_CODE + 1;

	/**
	 * 下载apk失败
	 */
	public static final int DOWNLOAD_FAIL = 20;

	/**
	 * 下载apk404
	 */
	public static final int DOWNLOAD_NOT_FOUND_FAIL = 21;

	/**
	 * Tags the kind of event so receivers can tell events apart and read the payload fields to
	 * match.
	 */
	public enum Type {
		GESTURE_KEY,
		LOGIN_SUCCESS, /* 登录成功 */
		SET_PHOTO_SECRET_REFRESH, /* 从私密相册设置界面返回 */
		NEED_PHOTO_REFRESH, /* 刷新私密相册 */
		START_ACTIVITY, /* 启动activity */
		START_ACTIVITY_FOR_RESULT, /* 启动activity */
		STAT, /* 数据统计 */
		NOTIFICATION, /* 通知 */
		ACTIVITY_STATUS,
		MISC, /* 其它没有定义到，暂时放在这里 */
		NOW_ADDRESS,
		RED_POINT,
		MAIN_REFRESH_DATA,
		SYNC_DOWN_PHOTO,
		DOWNLOAD_PHOTO,
		SYNC_PHOTO_CHECK_SUCCESS,/*同步相册文件校验通过，现在可以上传了*/
		UPDATE_UPLOAD_PROGRESS,
		UPDATE_DOWNLOAD_PROGRESS,
		LOCK_ENCRYPT_PHOTO,
		CHECK_SIGNATURE_FAIL,//检查应用签名失败
		SHOW_RED_POINT,
		SYNC_F2F_DOWANLOADDATA,
		F2F_HANDLE_MYUPLOAD,
		F2F_DOWNLOAD_MORE_FINISH,/*下载大图完成*/
		F2F_DOWNLOAD_PREVIEW_FINISH,/*下载小图完成*/
		REQUEST_LOCAL_PHOTO,/* 请求本机照片信息*/
		REQUEST_CLOUD_PHOTO_LIST,/*请求云端照片列表*/
		REQUEST_ANAYLISE_DATA,/*请求统计照片分析数据*/
		ILLEGAL_LOGIN,/*异常登录*/
		PHOTO_MAIN_CLOUD_UPLOAD,/*照片首页云端上传*/
		FORCE_UPDATE_CLOSED, /* 强制更新关闭 */
		OTHER_LOGIN_SUCCESS,/*其他登录方式成功*/
		OTHER_LOGIN_FAIL,/*其他登录方式失败*/
		BANK_LOGIN_SUCCESS,/*银行登录成功*/
		BANK_LOGIN_FAIL,/*银行登录失败*/
		WEB_SHARE_URL,/*网页咨询页分享*/
		PAY_SUCCESS,/*支付成功*/
		AUTO_BACKUP_FINISHED, /* 自动备份完成 */
		VERIFY_BACK, /* 验证返回 */
		AUTO_UPLOAD_SWITCH, /* 自动备份开关 */
		SINGLE_PHOTO_UPLOAD_FINISHED,/*单个照片上传完成*/
		LOGIN_OUT_ACCOUNT,/*退出账号*/
	}

	public Type type;

	public Context context;

	public Intent intent;

	/**
	 * dataObject holds a single payload and listObjects a list of payloads of the same type T.
	 */
	public T dataObject;

	public List<T> listObjects;

	public String module;


	public int resultCode;

	public String errorMsg;
}
