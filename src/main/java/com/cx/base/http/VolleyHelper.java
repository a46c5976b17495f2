/*
 * Holds one process-wide Volley RequestQueue behind a lazily created singleton. getMe builds the
 * queue on first use with a disk cache under the app cache directory and a HurlStack network, then
 * starts it; the add and cancel methods all go through getMe, so they recreate the queue after
 * releaseMe has stopped and dropped it.
 */
package com.cx.base.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class VolleyHelper {  
    private RequestQueue mRequestQueue = null;  
    private Context mContext = null;  
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static VolleyHelper helper;  
    private VolleyHelper(Context context){  
        mContext = context;  
    }  
      
    /**
     * Only the first caller's context is kept; later context arguments are ignored.
     */
    public static VolleyHelper getInstance(Context context){  
        if(helper == null){  
            synchronized (VolleyHelper.class) {  
                if(helper == null){  
                    helper = new VolleyHelper(context);  
                }  
            }  
        }  
        return helper;  
    }  
    @SuppressWarnings("deprecation")
	public RequestQueue getMe() {  
          
        if (mRequestQueue == null) {  
            File cache = new File(mContext.getCacheDir(), "CXvolley");  
            String userAgent = "volley/0";  
              
            try {  
                String packageName = mContext.getPackageName();  
                PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, 0);  
                userAgent = packageName + "/" + info.versionCode;  
            } catch (PackageManager.NameNotFoundException e) {  
            }  
           
            	// BaseHttpStack: the HttpStack overload goes through Apache HTTP, which Android 9+ no longer has
            	BaseHttpStack stack = new HurlStack();
            	BasicNetwork network = new BasicNetwork(stack);
            	mRequestQueue = new RequestQueue(new DiskBasedCache(cache), network);  
            // The queue must be started before requests added to it are dispatched.
            mRequestQueue.start();  
        }
        return mRequestQueue;  
    }    
    public <T> void addToRequestQueue(Request<T> req, String tag) {  
        if(!TextUtils.isEmpty(tag)){
            req.setTag(tag);
        }
        addToRequestQueue(req);  
    }  
      
    public <T> void addToRequestQueue(Request<T> req) {  
        if(req != null){
            getMe().add(req);  
        }
    }  
    public void cancelRequests(Object tag) {  
        // getMe never returns null, so this check always passes and may create and start a queue
        // just to cancel; a null tag is skipped.
        if (getMe() != null) {  
            if(tag != null){
                getMe().cancelAll(tag);  
            }
        }  
    }  
      
    /**
     * Stops the queue and clears the field, so the next getMe call builds and starts a new one.
     */
    public void releaseMe() {  
        if (mRequestQueue != null) {  
            mRequestQueue.stop();  
            mRequestQueue = null;  
        }  
    } 
}
