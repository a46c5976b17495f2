/*
 * A thin wrapper around one private SharedPreferences file that writes int values and reads int or
 * float values through a single editor created once.
 */
package com.yc.cbaselib.utils.file;

import android.content.Context;
import android.content.SharedPreferences;

public class InternalPreference {
	
	private static final String TAG = "InternalPreference";
	
	private SharedPreferences mSettings;
	private SharedPreferences.Editor mSettingsEditor;
	
	private String name;
	
	public InternalPreference(Context c, String name) {
		mSettings = c.getSharedPreferences(name, Context.MODE_PRIVATE);
		mSettingsEditor = mSettings.edit();
	}

	public void write(String key, int value){
		mSettingsEditor.putInt(key, value);
		// commit writes synchronously and blocks until the value is stored.
		mSettingsEditor.commit();
	}
			
	public int read(String key, int defaultValue){
		return mSettings.getInt(key, defaultValue);			
	}
		
	/**
	 * Keys stored by write hold ints; getFloat throws ClassCastException if the stored type
	 * differs.
	 */
	public float read(String key, float defaultValue){	
    	return mSettings.getFloat(key, defaultValue);
    }
}
