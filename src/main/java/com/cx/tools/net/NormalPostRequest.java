/*
 * Builds a URL-encoded form body and hands it to CloudJsonRequest as a POST. The body is computed
 * once, in the constructor, from the map as it stands then.
 */
package com.cx.tools.net;

import com.android.volley.Response;
import com.cx.base.cloud.login.CloudJsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Volley POST 请求：参数按表单提交，返回体按 UTF-8 解析为 JSON（解析由 CloudJsonRequest 完成，
 * 失败时交给 errorListener 一个 ParseError）
 */
public class NormalPostRequest extends CloudJsonRequest {

    public NormalPostRequest(String url, Response.ErrorListener errorListener,
                             Response.Listener<JSONObject> listener, Map<String, String> params) {
        super(Method.POST, url, encodeParams(params), listener, errorListener);
    }

    /**
     * "k1=v1&k2=v2", URL-encoded as UTF-8; a null value is sent as "".
     */
    private static String encodeParams(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        // A null map gives an empty body, not an error.
        if (params == null)
            return body.toString();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes before every pair but the first, in entrySet order. Example:
                // {a=1, b=null} gives "a=1&b=".
                if (body.length() > 0)
                    body.append('&');
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not reached.
            throw new RuntimeException(e);
        }
        return body.toString();
    }
}
