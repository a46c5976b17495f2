/*
 * Base for custom FrameLayouts whose children come from a layout resource inflated during
 * construction.
 */
package com.yc.cbaselib.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * FrameLayout that inflates getLayoutId() into itself. Every constructor goes through
 * onCreateLayout(Context, AttributeSet), which then calls onCreateLayout(Context).
 */
public abstract class BaseFrameLayout extends FrameLayout {

    /**
     * Set before onCreateLayout runs, so overrides can use it.
     */
    protected Context mContext;

    public BaseFrameLayout(Context context) {
        this(context, null);
    }

    public BaseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        onCreateLayout(context, attrs);
    }

    public BaseFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        onCreateLayout(context, attrs);
    }

    /**
     * Called from the super constructor before subclass field initialisers run, so it must return
     * a constant, not a field.
     */
    protected abstract int getLayoutId();

    /**
     * Override to read attrs; the default ignores them and only inflates.
     */
    protected void onCreateLayout(Context context, AttributeSet attrs) {
        onCreateLayout(context);
    }

    protected void onCreateLayout(Context context) {
        // attachToRoot true adds the inflated root as a child of this layout; a merge root adds
        // its children directly.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
    }
}
