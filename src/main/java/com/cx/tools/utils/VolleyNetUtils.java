/*
 * Sends HTTP requests through the Volley queue from CXVolleyHelper. request runs asynchronously
 * and passes JSON results to a VolleyDataReturnListener, while requestSync returns the body as a
 * String.
 */
package com.cx.tools.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.cx.tools.net.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class VolleyNetUtils {

	public static void request(Context context, final HashMap<String, String> body, String StringUrl,
			final VolleyDataReturnListener listener) {
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				if (listener != null)
					listener.onErrorResponse(error);
			}
		};

		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject jsonObject) {
				// A null JSON body is dropped, and neither listener method is called.
				if (jsonObject == null)
					return;
				if (listener != null)
					listener.onResponse(jsonObject);
			}
		};

		// The request is only queued and this method returns at once; the callbacks run later,
		// when the queue delivers.
		CXVolleyHelper.getInstance(context).getMe().add(
				new NormalPostRequest(StringUrl, errorListener, responseListener, body));
	}

	public static String requestSync(Context context, String url, final HashMap<String, String> body)
			throws InterruptedException, ExecutionException {
		RequestFuture<String> future = RequestFuture.newFuture();

		int method = Request.Method.GET;
		// A null or empty body sends GET; any entry switches to POST with the body as form
		// parameters.
		if (body != null && body.size() != 0) {
			method = Request.Method.POST;
		}

		StringRequest request = new StringRequest(method, url, future, future) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// For GET the parameters fall back to Volley's default.
				return body == null || body.size() == 0 ? super.getParams() : body;
			}
		};
		CXVolleyHelper.getInstance(context).getMe().add(request);
		// Blocks the calling thread until a response or an error arrives; a Volley error comes out
		// as an ExecutionException.
		return future.get();
	}

}
