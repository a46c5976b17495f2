/*
 * Fragment base for the fragmentation swipe-back library. It inflates getLayoutId(), lets
 * subclasses work on the view through onCreateView(View), and wraps the view for swipe-back only
 * when hasSwipeBack() is overridden to return true.
 */
package com.yc.cbaselib.ui.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

/**
 * 以布局文件构建视图的BaseFragment
 */
public abstract class BaseLayoutFragment extends SwipeBackFragment {

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * 填充 getLayoutId() 的视图, 交给 onCreateView(View) 后返回
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot false: the fragment manager adds the view to container itself, and
        // container only supplies the layout params.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        onCreateView(rootView);
        // The returned view, wrapper or bare root, is what the fragment shows; the hook has
        // already run on the unwrapped root.
        return hasSwipeBack() ? attachToSwipeBack(rootView) : rootView;
    }

    /**
     * Hook on the inflated view; subclasses call super first, and the direct subclasses then
     * call initView(view).
     */
    protected void onCreateView(View view) {
    }

    /**
     * Empty here; BaseNoToolbarFragment calls it from its onCreateView.
     */
    protected void initView(View view) {
    }

    protected boolean hasNavBack() {
        return false;
    }

    protected boolean hasNavMenu() {
        return false;
    }

    protected boolean hasSwipeBack() {
        return false;
    }
}
