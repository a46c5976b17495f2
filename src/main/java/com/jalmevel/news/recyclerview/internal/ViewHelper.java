/*
 * Resets a view's alpha, scale, translation and rotation to identity and centers its pivot, so a
 * recycled item view carries no leftover animation state.
 */
package com.jalmevel.news.recyclerview.internal;

import android.support.v4.view.ViewCompat;
import android.view.View;

public final class ViewHelper {

    public static void clear(View v) {
        ViewCompat.setAlpha(v, 1.0F);
        ViewCompat.setScaleY(v, 1.0F);
        ViewCompat.setScaleX(v, 1.0F);
        ViewCompat.setTranslationY(v, 0.0F);
        ViewCompat.setTranslationX(v, 0.0F);
        ViewCompat.setRotation(v, 0.0F);
        ViewCompat.setRotationY(v, 0.0F);
        ViewCompat.setRotationX(v, 0.0F);
        // Integer division, so a measured height of 101 puts the pivot at 50.
        ViewCompat.setPivotY(v, v.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(v, v.getMeasuredWidth() / 2);
        // Also clears the interpolator and start delay kept on the view's property animator.
        ViewCompat.animate(v).setInterpolator(null).setStartDelay(0L);
    }
}
