/*
 * Locks the vault screen after a period away. When the screen turns off, or a stop leaves the app
 * in the background, a delayed handler message is posted for NUM_TIMEOUT. If that message arrives,
 * isTimeOut is set and the subclass gets onUseTimeOut. When the user comes back, the pending
 * message is cancelled and, if the timeout has already fired, isStart is set. If the saved state
 * holds false under KEY_TIME_OUT_CLOSE, the handler and observer are never created, and the null
 * checks turn the timer calls into no-ops.
 */
package com.cx.module.photo.ui;

import android.os.Bundle;
import android.os.Message;

import com.cx.base.CXFragmentActivity;
import com.cx.base.utils.CXHandlerUtil;
import com.cx.module.photo.safebox.ScreenObserver;
import com.cx.tools.loglocal.CXLog;

/**
 * 保险箱基础Activity
 * 
 */
public abstract class BaseBankActivity extends CXFragmentActivity implements
		CXHandlerUtil.MessageListener {
	protected static final String KEY_TIME_OUT_CLOSE = "isTimeoutClose";//保险箱超时处理开关
	private ScreenObserver mScreenObserver;
	private static final int REQUEST_CODE = 100;
	private CXHandlerUtil.StaticHandler mHandler;
	private boolean isTimeOut;
	private boolean isStart;
	private boolean isBackGround;// 是否切换到后台
	/**
	 * The delay is in milliseconds, so 300000 ms is 300 s, which is five minutes.
	 */
	private long NUM_TIMEOUT = 300000;// 超时时长    5分钟
	private boolean mIsStartMonitor = true;

	/**
	 * This only runs if the REQUEST_CODE message was not cancelled during the whole NUM_TIMEOUT
	 * delay.
	 */
	@Override
	public void handleMessage(Message msg) {
		// 超时退出保险箱
		isTimeOut = true;
		onUseTimeOut();
		CXLog.d(TAG, "handleMessage -isTimeOut-" + isTimeOut);
	}

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The key defaults to true when it is absent, so monitoring is off only if false was
			// saved explicitly.
			mIsStartMonitor = savedInstanceState.getBoolean(KEY_TIME_OUT_CLOSE, true);
		}
		if(!mIsStartMonitor){
			return;
		}
		mHandler = new CXHandlerUtil.StaticHandler(this);
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {

			@Override
			public void onScreenOn() {
				CXLog.d(TAG, "onScreenOn -- ");
				// The check runs only while the app is in the foreground, because a return from
				// the background goes through onResume instead. Once isStart is set, turning the
				// screen on no longer triggers the check.
				if (!isBackGround && !isStart) {
					CXLog.d(TAG, "onScreenOn -isApplicationBroughtToBackground --false");
					timeOutToVerifyPwd();
				}
			}

			@Override
			public void onScreenOff() {
				CXLog.d(TAG, "onScreenOff ");
                // Cancelling before posting leaves at most one pending message, so each screen-off
                // restarts the five-minute countdown instead of adding a second one.
                cancelAlarmManager();
                setAlarmManager();
			}
		});
	}
	
	private void setAlarmManager() {
		CXLog.d(TAG, "setAlarmManager -isTimeOut-" + isTimeOut);
		 if(mHandler != null){
		 	mHandler.sendEmptyMessageDelayed(REQUEST_CODE, NUM_TIMEOUT);
		 }
	}

	private void cancelAlarmManager() {
		if(mHandler != null){
			mHandler.removeMessages(REQUEST_CODE);
		}
		CXLog.d(TAG, "cancelAlarmManager -isTimeOut-" + isTimeOut);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A plain resume, such as coming back from another activity of this app, does not check
		// the timeout.
		if (!isBackGround) {
			return;
		}
		isBackGround = false;
		timeOutToVerifyPwd();
	}

	/**
	 * 如果保险箱操作超出一定时长，让用户重新输入密码
	 */
	private void timeOutToVerifyPwd() {
		// The pending message is cancelled first so that a timeout cannot fire after the user is
		// already back.
		cancelAlarmManager();
		if (isTimeOut) {
			goToVerifyPwdActivity();
			isTimeOut = false;
		}
	}

	/**
	 * 验证密码
	 */
	private void goToVerifyPwdActivity() {
		this.isStart = true;
	}

	@Override
	protected void onStop() {
		CXLog.d(TAG, "onStop --");
		super.onStop();
        // The timer starts only if this stop sent the whole app to the background, not when
        // another activity simply covers this one.
        if (ScreenObserver.isApplicationBroughtToBackground(this)) {
        	CXLog.d(TAG, "onStop--isApplicationBroughtToBackground --true");
        	isBackGround = true;
        	cancelAlarmManager();
        	setAlarmManager();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mScreenObserver != null){
			mScreenObserver.stopScreenStateUpdate();
			mScreenObserver = null;
		}
		if(mHandler != null){
			mHandler.removeMessages(REQUEST_CODE);
			mHandler = null;
		}
	}

	/***
     * 可以直接关闭页面
     */
	public abstract void onUseTimeOut();

	/**
	 * 验证用户密码
	 * @param mIsSuccess 是否成功
	 */
	public abstract void onVerifyUser(boolean mIsSuccess);
	
}
