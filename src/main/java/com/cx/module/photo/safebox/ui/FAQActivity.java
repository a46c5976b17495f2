/*
 * Shows a bundled HTML help page in a WebView, choosing the page by whether the package name
 * contains "tidy" and by the display country code. Links open inside the same WebView. The back
 * key steps through the WebView's history before closing the activity, and onDestroy empties the
 * container and destroys the WebView.
 */
package com.cx.module.photo.safebox.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cx.base.CXActivity;
import com.cx.base.utils.CXDisplayUtil;
import com.cx.module.photo.R;
import com.cx.module.photo.ui.TitleStyles;

public class FAQActivity extends CXActivity implements View.OnClickListener {

    private LinearLayout ll_container;
    private TextView mHeadTitleTxt;
    private TitleStyles.MenuTitleViews mTitleViews;

    private WebView webView;
    private ImageView back_btn_goback;
    private TextView problem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem);
        initView();
        initListener();
    }

    private void initView() {
        mTitleViews = TitleStyles.transformViewMenu(mContext, findViewById(R.id.title_content));
        mTitleViews.setTitle(R.string.cloud_commom_problem);
        mTitleViews.setOnBack(this);
        webView = (WebView) findViewById(R.id.webview);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initListener() {
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        int cc = CXDisplayUtil.getCountryForShow(mContext);
        // 0: simplified Chinese, 1: traditional Chinese, others: English
        if (getPackageName().contains("tidy")) {
            // Example: a package name containing "tidy" with code 1 loads mTidyTW.html; any code
            // other than 0 or 1 falls to the English page.
            if (cc == 0)
                webView.loadUrl("file:///android_asset/problem/mTidy.html");
            else if (cc == 1)
                webView.loadUrl("file:///android_asset/problem/mTidyTW.html");
            else
                webView.loadUrl("file:///android_asset/problem/mTidyEn.html");
        } else {
            if (cc == 0)
                webView.loadUrl("file:///android_asset/problem/m.html");
            else if (cc == 1)
                webView.loadUrl("file:///android_asset/problem/mTW.html");
            else
                webView.loadUrl("file:///android_asset/problem/mEn.html");
        }
        // With this client, links tapped in the page load in this WebView and not in an outside
        // browser.
        webView.setWebViewClient(new HelloWebViewClient());
    }

    private static class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every navigation in the same view,
            // which builds the history that onKeyDown walks back through.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first pops the WebView history; only when there is nothing left to go back to does
        // the activity get the key and close.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Only the back view finishes the activity; this listener was registered through setOnBack
        // on the title views.
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The container's children are removed and the WebView is hidden before destroy is called,
        // so the WebView is torn down last.
        ll_container.removeAllViews();
        webView.setVisibility(View.GONE);
        webView.destroy();
    }

    @Override
    public String getPageTag() {
        return "activity_faq";
    }
}
