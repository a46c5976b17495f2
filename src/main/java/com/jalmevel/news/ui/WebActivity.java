/*
 * Shows the news item passed in the launching intent in a web view and feeds each page event to an
 * ActionReportManager. onCreate reads the model and sends a one-time report per detail url. It
 * then gives the manager the model's origin, source and domain lists before setting up the views
 * and loading the page. The web view client forwards page start, finish and error; a touch
 * listener turns short taps into click events; the scroll callback adds up scroll values. Back
 * presses and onDestroy close out the last page and post what was collected.
 */
package com.jalmevel.news.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmevel.magicbox.R;
import com.jalmevel.news.NewsContext;
import com.jalmevel.news.model.NewsModel;
import com.jalmevel.news.utils.ActionReportManager;
import com.jalmevel.news.utils.ReportUtils;
import com.jalmevel.news.view.ObservableWebView;

import java.util.HashSet;

/**
 * Shows a news detail page in a web view and reports the user's actions on it.
 */
public class WebActivity extends Activity implements View.OnClickListener {

    private ObservableWebView webView;
    /**
     * Only changed by the scroll callback, which adds each reported y to it; nothing resets it
     * when a new page loads.
     */
    private int scrollDistance;// accumulated vertical scroll
    private NewsModel model;
    private ActionReportManager mReportManager;
    private ProgressBar webProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        mReportManager = new ActionReportManager(this);
        // Precondition: the intent must carry a NewsModel under "data", because the next line
        // reads model at once.
        model = (NewsModel) getIntent().getSerializableExtra("data");
        // reportUrls is static, keyed by category id, so the report below is sent once per
        // category and url for the life of the process, not once per launch.
        HashSet<String> urls = NewsContext.reportUrls.get(model.cateId);
        if (urls == null) {
            urls = new HashSet<>();
        }
        if (!urls.contains(model.detaUrl)) {
            ReportUtils.postReport("com.jalmevel.magicbox", "1.1.3", model.apkOrg, 9);
            urls.add(model.detaUrl);
        }
        // Re-stored each time so that a freshly created set is kept; for an existing set the same
        // set is put back.
        NewsContext.reportUrls.put(model.cateId, urls);
        // These values must be in the manager before the first onPageStarted, which the url loaded
        // in loadData triggers.
        mReportManager.setApkOrg(model.apkOrg);
        mReportManager.setAdFrom(model.fromSource);
        mReportManager.setNewsDomains(model.streamNewsDomains);
        mReportManager.setAdsDomains(model.adDomains);
        initView();
        loadData();
    }

    private void loadData() {
        webView.loadUrl(model.detaUrl);

        // keep navigation inside this web view
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only urls whose hit test result is null are loaded here and reported as handled;
                // all others get the default behaviour.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (!TextUtils.isEmpty(url) && hitTestResult == null) {
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Cancelling stops loading any page with a certificate error instead of
                // proceeding.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each accepted page start closes and saves the previous page's record inside the
                // manager, so this is where per-page data is stored during navigation.
                mReportManager.onActionStart(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mReportManager.onActionLoaded();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mReportManager.onPageLoadError(errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the bar at 100 and shows it again, with the new value, as soon as a later
                // load reports less.
                if (newProgress == 100) {
                    webProgress.setVisibility(View.GONE);
                } else {
                    if (webProgress.getVisibility() != View.VISIBLE) {
                        webProgress.setVisibility(View.VISIBLE);
                    }
                    webProgress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The manager hears about the back press after goBack is called; the page start caused by
        // goBack arrives later and so sees the back flag already set.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
        mReportManager.onActionGoback();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        findViewById(R.id.iv_back_img).setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("\u8be6\u60c5");
        webView = (ObservableWebView) findViewById(R.id.web_view);
        webProgress = (ProgressBar) findViewById(R.id.web_progress);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);// hide the on-screen zoom buttons
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load http subresources the way older WebView versions did.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setOnTouchListener(new View.OnTouchListener() {
            // Kept across events so the up event can compare its position with the down position.
            float dy = 0, uy = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dy = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        uy = event.getY();
                        // For example, down at y 300 and up at y 320 gives -20, within 25 pixels,
                        // so it is reported as a click at the up position; 300 to 340 is treated
                        // as a scroll and not reported.
                        double dis = dy - uy;
                        // a short vertical movement counts as a click
                        if (dis > 25 || dis < -25)
                            break;
                        mReportManager.onActionClick(event.getX(), event.getY());
                        break;
                }
                // Returning false leaves the event to the web view, so scrolling and link taps
                // still work.
                return false;
            }
        });

        webView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int x, int y) {
                // The running total, not the single y, is passed, so the manager sees the distance
                // summed since this activity started.
                mReportManager.onActionScroll(scrollDistance += y);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Closes the current page's timing and saves it, then posts the list; the order matters
        // because actionReport sends only records that saveActionData has stored.
        mReportManager.onActionEnd();
        mReportManager.saveActionData();
        mReportManager.actionReport();
        if (webView != null) {
            // Loading an empty document first replaces the current page before the web view is
            // detached and destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
