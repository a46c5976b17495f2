/*
 * Rates how much personal data the phone holds by scoring six measurements: contact, SMS and
 * call-log counts, photo count, installed apps, and whole days since Build.TIME. It maps the total
 * to NEWPHONE, MIDPHONE or OLDPHONE. startChecked submits six BaseItemChecked tasks to a
 * six-thread pool, and each task turns its measurement into a partial score using a {weight,
 * start, end} triple and posts it to a main-looper Handler. The handler sums the scores and counts
 * down the items, reporting when the count reaches zero or when the 15-second timeout fires first,
 * then shuts the pool down and starts the log upload. init may replace the thresholds and triples
 * from JSON before a check.
 */
package com.cx.tools.check;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cx.tools.loglocal.CXLogHelper;
import com.cx.tools.loglocal.CXMyLog;
import com.cx.tools.utils.CXUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PhoneInfoChecked {
   //手机数据的新旧程度
   public static final int NEWPHONE = 0;
   public static final int MIDPHONE = 1;
   public static final int OLDPHONE = 2;   
      
   /**
    * Thresholds on the summed score: at least NEW_SCORE gives NEWPHONE, at most OLD_SCORE gives
    * OLDPHONE, and anything between gives MIDPHONE.
    */
   static int NEW_SCORE = 60;
   static int OLD_SCORE = 40;
   /**
    * Each triple is {weight, start, end} as read by BaseItemChecked: a value at or below start
    * earns the full weight, and a value at or above end earns 0. The default weights add up to 100
    * (25+12+12+25+17+9), so with the defaults the total lies in 0..100.
    */
   static int[] CONTACT_VALUS = {25, 20, 100};
   static int[] SMS_VALUS = {12, 10, 50};
   static int[] COLLLOG_VALUS = {12, 10, 30};
   static int[] PHOTO_VALUS = {25, 15, 40};
   static int[] APP_VALUS = {17, 5, 10};
   static int[] TIME_VALUS = {9, 10, 30};
   
   private Context mContext;
   private int mScore;
   private long mStartTime;
   /**
    * Items still outstanding; startChecked sets it to 6 and the handler decrements it as each
    * result message arrives.
    */
   private int mCheckedItemCount;
   private Handler mUIHandler;
   private IPhoneInfoListener mListener;
   private ExecutorService mExeService;
   final static int ITEM_CHECKED_FINISHED = 1;
   final static int CHECKED_TIME_OUT = 2;
   /**
    * Delay in milliseconds before CHECKED_TIME_OUT reports whatever score has accumulated so far.
    */
   final static long mTimeout = 15*1000L;
   
   public PhoneInfoChecked(Context context, IPhoneInfoListener listener) {
     Log.i("phonecheck", "PhoneInfoChecked init start.");
	  mContext = context;
	  mListener = listener;
     // Bound to the main looper, so mScore, mCheckedItemCount and mListener are changed from one
     // thread even though the item tasks run on pool threads.
     mUIHandler = new Handler(mContext.getMainLooper()) {       
         @Override
         public void handleMessage(Message msg) {
        	 Log.i("PhoneInfoChecked", "PhoneInfoChecked handleMessage. msg.what="+msg.what);
             switch(msg.what) {
             case ITEM_CHECKED_FINISHED:
            	 mCheckedItemCount--;
            	 int score = msg.arg1;
            	 mScore += score;
            	 // The last outstanding item has arrived, so the pending timeout is removed and
            	 // cannot report a second time.
            	 if(mCheckedItemCount == 0) {
            		 //所有项目检测完成了
            		 mUIHandler.removeMessages(CHECKED_TIME_OUT);
            		 Log.i("phonecheck", "PhoneInfoChecked check end.");
            		 if(mListener != null) {
            			 mListener.notifyToUI(getCheckedResult(mScore));
            			 // Clearing the listener means it receives a result at most once; a later
            			 // completion or timeout finds null and skips both notify and log upload.
            			 mListener = null;
            			 CXLogHelper.startLogUpload(mContext.getApplicationContext());            			 
            		 }
            		 if(mExeService != null) {
            			 // shutdownNow stops the pool, and nulling the field lets the next
            			 // startChecked build a new one.
            			 mExeService.shutdownNow();
            			 mExeService = null;
            		 }
            	 }
            	 break;
             case CHECKED_TIME_OUT:
            	 // Timed out with items pending: queued item results are dropped and shutdownNow
            	 // interrupts the running tasks, so the category uses only the scores summed so
            	 // far. For example, four items totalling 50 give MIDPHONE under the default
            	 // levels.
            	 if(mCheckedItemCount > 0) {
            		 //时间到还有项目未检测完成
            		 mUIHandler.removeMessages(ITEM_CHECKED_FINISHED);
                	 if(mExeService != null) {
                		 mExeService.shutdownNow();
                		 mExeService = null;
                	 }
            		 Log.i("phonecheck", "PhoneInfoChecked timeout check end.");
                	 if(mListener != null) {
                		 mListener.notifyToUI(getCheckedResult(mScore));
                		 mListener = null; 
                		 CXLogHelper.startLogUpload(mContext.getApplicationContext());
                	 }                		 
            	 }
            	 break;
             default:
            	 break;
          }
      }
    };
    Log.i("phonecheck", "PhoneInfoChecked init end.");
  }
  
   public static void init(JSONObject obj) {
    // Every key is optional: optInt falls back to the current value, so an absent key keeps the
    // default or an earlier override. Changes reach only item tasks created afterwards, because
    // BaseItemChecked copies its triple in its constructor.
    if(obj != null && !obj.isNull("phoneChecked")) {
       JSONObject phoneObj = obj.optJSONObject("phoneChecked");
       NEW_SCORE = phoneObj.optInt("newLevel", NEW_SCORE);
       OLD_SCORE = phoneObj.optInt("oldLevel", OLD_SCORE);
       CONTACT_VALUS[0] = phoneObj.optInt("contactWeight", CONTACT_VALUS[0]);
       CONTACT_VALUS[1] = phoneObj.optInt("contactStart", CONTACT_VALUS[1]);
       CONTACT_VALUS[2] = phoneObj.optInt("contactEnd", CONTACT_VALUS[2]);
       SMS_VALUS[0] = phoneObj.optInt("smsWeight", SMS_VALUS[0]);
       SMS_VALUS[1] = phoneObj.optInt("smsStart", SMS_VALUS[1]);
       SMS_VALUS[2] = phoneObj.optInt("smsEnd", SMS_VALUS[2]);
       COLLLOG_VALUS[0] = phoneObj.optInt("colllogWeight", COLLLOG_VALUS[0]);
       COLLLOG_VALUS[1] = phoneObj.optInt("colllogStart", COLLLOG_VALUS[1]);
       COLLLOG_VALUS[2] = phoneObj.optInt("colllogEnd", COLLLOG_VALUS[2]);
       PHOTO_VALUS[0] = phoneObj.optInt("photoWeight", PHOTO_VALUS[0]);
       PHOTO_VALUS[1] = phoneObj.optInt("photoStart", PHOTO_VALUS[1]);
       PHOTO_VALUS[2] = phoneObj.optInt("photoEnd", PHOTO_VALUS[2]);
       APP_VALUS[0] = phoneObj.optInt("appWeight", APP_VALUS[0]);
       APP_VALUS[1] = phoneObj.optInt("appStart", APP_VALUS[1]);
       APP_VALUS[2] = phoneObj.optInt("appEnd", APP_VALUS[2]);
       TIME_VALUS[0] = phoneObj.optInt("timeWeight", TIME_VALUS[0]);
       TIME_VALUS[1] = phoneObj.optInt("timeStart", TIME_VALUS[1]);
       TIME_VALUS[2] = phoneObj.optInt("timeEnd", TIME_VALUS[2]);
   }
  }
   
   /**
    * With the default levels, 65 or 60 gives NEWPHONE, 50 gives MIDPHONE, and 40 gives OLDPHONE.
    * The NEW_SCORE test runs first, so it wins if the two levels overlap. Also logs the levels,
    * score, result and the time elapsed since startChecked.
    */
   private int getCheckedResult(int score) {
	   int result;
	   if(score >= NEW_SCORE) {
		   result = NEWPHONE;
	   }
	   else if(score <= OLD_SCORE) {
		   result = OLDPHONE;
	   }
	   else {
		   result = MIDPHONE;
	   }
	   long use_time = System.currentTimeMillis()-mStartTime;
	   CXMyLog.debugKeyValues("p-check-result", new String[] {"newLevel", "oldLevel",
          "score", "result", "useTime"},
          new String[] {""+NEW_SCORE, ""+OLD_SCORE, ""+score, ""+result, ""+use_time});
	  return result;
   }

  public void startChecked() {
      Log.i("phonecheck", "PhoneInfoChecked check start.");
      mStartTime = System.currentTimeMillis();
      mScore = 0;
      // Must equal the number of tasks submitted below, because the handler reports only when this
      // count reaches zero.
      mCheckedItemCount = 6; //6个检测项目    
      
     // Six threads, one per item, so all measurements run at once; a pool still held from an
     // earlier run is reused.
     if(mExeService == null) {
		mExeService = Executors.newFixedThreadPool(6);
	 }
	 
     mExeService.submit(new ContantCountChecked(mUIHandler));
     mExeService.submit(new SmsCountChecked(mUIHandler));
     mExeService.submit(new CalllogCountChecked(mUIHandler));
     mExeService.submit(new PhotoCountChecked(mUIHandler));
	 mExeService.submit(new AppCountChecked(mUIHandler));
	 mExeService.submit(new PhoneTimeChecked(mUIHandler));

     //检测超时定时器
     mUIHandler.sendEmptyMessageDelayed(CHECKED_TIME_OUT, mTimeout);

  }
  
  /**
   * Template for one measured item: run gets the raw value from checked(), converts it to a
   * partial score with the triple, and posts ITEM_CHECKED_FINISHED with the score in arg1. As an
   * inner class, each subclass reads the outer mContext.
   */
  abstract class BaseItemChecked implements Runnable {
	  protected String  TAG = getClass().getSimpleName();
	  protected Handler mUIHandler;
	  protected float mWeight;
	  protected float mStartValue;
	  protected float mEndValue;
	  
	  public BaseItemChecked(Handler handler, int[] values) {
		  mUIHandler = handler;
		  mWeight = values[0];
		  mStartValue = values[1];
		  mEndValue = values[2];
	  }
	  
      @Override
	  public void run() {
    	  int itemValue = checked();
          Log.i(TAG, "PhoneInfoChecked class="+ this +" itemValue="+itemValue+", mStartValue="
    	  	+mStartValue+", mWeight="+mWeight+", mEndValue="+mEndValue);
		  int score;
    	  // Linear fall-off between start and end, computed in float and then truncated. For
    	  // contacts {25,20,100} with 60 contacts: (60-20)/(100-20)=0.5 and 25*0.5=12.5, scored
    	  // 12. Twenty or fewer contacts score 25, and 100 or more score 0.
    	  if(itemValue <= mStartValue) {
    		  score = (int)(mWeight);
    	  }
    	  else if(mStartValue < itemValue && itemValue < mEndValue) {
    		  score = (int)(mWeight * (1-(itemValue-mStartValue)/(mEndValue-mStartValue)));
    	  }
    	  else {
    		  score = 0;
    	  }
		  // Posting the score, rather than adding to mScore here, keeps all score state on the
		  // handler's thread.
		  Message msg = Message.obtain();
		  msg.what = ITEM_CHECKED_FINISHED;
		  msg.arg1 = score;
		  mUIHandler.sendMessage(msg);
	  }

	   protected abstract int checked();
  }
  
  /**
   * Raw value is the number CXUtil.getContactVal returns, logged alongside the triple before
   * scoring.
   */
  private class ContantCountChecked extends BaseItemChecked {;
      public ContantCountChecked(Handler handler) {
		  super(handler, CONTACT_VALUS);
      }      
      
	@Override
	  protected int checked() {
		  int count = CXUtil.getContactVal(mContext);
		  CXMyLog.debugKeyValues("p-check-contact", new String[] {"weight",
	            "start", "end", "result", },
	            new String[] {""+mWeight, ""+mStartValue, ""+mEndValue, ""+count,});
		  return count;
	  }
  }
  
  private class SmsCountChecked extends BaseItemChecked {;
      public SmsCountChecked(Handler handler) {
	      super(handler, SMS_VALUS);
      }

	@Override
	  protected int checked() {
		  int count = CXUtil.getSmsVal(mContext);
		  CXMyLog.debugKeyValues("p-check-sms", new String[] {"weight",
	            "start", "end", "result", },
	            new String[] {""+mWeight, ""+mStartValue, ""+mEndValue, ""+count,});
		  return count;
	  }
  }
  
  private class CalllogCountChecked extends BaseItemChecked {
      public CalllogCountChecked(Handler handler) {
	      super(handler, COLLLOG_VALUS);
      }

	@Override
	  protected int checked() {
		  int count = CXUtil.getCalllogVal(mContext);
		  CXMyLog.debugKeyValues("p-check-colllog", new String[] {"weight",
	            "start", "end", "result", },
	            new String[] {""+mWeight, ""+mStartValue, ""+mEndValue, ""+count,});
		  return count;
	  }	  
  }
  
  private class PhotoCountChecked extends BaseItemChecked {
      public PhotoCountChecked(Handler handler) {
	      super(handler, PHOTO_VALUS);
      }

	@Override
	  protected int checked() {
		  int count = CXUtil.queryPhotoCount(mContext);
		  CXMyLog.debugKeyValues("p-check-photo", new String[] {"weight",
	            "start", "end", "result", },
	            new String[] {""+mWeight, ""+mStartValue, ""+mEndValue, ""+count,});
		  return count;
	  }	  
  }
  
  private class AppCountChecked extends BaseItemChecked {;
      public AppCountChecked(Handler handler) {
	      super(handler, APP_VALUS);
      }

	@Override
	  protected int checked() {
		  int count = CXUtil.getInstallApps(mContext);
		  CXMyLog.debugKeyValues("p-check-app", new String[] {"weight",
	            "start", "end", "result", },
	            new String[] {""+mWeight, ""+mStartValue, ""+mEndValue, ""+count,});
		  return count;
	  }	  
  }
  
  private class PhoneTimeChecked extends BaseItemChecked {;
      public PhoneTimeChecked(Handler handler) {
	      super(handler, TIME_VALUS);
      }

	@Override
	  protected int checked() {
		  // Age is measured in milliseconds from Build.TIME, the build timestamp of the installed
		  // system.
		  long time = System.currentTimeMillis()-Build.TIME;
		  // Whole days since the build time. With {9,10,30}, 20 days gives 9*(1-10/20)=4.5,
		  // scored 4.
		  long days = time/(24*3600*1000);//按天计算
		  CXMyLog.debugKeyValues("p-check-time", new String[] {"weight",
	            "start", "end", "result", },
	            new String[] {""+mWeight, ""+mStartValue, ""+mEndValue, ""+(int)days});
		  return (int)days;
	  }	  
  }

}
