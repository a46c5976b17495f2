/*
 * Shows an HTML ad taken from the model's imageOne in a WebView inside the row, with JavaScript
 * and zoom enabled. Links in the ad that start with http open WebActivity with that link as
 * detaUrl and send the click report from BaseRecyclerHolder. Each bind that has HTML also sends
 * the show report. Two WebViews are configured, but webViewShow always shows the first and hides
 * the second.
 */
package com.jalmevel.news.recyclerview.adapters.itemholder;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.jalmevel.magicbox.R;
import com.jalmevel.news.model.NewsModel;
import com.jalmevel.news.ui.WebActivity;

public class WebAdHolder extends BaseRecyclerHolder<NewsModel> {

    private WebView view1;
    private WebView view2;
    private RelativeLayout webLayout;
    private boolean loadSuccess;

    public WebAdHolder(int layoutId, ViewGroup parent, int mViewType, Context context) {
        super(layoutId, parent, mViewType, context);
        view1 = itemView.findViewById(R.id.wb_view1);
        view2 = itemView.findViewById(R.id.wb_view2);
        webLayout = itemView.findViewById(R.id.web_layout);
        webSettings(view1);
        webSettings(view2);

    }

    private void webSettings(WebView view) {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Cached content is used when present, even if stale, before going to the network.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, mixed content is allowed, so HTTPS pages can load HTTP resources;
            // older versions keep their default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /**
     * fromSource is not consulted; view1 is always returned.
     */
    private WebView webViewShow(int fromSource) {
        view2.setVisibility(View.GONE);
        view1.setVisibility(View.VISIBLE);
        return view1;
    }

    @Override
    public void refreshData(final NewsModel data, int pos) {
        // The base refreshData does nothing, and data must not be null here.
        super.refreshData(data, pos);
        if (data.imageOne != null) {
            final WebView webView = webViewShow(data.fromSource);

            // The HTML string itself is loaded, not fetched from a URL.
            webView.loadDataWithBaseURL(null, data.imageOne, "text/html", "utf-8", null);
            webView.setWebViewClient(new WebViewClient() {
                // 点击跳到详情
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // An empty url falls back to the default handling.
                    if (TextUtils.isEmpty(url)) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    WebView.HitTestResult result = view.getHitTestResult();
                    // Any link starting with http is taken over: the model's detaUrl is
                    // overwritten with the link, WebActivity opens, and the click report is sent.
                    if (url.startsWith("http")) {
                        Intent intent = new Intent(mContext, WebActivity.class);
                        data.detaUrl = url;
                        intent.putExtra("data", data);
                        mContext.startActivity(intent);
                        reportAdClick(data);
                    } else {
                        // Other schemes load in place only when getHitTestResult returns null;
                        // otherwise the navigation is dropped, since true is returned either way.
                        if (result == null) {
                            view.loadUrl(url);
                        }
                    }
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Loading is cancelled on any certificate error.
                    handler.cancel();
                }

            });
            // Runs on every bind that has HTML; BaseRecyclerHolder skips URLs already in the
            // category's set.
            reportAdShow(data);
        } else {
            // Without HTML, view1 is cleared so a recycled row does not keep the previous ad;
            // view2 is not touched.
            view1.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        }
    }

    public void onDestroy() {
    }
}
