/*
 * Decides whether contacts, SMS and the call log together show enough found entries (empty,
 * repeated, mergeable or special-number) to reach CHECKED_COUNT, and reports true or false to the
 * listener on the main thread. doChecked first reads a timestamp stored in seconds under
 * CHECKED_CYCLE_KEY; if more than a week has passed, it reports success without scanning.
 * Otherwise a background thread checks memory and storage, then runs the contact, SMS and call-log
 * strategies in turn with one running total, stopping as soon as the threshold is met. A
 * successful scan stores the current time, which restarts the weekly window.
 */
package com.cx.tools.check;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cx.tools.check.tel.DelNullCalllogStrategy;
import com.cx.tools.check.tel.DelNullContactStrategy;
import com.cx.tools.check.tel.DelNullSmsStrategy;
import com.cx.tools.check.tel.DelRepeatCalllogStrategy;
import com.cx.tools.check.tel.DelRepeatContactStrategy;
import com.cx.tools.check.tel.DelRepeatSmsStrategy;
import com.cx.tools.check.tel.MergeContactStrategy;
import com.cx.tools.check.tel.ReadyCalllogStrategy;
import com.cx.tools.check.tel.ReadyContactStrategy;
import com.cx.tools.check.tel.ReadySmsStrategy;
import com.cx.tools.check.tel.SpecCalllogStrategy;
import com.cx.tools.check.tel.SpecSmsStrategy;
import com.cx.tools.check.tel.TelConfig;
import com.cx.tools.loglocal.CXLogHelper;
import com.cx.tools.loglocal.CXMyLog;
import com.cx.tools.utils.CXUtil;

import org.json.JSONObject;

public class TelDataChecked {
  private static final int MSG_CHECK_FINISH = 1;
  private static final int MSG_CHECKED_CYCLE = 2;
  private static final int MSG_CHECK_UN_REGISTER_LISTENER = -1;
  
  private  static final String CHECKED_CYCLE_KEY = "cx_tel_checked";
  /**
   * Seven days in seconds (604800), compared against differences of
   * System.currentTimeMillis()/1000.
   */
  private static final int CHECKED_CYCLE = 7*24*3600;
  
  /**
   * Number of found entries needed for a positive result; init can override it with findCount.
   */
  static int CHECKED_COUNT = 5;
  private ICheckedCallbackListener mListener;
  private Context mContext;
  private long mStartTime;
  
  public TelDataChecked(Context context, ICheckedCallbackListener listener) {
     Log.i("phonecheck", "TelDataChecked init start.");
	  mContext = context;
	  mListener = listener;
	  TelConfig.getInstance(mContext);
     Log.i("phonecheck", "TelDataChecked init end.");
  }
  
  public static void init(JSONObject obj) {
   if(obj != null && !obj.isNull("telChecked")) {
     JSONObject contactObj = obj.optJSONObject("telChecked");
     CHECKED_COUNT = contactObj.optInt("findCount", CHECKED_COUNT);
   }  
  }

