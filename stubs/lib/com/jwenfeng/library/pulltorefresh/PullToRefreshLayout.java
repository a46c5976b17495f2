/*
 * Replacement of the pull-to-refresh library com.jwenfeng.library.pulltorefresh (not served by
 * any registry here), written from this project's calls; not the library's own source.
 */
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps one content view (its child in the layout). Pulling the content down at its top shows the
 * header view and, when let go far enough, calls refresh(); pulling it up at its end shows the
 * footer view and calls loadMore(), while load-more is on. showView switches between the content
 * (0) and the loading (1), empty (2) and error (3) views.
 */
public class PullToRefreshLayout extends FrameLayout {
    private static final int NONE = 0, REFRESHING = 1, LOADING_MORE = 2;

    private final int mTouchSlop;
    private final int mTrigger;
    private View mContent, mHeaderView, mFooterView;
    private final View[] mStateViews = new View[4];
    private BaseRefreshListener mListener;
    private boolean mCanLoadMore = true;
    private int mState = NONE;
    private float mDownY;
    private int mPullDirection; // 1 down, -1 up, 0 none

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        mStateViews[0] = mContent;
    }

    public void setHeaderView(View headerView) {
        if (mHeaderView != null) removeView(mHeaderView);
        mHeaderView = headerView;
        addEdgeView(headerView, Gravity.TOP);
    }

    public void setFooterView(View footerView) {
        if (mFooterView != null) removeView(mFooterView);
        mFooterView = footerView;
        addEdgeView(footerView, Gravity.BOTTOM);
    }

    private void addEdgeView(View view, int gravity) {
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
    }

    public void setRefreshListener(BaseRefreshListener listener) {
        mListener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
    }

    public void finishRefresh() {
        if (mState == REFRESHING) settle();
    }

    public void finishLoadMore() {
        if (mState == LOADING_MORE) settle();
    }

    /** 0 content, 1 loading, 2 empty, 3 error: shows that one and hides the others. */
    public void showView(int which) {
        for (int i = 0; i < mStateViews.length; i++) {
            View v = i == which ? getView(i) : mStateViews[i];
            if (v != null) v.setVisibility(i == which ? VISIBLE : GONE);
        }
    }

    public View getView(int which) {
        if (mStateViews[which] == null) {
            View v;
            if (which == 1) {
                v = new ProgressBar(getContext());
            } else {
                TextView text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                text.setText(which == 2 ? "暂无数据" : "加载失败，点击重试");
                v = text;
            }
            v.setVisibility(GONE);
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            mStateViews[which] = v;
        }
        return mStateViews[which];
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Takes the gesture from its start too, for content that doesn't take touches itself.
        if (!track(event)) return event.getActionMasked() == MotionEvent.ACTION_DOWN && mState == NONE;
        float offset = (event.getY() - mDownY) / 2;
        offset = mPullDirection > 0 ? Math.max(0, offset) : Math.min(0, offset);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean trigger = event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(offset) >= mTrigger;
                int direction = mPullDirection;
                mPullDirection = 0;
                if (!trigger) {
                    settle();
                } else if (direction > 0) {
                    mState = REFRESHING;
                    moveTo(edgeHeight(mHeaderView));
                    if (mListener != null) mListener.refresh();
                } else {
                    mState = LOADING_MORE;
                    moveTo(-edgeHeight(mFooterView));
                    if (mListener != null) mListener.loadMore();
                }
                break;
        }
        return true;
    }

    /** Follows a gesture until it turns into a pull; true from then on. */
    private boolean track(MotionEvent ev) {
        if (mContent == null || mState != NONE || mContent.getVisibility() != VISIBLE) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPullDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPullDirection == 0) {
            float dy = ev.getY() - mDownY;
            if (dy > mTouchSlop && !mContent.canScrollVertically(-1) && mHeaderView != null) {
                mPullDirection = 1;
            } else if (dy < -mTouchSlop && mCanLoadMore && !mContent.canScrollVertically(1) && mFooterView != null) {
                mPullDirection = -1;
            }
        }
        return mPullDirection != 0;
    }

    private int edgeHeight(View edge) {
        return Math.max(edge.getHeight(), mTrigger);
    }

    /** Moves the content by offset px and shows the header (offset > 0) or footer (offset < 0) in the gap. */
    private void moveTo(float offset) {
        mContent.setTranslationY(offset);
        if (mHeaderView != null) {
            mHeaderView.setVisibility(offset > 0 ? VISIBLE : GONE);
            mHeaderView.setTranslationY(offset - mHeaderView.getHeight());
        }
        if (mFooterView != null) {
            mFooterView.setVisibility(offset < 0 ? VISIBLE : GONE);
            mFooterView.setTranslationY(offset + mFooterView.getHeight());
        }
    }

    private void settle() {
        mState = NONE;
        moveTo(0);
    }
}
