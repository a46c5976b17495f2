/*
 * Hands each animation frame to a listener: applyTransformation forwards the interpolated time and
 * the Transformation to it, and with a null listener the animation changes nothing.
 */
package com.cx.tidy.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CustomAnimation extends Animation{
	private final OnApplyTransformationListener mOnApplyAnimationListener;

	public interface OnApplyTransformationListener{
		public void onApplyTransformation(float interpolatedTime, final Transformation t);
	}
	
	public CustomAnimation(final OnApplyTransformationListener onApplyAnimationListener) {
		mOnApplyAnimationListener = onApplyAnimationListener;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		if(mOnApplyAnimationListener != null) {
			mOnApplyAnimationListener.onApplyTransformation(interpolatedTime, transformation);
		}
	}

}
