/*
 * Runs three time-gated jobs, each of which works by sending a broadcast Intent: a holiday check,
 * a photo-album tidy, and a launcher shortcut refresh. The first two compare the current time in
 * seconds with the last run time stored under their own key, and save a new time only when the
 * period has passed. The shortcut job does not store any time. It is gated by shortcut config and
 * the hour of day. All three methods are synchronized on the class, so a read, compare and save
 * sequence from one caller cannot interleave with another's.
 */
package com.cx.base.utils;

import android.content.Context;
import android.content.Intent;

import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXUtil;

import java.util.Calendar;

/**
 * @Description
 * 进行周期查询
 * 1节日查询
 * 2相册整理
 * 
 */
public class CycleCheckedUtils {
	private static final String TAG = "CycleCheckedUtils";
	/***
	 * 节日查询周期时间
	 */
	private static final String KEY_JIERI_OPTCYCLE_TIME = "key_cycle_jieri_time";
	/***
	 * 相册整理周期
	 */
	private static final String KEY_PHOTO_TIDY_OPTCYCLE_TIME = "key_cycle_photo_tidy_time";
	/**
	 * 周期性检查节日情况
	 * @param context 上下文
	 * @param cirtime 周期（秒）
	 */
	public synchronized static void cycleJieRiChecked(Context context,int cirtime){
		// Times are whole seconds to match cirtime. For example, with a last saved time of 1000
		// and cirtime 3600, the broadcast fires once curTime reaches 4600.
		long curTime = System.currentTimeMillis()/1000;
		long lastTime = CXUtil.readLong(context, KEY_JIERI_OPTCYCLE_TIME,0);
		// When nothing is stored yet, lastTime is 0, so the first call broadcasts right away.
		if(curTime - lastTime >= cirtime ){
			CXLog.d(TAG, "cycleJieRiChecked has to cycle.");
			Intent intent = new Intent("com.cx.photo.checkJieRi.intent");
			context.sendBroadcast(intent);
			
			// The time is saved only after sending, so the next period counts from this broadcast.
			// Calls that skip leave the old time in place.
			CXUtil.saveLong(context, KEY_JIERI_OPTCYCLE_TIME, curTime);
		}else{
			CXLog.d(TAG, "cycleJieRiChecked no to cycle.");
		}
		
	}
	
	/**
	 * 整理手机相册，首次只记录时间不发广播
	 * @param context 
	 * @param cirtime 周期（秒）
	 */
	public synchronized static void cyclePhotoTidyChecked(Context context,int cirtime){
		long curTime = System.currentTimeMillis()/1000;
		long lastTime = CXUtil.readLong(context, KEY_PHOTO_TIDY_OPTCYCLE_TIME,0);
		if(curTime - lastTime >= cirtime ){
			// On the first run lastTime is 0, so the call only records the time. The first tidy
			// broadcast then comes one full period later.
			if(0 != lastTime ){
				CXLog.d(TAG, "cyclePhotoTidyChecked has to cycle." + cirtime);
				Intent intent = new Intent("com.cx.photo.checkTidy.intent");
				context.sendBroadcast(intent);
			}
			CXLog.d(TAG, "cyclePhotoTidyChecked has to cycle. time=" + curTime);
			CXUtil.saveLong(context, KEY_PHOTO_TIDY_OPTCYCLE_TIME, curTime);
		}else{
			CXLog.d(TAG, "cyclePhotoTidyChecked no to cycle." + cirtime);
		}
	}
	
	/***
	 * 周期性发出去设置快捷键
	 * @param context
	 * @param isMain
	 */
	public synchronized static void cycleShortCutBroadcast(Context context,Boolean isMain){
		
		//检查快捷键配置
		if(!isMain && !CXPolicyUtil.isServiceSCConf(context, "shortCuts")){
			return ;
		}
		// A main caller needs the main shortcut config and any other caller needs the service
		// config. isMain is unboxed, so it must not be null.
		if(isMain && !CXPolicyUtil.isMainSCConf(context, "shortCuts")){
			return;
		}
		
		long curTime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(curTime);
		
		// HOUR is the 12-hour field, so together with AM it passes only from 00:00 to 00:59. At
		// 12:30 PM HOUR is also 0, but AM_PM is 1, so that time is excluded.
		int hourTime = calendar.get(Calendar.HOUR);
		boolean isAmTime = (0 == calendar.get(Calendar.AM_PM)); // 0为上午 
		
		//每天零点执行
		if(isMain || (isAmTime && hourTime < 1)){
			Intent bcIntent = new Intent("com.cx.launcher.shortcut.intent");
			context.sendBroadcast(bcIntent);
		}
	}
}
