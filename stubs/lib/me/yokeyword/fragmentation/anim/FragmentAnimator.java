/*
 * Replacement of the Fragmentation library's FragmentAnimator (not served by any registry here),
 * written from this project's calls; not the library's own source.
 */
package me.yokeyword.fragmentation.anim;

import android.animation.Animator;

/**
 * The animations of a SupportActivity's start and pop transitions.
 */
public abstract class FragmentAnimator {

    /**
     * @param open  true when a fragment is started, false when one is popped
     * @param enter true for the fragment that comes to the front, false for the one that leaves it
     * @return an animator whose target the fragment manager sets to the fragment's view; never null
     */
    public abstract Animator create(boolean open, boolean enter);
}
