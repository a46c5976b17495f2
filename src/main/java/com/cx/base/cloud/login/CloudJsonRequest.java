/*
 * Volley request that sends a string body and parses the reply as a JSONObject. The body is always
 * decoded as UTF-8, and a bad encoding or malformed JSON becomes a ParseError for the error
 * listener.
 */
package com.cx.base.cloud.login;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.cx.tools.loglocal.CXLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudJsonRequest extends JsonRequest<JSONObject> {
    private static final String TAG = "CloudJsonRequest";
    private static final String TYPE_UTF8 = "charset=UTF-8";
    
    public CloudJsonRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }
    
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The adjusted type only feeds the log line: "application/json" becomes
            // "application/json;charset=UTF-8", while one already containing "UTF-8" is left as
            // is. Decoding below ignores it.
            String contentType = response.headers.get("Content-Type");
            if (contentType == null) {
                contentType = TYPE_UTF8;
            } else if(!contentType.contains("UTF-8")){
                contentType += ";" + TYPE_UTF8;
            }
            CXLog.d(TAG, "parseNetworkResponse-->" + contentType);
            String jsonString =  new String(response.data, "utf-8");
            JSONObject jsonObject = new JSONObject(jsonString);
            return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public String getBodyContentType() {
        // Replaces JsonRequest's JSON content type, so the constructor's body string is labelled
        // as form data and must be formatted as URL-encoded pairs.
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }
}
