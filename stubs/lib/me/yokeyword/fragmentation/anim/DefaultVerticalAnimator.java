/*
 * Replacement of the Fragmentation library's DefaultVerticalAnimator (not served by any registry
 * here), written from this project's calls; not the library's own source.
 */
package me.yokeyword.fragmentation.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

/**
 * A started fragment slides up from the bottom; a popped one slides back down. The fragment
 * underneath stays in place.
 */
public class DefaultVerticalAnimator extends FragmentAnimator {
    private static final long DURATION = 300;

    /** translationY as a fraction of the view's height. */
    private static final Property<View, Float> Y_FRACTION = new Property<View, Float>(Float.class, "yFraction") {
        @Override
        public Float get(View view) {
            return view.getHeight() == 0 ? 0f : view.getTranslationY() / view.getHeight();
        }

        @Override
        public void set(View view, Float fraction) {
            int height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
            view.setTranslationY(fraction * height);
        }
    };

    @Override
    public Animator create(boolean open, boolean enter) {
        ObjectAnimator animator = open == enter
                ? ObjectAnimator.ofFloat((View) null, Y_FRACTION, open ? 1f : 0f, open ? 0f : 1f)
                : ObjectAnimator.ofFloat((View) null, View.ALPHA, 1f, 1f);
        animator.setDuration(DURATION);
        return animator;
    }
}
