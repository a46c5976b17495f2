/*
 * A process-wide singleton over the "cloud_backup" preferences file, opened in multi-process mode.
 * Every put goes through one shared, lazily created editor and is written only when commit() is
 * called. Reads go straight to the preferences. An empty key is ignored: puts do nothing and gets
 * return the default.
 */
package com.cx.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cx.tools.utils.CXUtil;

public class SPUtil {
	private static SPUtil spUtil;
	private SharedPreferences sp;
	private Context context;
	/**
	 * One editor is shared by all callers, so values put by different callers are written together
	 * by the next commit.
	 */
	private SharedPreferences.Editor editor;
	private static final String CLOUD_PREF_NAME = "cloud_backup";
	
	private SPUtil(Context context) {
		sp = context.getSharedPreferences(CLOUD_PREF_NAME, Context.MODE_MULTI_PROCESS);
		this.context = context;
	}

	/**
	 * The first caller's context is kept for the process. Contexts passed later are ignored, but a
	 * null context still throws.
	 */
	public static SPUtil getInstance(Context context) {
		if (null == context) {
			throw new RuntimeException("context can't be null");
		} 
		if (null == spUtil) {
			synchronized (SPUtil.class) {
				if (null == spUtil) {
					spUtil = new SPUtil(context);
				}
			}
		}
		return spUtil;
	}
	
	/** 
	* lazily create the editor, return editor (null on failure)
	*/
	private SharedPreferences.Editor getEditor(){
		// An exception from edit() is swallowed and the editor stays null. Each put then drops its
		// value silently.
		try {
			 if(null == editor){
			 	editor = sp.edit();
			 }		 	
		} catch (Exception e) {
			
		}
		return editor;
	}
	
	public void putBoolean(String key,boolean paramBoolean){
		if(CXUtil.isEmpty(key)){
			return;
		}
		getEditor();
		if(null == editor) return;
		editor.putBoolean(key, paramBoolean);
	}
	
	public void putString(String key,String paramStr){
		if(CXUtil.isEmpty(key)){
			return;
		}
		getEditor();
		if(null == editor) return;
		editor.putString(key, paramStr);
	}
	
	
	public void putFloat(String key,float paramFloat){
		if(CXUtil.isEmpty(key)){
			return;
		}
		getEditor();
		if(null == editor) return;
		getEditor();
		if(null == editor) return;
		editor.putFloat(key, paramFloat);
	}
	
	public void putInt(String key,int paramInt){
		if(CXUtil.isEmpty(key)){
			return;
		}
		getEditor();
		if(null == editor) return;	
		editor.putInt(key, paramInt);
	}
	
	public void putLong(String key,long paramLong){
		if(CXUtil.isEmpty(key)){
			return;
		}
		getEditor();
		if(null == editor) return;
		editor.putLong(key, paramLong);
	}
	
	/**
	 * Values put since the last commit are not returned by the getters until this runs. The same
	 * editor is reused afterward.
	 */
	public void commit(){
		getEditor();
		if(null == editor) return;
		editor.commit();
	}
	/**
	 * 获取boolean参数
	 */
	public boolean getBoolean(String key,Boolean defValue){
		// defValue is unboxed, so it must not be null.
		if(CXUtil.isEmpty(key)){
			return defValue;
		}
		return sp.getBoolean(key, defValue);
	}
	
	/**
	 * 获取int参数
	 */
	public int getInt(String key,int defValue){
		if(CXUtil.isEmpty(key)){
			return defValue;
		}
		return sp.getInt(key, defValue);
	}
	
	/**
	 * 获取float参数
	 */
	public float getFloat(String key,int defValue){
		// The int default is widened to a float.
		if(CXUtil.isEmpty(key)){
			return defValue;
		}
		return sp.getFloat(key, defValue);
	}
	
	/**
	 * 获取long参数
	 */
	public long getLong(String key,int defValue){
		if(CXUtil.isEmpty(key)){
			return defValue;
		}
		return sp.getLong(key, defValue);
	}
	
	/**
	 * 获取String参数
	 */
	public String getString(String key,String defValue){
		if(CXUtil.isEmpty(key)){
			return defValue;
		}
	    return sp.getString(key, defValue);
	}
	
	
}
