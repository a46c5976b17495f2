/*
 * A BitmapDrawable that rotates its drawing by the given number of degrees about the centre of its
 * intrinsic size. It also writes that number in red at the canvas origin. An orientation of 0
 * draws the bitmap as usual.
 */
package com.cx.base.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.cx.tools.loglocal.CXLog;

public class OrentationBitmapDrawable extends BitmapDrawable{

	private static final String TAG = "OrentationBitmapDrawable";
	protected int mOrientation = 0;
	private Paint mPaint;
	public OrentationBitmapDrawable(Bitmap bitmap,int orentation){
		super(bitmap);
		initOrientation(orentation);
	}
	
	public OrentationBitmapDrawable(Resources res,Bitmap bitmap,int orentation){
		super(res,bitmap);
		initOrientation(orentation);
		
	}
	
	private void initOrientation(int orentation){
		mOrientation = orentation;
		if(mOrientation != 0){
			// The Paint exists only for a nonzero orientation, which is the only case in which
			// draw uses it.
			mPaint = new Paint();
			mPaint.setColor(Color.RED);
		}
		CXLog.d(TAG, "initOrientation,mOrientation:",mOrientation);
	}
	
	@Override
	public void draw(Canvas canvas) {
		if(mOrientation != 0){
			// Integer division happens before the float conversion, so a width of 101 gives a
			// pivot of 50, not 50.5.
			float px = this.getIntrinsicWidth() / 2;
			float py = this.getIntrinsicHeight() / 2;
			// Saving and restoring the canvas keeps the rotation from affecting later drawing on
			// the same canvas.
			int saveCount = canvas.save();
			canvas.rotate(mOrientation, px, py);
			super.draw(canvas);
			canvas.drawText(""+mOrientation, 0, 0, mPaint);
			canvas.restoreToCount(saveCount);
		}else{
			super.draw(canvas);
		}
	}
}
