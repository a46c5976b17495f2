package com.jalmevel.news.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Header of the news list's PullToRefreshLayout: a spinner with a line of text, shown while the
 * list is pulled down and refreshing.
 */
public class LoadingHeardView extends LinearLayout {

    public LoadingHeardView(Context context) {
        this(context, "正在刷新…");
    }

    LoadingHeardView(Context context, String text) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setPadding(padding, 0, 0, 0);
        addView(textView);
    }
}
