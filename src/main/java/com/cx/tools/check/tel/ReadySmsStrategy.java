/*
 * Rebuilds temp_sms from the system messages. It deletes all existing rows and then batch-inserts
 * what LocalSystemSmsApi returns, so the later steps work on current data.
 */
package com.cx.tools.check.tel;

import android.content.Context;
import android.util.Log;

import com.cx.tools.check.tel.db.TelSqlAdapter;
import com.cx.tools.check.tel.entry.TempSms;
import com.cx.tools.check.tel.sysapi.LocalSystemSmsApi;

import java.util.ArrayList;

/**
 * 准备系统短信至temp_sms
 */
public class ReadySmsStrategy {

	private static final String TAG = ReadySmsStrategy.class.getSimpleName();
	
	public static void readySmssData(Context context){
		
		// The delete comes first, so a null or empty read leaves temp_sms empty and no stale rows
		// remain.
		readyBeforeClearTempData();
		
		long start = System.currentTimeMillis();
        ArrayList<TempSms> mTempSmss = LocalSystemSmsApi.getTempSmss(context);
        // Empty input skips both the insert and the timing log.
        if( null != mTempSmss && mTempSmss.size() > 0 ){
            TelSqlAdapter.getInstance().batchInsertTempSms(mTempSmss);
            long end  = System.currentTimeMillis();
            Log.d( TAG , "readySmssData spend time : "+ (end-start ));
        }
	}
	
    private static void readyBeforeClearTempData() {
        String delTempSmssSql = "delete from temp_sms;";
        TelSqlAdapter.getInstance().deleteTempSmss(delTempSmssSql);
    }

}
