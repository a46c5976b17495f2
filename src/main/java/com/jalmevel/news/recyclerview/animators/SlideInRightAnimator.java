/*
 * Animates RecyclerView items horizontally. A removed item slides right by the root view's width.
 * An added item is first placed that far to the right and then slides back to its resting x. Both
 * animations use the inherited remove or add duration, the per-holder delay, and the interpolator
 * given to the constructor, if any.
 */
package com.jalmevel.news.recyclerview.animators;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

/**
 * Slide in from right.
 */
public class SlideInRightAnimator extends BaseItemAnimator {

    public SlideInRightAnimator() {
    }

    public SlideInRightAnimator(Interpolator interpolator) {
        // Stored in the inherited field that both animations below read; the no-argument
        // constructor leaves that field unchanged.
        mInterpolator = interpolator;
    }

    @Override
    protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .translationX(holder.itemView.getRootView().getWidth())
                .setDuration(getRemoveDuration())
                .setInterpolator(mInterpolator)
                .setListener(new DefaultRemoveVpaListener(holder))
                .setStartDelay(getRemoveDelay(holder))
                .start();
    }

    @Override
    protected void preAnimateAddImpl(final RecyclerView.ViewHolder holder) {
        // Runs before animateAddImpl so the item starts off screen; using the root width rather
        // than the item's own width moves it past the right edge even when the item is narrower
        // than the window.
        ViewCompat.setTranslationX(holder.itemView, holder.itemView.getRootView().getWidth());
    }

    @Override
    protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .translationX(0.0F)
                .setDuration(getAddDuration())
                .setInterpolator(mInterpolator)
                .setListener(new DefaultAddVpaListener(holder))
                .setStartDelay(getAddDelay(holder))
                .start();
    }
}
