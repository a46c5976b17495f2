package com.jalmevel.news.recyclerview.animators.holder;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;

/**
 * Lets a view holder supply its own add and remove animations.
 */
public interface AnimateViewHolder {
    /**
     * The pre steps set the starting state before the matching animate step runs. The animate
     * steps receive the listener for their animation.
     */
    void preAnimateRemoveImpl(RecyclerView.ViewHolder holder);

    void preAnimateAddImpl(RecyclerView.ViewHolder holder);

    void animateRemoveImpl(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener);

    void animateAddImpl(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener);
}
