/*
 * Keeps the screen height, width and density as process-wide statics, copied from a DisplayMetrics
 * by initDisplayMetrics; until that runs, each holds -1.
 */
package com.cx.tools.conf;

import android.util.DisplayMetrics;

public final class CXTLocConfig
{
	public static int ScreenHeightPixels = -1;

	public static int ScreenWidthPixels = -1;
	
	public static float ScreenDensity = -1f;

	public static void initDisplayMetrics(DisplayMetrics metrics)
	{
		ScreenHeightPixels = metrics.heightPixels;
		ScreenWidthPixels = metrics.widthPixels;
		ScreenDensity = metrics.density;
	}
}
