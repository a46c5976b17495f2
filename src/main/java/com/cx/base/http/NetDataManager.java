/*
 * Wraps Volley to send POST requests and hand their outcome to the one IVolleyResponseListener
 * given at construction. The asynchronous overloads store requestType and register this object as
 * both success and error listener, so Volley later calls onResponse or onErrorResponse, each
 * forwarding to parseNetWorkData with that stored type. requestSync instead blocks on a
 * RequestFuture and returns the parsed JSON directly.
 */
package com.cx.base.http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.cx.base.CXApplication;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.net.MyResponseError;
import com.cx.tools.net.NormalPostRequest;

import java.util.Map;

import org.json.JSONObject;

public class NetDataManager implements Response.ErrorListener, Response.Listener<JSONObject> {

	private static final String TAG = "NetDataManager";
	private IVolleyResponseListener volleyResponseListener;
	/**
	 * Shared across calls: a callback reports whatever value the most recent request call stored,
	 * not necessarily the one for its own request.
	 */
	private int requestType;
	public interface IVolleyResponseListener {
		/**
		 *
		 * @param isSancess 请求是否成功
		 * @param response 服务器返回的数据
		 * @param error 错误信息
		 * @param requestType 请求类型
		 */
		void parseNetWorkData(boolean isSancess, JSONObject response, MyResponseError error, int requestType);
	}

	public NetDataManager (IVolleyResponseListener listener) {
		this.volleyResponseListener = listener;
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		CXLog.d(TAG, "onErrorResponse---->" + volleyError + ",Response statusCode---->" + (volleyError.networkResponse!=null ? volleyError.networkResponse.statusCode : "null"));
		String errorStr = VolleyErrorHelper.getErrorHintStr(volleyError, CXApplication.mAppContext);
		MyResponseError responseError = null;
		if (volleyResponseListener != null) {
			// An HTTP status is reported when the server answered; otherwise getErrorHintCode
			// supplies a local code, e.g. 99 for a timeout or 97 for no connection.
			if (volleyError != null && volleyError.networkResponse != null) {
				responseError = new MyResponseError(volleyError.networkResponse.statusCode, errorStr);
			} else {
				responseError = new MyResponseError(VolleyErrorHelper.getErrorHintCode(volleyError), errorStr);
			}
			volleyResponseListener.parseNetWorkData(false, null, responseError, requestType);
		}
	}

	public void request(String url, final Map<String, String> params, int requestType, String tag){
		request(url,params, requestType,0, tag);
	}
	
	/**
	 * Blocks the calling thread until the POST completes, and returns null if the request fails or
	 * the body is not valid JSON.
	 */
	public JSONObject requestSync(String url,final Map<String, String> params){
		RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.POST, url, future, future)
        {
            @Override
            protected Map<String, String> getParams()
            {
                return params;
            }
        };
        // 30000 ms timeout and a single retry; future.get() has no timeout argument, so this
        // policy is what ends a stalled wait.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        VolleyHelper.getInstance(CXApplication.mAppContext).addToRequestQueue(request);
        try {
            String response = future.get();
            return new JSONObject(response);
        } catch (Exception e) {
        	CXLog.w(TAG, "同步请求错误 e== " + e+",url == "+url);
            e.printStackTrace();
        }
        return null;
    }
	/**
	 * 请求接口
	 * @param url 请求地址
	 * @param params 传递参数
	 * @param requestType 请求类型
	 * @param timeout 超时时间，大于15000时生效
	 * @param tag 请求标签，为空时不设置
	 */
	public void request(String url, final Map<String, String> params, int requestType,int timeout, String tag){
		// Set before the request is queued, since the callbacks read this field.
		this.requestType = requestType;
		Request<JSONObject> request = new NormalPostRequest(url,this, this, params);
		// Only timeouts above 15000 ms replace the request's own retry policy: 20000 gives a 20000
		// ms timeout with Volley's default retries and backoff, while 10000 is ignored.
		if( timeout > 15000){
			request.setRetryPolicy(new DefaultRetryPolicy(
					timeout,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); //超时
		}
		CXLog.d(TAG, "request url=" + url + ",paramters=" + params);
		
		// An empty or null tag leaves the request untagged, so it cannot be cancelled by tag.
		VolleyHelper.getInstance(CXApplication.mAppContext).addToRequestQueue(request, tag);
	}

	@Override
	public void onResponse(JSONObject response) {
		CXLog.d(TAG,"onResponse  response="+response);
		if (volleyResponseListener != null) {
			volleyResponseListener.parseNetWorkData(true, response, null, requestType);
		}
	}
}
