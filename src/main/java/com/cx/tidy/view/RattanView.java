/*
 * Paints one or both halves of the view in a single colour. The orientation picks the split line:
 * VERTICAL splits into top and bottom halves, and HORIZONTAL splits into left and right. aboveShow
 * selects the first half and belowShow the second. The centre lines come from onMeasure, and
 * onDraw combines the chosen halves into one rectangle and fills it.
 */
package com.cx.tidy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cx.module.photo.R;
import com.cx.tools.loglocal.CXLog;

/**
 * @Description 用以绘制藤蔓特效的自定义View
 */
public class RattanView extends View {

    private static final String TAG = RattanView.class.getSimpleName();
    
    /**
     * Views created in code keep VERTICAL, while inflated views fall back to HORIZONTAL when the
     * attribute is absent.
     */
    private int mOrientation = VERTICAL;

    /**
     * Stays transparent unless the attribute sets it, so nothing shows by default.
     */
    private int mRattanColor = Color.TRANSPARENT;
    private Paint mErasePaint;
    
    private int mWidthCenter, mHeightCenter;
    private Rect mEraseRect;
    
    
    
    private boolean mAboveShow = false;
    private boolean mBelowShow = false;
    
    /**Set View's orientation**/
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    
    
    public RattanView(Context context) {
        super(context);
        initErasePaint();
    }
    
    public RattanView(Context context, AttributeSet attrs) {
       this(context, attrs, 0);
    }
    
    /**
     * initErasePaint runs after the attributes are read because the paint copies mRattanColor
     * once, when it is created.
     */
    public RattanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RattanView, defStyle, 0);

        mRattanColor = a.getColor(R.styleable.RattanView_rattanColor, Color.TRANSPARENT);
        mOrientation = a.getInt(R.styleable.RattanView_rattanOrientation, HORIZONTAL);
        
        this.setAboveShow(a.getBoolean(R.styleable.RattanView_aboveShow, false));
        this.setBelowShow(a.getBoolean(R.styleable.RattanView_belowShow, false));
        
        a.recycle();
        
        initErasePaint();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Rounds up, so an odd size gives the first half the extra pixel: a height of 101 gives
        // 51.
        mHeightCenter = (int) Math.ceil(getMeasuredHeight() / 2f);
        mWidthCenter = (int) Math.ceil(getMeasuredWidth() / 2f);
        CXLog.d(TAG, "onMeasure,mWidthCenter=", mWidthCenter, ",mHeightCenter=", mHeightCenter);
    }
    
    private void initErasePaint() {
        mErasePaint = new Paint();
        mErasePaint.setColor(mRattanColor);
        mEraseRect = new Rect();
    }
    
    public boolean isAboveShow() {
        return mAboveShow;
    }

    /**
     * Invalidates and returns true only when the flag actually changes.
     */
    public boolean setAboveShow(boolean aboveShow) {
        if (mAboveShow != aboveShow){
            this.mAboveShow = aboveShow;
            invalidate();
            return true;
        }
        return false;
    }
    

    public boolean isBelowShow() {
        return mBelowShow;
    }

    public boolean setBelowShow(boolean belowShow) {
        if (mBelowShow != belowShow) {
            this.mBelowShow = belowShow;
            invalidate();
            return true;
        }
        return false;
    }
    
    /**
     * Changes both flags with a single invalidate. It returns true if either flag differs.
     */
    public boolean setRattanShow(boolean aboveShow, boolean belowShow){
        if(mAboveShow != aboveShow || mBelowShow != belowShow){
            this.mAboveShow = aboveShow;
            this.mBelowShow = belowShow;
            invalidate();
            return true;
        }
        return false;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draws nothing until a measure pass has produced non-zero centres.
        if(mHeightCenter <= 0 || mWidthCenter <= 0) return ;
        if(!isAboveShow() && ! isBelowShow()) return;
        
        // Cleared on each draw because union accumulates into the rectangle. Union on an empty
        // Rect takes the added area as it is.
        mEraseRect.setEmpty();
        
        if (mOrientation == VERTICAL) {
            calRectVertical();
        } else {
            calRectHorizontal();
        }

        eraseBackground(canvas);
    }

    private void calRectVertical() {
        if (isAboveShow()) {
            // With both flags set, the two unions cover the whole view.
            mEraseRect.union(0, 0, getWidth(), mHeightCenter);
        }
        if (isBelowShow()) {
            mEraseRect.union(0, mHeightCenter, getWidth(), getHeight());
        }
    }

    private void calRectHorizontal() {
        if (isAboveShow()) {
            mEraseRect.union(0, 0, mWidthCenter, getHeight());
        }
        if (isBelowShow()) {
            mEraseRect.union(mWidthCenter, 0, getWidth(), getHeight());
        }
    }

    /**
     * 用藤蔓颜色填充计算出的区域
     */
    private void eraseBackground(Canvas canvas) {
        if (mEraseRect.isEmpty()) {
            CXLog.d(TAG, "eraseBackground,mEraseRect is Empty");
            return;
        }
        int saveCount = canvas.getSaveCount();
        canvas.drawRect(mEraseRect, mErasePaint);
        canvas.restoreToCount(saveCount);

    }

}
