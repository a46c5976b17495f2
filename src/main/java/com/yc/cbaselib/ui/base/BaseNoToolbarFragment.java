package com.yc.cbaselib.ui.base;

import android.view.View;

/**
 * 不带toolbar的BaseFragment: getLayoutId() 的视图即为根视图
 */
public abstract class BaseNoToolbarFragment extends BaseLayoutFragment {

    /**
     * initView runs before the subclass code that follows its super call, so that code sees the
     * views initView has bound.
     */
    @Override
    protected void onCreateView(View view) {
        super.onCreateView(view);
        initView(view);
    }
}
