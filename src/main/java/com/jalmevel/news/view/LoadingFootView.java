package com.jalmevel.news.view;

import android.content.Context;

/**
 * Footer of the news list's PullToRefreshLayout, shown while the list is pulled up and loading
 * more.
 */
public class LoadingFootView extends LoadingHeardView {

    public LoadingFootView(Context context) {
        super(context, "正在加载…");
    }
}
