package com.cx.tidy.view;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes are specified against a 720x1280 px layout and scaled proportionally to the actual screen.
 */
public class ViewHelper {
	
	public static final int WIDTH = 720;
	public static final int HEIGHT = 1280;
	
	/**
	 * 标题高度 
	 */
	public static int getTitleHeight(Context context) {
		return getHeight(context,135);
	}
	
	/**
	 * 获取高度像素.<br>
	 * 以1280像素的屏幕尺寸为基准，如果设备屏幕高度为1280px，则直接返回,否则按照比例换算。
	 * @param context
	 * @param heightPx 基准屏幕中的块高(px)
	 */
	public static int getHeight(Context context, int heightPx) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// Multiplies before dividing to keep integer precision. For example, 135 on a 1920 px tall
		// screen gives 202.
		return heightPx * dm.heightPixels/ HEIGHT;
	}
	
	/**
	 * 获取高度dp
	 * @param context
	 * @param heightPx 基准屏幕中的块高(px)
	 */
	public static int getHeightDp(Context context,int heightPx){
		// Converts the scaled pixels to dp. For example, 45 px at density 3 gives 15.
		return (int) (getHeight(context, heightPx) / context.getResources().getDisplayMetrics().density);
	}
	
	/**
	 * 获取宽度像素.<br>
	 * 以720像素的屏幕尺寸为基准，如果当前设备屏幕宽度为720px，则直接返回，否则按照比例换算。
	 * 
	 * @param context
	 * @param widthPx 基准屏幕中的块宽(px)
	 */
	public static int getWidth(Context context, int widthPx) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		return (widthPx * dm.widthPixels) / WIDTH;
	}
	
	/**
	 * 获取字体大小像素.<br>
	 * 以1280像素的屏幕尺寸为基准，如果设备屏幕高度为1280px，则直接返回，否则按照比例换算。
	 * @param context
	 * @param fontSizePx 基准屏幕中的大小
	 */
	public static int getFontSizePx(Context context, int fontSizePx) {
			return (fontSizePx * context.getResources().getDisplayMetrics().heightPixels) / HEIGHT;
	}
	/**
	 * 获取字体大小Sp.<br>
	 * 以1280像素的屏幕尺寸为基准，如果设备屏幕高度为1280px，则直接返回，否则按照比例换算。
	 * @param context
	 * @param fontSizePx 基准屏幕中的大小
	 */
	public static int getFontSizeSp(Context context, int fontSizePx) {
		// The result is the scaled px divided by density.
		int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
		int px = (fontSizePx * heightPixels) / HEIGHT;
		
		return (int) (px / context.getResources().getDisplayMetrics().density);
	}
	
	/**
	 * 获取dp值对应的像素值
	 * @param context
	 * @param dp
	 */
	public static int getPxForDp(Context context, int dp) {
		
		// Truncates, so 3 dp at density 1.5 gives 4 (4.5 rounded down).
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}
	
}
