/*
 * Scale animations for RecyclerView items: removal shrinks the item view to zero and adding grows
 * it from zero to full size, both around the centre of its top edge. The add animation relies on
 * preAnimateAddImpl having set the zero scale first; otherwise the view is already full size and
 * nothing visibly grows.
 */
package com.jalmevel.news.recyclerview.animators;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Items grow in from their top edge and shrink back to it when removed.
 */
public class ScaleInTopAnimator extends BaseItemAnimator {

    /**
     * Keeps the top edge fixed while scaling, e.g. a 300 px wide view gets pivot (150, 0). Before
     * layout the width is 0, which puts the pivot at the top-left corner.
     */
    private static void pivotAtTop(View view) {
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(0);
    }

    @Override
    protected void preAnimateRemoveImpl(RecyclerView.ViewHolder holder) {
        pivotAtTop(holder.itemView);
    }

    @Override
    protected void animateRemoveImpl(RecyclerView.ViewHolder holder) {
        // The listener gets the animation's events; the delay comes from the base class per
        // holder.
        ViewCompat.animate(holder.itemView)
                .scaleX(0)
                .scaleY(0)
                .setDuration(getRemoveDuration())
                .setInterpolator(mInterpolator)
                .setListener(new DefaultRemoveVpaListener(holder))
                .setStartDelay(getRemoveDelay(holder))
                .start();
    }

    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        pivotAtTop(holder.itemView);
        // Zero scale is the starting point that animateAddImpl grows from.
        holder.itemView.setScaleX(0);
        holder.itemView.setScaleY(0);
    }

    @Override
    protected void animateAddImpl(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .scaleX(1)
                .scaleY(1)
                .setDuration(getAddDuration())
                .setInterpolator(mInterpolator)
                .setListener(new DefaultAddVpaListener(holder))
                .setStartDelay(getAddDelay(holder))
                .start();
    }
}
