/*
 * Draws one node of a gesture-lock grid: an outer ring and an inner circle whose colours follow a
 * Status value, plus an optional rotated arrow in the two checked states. Colours and a stroke
 * width of about 1dp come from the constructor. onMeasure derives a square drawing area, the
 * centre, the ring radius and the arrow triangle, and onDraw reuses them. Callers change the look
 * through setStatus, which redraws, and setArrowDegree, which only stores the angle until the next
 * draw.
 */
package com.cx.module.photo.safebox.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * 手势解锁用的 GestureLockView，根据当前状态绘制不同颜色的圆
 */
public class GestureLockView extends View {

	private static final String TAG = "GestureLockView";

	/**
	 * GestureLockView的几种状态
	 */
	public enum Status {

		/**
		 * 初始状态
		 */
		STATUS_INI,

		/**
		 * 选中时的状态
		 */
		STATUS_CHECKING,

		/**
		 * 选中后密码验证正确时的状态，显示小箭头
		 */
		STATUS_CHECKED_MATCH,

		/**
		 * 选中后密码验证错误时的状态，显示小箭头
		 */
		STATUS_CHECKED_MISMATCH,

		/**
		 * 禁用状态
		 */
		STATUS_DISABLE
	}

	private Status mStatus = Status.STATUS_INI;

	/**
	 * 箭头占大圆半径的比例
	 */
	private float mArrowBottomRate = 0.15f;

	/**
	 * 当前箭头旋转的角度
	 */
	private int mArrowDegree = -1;

	/**
	 * 内小圆的半径占大园半径的比例
	 */
	private float mInnerCircleRadiusRate = 0.3f;

	/**
	 * GestureLockView的外圆颜色
	 */
	private int mOuterCircleColor;

	/**
	 * GestureLockView的外圆禁用时的颜色
	 */
	private int mOuterCircleDisabledColor;

	/**
	 * GestureLockView的中心颜色
	 */
	private int mInnerCircleColor;

	/**
	 * GestureLockView被选中时的颜色
	 */
	private int mCheckingColor;

	/**
	 * 密码验证正确时的颜色
	 */
	private int mCheckedMatchColor;

	/**
	 * 密码验证错误时的颜色
	 */
	private int mCheckedMismatchColor = 0xFFF85353;

	/**
	 * 外圆的宽度
	 */
	private int mStrokeWidth;

	private Paint mPaint;

	private Path mArrowPath;

	private int mWidth;
	private int mHeight;
	/**
	 * 外圆半径
	 */
	private int mOuterCircleRadius;

	private int mCenterX;
	private int mCenterY;

	public GestureLockView(Context context, int innerCircleColor,
                           int outerCircleColor, int outerCircleDisabledColor, int checkingColorColor,
                           int checkedMatchColor, int checkedMismatchColor) {
		super(context);

		// Converts 1dp to pixels with rounding: density 2.75 gives (int) 3.25 = 3.
		this.mStrokeWidth = (int) (context.getResources().getDisplayMetrics().density * 1 + 0.5f);
		this.mInnerCircleColor = innerCircleColor;
		this.mOuterCircleColor = outerCircleColor;
		this.mOuterCircleDisabledColor = outerCircleDisabledColor;
		this.mCheckingColor = checkingColorColor;
		this.mCheckedMatchColor = checkedMatchColor;
		this.mCheckedMismatchColor = checkedMismatchColor;


		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mArrowPath = new Path();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Uses the smaller side so the circle fits a square: a 120x150 spec gives 120 and a centre
		// of (60,60).
		mWidth = mWidth < mHeight ? mWidth : mHeight;

		mCenterX = mCenterY = mWidth / 2;

		// Subtracts half the stroke so the stroked ring stays inside the view: with width 120 and
		// stroke 3, 3/2 is 1 in integer math and the radius is 59.
		mOuterCircleRadius = mCenterX - mStrokeWidth / 2;

		// mWidth / 2 is integer division before the float multiply: width 120 gives px = 60 * 0.15
		// = 9.
		float px = mWidth / 2 * mArrowBottomRate;

		mArrowPath.reset();
		// Builds an upward triangle at the top edge, just inside the ring. For width 120 and
		// stroke 3 the tip is (60,5) and the base runs from (51,15) to (69,15); drawArrow rotates
		// it around the centre.
		mArrowPath.moveTo(mWidth / 2, mStrokeWidth + 2);
		mArrowPath.lineTo(mWidth / 2 - px, mStrokeWidth + 3 + px);
		mArrowPath.lineTo(mWidth / 2 + px, mStrokeWidth + 3 + px);

		mArrowPath.close();

		mArrowPath.setFillType(Path.FillType.WINDING);

	}

