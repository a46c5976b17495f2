/*
 * Calls the subclass's lazyLoad at most once per instance. It runs on the first onActivityCreated
 * or setUserVisibleHint call that finds the fragment visible and attached to an activity.
 */
package com.cx.module.photo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 第一次对用户可见时才调用 lazyLoad
 */
public abstract class LazyFragment extends Fragment {
    /**
     * Set before lazyLoad runs, so a later visibility change, or one made from inside lazyLoad,
     * never repeats it.
     */
    private boolean loaded;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
    }

    private void tryLazyLoad() {
        if (!loaded && getUserVisibleHint() && getActivity() != null) {
            loaded = true;
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
