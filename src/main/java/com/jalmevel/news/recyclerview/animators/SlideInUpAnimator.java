package com.jalmevel.news.recyclerview.animators;

import android.support.v4.view.q;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

/**
 * Slide in up and out down animator.
 */
public class SlideInUpAnimator extends BaseItemAnimator {

    public SlideInUpAnimator() {
    }

    public SlideInUpAnimator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    @Override
    protected void animateRemoveImpl(final RecyclerView.w holder) {
        // The item's own height is used here and in preAnimateAddImpl, so removal and add cover
        // the same distance.
        q.p(holder.itemView)
                .c(holder.itemView.getHeight())
                .a(0.0F)
                .a(getRemoveDuration())
                .a(mInterpolator)
                .a(new DefaultRemoveVpaListener(holder))
                .b(getRemoveDelay(holder))
                .c();
    }

    @Override
    protected void preAnimateAddImpl(final RecyclerView.w holder) {
        // getHeight() is 0 for a view that has not been laid out yet, which gives no starting
        // offset.
        q.b(holder.itemView, (float) (holder.itemView.getHeight()));
        q.c(holder.itemView, 0.0F);
    }

    @Override
    protected void animateAddImpl(final RecyclerView.w holder) {
        // The end values 0 and 1 undo the two values set in preAnimateAddImpl.
        q.p(holder.itemView)
                .c(0.0F)
                .a(1.0F)
                .a(getAddDuration())
                .a(mInterpolator)
                .a(new DefaultAddVpaListener(holder))
                .b(getAddDelay(holder))
                .c();
    }
}