	@Override
	protected void onDraw(Canvas canvas) {

		switch (mStatus) {

		case STATUS_CHECKING:
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(mCheckingColor);
			mPaint.setStrokeWidth(mStrokeWidth);
			canvas.drawCircle(mCenterX, mCenterY, mOuterCircleRadius, mPaint);

			mPaint.setStyle(Paint.Style.FILL);
			// The inner circle uses the ring colour with FILL style, so it is a solid dot.
			canvas.drawCircle(mCenterX, mCenterY, mOuterCircleRadius * mInnerCircleRadiusRate, mPaint);
			break;

		case STATUS_CHECKED_MATCH:
			mPaint.setColor(mCheckedMatchColor);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mStrokeWidth);
			canvas.drawCircle(mCenterX, mCenterY, mOuterCircleRadius, mPaint);

			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(mCenterX, mCenterY, mOuterCircleRadius
					* mInnerCircleRadiusRate, mPaint);

			drawArrow(canvas);

			break;

		case STATUS_CHECKED_MISMATCH:
			mPaint.setColor(mCheckedMismatchColor);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mStrokeWidth);
			canvas.drawCircle(mCenterX, mCenterY, mOuterCircleRadius, mPaint);

			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(mCenterX, mCenterY, mOuterCircleRadius
					* mInnerCircleRadiusRate, mPaint);
			drawArrow(canvas);
			break;

		case STATUS_INI:

			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(mOuterCircleColor);
			mPaint.setStrokeWidth(mStrokeWidth);
			canvas.drawCircle(mCenterX, mCenterY, mOuterCircleRadius, mPaint);

			// The paint style is still STROKE here, so in the initial and disabled states the
			// inner circle is drawn as an outline rather than a filled dot.
			mPaint.setColor(mInnerCircleColor);
			canvas.drawCircle(mCenterX, mCenterY, mOuterCircleRadius
					* mInnerCircleRadiusRate, mPaint);
			break;

		case STATUS_DISABLE:

			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(mOuterCircleDisabledColor);
			mPaint.setStrokeWidth(mStrokeWidth);
			canvas.drawCircle(mCenterX, mCenterY, mOuterCircleRadius, mPaint);

			mPaint.setColor(mInnerCircleColor);
			canvas.drawCircle(mCenterX, mCenterY, mOuterCircleRadius
					* mInnerCircleRadiusRate, mPaint);
			break;

		default:
			break;
		}

	}

	/**
	 * 绘制小箭头
	 */
	private void drawArrow(Canvas canvas) {

		// -1 means no arrow. Otherwise the canvas is rotated clockwise about the centre so the
		// upward triangle points along the angle: 90 turns it toward the right edge. The canvas is
		// then restored so later drawing is unaffected.
		if (mArrowDegree != -1) {
			mPaint.setStyle(Paint.Style.FILL);
			canvas.save();
			canvas.rotate(mArrowDegree, mCenterX, mCenterY);
			canvas.drawPath(mArrowPath, mPaint);
			canvas.restore();
		}

	}

	/**
	 * 设置当前模式
	 */
	public void setStatus(Status status) {
		// Skips an unchanged status so no redundant invalidate is issued.
		if (this.mStatus == status) {
			return;
		}
		this.mStatus = status;
		invalidate();
	}

	/**
	 * 设置箭头的旋转角度
	 * 
	 * @param arrowDegree
	 *            如果为-1，或者不设置，则不显示箭头
	 */
	public void setArrowDegree(int arrowDegree) {
		// Does not invalidate, so a new angle shows only on the next redraw, such as the one
		// setStatus triggers.
		this.mArrowDegree = arrowDegree;
	}

	/**
	 * 获得ArrowDegree
	 */
	public int getArrowDegree() {
		return this.mArrowDegree;
	}


}
