/*
 * Animates an int toward a target by one per tick of a Timer, whose tasks run on a background
 * thread. All shared fields are read and written under _lock. Each tick asks the weakly held view
 * to redraw, either whole or only mRect. When the value crosses the critical value, the listener
 * is notified once per task through a Handler on the thread that created this object. A task
 * cancels itself on reaching the target, and the whole animator destroys itself once the view is
 * gone.
 */
package com.cx.tidy.view;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class ViewCountAnimator {
	
	private Timer mTimer = null;
	private int mfinalNum = 0;
	public int mCurrentValue = 0;	
	
	/**
	 * The default -1 means the first upward step always counts as crossing it.
	 */
	private int mCriticalValue = -1;
	
	private WeakReference<View> mView = null;
	private Rect mRect = null;
	
	private CountTask mCountTask = null;
	
	private long mPeriod = 0;
	
	private final Object _lock = new Object();
	
	public ViewCountAnimator(View view)
	{
		// Uses a 10 ms period, so counting from 0 to 100 takes about one second.
		this(view, null, 10);
	}
	
	public ViewCountAnimator(View view,long period)
	{
		this(view, null, period);
	}
	
	public ViewCountAnimator(View view,Rect rect,long period)
	{
		mTimer = new Timer();
		mView = new WeakReference<View>(view);
		
		mRect = rect;
		
		mPeriod = period;
	}
	
	public void setParams(Rect rect)
	{
		mRect = rect;
	}
	
	/**
	 * Once the timer is null, setValue schedules nothing, so this cannot be undone.
	 */
	public void destroy()
	{
		if (mTimer!=null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		
		mView = null;
		mHandler = null;
	}

	/**
	 * A Handler built without a Looper binds to the constructing thread's Looper, so this object
	 * must be created on a thread that has one, such as the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
    { 
        public void handleMessage(Message msg) 
        {
            switch (msg.what)
            {
                case MSG_OVER_CRITICAL:
                    if(mListener!=null && mListener.get()!=null){
                    	mListener.get().onArriveOver();
                    }
                    break;
                    
                case MSG_DOWN_CRITICAL:
                	if(mListener!=null && mListener.get()!=null){
                    	mListener.get().onArriveDown();
                    }
                	break;
                    
                default:
                    break;
            }
        }
    };
    
    protected static final int MSG_OVER_CRITICAL = 18;
    protected static final int MSG_DOWN_CRITICAL = 19;
    
    /**
     * Cancels any running task before scheduling a new one, so only one task steps the value at a
     * time. Each new task resets isCritical, so a crossing can be reported again after every call.
     */
    public void setValue(int value)
    {
    	synchronized (_lock) {
			mfinalNum = value;
			if (mCountTask!=null)
			{
				mCountTask.cancel();
				mCountTask = null;
			}
			if (mTimer!=null)
			{
				mCountTask = new CountTask();
		        mTimer.schedule(mCountTask, 0,mPeriod);
			}
		}
    }
    
    public int getValue()
    {
    	synchronized (_lock) {
			return mCurrentValue;
		}
    }
    
    private class CountTask extends TimerTask
    {
    	
    	private boolean isCritical = false;

		@Override
		public void run() {
			synchronized (_lock) {
				System.out.println("-Lock="+mCurrentValue);
				
				// The view is held weakly; if it has been collected or destroy has run, this tick
				// tears the animator down.
				View view = (mView==null ? null : mView.get());
				Handler handler = mHandler;
				if (view!=null && mHandler!=null)
		        {
		        	// Going from 40 to 43 takes three ticks; the fourth tick sees the values equal
		        	// and cancels the task, but still posts a redraw.
		        	if(mCurrentValue<mfinalNum){
		        		mCurrentValue++;
		        		if(!isCritical && mCurrentValue > mCriticalValue){
		        			handler.sendEmptyMessage(MSG_OVER_CRITICAL);
		        			isCritical = true;
		        		}
		        		
		        	}else if(mCurrentValue>mfinalNum){
		        		mCurrentValue--;
		        		// A downward crossing counts when the value reaches the critical value,
		        		// while an upward one needs to pass it.
		        		if(!isCritical && mCurrentValue <= mCriticalValue){
		        			handler.sendEmptyMessage(MSG_DOWN_CRITICAL);
		        			isCritical = true;
		        		}
		        	}else{
		        		// Stops only this task; the timer stays alive for later setValue calls.
		        		cancel();
		        	}
		        	
		        	if (mRect==null)
					{
						view.postInvalidate();
					}else{
						view.postInvalidate(mRect.left,mRect.top,mRect.right,mRect.bottom);
					}
		        }else{
		        	Log.v("fan", "countTask destroy");
					ViewCountAnimator.this.destroy();
				}
			}
		}
    	
    }
    
    /**
     * Held weakly, so the caller must keep its own reference for callbacks to arrive.
     */
    private WeakReference<OnArriveCriticalValueListener> mListener = null;

	public void setOnArriveCriticalValueListener(int criticalValue,OnArriveCriticalValueListener listener)
     {
     	mCriticalValue = criticalValue;
     	mListener = new WeakReference<OnArriveCriticalValueListener>(listener);
     }
     
     public interface OnArriveCriticalValueListener {
			public void onArriveOver();
			public void onArriveDown();
	 }
}
