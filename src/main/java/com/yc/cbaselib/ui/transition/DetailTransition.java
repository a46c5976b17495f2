/*
 * Shared-element transition that animates view bounds, view transforms and image matrices in
 * parallel over 500 milliseconds. The attribute constructor lets it be inflated from a transition
 * resource, and both constructors set it up the same way.
 */
package com.yc.cbaselib.ui.transition;

import android.annotation.TargetApi;
import android.content.Context;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;
import android.util.AttributeSet;

@TargetApi(21)
public class DetailTransition extends TransitionSet {
    public DetailTransition() {
        init();
    }

    public DetailTransition(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrdering(ORDERING_TOGETHER);
        setDuration(500);
        addTransition(new ChangeBounds()).
                addTransition(new ChangeTransform()).
                addTransition(new ChangeImageTransform());
    }
}
