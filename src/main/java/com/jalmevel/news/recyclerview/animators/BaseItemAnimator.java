/*
 * Queues add, remove and move requests from RecyclerView in three pending lists, then starts them
 * in runPendingAnimations in stages: removals at once, moves after the remove duration, and
 * additions after both, with subclasses reading that delay through getAddDelay. A map holds each
 * holder's running kind. Both endAnimation (for one holder, or for all through endAnimations) and
 * a listener's natural end go through finish. Finish restores the view, dispatches the matching
 * finished callback and, once nothing is left, the all-finished one.
 */
package com.jalmevel.news.recyclerview.animators;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.jalmevel.news.recyclerview.animators.holder.AnimateViewHolder;
import com.jalmevel.news.recyclerview.internal.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Item animator whose subclasses give only the add and remove animations (the *Impl hooks), each
 * ended through DefaultAddVpaListener / DefaultRemoveVpaListener. A view holder that implements
 * AnimateViewHolder animates itself instead. Removals run first, then moves, then additions;
 * a change keeps the same holder and is animated as a move.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    /**
     * Kinds stored in mRunning; a holder has at most one at a time, because each animate call ends
     * any earlier animation of that holder first.
     */
    private static final int ADD = 0, REMOVE = 1, MOVE = 2;

    protected Interpolator mInterpolator = new LinearInterpolator();

    private final ArrayList<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> mPendingMoves = new ArrayList<>();
    /**
     * Holders that have started but not finished, with their kind; together with the three queues,
     * this map decides isRunning.
     */
    private final HashMap<RecyclerView.ViewHolder, Integer> mRunning = new HashMap<>();
    /**
     * Set by runPendingAnimations before the additions start, so getAddDelay gives the value for
     * the current pass.
     */
    private long mAddDelay;

    public BaseItemAnimator() {
        // Changes between different holders are not animated; animateChange reports them finished
        // at once.
        setSupportsChangeAnimations(false);
    }

    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    /** Sets the view's state before its remove animation. */
    protected void preAnimateRemoveImpl(RecyclerView.ViewHolder holder) {
    }

    /** Sets the view's starting state before its add animation. */
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
    }

    /** Additions wait for the removals and moves of the same pass. */
    protected long getAddDelay(RecyclerView.ViewHolder holder) {
        return mAddDelay;
    }

    protected long getRemoveDelay(RecyclerView.ViewHolder holder) {
        return 0;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Ending first clears any earlier animation or queued entry of this holder, so it is never
        // queued twice.
        endAnimation(holder);
        ViewHelper.clear(holder.itemView);
        if (holder instanceof AnimateViewHolder) {
            ((AnimateViewHolder) holder).preAnimateRemoveImpl(holder);
        } else {
            preAnimateRemoveImpl(holder);
        }
        mPendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        ViewHelper.clear(holder.itemView);
        if (holder instanceof AnimateViewHolder) {
            ((AnimateViewHolder) holder).preAnimateAddImpl(holder);
        } else {
            preAnimateAddImpl(holder);
        }
        mPendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // Adds any translation left over from a cut-off animation, so the move starts where the
        // view is drawn now, e.g. fromX 0 with translationX 30 starts at 30.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        endAnimation(holder);
        // With no distance to cover, the move ends at once, and false tells RecyclerView no later
        // run is needed.
        if (fromX == toX && fromY == toY) {
            dispatchMoveFinished(holder);
            return false;
        }
        // The view is drawn where it was and slides to its new place.
        view.setTranslationX(fromX - toX);
        // For example, going from y 100 to y 300 sets translationY to -200, and
        // runPendingAnimations then animates it back to 0.
        view.setTranslationY(fromY - toY);
        mPendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromX, int fromY, int toX, int toY) {
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        // Different holders are reported finished at once, old one first, and false asks for no
        // later run; a null new holder gets no callback.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Read before take empties the lists, since the delays of the later groups depend on them.
        boolean removals = !mPendingRemovals.isEmpty();
        boolean moves = !mPendingMoves.isEmpty();
        // Each holder is marked running before its animation starts, so an end that fires right
        // away still finds its kind.
        for (RecyclerView.ViewHolder holder : take(mPendingRemovals)) {
            mRunning.put(holder, REMOVE);
            if (holder instanceof AnimateViewHolder) {
                ((AnimateViewHolder) holder).animateRemoveImpl(holder, new DefaultRemoveVpaListener(holder));
            } else {
                animateRemoveImpl(holder);
            }
        }
        // For example, with a remove duration of 120 ms, moves wait 120 ms when this pass had
        // removals and start at once otherwise.
        long moveDelay = removals ? getRemoveDuration() : 0;
        for (RecyclerView.ViewHolder holder : take(mPendingMoves)) {
            mRunning.put(holder, MOVE);
            // Moves are animated here rather than in subclasses: the translation returns to 0, and
            // MoveListener finishes the holder.
            ViewCompat.animate(holder.itemView).translationX(0).translationY(0)
                    .setDuration(getMoveDuration()).setStartDelay(moveDelay)
                    .setInterpolator(mInterpolator).setListener(new MoveListener(holder)).start();
        }
        // Additions wait for both earlier groups, e.g. 120 + 250 = 370 ms with removals and moves,
        // or 0 with neither.
        mAddDelay = moveDelay + (moves ? getMoveDuration() : 0);
        for (RecyclerView.ViewHolder holder : take(mPendingAdditions)) {
            mRunning.put(holder, ADD);
            if (holder instanceof AnimateViewHolder) {
                ((AnimateViewHolder) holder).animateAddImpl(holder, new DefaultAddVpaListener(holder));
            } else {
                animateAddImpl(holder);
            }
        }
    }

    /**
     * Copies, then clears, so the queues hold only requests made after this pass has started.
     */
    private static ArrayList<RecyclerView.ViewHolder> take(ArrayList<RecyclerView.ViewHolder> pending) {
        ArrayList<RecyclerView.ViewHolder> taken = new ArrayList<>(pending);
        pending.clear();
        return taken;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        View view = item.itemView;
        // A running animation ends through its listener; one that had not started yet is ended here.
        ViewCompat.animate(view).cancel();
        Integer running = mRunning.get(item);
        // A holder found in a queue, or running under that kind, is finished once; removing it
        // from the queue keeps it from starting later.
        if (mPendingRemovals.remove(item) || running != null && running == REMOVE) {
            finish(item, REMOVE);
        }
        if (mPendingAdditions.remove(item) || running != null && running == ADD) {
            finish(item, ADD);
        }
        if (mPendingMoves.remove(item) || running != null && running == MOVE) {
            finish(item, MOVE);
        }
    }

    @Override
    public void endAnimations() {
        // Collected into one list first, because endAnimation removes entries from the map and
        // queues being read.
        ArrayList<RecyclerView.ViewHolder> all = new ArrayList<>(mRunning.keySet());
        all.addAll(mPendingRemovals);
        all.addAll(mPendingMoves);
        all.addAll(mPendingAdditions);
        for (RecyclerView.ViewHolder holder : all) {
            endAnimation(holder);
        }
    }

    @Override
    public boolean isRunning() {
        return !mRunning.isEmpty() || !mPendingRemovals.isEmpty() || !mPendingMoves.isEmpty()
                || !mPendingAdditions.isEmpty();
    }

    /** Puts the view back and reports the end once, whether the animation ended or was cut off. */
    private void finish(RecyclerView.ViewHolder holder, int kind) {
        // Removed from the map before dispatching, so a listener end that arrives after a cut-off
        // finds no entry and does nothing.
        mRunning.remove(holder);
        ViewHelper.clear(holder.itemView);
        if (kind == REMOVE) {
            dispatchRemoveFinished(holder);
        } else if (kind == ADD) {
            dispatchAddFinished(holder);
        } else {
            dispatchMoveFinished(holder);
        }
        // The all-finished callback fires only when neither the map nor any queue holds a holder.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    private abstract class EndListener implements ViewPropertyAnimatorListener {
        final RecyclerView.ViewHolder mHolder;
        final int mKind;

        EndListener(RecyclerView.ViewHolder holder, int kind) {
            mHolder = holder;
            mKind = kind;
        }

        /**
         * A cancel does nothing here; the running-kind check in onAnimationEnd keeps a late end
         * from finishing a holder twice.
         */
        @Override
        public void onAnimationCancel(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
            // Detaches this listener so that a later animation on the same view does not call it.
            ViewCompat.animate(view).setListener(null);
            Integer running = mRunning.get(mHolder);
            // Finishes only while the holder still runs this kind; if endAnimation already
            // finished it, or another kind has started, the end is ignored.
            if (running != null && running == mKind) {
                finish(mHolder, mKind);
            }
        }
    }

    /**
     * Passed to AnimateViewHolder's add animation, and usable by subclasses for theirs, to report
     * the start and finish the holder.
     */
    protected class DefaultAddVpaListener extends EndListener {
        public DefaultAddVpaListener(RecyclerView.ViewHolder holder) {
            super(holder, ADD);
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAddStarting(mHolder);
        }
    }

    protected class DefaultRemoveVpaListener extends EndListener {
        public DefaultRemoveVpaListener(RecyclerView.ViewHolder holder) {
            super(holder, REMOVE);
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(mHolder);
        }
    }

    private class MoveListener extends EndListener {
        MoveListener(RecyclerView.ViewHolder holder) {
            super(holder, MOVE);
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchMoveStarting(mHolder);
        }
    }
}
