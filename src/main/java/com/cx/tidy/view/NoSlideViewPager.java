/*
 * A ViewPager whose touch handling depends on isScrollable: while it is false, both touch hooks
 * return false, so swipes are neither intercepted nor consumed and paging is left to code.
 */
package com.cx.tidy.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoSlideViewPager extends ViewPager {

	private boolean isScrollable = false;
	
	public NoSlideViewPager(Context context) {
		super(context);
	}
	
	public NoSlideViewPager(Context context, AttributeSet attrs){
		super(context,attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isScrollable) {
			return false;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isScrollable) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

}
