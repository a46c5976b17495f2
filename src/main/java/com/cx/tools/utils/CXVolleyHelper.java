/*
 * Keeps one Volley request queue for the whole process. getInstance lazily creates the singleton
 * with double-checked locking on a volatile field. getMe builds and starts the queue on first use,
 * and releaseMe stops it so the next getMe builds a fresh one.
 */
package com.cx.tools.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class CXVolleyHelper {

	private RequestQueue mRequestQueue;
	private Context mContext;
	private static volatile CXVolleyHelper helper;
	private CXVolleyHelper(Context context) {
		this.mRequestQueue = null;
		// The singleton keeps the application context rather than the caller's, so it does not
		// hold on to a short-lived component.
		this.mContext = context.getApplicationContext();
	}

	public static CXVolleyHelper getInstance(Context context){
		if(helper == null) {
			synchronized (CXVolleyHelper.class) {
				if(helper == null) {
					helper = new CXVolleyHelper(context);
				}
			}
		}
		return helper;
	}
	public RequestQueue getMe() {
		synchronized (this) {
			if (mRequestQueue == null) {
				// Responses are cached on disk in a CXvolley folder inside the app's internal
				// cache.
				File cacheDir = new File(mContext.getCacheDir(), "CXvolley");
				try {
					String packageName = mContext.getPackageName();
					PackageInfo info = mContext.getPackageManager()
							.getPackageInfo(packageName, 0);
					String userAgent = packageName + "/" + info.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
				}
				// BaseHttpStack: the HttpStack overload goes through Apache HTTP, which Android 9+ no longer has
				BaseHttpStack stack = new HurlStack();
				BasicNetwork network = new BasicNetwork(stack);

				mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir),
						network);
				// Started here, so requests that callers add are dispatched without any further
				// setup.
				mRequestQueue.start();
			}
			return mRequestQueue;
		}
	}

	/**
	 * Synchronized on the same lock as getMe, so a release cannot interleave with queue creation.
	 */
	public synchronized void releaseMe() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
	}
}
