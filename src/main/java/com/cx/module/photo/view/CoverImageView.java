/*
 * ImageView that, while the cover flag is on, fills its whole canvas with half-transparent black
 * after the image is drawn.
 */
package com.cx.module.photo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片被选中时在其上画一层半透明的遮罩
 */
public class CoverImageView extends ImageView {
    /**
     * ARGB value: alpha 0x80, about half, over black.
     */
    private static final int COVER_COLOR = 0x80000000;
    private boolean coverShow;

    public CoverImageView(Context context) {
        super(context);
    }

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCoverShow(boolean show) {
        // Redraws only on a real change of the flag.
        if (coverShow != show) {
            coverShow = show;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (coverShow) {
            canvas.drawColor(COVER_COLOR);
        }
    }
}
