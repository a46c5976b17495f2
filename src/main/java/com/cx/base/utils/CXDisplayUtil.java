/*
 * Static helpers for Android screen geometry and small view animations, with no state kept between
 * calls. The dp and pixel conversions use the display density from the context's resources, while
 * the size, density and orientation queries read the activity's default display. The delete
 * animation places an icon in a given RelativeLayout over the target view and plays a shrink, a
 * rotation and two moves in sequence inside one AnimationSet. Navigation-bar detection starts from
 * a framework boolean resource and lets a system property override it.
 */
package com.cx.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cx.base.CXApplication;
import com.cx.base.R;
import com.cx.tools.loglocal.CXLog;

import java.lang.reflect.Method;

public class CXDisplayUtil {
	private static final String TAG = "DisplayUtil";

	
	/**
	 * Compares the event's getX/getY against the view's rectangle in screen coordinates from
	 * getLocationOnScreen, with the edges counted as inside.
	 */
	public static boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y
                || ev.getY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest value for positive input: 10dp at
		// density 2.75 gives 27.5 + 0.5, which truncates to 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Reverses dip2px with the same rounding: 28px at density 2.75 gives 10.18 + 0.5, which
		// truncates to 10.
		return (int) (pxValue / scale + 0.5f);
	}

	// 获取设备的方向
	public static int getscrOrientation(Activity activity) {

		/**
		 * 返回 1表示竖向，2表示横向，3表示正方形
		 */
		int orientation = 1;

		// A null activity yields 1, which equals Configuration.ORIENTATION_PORTRAIT, so the 1/2/3
		// scheme lines up with the Configuration constants returned below.
		if (activity == null)
			return orientation;

		WindowManager windowManager = activity.getWindowManager();

		Display display = windowManager.getDefaultDisplay();

		orientation = activity.getResources().getConfiguration().orientation;

		// 设备处于未知方向
		if (orientation == Configuration.ORIENTATION_UNDEFINED) {

			// If the configuration still reports undefined, the fallback compares the raw display
			// sides: 1080x1920 gives portrait, 1920x1080 gives landscape and equal sides give
			// square.
			Configuration config = activity.getResources().getConfiguration();

			orientation = config.orientation;

			// 仍然无法从配置得到方向，根据屏幕宽高判断
			if (orientation == Configuration.ORIENTATION_UNDEFINED) {
				// 如果长度和高度一样，无法判断出设备方向
				if (display.getWidth() == display.getHeight()) {
					orientation = Configuration.ORIENTATION_SQUARE;
				} else { // 如果高度大于宽度，表示设备处于竖屏状态
					if (display.getWidth() < display.getHeight()) {
						orientation = Configuration.ORIENTATION_PORTRAIT;
					} else { // 如果高度小于宽度，表示设备处于横屏状态
						orientation = Configuration.ORIENTATION_LANDSCAPE;
					}
				}
			}
		}
		return orientation;
	}

	/**
	 * 屏幕分辨率的缩放
	 */
	public static Rect scaleRect(Rect r, float wRation, float hRation) {
		// Scales each edge and truncates it toward zero, so Rect(10,10,15,15) scaled by 0.5
		// becomes (5,5,7,7).
		return new Rect((int) (r.left * wRation), (int) (r.top * hRation),
				(int) (r.right * wRation), (int) (r.bottom * hRation));
	}

	/**
	 * 屏幕分辨率的缩放
	 */
	public static RectF scaleRect(RectF r, float wRation, float hRation) {
		// Scales the edges the same way but keeps fractional values, with no truncation.
		return new RectF(r.left * wRation, r.top * hRation, r.right * wRation,
				r.bottom * hRation);
	}

	public static int getCountryForShow(Context context) {
		return 0;
	}

	public static int getDisplayHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Fills a fresh DisplayMetrics from the activity's default display on each call, and
		// nothing is cached.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static int getDensity(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		CXLog.d(TAG, "getDensity densityDpi=" + dm.densityDpi + ", height="
				+ dm.heightPixels + ", width=" + dm.widthPixels);
		// Returns densityDpi in dots per inch, not the density scale factor that dip2px uses.
		return dm.densityDpi;
	}

	public static int getDisplayWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static Drawable getDrawable(Context context, int res) {
		Resources resources = context.getResources();
		Drawable d = resources.getDrawable(res);
		// Sets the bounds to the drawable's minimum size, so callers can draw or place it without
		// setting bounds themselves.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		return d;
	}

	/**
	 * Overlays a delete icon on rootLayout at targetView's position and then animates it. It
	 * shrinks to 60% from 0 to 400 ms, rotates from 400 to 800 ms, and moves toward the horizontal
	 * centre, 50dp above rootLayout's bottom, from 800 to 1300 ms. At the end it is set GONE but
	 * stays a child of rootLayout.
	 */
	public static void playDelEditeAnim(final Activity activity,
			final RelativeLayout rootLayout, final View targetView) {
		// 执行动画的位置，按钮坐标
		final int[] start = new int[2];
		final int[] end = new int[2];
		final ImageView imageView = new ImageView(activity);
		imageView.setBackgroundResource(R.drawable.delete);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// targetView按钮的位置，这个位置是目标view相对当前屏幕的位置
		int[] targetLoc = new int[2];
		targetView.getLocationOnScreen(targetLoc);

		// 状态栏的高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		// 将targetView的坐标保存到动画初始坐标，由于动画效果是在当前布局使用，故要将坐标转换成当前布局的相对坐标
		params.leftMargin = targetLoc[0];
		// Subtracting the visible frame's top turns the screen y into a rootLayout y, on the basis
		// that rootLayout begins just below the status bar.
		params.topMargin = targetLoc[1] - frame.top;
		rootLayout.addView(imageView, params);

		// 执行动画的位置，按钮坐标
		start[0] = targetLoc[0] + imageView.getWidth() / 2;
		// The icon is measured right after addView, before any layout pass, so its width and
		// height are typically 0 here and start equals the margins.
		start[1] = targetLoc[1] - frame.top + imageView.getHeight() / 2;
		end[0] = rootLayout.getWidth() / 2; // 控制动画的右边长度
		end[1] = rootLayout.getHeight() - dip2px(activity, 50); // 动画终点高度

		// 使用Animation实现
		imageView.setVisibility(View.VISIBLE);
		AnimationSet group = new AnimationSet(true);
		// 设置缩小动画
		ScaleAnimation suoxiao = new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		suoxiao.setInterpolator(new LinearInterpolator());
		suoxiao.setDuration(400);
		group.addAnimation(suoxiao);
		// The rotation angle comes from the travel deltas, and 360 / 2 is integer 180. For
		// example, dx 200 and dy 400 give 180 - 36000 / 1256 = about 151.3 degrees.
		float du = 90 * 2 - ((end[0] - start[0]) * ((360 / 2)))
				/ ((end[1] - start[1]) * 3.14f);
		CXLog.d(TAG, "playAnimation du=" + du);
		RotateAnimation ra = new RotateAnimation(0, du,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setInterpolator(new LinearInterpolator());
		ra.setDuration(400);
		// Start offsets chain the stages: the rotation starts when the 400 ms shrink ends, and
		// both moves start at 800 ms.
		ra.setStartOffset(400);
		group.addAnimation(ra);

		// 设置删除框的位移动画
		Animation translateAnim1 = new TranslateAnimation(0, (end[0] - start[0]),
				0, 0);
		Animation translateAnim2 = new TranslateAnimation(0, 0, 0,
				(end[1] - start[1]));
		translateAnim1.setInterpolator(new DecelerateInterpolator());
		translateAnim2.setInterpolator(new AccelerateInterpolator());
		translateAnim1.setDuration(500);
		translateAnim2.setDuration(500);
		translateAnim1.setStartOffset(800);
		translateAnim2.setStartOffset(800);
		group.addAnimation(translateAnim1);
		group.addAnimation(translateAnim2);
		group.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				CXLog.d("test-data", "onAnimationEnd.");
			
				imageView.setVisibility(View.GONE);
			}
		});

		imageView.startAnimation(group);
	}

	public static void playDelChckAnim(View v) {
		// Slides v in from 80% of its own width to the left back to its resting place over 800 ms.
		Animation translateAnim1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -0.8f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnim1.setDuration(800);
		v.setAnimation(translateAnim1);
		translateAnim1.startNow();

	}

	public static boolean hasNavigationBar() {
		// Depends on the application context stored in CXApplication being set before the call.
		return hasNavigationBar(CXApplication.mAppContext);
	}

	public static boolean hasNavigationBar(Context context) {
	    Resources res = context.getResources();
	    // Looks up the framework's config_showNavigationBar boolean by name; an id of 0 means the
	    // resource was not found, which gives false.
	    int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
	    boolean hasNavBar = resourceId > 0?res.getBoolean(resourceId):false;
	    try {
	        // 系统属性 qemu.hw.mainkeys 可覆盖导航栏配置
	        Class c = Class.forName("android.os.SystemProperties");
	        Method m = c.getMethod("get", new Class[]{String.class});
	        String navBarOverride = (String)m.invoke(c, new Object[]{"qemu.hw.mainkeys"});
	        if("1".equals(navBarOverride))
	            hasNavBar = false;
	        else if("0".equals(navBarOverride))
	            hasNavBar = true;
	    } catch (Exception e) {
	    }

	    return hasNavBar;
	}
}
