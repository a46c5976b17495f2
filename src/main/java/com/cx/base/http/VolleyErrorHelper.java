/*
 * Maps Volley failures to a localized hint string and a numeric code for NetDataManager's error
 * callback. Both methods take Object and test the error type in a fixed order, so a subclass must
 * be checked before its parent.
 */
package com.cx.base.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.cx.base.R;

public class VolleyErrorHelper {

	/**
	 * Only a ServerError or AuthFailureError carrying status 404, 422 or 401 yields
	 * request_server_error; every other case, including timeouts and non-Volley objects, yields
	 * network_connect_error.
	 */
	public static String getErrorHintStr(Object err, Context context){
		String errMsg = null;
        if (err instanceof TimeoutError) {
        	errMsg = context.getResources().getString(R.string.network_connect_error);
        } else if (isServerProblem(err)) {
        	errMsg = handleServerError(err,context);
        } else if (isNetWrokProblem(err)) {
        	errMsg = context.getResources().getString(R.string.network_connect_error);
        } else {
        	errMsg = context.getResources().getString(R.string.network_connect_error);
        }
        return errMsg;
    }
	
	public static int getErrorHintCode(Object err){
		int errCode = 98;
        if (err instanceof TimeoutError) {
        	errCode = 99;
        } else if(err instanceof NoConnectionError){
        	errCode = 97;
        }else if(err instanceof NetworkError ){
        	errCode = 98;
        }else if(err instanceof VolleyError ){
        	// Any other VolleyError, such as a ServerError, reports its HTTP status, e.g. 500, or
        	// 98 when there is no response; a non-Volley object keeps the default 98.
        	errCode = ((VolleyError) err).networkResponse!=null ? ((VolleyError) err).networkResponse.statusCode : 98;
        }
        return errCode;
    }

    public static boolean isServerProblem(Object err) {
        return (err instanceof ServerError || err instanceof AuthFailureError);
    }
    
    public static boolean isNetWrokProblem(Object err) {
        return (err instanceof NetworkError);
    }
    
    private static String handleServerError(Object err,Context context) {
        // The cast holds because this is reached only after isServerProblem, whose two types both
        // extend VolleyError.
        VolleyError error = (VolleyError) err;
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                	return context.getResources().getString(R.string.request_server_error);//只返回服务器问题
                default:
                	return context.getResources().getString(R.string.network_connect_error);
            }
        } else {
        	return context.getResources().getString(R.string.network_connect_error);
        }
    }
}
