/*
 * Shows a full-screen WebView, with no toolbar, on the url given to newInstance. The url travels
 * in the fragment's arguments under ARG_URL and is loaded once the base class has built the view
 * from the layout.
 */
package com.jalmevel.magicbox.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalmevel.magicbox.R;
import com.yc.cbaselib.ui.base.BaseNoToolbarFragment;

/**
 * 搜索结果页: 在 WebView 中打开给定的 url.
 */
public class SearchResultFragment extends BaseNoToolbarFragment {
    private static final String ARG_URL = "url";

    /**
     * Only url is stored; the second argument is not kept.
     */
    public static SearchResultFragment newInstance(String url, String param2) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_result;
    }

    @Override
    protected void initView(View view) {
        WebView webView = view.findViewById(R.id.web_view);
        // Links open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(ARG_URL));
    }
}
