/*
 * Caches the display metrics of a context in static fields and converts between pixels and
 * density-independent pixels. init must run first: every size getter and both converters check the
 * density and throw NoInitException while it is still unset. init reads the density and the pixel
 * sizes, then derives the dp sizes through px2dip. With density 2.0 and 1080 px width, WidthDp is
 * (int)(1080 / 2.0 + 0.5) = 540.
 */
package com.yc.cbaselib.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import cn.pelvanor.clog.LogFacade;

import com.yc.cbaselib.utils.exception.NoInitException;

public class Screen {
	
	private static final String TAG = "Screen";
	
	private static DisplayMetrics sDisplayMetrics; 
	/**
	 * A value of -1 marks the class as uninitialized; ensureInit treats any value of zero or below
	 * the same way.
	 */
	private static float sDensity = -1;
	
	private static int WidthPx;
	private static int HeightPx;
	private static int WidthDp;
	private static int HeightDp;
	
	public static int getWidthPx() {
		ensureInit();
		return WidthPx;
	}
	public static int getHeightPx() {
		ensureInit();
		return HeightPx;
	}
	public static int getWidthDp() {
		ensureInit();
		return WidthDp;
	}
	public static int getHeightDp() {
		ensureInit();
		return HeightDp;
	}
	
	public static void init(Context c){
		sDisplayMetrics = c.getResources().getDisplayMetrics();
		// The density must be set before the px2dip calls below, or ensureInit would throw during
		// init itself.
		sDensity = sDisplayMetrics.density;
		
		WidthPx = sDisplayMetrics.widthPixels;
		HeightPx =  sDisplayMetrics.heightPixels;
		WidthDp = px2dip(WidthPx);
		HeightDp = px2dip(HeightPx);
		
		LogFacade.verbose(TAG, "density=" + sDensity + ",WidthPx=" + WidthPx + ",HeightPx=" + HeightPx +
				",WidthDp=" + WidthDp + ",HeightDp=" + HeightDp	);
	}
	
	private Screen(){
		//Prevent instantiation
	}
	
	public static void debugPrintScreenParameter() {
		int widthInpx = WidthPx;
		int heightInPx = HeightPx;
		int widthInDp = WidthDp;
		int heightInDp = HeightDp;
		float density = sDensity;
		
		LogFacade.debug(TAG, "WidthPx=" + widthInpx + ",HeightPx=" + heightInPx +
				", screenDip.x=" + widthInDp +
				",screenDip.y=" + heightInDp +
				", density=" + density +
				",dpi=" + sDisplayMetrics.densityDpi);
	}
	
	public static int dip2px(float dipValue) {
		ensureInit();
		// Adding 0.5 before the int cast rounds non-negative results to the nearest integer; at
		// density 1.5, 10.3 dp gives (int)(15.45 + 0.5) = 15 px.
		return (int) (dipValue * sDensity + 0.5f);
	}

	public static int px2dip(float pxValue) {
		ensureInit();
		return (int) (pxValue / sDensity + 0.5f);
	}
	
	/**
	 * Ensure the common density has been initialized. The density will be
	 * negative if {@link #init(Context c)} has never been called.
	 */
	private static void ensureInit() {
		if (sDensity <= 0) {
			throw new NoInitException();
		}
	}
}
