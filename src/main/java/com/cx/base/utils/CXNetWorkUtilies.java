/*
 * Wraps one process-wide Volley RequestQueue obtained from CXVolleyHelper. getMe returns a lazily
 * created singleton, init must run before any request is queued, and release drops the queue.
 * While the queue is null, the request and cancel calls return silently. Each queued request is
 * tagged with its URL, so cancelRequest with that URL cancels every pending request to it.
 */
package com.cx.base.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.cx.tools.utils.CXVolleyHelper;

import org.json.JSONObject;

public class CXNetWorkUtilies {
    /**
     * The field is volatile because the double-checked locking in getMe needs it, so another
     * thread never sees a partly built instance.
     */
    private static volatile CXNetWorkUtilies curUtil;

    private static final String TAG = "NetWorkUtilies";

    private RequestQueue requestQueue = null;
    private CXVolleyHelper volleyHelper;

    private CXNetWorkUtilies() {

    }

    public static CXNetWorkUtilies getMe() {
        if (curUtil == null) {
            synchronized (CXNetWorkUtilies.class) {
                if (curUtil == null) {
                    curUtil = new CXNetWorkUtilies();
                }
            }
        }
        return curUtil;
    }

    public synchronized void init(Context context) {
        // Later calls are ignored until release clears requestQueue, and synchronized stops two
        // threads from fetching the queue at once.
        if (null == requestQueue) {
            volleyHelper = CXVolleyHelper.getInstance(context);
            requestQueue = volleyHelper.getMe();
        }
    }

    // post方法获取网络JSONObject数据
    public void getJsonDataFromNet(String url,
            final Response.Listener<JSONObject> listener) {
        getJsonDataFromNet(url, null, listener, null);
    }

    public void getJsonDataFromNet(String url,
            final Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        getJsonDataFromNet(url, null, listener, errorListener);
    }

    public void getJsonDataFromNet(String url, JSONObject jRequest,
            final Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        if (requestQueue == null) {
            return;
        }
        // Always sends a POST; with a null jRequest the request has no JSON body.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url,
                jRequest, listener, errorListener);
        jsonRequest.setTag(url);
        requestQueue.add(jsonRequest);
    }

    public void getStringDataFromNet(String url,
            final Response.Listener<String> listener) {
        if (requestQueue == null) {
            return;
        }
        // The three-argument StringRequest issues a GET, and with a null error listener no caller
        // callback learns of a failure.
        StringRequest stringRequest = new StringRequest(url, listener, null);
        stringRequest.setTag(url);
        requestQueue.add(stringRequest);
    }

    public void addRequest(Request<?> request) {
        if (requestQueue == null || request == null) {
            return;
        }
        request.setTag(request.getUrl());
        requestQueue.add(request);
    }

    /**
     * 组装请求参数
     * 
     * @param keys
     *            key
     * @param values
     *            value
     * @return 格式如 "key=value"或"key1=value1&key2=value2..."
     */
    public String makeUrlParamsForGetRequest(String[] keys, String... values) {
        // values is matched by position and needs at least keys.length entries. Nothing is
        // URL-encoded: keys {a,b} with values {1,2} give a=1&b=2.
        if (keys == null || keys.length == 0) {
            return "";
        }
        if (keys.length == 1) {
            return keys[0] + "=" + values[0];
        }

        // 多个请求参数
        String result = "";
        int index = 0;
        for (String k : keys) {
            if (index == 0) {
                result += k + "=" + values[index];
            } else {
                result += "&" + k + "=" + values[index];
            }
            index++;
        }
        return result;
    }

    /**
     * 取消指定标签的所有请求
     * 
     * @param tag
     *            取消请求的标签
     */
    public void cancelRequest(String tag) {
        if (null != requestQueue) {
            requestQueue.cancelAll(tag);
        }
    }

    public void release() {
        if (null == volleyHelper) {
            return;
        }
        // Only requestQueue is cleared and volleyHelper stays set, so a later init fetches a new
        // queue through CXVolleyHelper.getInstance.
        volleyHelper.releaseMe();
        requestQueue = null;
    }
}
