/*
 * Rebuilds temp_contact from the system contacts. Existing rows are deleted, then the list from
 * LocalSystemContactApi is batch-inserted as the starting data for the duplicate and merge
 * strategies.
 */
package com.cx.tools.check.tel;

import android.content.Context;
import android.util.Log;

import com.cx.tools.check.tel.db.TelSqlAdapter;
import com.cx.tools.check.tel.entry.TempContact;
import com.cx.tools.check.tel.sysapi.LocalSystemContactApi;

import java.util.ArrayList;

/**
 * 准备系统联系人至temp_contact
 */
public class ReadyContactStrategy {

	private static final String TAG = ReadyContactStrategy.class.getSimpleName();
	
	public static void readyContactsData(Context context){
		
		// Runs before the read, so stale rows never mix with the new ones. If nothing is read, the
		// table stays empty.
		readyBeforeClearTempData();
		
		long start = System.currentTimeMillis();
        ArrayList<TempContact> mTempContacts = LocalSystemContactApi.getTempContactFromProjectArrange(context);
        // The elapsed time is logged only when something was inserted, and it does not include the
        // delete.
        if( null != mTempContacts && mTempContacts.size() > 0 ){
            TelSqlAdapter.getInstance().batchInsertTempContact(mTempContacts);
            long end  = System.currentTimeMillis();
            Log.d( TAG , "readyContactsData spend time : "+ (end-start ));
        }
	}
	
    private static void readyBeforeClearTempData() {
        String delTempContactsSql = "delete from temp_contact;";
        TelSqlAdapter.getInstance().deleteTempContacts(delTempContactsSql);
    }

}
