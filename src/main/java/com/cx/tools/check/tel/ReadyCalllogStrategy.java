/*
 * Rebuilds temp_calllog from the system call log. The table is emptied first, then the records
 * from LocalSystemCalllogApi are batch-inserted, giving the later check steps fresh input on each
 * run.
 */
package com.cx.tools.check.tel;

import android.content.Context;
import android.util.Log;

import com.cx.tools.check.tel.db.TelSqlAdapter;
import com.cx.tools.check.tel.entry.TempCalllog;
import com.cx.tools.check.tel.sysapi.LocalSystemCalllogApi;

import java.util.ArrayList;

/**
 * 准备系统通话记录至temp_calllog
 */
public class ReadyCalllogStrategy {

	private static final String TAG = ReadyCalllogStrategy.class.getSimpleName();
	
	public static void readyCalllogsData(Context context){
		
		// Clearing first keeps rows from an earlier run out of the duplicate checks. It also means
		// a failed or empty read leaves the table empty.
		readyBeforeClearTempData();
		
		long start = System.currentTimeMillis();
        ArrayList<TempCalllog> mTempCalllogs = LocalSystemCalllogApi.getTempCalllogs(context);
        // A null or empty list skips the insert, and the timing log too.
        if( null != mTempCalllogs && mTempCalllogs.size() > 0 ){
            TelSqlAdapter.getInstance().batchInsertTempCalllog(mTempCalllogs);
            long end  = System.currentTimeMillis();
            Log.d( TAG , "readyCalllogsData spend time : "+ (end-start ));
        }
	}
	
    private static void readyBeforeClearTempData() {
        String delTempCalllogsSql = "delete from temp_calllog;";
        TelSqlAdapter.getInstance().deleteTempCalllogs(delTempCalllogsSql);
    }

}
