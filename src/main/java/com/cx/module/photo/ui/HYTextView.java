/*
 * A TextView that applies a font loaded from assets, shared by all instances through one lazily
 * created static Typeface. If loading fails, the field stays null, every later construction tries
 * again, and setTypeface receives null.
 */
package com.cx.module.photo.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cx.tools.loglocal.CXLog;

/**
 * 使用自定义字体的TextView
 * 
 */
public class HYTextView extends TextView {
	private static final String TAG = "HYTextView";
	private static volatile Typeface mergeTypeface;
	
	public HYTextView(Context context) {
		super(context);
		initFont(context);
	}

	public HYTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFont(context);
	}

	public HYTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFont(context);
	}

	private static  Typeface getMergeTypeface(Context context){
		if(mergeTypeface == null){
			// Double-checked locking on the TAG constant together with the volatile field means
			// only one thread creates the Typeface. Other threads then see it fully built.
			synchronized (TAG) {
				if(mergeTypeface == null){
					try {
						AssetManager mgr = context.getAssets();
						mergeTypeface = Typeface.createFromAsset(mgr, "fonts/"+"photo_hy.ttf");
					} catch (Exception e) {
						//如果文件不存在或者解析失败会抛异常
						CXLog.d(TAG, "getMergeTypeface,load ttf error,ex:"+e);		
					}	
				}
			}
		}
		
		return mergeTypeface;
	}
	
	/**
	 * 设置字体
	 * @param context    传一个activity 或者 Service等
	 */
	private void initFont(Context context) {
		try {
			// The try block means an exception while setting the font is only logged and does not
			// abort construction of the view.
			setTypeface(getMergeTypeface(context));
		} catch (Exception e) {
			CXLog.d(TAG, "initFont,load ttf error,ex:"+e);			
		}			
	} 
	
}
