/*
 * Applies a policy JSON to the three check modules and runs a policy update. Each init method
 * builds a CXPolicyUpdate and passes the JSON returned by its start() straight to initChecked. Its
 * callBack applies the result again on success, then calls checkedCallBack either way. init2Baidu
 * also sets up local logging and starts log upload. init2CX turns log upload off, and for package
 * names containing "tidy" it also starts a TidyCardUpdate.
 */
package com.cx.tools.check;

import android.content.Context;

import com.cx.tools.loglocal.CXLog;
import com.cx.tools.loglocal.CXLogHelper;
import com.cx.tools.loglocal.CXMyLog;
import com.cx.tools.policy.CXPolicyUpdate;
import com.cx.tools.policy.TidyCardUpdate;

import org.json.JSONObject;

/**
 * 检测参数管理
 */
public class CheckedMgrObj {

	private Context mContext;

	private static final String TAG = "CheckedMgr";

	public CheckedMgrObj(Context c) {
		mContext = c;
	}
	
	/**
	 * Logging is set up before the update starts, and upload begins after the immediate policy
	 * result has been applied.
	 */
	public void init2Baidu(){
		CXLog.d(TAG, "checkMgr init begin." );
		CXMyLog.init(mContext.getApplicationContext());
		
		initChecked(new CXPolicyUpdate(mContext.getApplicationContext()) {
			@Override
			protected void callBack(boolean isSuc, JSONObject result) {
				CXLog.d(TAG, "init2Baidu.CXPolicyUpdate isSuc=" + isSuc + ", result=" + result);
				if(isSuc){
					CheckedMgrObj.this.initChecked(result);
				}
				checkedCallBack(isSuc, result);
			}
		}.start());
		CXLogHelper.startLogUpload(mContext.getApplicationContext());
		CXLog.d(TAG, "checkMgr init end. " );
	}
	
	public void init2CX(){
		CXLog.d(TAG, "checkMgr init begin." );
		// This is cleared before either updater starts.
		CXLogHelper.NEED_UPLOAD_LOG = false;
		if(mContext.getPackageName().contains("tidy")){
			new TidyCardUpdate(mContext.getApplicationContext()).start();
		}
		initChecked(new CXPolicyUpdate(mContext.getApplicationContext()) {
			@Override
			protected void callBack(boolean isSuc, JSONObject result) {
				CXLog.d(TAG, "init2Baidu.CXPolicyUpdate isSuc=" + isSuc + ", result=" + result);
				if(isSuc){
					CheckedMgrObj.this.initChecked(result);
				}
				checkedCallBack(isSuc, result);
			}
		}.start());
		CXLog.d(TAG, "checkMgr init end. " );
	}

	/**
	 * Synchronized so that applying the start() result and applying the callback result cannot
	 * interleave. A null result leaves every module's current settings as they are.
	 */
	public synchronized void initChecked(JSONObject result){
		if(result != null){
			PhoneInfoChecked.init(result);
			TelDataChecked.init(result);
			ImgSimpleChecked.init(result);
		}
	}
	
	/**
	 * Empty hook that subclasses override to learn the update outcome. It runs after a successful
	 * result has been applied, and also when the update fails.
	 */
	protected void checkedCallBack(boolean isSuc, JSONObject result) {
	}

}
