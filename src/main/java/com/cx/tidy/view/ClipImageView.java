/*
 * Draws its own copy of the bitmap, scaled to fill the view width and then cropped or enlarged to
 * cover the view height, and can zoom that copy about the view centre. setImageBitmap stores the
 * source and raises drawFlag. onDraw calls drawFirst, which rebuilds resizeBitmap only while that
 * flag is set, and then draws the copy at the origin or through pullMatrix. setScale builds up the
 * zoom in pullMatrix, kept between 1 and MaxScale.
 */
package com.cx.tidy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ClipImageView extends ImageView {

	private Matrix pullMatrix;

	private Matrix mMatrix;
	private int ImgWidth, ImgHeight;
	private Bitmap bitmap;
	private Context context;

	/**
	 * Upper bound on the zoom held in pullMatrix; the lower bound is 1.
	 */
	private float MaxScale = 1.3f;
	private int width, height, y;

	private Bitmap resizeBitmap;

	private boolean drawFlag;

	float[] matrixValues = new float[9];
	private Matrix resultMatrix;

	public ClipImageView(Context context) {
		super(context);
		init(context);
	}

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ClipImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		if (isInEditMode()) {
			return;
		}

		this.context = context;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = View.MeasureSpec.getSize(widthMeasureSpec);
		height = View.MeasureSpec.getSize(heightMeasureSpec);
		int[] location = new int[2];
		ClipImageView.this.getLocationInWindow(location);
		// The view's y in the window.
		y = location[1];
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Multiplies the current zoom by mScale about the view centre. Example: at 1.2, mScale 1.1
	 * gives 1.32, which is above 1.3, so the change is dropped and nothing is redrawn. mScale 0
	 * clears pullMatrix, and the image is drawn unzoomed at the origin.
	 */
	public void setScale(float mScale) {

		if (resultMatrix == null) {
			resultMatrix = new Matrix();
		}
		if (pullMatrix == null) {
			pullMatrix = new Matrix();
		}
		resultMatrix.set(pullMatrix);
		if (mScale != 0) {
			resultMatrix.postScale(mScale, mScale, width / 2, height / 2);
			resultMatrix.getValues(matrixValues);
			if (matrixValues[0] > MaxScale || matrixValues[0] < 1) {
				return;
			} else {
				pullMatrix.set(resultMatrix);
			}
		} else {
			pullMatrix = null;
		}

		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// If the scaled copy is the old source itself, it is dropped here so drawFirst does not
		// reuse it.
		if (resizeBitmap == bitmap) {
			resizeBitmap = null;
		}
		// A null or recycled bitmap clears the source and leaves drawFlag as it is; onDraw then
		// draws nothing.
		if (bm == null || bm.isRecycled()) {
			bitmap = null;
			return;
		}
		bitmap = bm;
		ImgWidth = bitmap.getWidth();
		ImgHeight = bitmap.getHeight();
		drawFlag = true;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}

		if (ImgWidth == 0 || ImgHeight == 0) {
			return;
		}
		// Forces a rebuild whenever the scaled copy is missing or has been recycled.
		if (resizeBitmap == null || resizeBitmap.isRecycled()) {
			drawFlag = true;
		}

		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.save();

		drawFirst();
		if (pullMatrix != null) {
			canvas.drawBitmap(resizeBitmap, pullMatrix, null);
		} else {
			canvas.drawBitmap(resizeBitmap, 0, 0, null);
		}
		canvas.restore();
	}

	private void drawFirst() {
		if (!drawFlag) {
			return;
		}
		if (resizeBitmap != null) {
			// Recycles the previous copy unless it is the same object as the source.
			if (!resizeBitmap.isRecycled() && resizeBitmap != bitmap) {

				resizeBitmap.recycle();
			}

			resizeBitmap = null;
		}
		mMatrix = new Matrix();
		// Falls back to the measured size if onMeasure has not yet set a width.
		if (this.width <= 0) {
			this.width = getMeasuredWidth();
			this.height = getMeasuredHeight();
		}

		int bmpWidth = ImgWidth;
		int bmpHeight = ImgHeight;

		float scaleWidth = 1;

		// Example: a 1080x1500 view and a 540x600 bitmap give scale 2 and a 1080x1200 copy. That
		// is short of 1500, so it is enlarged by 1.25 to 1350x1500 and centre-cropped with tw =
		// 135 to 1080x1500. A 540x900 bitmap instead gives 1080x1800, and its top 1500 rows are
		// kept.
		scaleWidth = (float) this.width / (float) bmpWidth;
		mMatrix.postScale(scaleWidth, scaleWidth);

		resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, mMatrix, true);

		int w = resizeBitmap.getWidth();
		int h = resizeBitmap.getHeight();

		if (this.height < h) {

			h = this.height > h ? h : this.height;
			w = this.width > w ? this.width : w;

			resizeBitmap = Bitmap.createBitmap(resizeBitmap, 0, 0, w, h);
		} else if (this.height > h) {

			scaleWidth = (float) this.height / (float) h;

			mMatrix = new Matrix();
			mMatrix.postScale(scaleWidth, scaleWidth);

			resizeBitmap = Bitmap.createBitmap(resizeBitmap, 0, 0, w, h, mMatrix, true);

			int newW = resizeBitmap.getWidth();
			int newH = resizeBitmap.getHeight();

			if (newW > this.width) {
				int tw = (newW - this.width) / 2;
				if (tw > 0) {
					resizeBitmap = Bitmap.createBitmap(resizeBitmap, tw, 0, this.width, newH);
				}

			}
		}

		drawFlag = false;
	}

}
