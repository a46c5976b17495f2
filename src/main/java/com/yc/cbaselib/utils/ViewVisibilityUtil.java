/*
 * Fades or flies one view in and out, with the animation resources supplied by a subclass. Both
 * animations are loaded once in the constructor. Listeners switch the view's visibility: it is
 * shown when the fly-in starts and hidden when the fly-out ends. Because the constructor calls the
 * abstract getters, subclass overrides run before the subclass's own fields are initialized, so
 * they should return constants.
 */
package com.yc.cbaselib.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

public abstract class ViewVisibilityUtil {
	
	private static final String TAG = "ViewVisibilityUtil";

	private Animation mFlyInAnim;
	private Animation mFlyOutAnim;
	private View mView;
	
	public ViewVisibilityUtil(Context context, final View view) {
		this.mView = view;
		
		AnimationListener showListener = new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The view is made visible at the start so the fly-in is seen from its first
				// frame.
				view.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		};
		AnimationListener hideListener = new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {	}
			@Override
			public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationEnd(Animation animation) {
				// INVISIBLE rather than GONE, so the view keeps its space in the layout after it
				// is hidden.
				view.setVisibility(View.INVISIBLE);
			}
		};
		
		mFlyInAnim = AnimationUtils.loadAnimation(context, getFlyInAnimRes());
		mFlyInAnim.setAnimationListener(showListener);
		
		mFlyOutAnim = AnimationUtils.loadAnimation(context, getFlyOutAnimRes());
		mFlyOutAnim.setAnimationListener(hideListener);
	}
	
	public void showView(boolean show) {
		if (show) showView(); else hideView();
	}
	
	public void showView() {
		// A view with a running fly-out is still VISIBLE until that animation ends, so the second
		// check lets a show interrupt a hide in progress.
		if (mView.getVisibility() != View.VISIBLE || mView.getAnimation() == mFlyOutAnim) {
			mView.startAnimation(mFlyInAnim);
		}
	}
	
	public void hideView() {
		// A view that is already invisible is left alone; a running fly-in or fly-out is replaced
		// by a new fly-out.
		if (mView.getVisibility() == View.VISIBLE) {
			mView.startAnimation(mFlyOutAnim);
		}
	}
	
	public abstract int getFlyInAnimRes();
	public abstract int getFlyOutAnimRes();
}
