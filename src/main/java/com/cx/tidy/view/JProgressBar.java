/*
 * A circular progress ring that draws a half-transparent full circle in the second colour, an arc
 * in the progress colour running clockwise from the top, a bitmap in the centre and an optional
 * percentage below. The shown percentage is not the value passed in: ViewCountAnimator steps its
 * own value toward the target on a timer thread and posts redraws, and onDraw reads that value on
 * each pass. The ring geometry is worked out in onMeasure, showProgressTxt and hiddenProgressTxt.
 * pause, run and install only swap the centre bitmap and the state.
 */
package com.cx.tidy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cx.module.photo.R;
import com.cx.tools.loglocal.CXLog;

/**
 * @Desc 进度条
 */
public class JProgressBar extends View{

    /**
     * Set to stasis by pause, install and a progress of 100, and to running by run.
     */
    public enum ProgressState {
    	stasis, running
    }
    
	private static final String TAG = "JProgressBar";
	
	/**默认是否绘制文字*/
	private boolean isDrawTxt ;  
	
	//画笔相关
	private Paint mPaint;
	private int mProgressColor;
	private int mSecondProgressColor;
	/**
	 * Stroke width shared by the background circle and the progress arc.
	 */
	private int mProgressBarWidth;
	private int mFontSize;
	
	//图片相关
	private Bitmap mBitmap;
	private Bitmap mStartBitmap;
	private Bitmap mPauseBitmap;
	private Bitmap mInstaBitmap;
	
	/**
	 * Size of the start bitmap, read once in initial. drawBitmap centres with it only while the
	 * text is hidden, and with the current bitmap's own size otherwise.
	 */
	private int mBitmapWidth;
	private int mBitmapHeight;
	/**
	 * Height of the strip kept below the ring when text is drawn, and also the gap from the ring's
	 * bottom to the text baseline.
	 */
	private int mTextHeight;
	
	/**
	 * 从宽度中预留的间距
	 */
	private int mPaddingWidth;
	
	//运动相关
	protected ProgressState mState = ProgressState.stasis;
	/**
	 * Holds the displayed value from 0 to 100 that drawProgress and drawBottomText read.
	 */
	private ViewCountAnimator mCountAnimator;
	private final Matrix mBitmapMatrix = new Matrix();
	/**
	 * Bounding square of the progress arc; it matches the background circle.
	 */
	private RectF mOval;
	
	private int mWidth;
	private int mHeight;
	
	private int mCenterX;
	private int mCenterY;
	private int mRadius;


	public JProgressBar(Context context) {
		super(context);
		initial(null);
	}
	
