/*
 * Receives either the JSON body or the Volley error of a request.
 */
package com.cx.tools.utils;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface VolleyDataReturnListener {

	public void onResponse(JSONObject jsonObject);

	public void onErrorResponse(VolleyError error);
}
