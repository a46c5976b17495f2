/*
 * A fragment with no toolbar that only inflates the splash layout; newInstance ignores both
 * arguments and sets no bundle.
 */
package com.jalmevel.magicbox.ui.fragment;

import com.jalmevel.magicbox.R;
import com.yc.cbaselib.ui.base.BaseNoToolbarFragment;

/**
 * 启动页: HomeActivity 显示它 2 秒, 然后换成搜索首页或隐私空间.
 */
public class SplashFragment extends BaseNoToolbarFragment {

    public static SplashFragment newInstance(String param1, String param2) {
        return new SplashFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_splash;
    }
}
