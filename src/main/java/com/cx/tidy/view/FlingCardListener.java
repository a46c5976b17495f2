/*
 * Drives one card view off the left edge with a scripted animation instead of touch tracking.
 * checkViewFling enlarges and nudges the card and places a virtual position half a card width to
 * the left. It reports progress through onScroll, and once that position lies past the left border
 * it runs onSelected, which animates the card away and reports the exit once. Card geometry and
 * parent width are read in the constructor, so the card must already be laid out and attached to a
 * ViewGroup then.
 */
package com.cx.tidy.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

public class FlingCardListener {

	private final String TAG = FlingCardListener.class.getSimpleName();

	// The on card swiped listener
	private final FlingListener mFlingListener;

	// The object on which the card is currently being touched
	private final Object mDataObject;

	// The X value of the card adapter view
	private final float mObjectX;

	// The Y value of the card adapter view
	private final float mObjectY;

	// The object height
	private final int mObjectH;

	// The object obj width
	private final int mObjectW;

	// Half of the object width
	private final float mHalfWidth;

	// The custom rotation degrees for fling
	private float BASE_ROTATION_DEGREES;

	// The current x position
	private float mPosX;

	// The current y position
	private float mPosY;

	private int mYOffsetStep;

	// The current frame view
	private View mFrameView = null;

	/**
	 * cos 45° ≈ 0.707, used to widen the exit distance in getRotationWidthOffset.
	 */
	private float MAX_COS = (float) Math.cos(Math.toRadians(45));

	// The parent Width
	private final int mParentWidth;

	/**
	 * Cleared by each checkViewFling and set by the first onAnimationEnd, so exit callbacks fire
	 * at most once for each fling.
	 */
	private boolean isFistAnimate;

	public interface FlingListener {
		void onCardExited();

		void leftTopExit(Object dataObject);

		void leftBottomExit(Object dataObject);

		void onScroll(float scrollProgressPercent, float xProgressPercent);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public FlingCardListener(View frame, Object itemAtPosition, float rotation_degrees, FlingListener flingListener, int yStep) {
		super();
		mFrameView = frame;
		mObjectX = frame.getX();
		mObjectY = frame.getY();
		mObjectH = frame.getHeight();
		mObjectW = frame.getWidth();
		mHalfWidth = mObjectW / 2f;
		mDataObject = itemAtPosition;
		mParentWidth = ((ViewGroup) frame.getParent()).getWidth();
		BASE_ROTATION_DEGREES = rotation_degrees;
		mFlingListener = flingListener;
		mYOffsetStep = yStep;
	}

	/**
	 * mPosX = -mHalfWidth makes mPosX + mHalfWidth equal 0, which lies below leftBorder for any
	 * positive parent width, so the exit branch runs.
	 */
	public boolean checkViewFling(boolean isLeftTopMove, int duration) {

		isFistAnimate = false;

		mPosX = 0 - mHalfWidth;
		amplificationAnimate(isLeftTopMove);
		// The top case uses the card's top negated as the target y; the bottom case uses its
		// bottom.
		mPosY = isLeftTopMove ? 0 - mFrameView.getTop() : mFrameView.getBottom();
		mFlingListener.onScroll(getScrollProgress(), getScrollXProgressPercent());
		resetCardViewOnStack(isLeftTopMove, duration);

		return true;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void amplificationAnimate(boolean isLeftTopMove) {
		// Enlarges the card by 15% and moves it over 200 ms to 100 px right of its start, and 100
		// px down for the top case or up for the bottom case.
		mFrameView.setScaleX(1.15f);
		mFrameView.setScaleY(1.15f);

		float translateX = mObjectX + 100f;
		float translateY = isLeftTopMove ? mObjectY + 100f : mObjectY - 100f;

		mFrameView.animate().setDuration(200).setInterpolator(new LinearInterpolator()).translationX(translateX).translationY(translateY).start();
	}

	/**
	 * Manhattan distance from the start, capped at 400. Example: a start of (0, 50) and a position
	 * of (-300, -50) give 300 + 100 = 400, so the progress is 1.0.
	 */
	private float getScrollProgress() {
		float dx = mPosX - mObjectX;
		float dy = mPosY - mObjectY;
		float dis = Math.abs(dx) + Math.abs(dy);
		return Math.min(dis, 400f) / 400f;
	}

	// 水平滚动进度
	private float getScrollXProgressPercent() {
		if (movedBeyondLeftBorder()) {
			return -1f;
		} else {
			// Maps the card centre from the range leftBorder..rightBorder onto -1..1. Example:
			// with a parent of 1000 the borders are 250 and 750, so a centre of 500 gives 0.
			return (mPosX + mHalfWidth - leftBorder()) / (rightBorder() - leftBorder()) * 2.f - 1;
		}
	}

	private boolean resetCardViewOnStack(boolean isLeftTopMove, int duration) {
		if (movedBeyondLeftBorder()) {
			// Left Swipe
			onSelected(isLeftTopMove, getExitPoint(-mObjectW), duration);
			// Reports full progress to the left once the exit animation has started.
			mFlingListener.onScroll(1.0f, -1.0f);
			return true;
		}
		return false;
	}

	private boolean movedBeyondLeftBorder() {
		return mPosX + mHalfWidth < leftBorder();
	}

	// 计算左边界
	public float leftBorder() {
		return mParentWidth / 4.f;
	}

	// 计算右边界
	public float rightBorder() {
		return 3 * mParentWidth / 4.f;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onSelected(final boolean isLeftTopMove, final float exitY, final long duration) {

		// Example: a card width of 400 gives 400/0.707 - 400 ≈ 166, so exitX ≈ -566, far enough
		// for a rotated card to clear the edge.
		float exitX = -mObjectW - getRotationWidthOffset();

		mFrameView.animate().setDuration(duration).setInterpolator(new LinearInterpolator()).translationX(exitX).translationY(exitY).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// onCardExited always comes before the direction-specific exit callback.
				if (!isFistAnimate) {
					isFistAnimate = true;
					if (isLeftTopMove) {
						mFlingListener.onCardExited();
						mFlingListener.leftTopExit(mDataObject);

					} else {
						mFlingListener.onCardExited();
						mFlingListener.leftBottomExit(mDataObject);
					}
				}
			}
		}).start();

	}

	/**
	 * Evaluates, at exitXPoint, the line through the start point and the virtual point, giving the
	 * y the card should reach as it leaves.
	 */
	private float getExitPoint(int exitXPoint) {
		float[] x = { mObjectX, mPosX };
		float[] y = { mObjectY, mPosY };

		LinearRegression regression = new LinearRegression(x, y);

		// Your typical linear regression formula
		return (float) regression.slope() * exitXPoint + (float) regression.intercept();
	}

	private float getRotationWidthOffset() {
		return mObjectW / MAX_COS - mObjectW;
	}
}
