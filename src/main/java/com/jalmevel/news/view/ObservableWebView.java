/*
 * WebView that hands each scroll change to at most one listener. Setting another callback replaces
 * the previous one, and null stops the reports.
 */
package com.jalmevel.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports each scroll step to a callback, as the distance moved since the last step.
 */
public class ObservableWebView extends WebView {

    public interface OnScrollChangedCallback {
        void onScroll(int dx, int dy);
    }

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        mOnScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // WebView's own scroll handling runs before the listener is told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            // Deltas are new minus old, e.g. scrolling from t=100 to t=140 gives dy=40; negative
            // values mean up or left.
            mOnScrollChangedCallback.onScroll(l - oldl, t - oldt);
        }
    }
}
