/*
 * A ListView that tells the IPullToRefresh caller when pulling down may start; pulling up is never
 * allowed.
 */
package com.cx.module.photo.safebox.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.cx.module.photo.view.IPullToRefresh;

public class PullToRefreshLisView extends ListView implements IPullToRefresh {

    public PullToRefreshLisView(Context context) {
        super(context);
    }

    public PullToRefreshLisView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLisView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        // An empty list can always be pulled down.
        if (getCount() == 0) {
            // 没有item的时候也可以下拉刷新
            return true;
        }
        // Otherwise pulling needs the first adapter item visible with its top edge not above the
        // list top.
        View childAt = getChildAt(0);
        // 滑到ListView的顶部了
        return childAt == null || getFirstVisiblePosition() == 0
                && childAt.getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        return false;
    }

}
