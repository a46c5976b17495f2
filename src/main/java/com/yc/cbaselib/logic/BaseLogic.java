package com.yc.cbaselib.logic;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.yc.cbaselib.utils.http.HttpUtil;

import java.util.Map;

/**
 * Base of the classes that call a portal server. Requests go through HttpUtil; each reply is
 * handed to the listener on the main thread, with code HttpUtil.HTTP_SUCCESS (0) or HTTP_FAIL.
 */
public abstract class BaseLogic {

    public interface OnPortalListener {
        void onPortalResult(int code, String result);
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * params are sent as form fields.
     */
    protected void portalPost(String url, Map<String, String> params, OnPortalListener listener) {
        HttpUtil.get().post(url, params, onMainThread(listener));
    }

    /**
     * params, when given, are added to the url's query string.
     */
    protected void portalGet(String url, Map<String, String> params, OnPortalListener listener) {
        if (params != null && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url = builder.build().toString();
        }
        HttpUtil.get().get(url, null, onMainThread(listener));
    }

    private static HttpUtil.OnJsonResponse onMainThread(final OnPortalListener listener) {
        return new HttpUtil.OnJsonResponse() {
            @Override
            public int onJsonReceived(String hash, final int code, final String response) {
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPortalResult(code, response);
                    }
                });
                return 0;
            }
        };
    }
}
