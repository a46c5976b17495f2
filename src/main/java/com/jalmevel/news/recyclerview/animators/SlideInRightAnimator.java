package com.jalmevel.news.recyclerview.animators;

import android.support.v4.view.q;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

/**
 * Slide in from right.
 */
public class SlideInRightAnimator extends BaseItemAnimator {

    /**
     * Leaves mInterpolator as the base animator sets it.
     */
    public SlideInRightAnimator() {
    }

    /**
     * The same interpolator is used for both add and remove animations.
     */
    public SlideInRightAnimator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    @Override
    protected void animateRemoveImpl(final RecyclerView.w holder) {
        // The root view's width is used here and in preAnimateAddImpl, so add and remove cover the
        // same distance whatever the item's own width is.
        q.p(holder.itemView)
                .b((float) holder.itemView.getRootView().getWidth())
                .a(getRemoveDuration())
                .a(mInterpolator)
                .a(new DefaultRemoveVpaListener(holder))
                .b(getRemoveDelay(holder))
                .c();
    }

    @Override
    protected void preAnimateAddImpl(final RecyclerView.w holder) {
        q.a(holder.itemView, (float) holder.itemView.getRootView().getWidth());
    }

    @Override
    protected void animateAddImpl(final RecyclerView.w holder) {
        // The add target of 0 is the rest position that preAnimateAddImpl offsets the item from.
        q.p(holder.itemView)
                .b(0.0F)
                .a(getAddDuration())
                .a(mInterpolator)
                .a(new DefaultAddVpaListener(holder))
                .b(getAddDelay(holder))
                .c();
    }
}
