/*
 * A singleton that owns one Volley RequestQueue, which getMe creates lazily. The queue uses a disk
 * cache in the CXvolley folder of the app cache and an HttpURLConnection-based network stack.
 * releaseMe stops and drops the queue, so the next getMe builds and starts a fresh one.
 */
package com.jalmevel.magicbox.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class CXVolleyHelper {
    private Context mContext;
    private static volatile CXVolleyHelper helper = null;
    private RequestQueue mRequestQueue = null;

    private CXVolleyHelper(Context context){
        // Keeping the application context rather than the caller's lets the singleton outlive any
        // Activity that first requested it.
        this.mContext = context.getApplicationContext();
    }

    public static CXVolleyHelper getInstance(Context context){
        if(helper == null){
            synchronized (CXVolleyHelper.class) {
                if(helper == null){
                    helper = new CXVolleyHelper(context);
                }
            }
        }

        return helper;
    }

    public RequestQueue getMe(){
        // Locking on the instance makes concurrent first calls create and start only one queue.
        synchronized (this) {
            if(mRequestQueue == null){
                File cacheDir = new File(mContext.getCacheDir(), "CXvolley");
                try {
                    String pkg=mContext.getPackageName();
                    PackageInfo info = mContext.getPackageManager().getPackageInfo(pkg, 0);
                    StringBuilder sb=new StringBuilder(pkg);
                    sb.append("/").append(info.versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    //Do nothing.
                }

                //基于httpURLConnection的
                HttpStack stack = new HurlStack();
                BasicNetwork network = new BasicNetwork(stack);
                mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), network);
                // The queue dispatches nothing until started, and start launches its cache and
                // network dispatcher threads.
                mRequestQueue.start();
            }
        }
        return mRequestQueue;
    }

    public void releaseMe(){
        if(mRequestQueue != null){
            mRequestQueue.stop();
            mRequestQueue = null;
        }
    }
}
