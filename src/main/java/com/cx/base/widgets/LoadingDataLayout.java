/*
 * Shows a looping loading indicator: it inflates a layout holding one image and animates it either
 * as a frame animation drawable, when a theme attribute resolves to 0, or with a rotate view
 * animation for any other value. The mode is read once during construction, and setVisibility
 * stops the animation when the view turns GONE and restarts it on any other visibility change.
 */
package com.cx.base.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cx.base.R;
import com.cx.tools.loglocal.CXLog;

public class LoadingDataLayout extends FrameLayout {
    private ImageView iv_loading_bg;
    private Drawable mDrawable;
    /**
     * 0 selects the frame animation; any other value, including -1 when the attribute is absent,
     * selects the rotation.
     */
    private int mAnimType;
    private Animation rotateAnimation;

    /**
     * Does not run init, so no image is inflated and setVisibility only changes the frame layout
     * itself.
     */
    public LoadingDataLayout(Context context) {
        super(context);
    }

    public LoadingDataLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LoadingDataLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        mAnimType = getAnimType();
        View view = inflate(getContext(), R.layout.base_data_onloading_layout, this);
        iv_loading_bg = (ImageView) view.findViewById(R.id.iv_loading_bg);
        if (mAnimType == 0) {
            iv_loading_bg.setImageResource(R.drawable.base_data_loading_anim);
            mDrawable = iv_loading_bg.getDrawable();
            ((AnimationDrawable) mDrawable).start();
        } else {
            rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.base_disvover_rotate);
            iv_loading_bg.startAnimation(rotateAnimation);
        }
    }

    /**
     * Resolves the attribute in the current theme to a style resource id, then reads the same
     * attribute from that style as an int, falling back to -1.
     */
    private int getAnimType() {
        int result;
        TypedValue themeTypedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.data_loading_anim_type, themeTypedValue, true);
        int[] attributeId = new int[] { R.attr.data_loading_anim_type };
        TypedArray arr = getContext().obtainStyledAttributes(themeTypedValue.resourceId, attributeId);
        result = arr.getInt(0, -1);
        arr.recycle();
        CXLog.d("LoadingDataLayout", "getAnimType result=" + result);
        return result;
    }

    @Override
    public void setVisibility(int visibility) {
        // Skipping unchanged values keeps repeated calls from restarting the animation from its
        // start.
        if (visibility == getVisibility()) {
            return;
        }
        super.setVisibility(visibility);
        if (iv_loading_bg == null) {
            return;
        }
        if (mAnimType == 0) {
            // Only GONE stops it; INVISIBLE is treated like VISIBLE.
            if (visibility == View.GONE) {
                ((AnimationDrawable) mDrawable).stop();
            } else {
                ((AnimationDrawable) mDrawable).start();
            }
        } else {
            if (visibility == View.GONE) {
                iv_loading_bg.clearAnimation();
            } else {
                iv_loading_bg.startAnimation(rotateAnimation);
            }
        }
    }
}