  /**
   * Runs on the main looper, so notifyToUI is called on the main thread whichever thread posted
   * the message.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper()) {
     @Override
     public void handleMessage(Message msg) {
        boolean result;
        long use_time = System.currentTimeMillis()-mStartTime;
        switch(msg.what) {
	     case MSG_CHECK_FINISH:
            Log.i("phonecheck", "TelDataChecked check end.");
	        int count = msg.arg1;
	        // With the default threshold of 5, a count of 3 reports false and leaves the stored
	        // time unchanged, so the weekly window keeps counting from the older stamp.
	        result = count >= CHECKED_COUNT;
	        if(result) {
	           long curTime = System.currentTimeMillis()/1000;
	           CXUtil.saveLong(mContext, CHECKED_CYCLE_KEY, curTime);
	        }
            if(mListener != null) {
	           mListener.notifyToUI(result);
            }
            CXMyLog.debugKeyValues("tel-check-result", new String[] {"countLevel"
                , "result", "iscycle", "useTime"},
                new String[] {""+CHECKED_COUNT, ""+result, "false", ""+use_time});
            CXLogHelper.startLogUpload(mContext.getApplicationContext());
            break;
		 // The weekly path always reports true; sendToCycle never sets arg1, so the logged count
		 // is 0.
		 case MSG_CHECKED_CYCLE:
            result = true;
			if(mListener != null) {
               mListener.notifyToUI(result);
            }
            CXMyLog.debugKeyValues("tel-check-result", new String[] {"countLevel"
                , "count", "result", "iscycle", "useTime"},
                new String[] {""+CHECKED_COUNT, ""+msg.arg1, ""+result, "true", ""+use_time});
            CXLogHelper.startLogUpload(mContext.getApplicationContext());
            break;
		}
	 }
  };

  public void doChecked() {
    Log.i("phonecheck", "TelDataChecked check start.");
    mStartTime = System.currentTimeMillis();
    // With no listener there is nothing to report to, so it posts a code the handler has no case
    // for and returns before any scan.
    if(mListener == null) {
       mHandler.sendEmptyMessage(MSG_CHECK_UN_REGISTER_LISTENER);
       return;
    }
    long curTime = System.currentTimeMillis()/1000;
    long lastCheckTime = CXUtil.readLong(mContext, CHECKED_CYCLE_KEY, 0L);
	// On the first run the time is saved but lastCheckTime stays 0, so the weekly test below fails
	// and a full scan runs.
	if(lastCheckTime == 0){
		CXUtil.saveLong(mContext, CHECKED_CYCLE_KEY, curTime);
	}
    // For example, a stamp saved at t and checked at t+700000 s: 700000 > 604800, so success is
    // reported and the stamp is reset to now.
    if(0 < lastCheckTime && (curTime-lastCheckTime) > CHECKED_CYCLE) {
       //大于一周，直接返回成功
       sendToCycle();
       CXUtil.saveLong(mContext, CHECKED_CYCLE_KEY, curTime);
       return;
    }

    new Thread(new Runnable() {
    	@Override
      public void run() {
         boolean mem_ok = CXUtil.checkSysMemoryAvalible(mContext);
         // Storage is only queried when memory passed; either failure reports 0, which is below
         // any positive CHECKED_COUNT.
         boolean storage_ok = mem_ok && CXUtil.checkSysStorageAvalible();
         if(!mem_ok || !storage_ok) {
            //内存或者存储不可用的时候，检测直接返回失败
            sendToFinished(0);
            return;
         }
         // checkCount carries the total from one category into the next: if contacts yield 2, the
         // SMS check starts at 2 and needs 3 more under the default threshold.
         int checkCount = 0;
         int count = doCheckContact(checkCount);
         if(count >= CHECKED_COUNT) {
        	sendToFinished(count);
			return;
            }
			checkCount = count;
			count = doCheckSms(checkCount);
			if(count >= CHECKED_COUNT) {
             sendToFinished(count);
             return;
            }
	    checkCount = count;
	    count = doCheckCalllog(checkCount);
        // The call-log total is sent whether or not it reached the threshold, and the handler does
        // the comparison.
        sendToFinished(count);
   }
  }).start();
 }
  
  private void sendToFinished(int count) {
	Message msg = Message.obtain();
	msg.what = MSG_CHECK_FINISH;
	msg.arg1 = count;
	mHandler.sendMessage(msg);
  }
  
  private void sendToCycle() {
	Message msg = Message.obtain();
	msg.what = MSG_CHECKED_CYCLE;
	mHandler.sendMessage(msg);
  }
  
  /**
   * Calls ReadyContactStrategy with the context first, then adds the counts from the empty,
   * repeated, same-name and same-number steps in that order. It returns as soon as the total
   * reaches CHECKED_COUNT, so the later steps are not run.
   */
  private int doCheckContact(int checkCount){
    ReadyContactStrategy.readyContactsData(mContext);
    DelNullContactStrategy.delNullContact();
    checkCount += DelNullContactStrategy.getNullNum();
    if(checkCount >= CHECKED_COUNT) {
       return checkCount;
    }
    DelRepeatContactStrategy.delRepeatContact();
    checkCount += DelRepeatContactStrategy.getDelRepeatNum();
    if(checkCount >= CHECKED_COUNT) {
       return checkCount;
    }
    MergeContactStrategy.delMergeContact();
    checkCount += MergeContactStrategy.getSameNameGroupCount();
    if(checkCount >= CHECKED_COUNT) {
       return checkCount;
    }
    checkCount += MergeContactStrategy.getSameNumberGroupCount();
    return checkCount;
  }
  
  /**
   * Same pattern for SMS: empty and repeated counts, then the three SpecSmsStrategy counts, with
   * an early return after each step.
   */
  private int doCheckSms(int checkCount) {
	ReadySmsStrategy.readySmssData(mContext);
	DelNullSmsStrategy.delNullSms();
    checkCount += DelNullSmsStrategy.getNullNum();
    if(checkCount >= CHECKED_COUNT) {
       return checkCount;
    }
    DelRepeatSmsStrategy.delRepeatSms();
    checkCount += DelRepeatSmsStrategy.getDelRepeatNum();
    if(checkCount >= CHECKED_COUNT) {
       return checkCount;
    }
    SpecSmsStrategy.delSpecTempSms(null, mContext);
    checkCount += SpecSmsStrategy.get400SmsCount();
    if(checkCount >= CHECKED_COUNT) {
       return checkCount;
    }
    checkCount += SpecSmsStrategy.get1065And1069SmsCount();
    if(checkCount >= CHECKED_COUNT) {
       return checkCount;
    }
    checkCount += SpecSmsStrategy.getStrangerSmsCount();
    return checkCount;	  
  }
  
  /**
   * Same pattern for the call log, adding the empty and repeated counts and then the two
   * SpecCalllogStrategy counts.
   */
  private int doCheckCalllog(int checkCount) {
	ReadyCalllogStrategy.readyCalllogsData(mContext);
	DelNullCalllogStrategy.delNullCalllog();
	checkCount += DelNullCalllogStrategy.getNullNum();
	if(checkCount >= CHECKED_COUNT) {
	  return checkCount;
	}
	DelRepeatCalllogStrategy.delRepeatCalllog();
	checkCount += DelRepeatCalllogStrategy.getDelRepeatNum();
	if(checkCount >= CHECKED_COUNT) {
	  return checkCount;
	}
	SpecCalllogStrategy.delSpecTempCalllog(null, mContext);
	checkCount += SpecCalllogStrategy.get400CalllogCount();
	if(checkCount >= CHECKED_COUNT) {
	  return checkCount;
	}
	checkCount += SpecCalllogStrategy.getStrangerCalllogCount();
	return checkCount;  
  }
}
