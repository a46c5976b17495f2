/*
 * Static front end over one shared FileAppender. init must run first; calling it again closes the
 * earlier appender and replaces it. Each debug variant builds a line of the form "<epoch
 * millis>;<tag>;1;<payload>" and passes it to the appender. Every variant except debug(Object)
 * returns without writing when init has not run.
 */
package com.cx.tools.loglocal;

import android.content.Context;
import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CXMyLog {

	private static FileAppender logger;//日志记录
	public static final String TAG = CXMyLog.class.getName();

	public static void init(Context context)
	{
		// Closing the old appender releases its writer before the field points at the new one.
		if (logger != null) {
			logger.close();
		}

		logger = new FileAppender(context);
	}

	public static void debug(Object msg)
	{
		// Unlike the other variants, there is no null check here, so a call before init throws
		// NullPointerException.
		logger.debug(msg);
	}

	public static void debugJson(String tag,JSONObject jsonObject) {
		if(logger == null)
			return;
		
		// Example: at time 1000 with tag "start" and {"a":"b"}, the line is
		// 1000;start;1;{"a":"b"}.
		String msg = new Date().getTime() + ";" + tag + ";1;" +jsonObject.toString();
		logger.debug(msg);
	}
	
	public static void debugException(String tag,String className,Exception e) {

		// The JSON, including the full stack text, is built before the logger check, so that work
		// is done even when nothing gets written.
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("error",CXLogHelper.getCrashInfo(e));
			jsonData.put("className" ,className);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if(logger == null)
			return;
		
		String msg = new Date().getTime() + ";" + tag + ";1;" +jsonData.toString();
		logger.debug(msg);
	}

	public static void debugInt(String tag, int val) {
		if(logger == null)
			return;
		
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("num", val);
		} catch (JSONException e) {
			Log.e(TAG, "debugInt" + e.getMessage());
		}
		String msg = new Date().getTime() + ";" + tag + ";1;" + jsonData.toString();
		logger.debug(msg);
	}
	
	public static void debugTime(String tag) {
		if(logger == null)
			return;
		
		// Only the timestamp and tag are recorded, and the line ends with the trailing ";" and no
		// payload.
		String msg = new Date().getTime() + ";" + tag + ";1;";
		logger.debug(msg);
	}
	
	public static void debugKeyValue(String tag,String key,String val) {
		if(logger == null)
			return;
		
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put(key, val);
		} catch (JSONException e) {
			Log.e(TAG, "debugKeyValue" + e.getMessage());
		}
		String msg = new Date().getTime() + ";" + tag + ";1;" +jsonData.toString();
		logger.debug(msg);
	}

	public static void debugClickKeyValue(String val) {
		debugKeyValue("click-event", "type", val);
	}

	public static void debugKeyValues(String tag,String[] keys,String[] vals) {
		if (logger == null) return;
		
		// Null or unequal-length arrays drop the whole record silently rather than writing only
		// some pairs.
		if (keys == null || vals == null || keys.length != vals.length) {
			return;
		}
		JSONObject jsonData = new JSONObject();
		try {
			for (int i = 0; i < keys.length; i++) {
				jsonData.put(keys[i], vals[i]);
			}
		} catch (JSONException e) {
			Log.e(TAG, "debugKeyValue" + e.getMessage());
		}
		String msg = new Date().getTime() + ";" + tag + ";1;" +jsonData.toString();
		// Of all the variants, only this one also sends the line to CXLog.d.
		CXLog.d(TAG, msg);
		logger.debug(msg);
	}

	public static void debugClickKeyValues(String[] keys,String[] vals) {
		debugKeyValues("click-event",keys,vals);
	}
}
