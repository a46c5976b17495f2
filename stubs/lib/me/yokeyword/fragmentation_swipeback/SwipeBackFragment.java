/*
 * Replacement of the Fragmentation library's swipe-back fragment (not served by any registry
 * here), written from this project's calls; not the library's own source. A drag from the left
 * edge moves the screen aside, showing the one below, and pops it when let go past a third of
 * the width or flung.
 */
package me.yokeyword.fragmentation_swipeback;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import me.yokeyword.fragmentation.SupportFragment;

public class SwipeBackFragment extends SupportFragment {

    /** Wraps the fragment's view so that it can be swiped back; return the result from onCreateView. */
    protected View attachToSwipeBack(View view) {
        return new SwipeBackLayout(getContext(), view);
    }

    private class SwipeBackLayout extends FrameLayout {
        private final View mContent;
        private final ViewDragHelper mDragHelper;

        SwipeBackLayout(Context context, View content) {
            super(context);
            mContent = content;
            addView(content);
            mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    return false; // only edge drags
                }

                @Override
                public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                    if (getPreFragment() == null) return;
                    mDragHelper.captureChildView(mContent, pointerId);
                    showPreView(true);
                }

                @Override
                public int getViewHorizontalDragRange(View child) {
                    return getWidth();
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    return Math.max(0, Math.min(left, getWidth()));
                }

                @Override
                public void onViewReleased(View child, float xvel, float yvel) {
                    boolean back = xvel > 1000 || child.getLeft() > getWidth() / 3;
                    mDragHelper.settleCapturedViewAt(back ? getWidth() : 0, 0);
                    invalidate();
                }

                @Override
                public void onViewDragStateChanged(int state) {
                    if (state != ViewDragHelper.STATE_IDLE) return;
                    if (getWidth() > 0 && mContent.getLeft() >= getWidth()) {
                        pop();
                    } else {
                        showPreView(false);
                    }
                }
            });
            mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        private void showPreView(boolean show) {
            SupportFragment pre = getPreFragment();
            if (pre != null && pre.getView() != null && pre.isHidden()) {
                pre.getView().setVisibility(show ? VISIBLE : GONE);
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return mDragHelper.shouldInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            mDragHelper.processTouchEvent(event);
            return true;
        }

        @Override
        public void computeScroll() {
            if (mDragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
