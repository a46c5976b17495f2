/*
 * A process-wide singleton that sends Volley requests through one shared RequestQueue taken from
 * CXVolleyHelper. init must be called before any request. Until then, and again after release,
 * every request method returns without sending anything. Each request is tagged with its URL, so
 * cancelRequest with that URL cancels all requests sent to it.
 */
package com.jalmevel.magicbox.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

/**
 *
 *	该类用于网络操作工具的相关操作
 */
public class CXNetWorkUtilies{
	private static final String TAG = "NetWorkUtilies";

	private RequestQueue requestQueue;

	//构造器
	private CXNetWorkUtilies(){}
	
	private static volatile CXNetWorkUtilies curUtil = null;

	//获得当前类的实例
	public static CXNetWorkUtilies getMe(){
		// Double-checked locking: the volatile field lets the unlocked first check see a fully
		// built instance, and the locked second check stops two threads from both creating one.
		if(curUtil == null){
			synchronized (CXNetWorkUtilies.class) {
				if(curUtil == null){
					curUtil = new CXNetWorkUtilies();
				}
			}
		}
		return curUtil;
	}
	
	private CXVolleyHelper volleyHelper;
	
	//初始化
	public synchronized void init(Context context){
		// Only the first call takes effect. After release the queue is null again, so a later init
		// asks the helper, which builds a new queue.
		if(requestQueue == null){
			volleyHelper = CXVolleyHelper.getInstance(context);
			requestQueue = volleyHelper.getMe();
		}
	}

	/**
	 * 该函数用于从接口中获取json数据	, 不加错误回调函数
	 */
	public void getJsonDataFromNet(String targetUrl, Response.Listener<JSONObject> reqListener){
		getJsonDataFromNet(targetUrl, null, reqListener, null);
	}
	
	/**
	 * 该函数用于从接口中获取json数据	, 为reqErrListener 做错误回调，带有错误回调函数
	 */
	public void getJsonDataFromNet(String targetUrl, Response.Listener<JSONObject> reqListener, Response.ErrorListener reqErrListener){
		getJsonDataFromNet(targetUrl, null, reqListener, reqErrListener);
	}
	
	/**
	 * 该函数用于从接口中获取json数据, 其中JSONObject 为请求参数
	 */
	public void getJsonDataFromNet(String targetUrl, JSONObject requestParams, Response.Listener<JSONObject> reqListener, Response.ErrorListener reqErrorListener){
		if(requestQueue == null){
			return;
		}
		// The request is sent as POST, and a null requestParams means no JSON body is sent.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, targetUrl, requestParams , reqListener, reqErrorListener);
		request.setTag(targetUrl);
		requestQueue.add(request);
	}
	
	/**
	 * 该函数用于从网络中获取字符串
	 */
	public void getStringDataFromNet(String targetUrl, Response.Listener<String> reqListener){
		if(requestQueue == null){
			return;
		}
		// This constructor makes a GET with no error listener, so failures never reach the caller.
		StringRequest request = new StringRequest(targetUrl, reqListener, null);
		request.setTag(targetUrl);
		requestQueue.add(request);
	}
	
	/**
	 * 将Request添加到RequestQueue中
	 */
	public void addRequest(Request<?> request){
		if(requestQueue == null || request == null){
			return ;
		}
		request.setTag(request.getUrl());
		requestQueue.add(request);
	}
	
	/**
	 * 将传入的参数(参数名和参数的值)转为 url 参数字符串
	 */
	public String makeUrlParamsForGetRequest(String[] originReqParams, String... reqParamsValues){
		// Builds name=value pairs joined by &, so names {"a","b"} with values "1","2" give
		// "a=1&b=2". Values are not URL-encoded. There must be at least as many values as names,
		// or indexing past the end throws.
		String returnParams = "";
		if(originReqParams == null || originReqParams.length == 0){
			return returnParams;
		}

		if(originReqParams.length == 1){
			return originReqParams[0] + "=" + reqParamsValues[0];
		}
		
		int index = 0;
		for (String innerOrgParam : originReqParams) {
			if(index == 0){
				//第一个，直接加参数名和值
				returnParams += innerOrgParam + "=" + reqParamsValues[index];
			}else{
				//之后的全部加上&
				returnParams += "&" + innerOrgParam + "=" + reqParamsValues[index];
			}
			index++;
		}
		return returnParams;
	}

	/**
	 * 该函数用于取消指定tag的请求
	 */
	public void cancelRequest(String tag){
		if(requestQueue != null){
			requestQueue.cancelAll(tag);
		}
	}

	/**
	 * 该函数用于停止网络线程
	 */
	public void release(){
		if(volleyHelper != null){
			volleyHelper.releaseMe();
		}
		// Nulling the queue turns every later request into a no-op until init is called again.
		requestQueue = null;
	}
}