	public JProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initial(attrs);
	}

	public JProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initial(attrs);
	}
	
	public void setProgressColor(int progressColor) {
		this.mProgressColor = progressColor;
	}
	
	public void setSecondProgressColor(int secondProgressColor) {
		this.mSecondProgressColor = secondProgressColor;
	}
	
	/**
	 * Only sets the target. The arc then grows or shrinks by one percent per animator tick, so a
	 * jump from 0 to 100 takes about 100 ticks.
	 */
	public  void setProgress(int progress) {
		CXLog.d(TAG, "JProgressBar:progress:" + progress);
		if (progress == 100) {
			mState = ProgressState.stasis;
		}
		mCountAnimator.setValue(progress);
	}
	
	private void initial(AttributeSet attrs) {
		
		// Created first so that setProgress works straight after construction.
		mCountAnimator = new ViewCountAnimator(this);
		mPaint = new Paint();
		mOval = new RectF();

		TypedArray array = getContext().obtainStyledAttributes(attrs,
				R.styleable.JProgressBar);

		// The colour attributes are read as plain ints, and the resource colours are used when an
		// attribute is absent.
		mProgressColor = array.getInt(R.styleable.JProgressBar_progress_color,
				getResources().getColor(R.color.jprogress_color_tidy));
		mSecondProgressColor = array.getInt(
				R.styleable.JProgressBar_progress_second_color, getResources()
						.getColor(R.color.jprogres_second_color_tidy));
		array.recycle();
		
		// Scaled by screen height against a 1280 reference: 30 * 1920 / 1280 gives 45 px on a
		// 1920-high screen.
		mTextHeight = ViewHelper.getHeight(getContext(), 30);   //底部文字与进度条的间距
		mStartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_down);
		mPauseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_run);
		mInstaBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.progressbar_install);
		mBitmapWidth = mStartBitmap.getWidth();
		mBitmapHeight = mStartBitmap.getHeight();
		mBitmap = mStartBitmap;
		// Scaled by screen width against a 720 reference: 5 * 1080 / 720 gives 7 px after integer
		// division.
		mProgressBarWidth = ViewHelper.getWidth(getContext(), 5);
		mPaddingWidth = ViewHelper.getWidth(getContext(), 10);  //预留的间距
		mFontSize = ViewHelper.getWidth(getContext(), 25);      //字体大小
	}
	
	 @Override  
     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
         // isDrawTxt starts false, so the full height is used unless showProgressTxt ran before
         // the view was measured.
         mHeight = isDrawTxt ? getMeasuredHeight() -  mTextHeight : getMeasuredHeight() ;  //假如采用底部绘制文字，则整体高度，减去文字绘制部分
         mWidth = getMeasuredWidth() - mPaddingWidth; //减去预留的间距
         mCenterX = mWidth / 2; //重新计算中心点
         mCenterY = mHeight / 2;  
         // The radius is 40% of the shorter side. Measured at 300 by 300 with a 10 px padding,
         // mWidth is 290, and 290 * 8 / 10 / 2 gives 116.
         mRadius = Math.min(mWidth, mHeight) * 8 / 10 / 2;  
         mOval.set(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);  
    }  
	 
	 /**
	  * Redoes the onMeasure geometry from the last measured size, since toggling the text does not
	  * trigger a new measure. Before the first measure the sizes are 0, so the ring collapses to a
	  * point.
	  */
	 public void hiddenProgressTxt(){
		 this.isDrawTxt = false;
		 mHeight = getMeasuredHeight()  ;  
		 mWidth = getMeasuredWidth() - mPaddingWidth;    
		 mCenterX = mWidth / 2;                     //重新计算中心点
		 mCenterY = mHeight / 2;  
		 mRadius = Math.min(mWidth, mHeight) * 8 / 10 / 2;  
		 mOval.set(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
		 invalidate();
	 }
	 
	 public void showProgressTxt(){
		 this.isDrawTxt = true;
		 mHeight = getMeasuredHeight() - mTextHeight ;  
		 mWidth = getMeasuredWidth() - mPaddingWidth;    //减去预留的间距
		 mCenterX = mWidth / 2;                     //重新计算中心点
		 mCenterY = mHeight / 2;  
		 mRadius = Math.min(mWidth, mHeight) * 8 / 10 / 2;  
		 mOval.set(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
		 invalidate();
	 }

	/**
	 * The order sets the layering: the faint full circle first, then the arc over it, then the
	 * bitmap over the centre.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		drawCircle(canvas);
		drawProgress(canvas);
		drawBitmap(canvas);
		if(isDrawTxt){
			drawBottomText(canvas);
		}
	}


	
	/**
	 * 绘制中间的图片
	 * @param canvas
	 */
	private void drawBitmap(Canvas canvas){

		// Every draw method resets the shared paint first, so no style or colour carries over from
		// the previous one.
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setShader(null);
		mPaint.setStrokeWidth(1);
		mPaint.setAlpha(255);
		canvas.save();
		mBitmapMatrix.reset();
		if(isDrawTxt){
			mBitmapMatrix.postTranslate(mCenterX - mBitmap.getWidth() / 2, mCenterY - mBitmap.getHeight() / 2);
			canvas.drawBitmap(mBitmap, mBitmapMatrix, mPaint);
		}else{
			mBitmapMatrix.postTranslate(mCenterX - mBitmapWidth / 2, mCenterY - mBitmapHeight / 2);
			canvas.drawBitmap(mBitmap, mBitmapMatrix, mPaint);
		}
		canvas.restore();
		
	}
	

	/**
	 * 绘制进度值
	 * @param canvas
	 */
	private void drawProgress(Canvas canvas) {

		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setShader(null);
		mPaint.setColor(mProgressColor);
		mPaint.setStrokeWidth(mProgressBarWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAlpha(255);

		canvas.save();
		// The int value is multiplied by 360 before the float division: 25 gives 9000 / 100f,
		// which is 90 degrees.
		float sweepAngle =  mCountAnimator.getValue() * 360 / 100f;
		// -90 starts the sweep at twelve o'clock.
		canvas.drawArc(mOval, -90, sweepAngle, false, mPaint);
		canvas.restore();

	}
	
	/**
	 * 绘制背景
	 * @param canvas
	 */
	private void drawCircle(Canvas canvas) {
		
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setShader(null);
		mPaint.setStrokeWidth(mProgressBarWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mSecondProgressColor);
		// Called after setColor, so it replaces whatever alpha the second colour carried.
		mPaint.setAlpha(128);
		
		CXLog.d(TAG, "isDrawTxt=" + isDrawTxt + ",mCenterX =" + mCenterX + ", mCenterY=" + mCenterY + ",mRadius=" + mRadius);

		canvas.save();
		canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
		canvas.restore();

	}

	/**
	 * 绘制进度的底部文字
	 * @param canvas
	 */
	private void drawBottomText(Canvas canvas) {
		
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setShader(null);
		mPaint.setStrokeWidth(1);
		mPaint.setColor(getResources().getColor(R.color.white_2));  //底部文字颜色
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(mFontSize);
		mPaint.setAlpha(255);
		canvas.save();
		// With centre alignment, the text sits under the ring's centre, one text-strip height
		// below the ring's bottom edge.
		canvas.drawText( mCountAnimator.getValue() + "%", mCenterX,   mCenterY + mRadius + mTextHeight , mPaint);
		canvas.restore();
	}
	
	/**
	 * 点击暂停，变为继续
	 * 
	 */
	public void pause() {
		// Shows the start bitmap.
		mState = ProgressState.stasis;
		mBitmap = mStartBitmap;
		invalidate();
	}

	/**
	 *点击开始，变为暂停
	 * 
	 */
	public void run() {
		// Shows the pause bitmap while running.
		mState = ProgressState.running;
		mBitmap = mPauseBitmap;
		invalidate();
	}
	
	/**
	 * 切换为安装图片
	 */
	public void install(){
		mState = ProgressState.stasis;
		mBitmap = mInstaBitmap;
		invalidate();
	}
	
	/**
	 * 释放资源
	 */
    public void destroy() {
        // Cancels the animator's timer. After this, setProgress no longer changes the drawn value.
        if (mCountAnimator != null) mCountAnimator.destroy();
    }

}
