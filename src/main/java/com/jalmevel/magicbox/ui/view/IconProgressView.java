/*
 * Draws a translucent pie over its whole area. The pie's sweep shrinks as progress rises from 0 to
 * 100, so more of what lies beneath shows through. onLayout rebuilds the paint and the bounding
 * rect from the laid-out size, setProgress stores a value and invalidates, and onDraw turns that
 * value into an arc.
 */
package com.jalmevel.magicbox.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 绘制半透明的扇形遮罩，达到进度显示效果
 *
 * Canvas#drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint)
 *
 * 参数useCenter属性。其值参数为true，即采用半圆形或扇形绘制方式，所谓半圆，是指组成弧线两端及中心连接作为图形的闭合/填充区域。
 * 如果为false，则去连接中心，仅仅从两端链接线连接作为闭合图形的填充区域，显现形状则与参数useCenter = true相反，呈弓形或新月形。
 */
public class IconProgressView extends View {
    private static final String TAG = "IconProgressView";
    // 画扇形的Paint
    private Paint mPaint;

    // 宽高
    private int width;
    private int height;

    // 区域：整个View
    private RectF mProgressRectF;
    /**
     * With an X ratio of 0, the rect spans from (0,0) to (width,height), which is the whole view.
     */
    private final float PROGRESS_RECTF_X_RATIO = 0f;
    private final float PROGRESS_RECTF_Y_RATIO = 1f;

    // 进度
    private int mProgress;

    public IconProgressView(Context context) {
        super(context);
    }

    public IconProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs on every layout pass, rebuilding the paint and bounds.
        // The progress set before the layout is kept.
        int progress = mProgress;
        // initView reads getWidth() and getHeight(), which are only known after layout, so the
        // bounds are rebuilt here.
        this.initView();
        mProgress = progress;
    }

    /**
     * 初始化View
     */
    private void initView() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#8f000000"));

        width = getWidth();
        height = getHeight();

        mProgressRectF = new RectF(PROGRESS_RECTF_X_RATIO * width,
                PROGRESS_RECTF_X_RATIO * height,
                1.0f * width, 1.0f * height);

        mProgress = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A start angle of 270 is the top of the oval. The sweep is (progress - 100) * 3.6:
        // progress 0 gives -360, a full cover; 25 gives -270; 100 gives 0, so no mask is drawn.
        // Progress above 100 gives a positive sweep; for example, 150 gives 180.
        canvas.drawArc(mProgressRectF, 270, (mProgress - 100) * (360f / 100), true, mPaint);
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        // The value is not range-checked and is drawn as given on the next frame.
        this.mProgress = progress;
        // 重绘
        invalidate();
    }
}
