package com.jalmevel.magicbox.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalmevel.magicbox.R;
import com.yc.cbaselib.ui.base.CustomToolbarFragment;

/**
 * A page with a back toolbar and a WebView on the given url (the about screen's help and privacy
 * pages from the assets).
 */
public class BaseWebviewFragment extends CustomToolbarFragment {

    public static BaseWebviewFragment newInstance(String url, String title) {
        BaseWebviewFragment fragment = new BaseWebviewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_webview;
    }

    @Override
    protected boolean hasNavBack() {
        return true;
    }

    @Override
    protected void initView(View view) {
        setTitle(getArguments().getString("title"));
        WebView webView = view.findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("url"));
    }
}
