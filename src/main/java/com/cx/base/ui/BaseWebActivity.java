/*
 * Shows a web page in a WebView with a title bar, a back button, a progress bar and an error view
 * with a retry button. onCreate reads the title, URL and option flags from the launching Intent,
 * then initView builds the screen, configures the WebView and starts the load. The inner
 * MyWebViewClient and the retry button share the isLoadingOk flag. A load error hides the WebView
 * and shows the error view, and the WebView comes back only when a later page finishes while the
 * flag is still true. File downloads are not handled in the WebView; they are passed to another
 * app through a VIEW intent.
 */
package com.cx.base.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.cx.base.CXActivity;
import com.cx.base.R;
import com.cx.tools.loglocal.CXLog;

import java.lang.reflect.Field;

/**
 * 此webview可设置 title 和 加载url
 */
public class BaseWebActivity extends CXActivity {
    private static final String TAG = "BaseWebActivity";
    /**
     * Intent extra keys; onCreate reads the title and URL with the same literal strings, so a
     * caller may use either the constants or the literals.
     */
    public static final String TITLE = "title";
    public static final String URL = "url";
    /**
     * Key for a boolean extra; when the extra is absent, zoom is enabled.
     */
    public static final String USE_ZOOM = "zoom";

    private View netErrorView;
    private String title;
    private String url;
    /**
     * Set to false by onReceivedError and back to true by a retry or a back navigation.
     * onPageFinished reads it to decide whether the WebView may replace the error view.
     */
    boolean isLoadingOk = true;
    private LinearLayout ll_container;
    public WebView mWebViews;
    private ProgressBar progressBar;
    private AlphaAnimation alphaAnimation;
    /**
     * Extra keys whose values onCreate stores in mIsHelp and mHelpClass.
     */
    public static final String SHOWHELP = "help";
    public static final String HELPCLASS = "helpclass";
    private boolean mIsHelp;
    private boolean mUseZoom;
    private String mHelpClass;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The title may be null, and the URL is loaded exactly as it was passed.
        this.title = intent.getStringExtra("title");
        this.url = intent.getStringExtra("url");
        this.mIsHelp = intent.getBooleanExtra(SHOWHELP, false);
        this.mHelpClass = intent.getStringExtra(HELPCLASS);
        this.mUseZoom = intent.getBooleanExtra(USE_ZOOM, true);
        // initView must run after the extras are read, because it uses title, url and mUseZoom.
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {
        View rootView = getLayoutInflater().inflate(R.layout.base_webview, null);
        setContentView(rootView);
        // Fade-out for the progress bar once loading reaches 100%, going from full to zero alpha
        // over 200 ms at a constant rate.
        alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimation.setDuration(200L);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvTitle.setText(title);
        ((ImageView) rootView.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        mWebViews = (WebView) rootView.findViewById(R.id.wv_web);
        ll_container = (LinearLayout) rootView.findViewById(R.id.ll_container);
        // removeJavascriptInterface exists only from API 11. These three names are objects that
        // some older platform WebViews inject by themselves; removing them means page scripts
        // cannot reach them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebViews.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebViews.removeJavascriptInterface("accessibility");
            mWebViews.removeJavascriptInterface("accessibilityTraversal");
        }
        // Downloads started by a page are handed to MyWebViewDownLoadListener instead of being
        // handled by the WebView.
        mWebViews.setDownloadListener(new MyWebViewDownLoadListener());

        WebSettings websettings = mWebViews.getSettings();
        websettings.setUseWideViewPort(true);  //UserWideViewPort可以保持网页尺寸不突破屏幕
        websettings.setJavaScriptEnabled(true);
        websettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            websettings.setAllowFileAccessFromFileURLs(false);
            websettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (mUseZoom) {
            websettings.setBuiltInZoomControls(true);
            websettings.setSupportZoom(true);
            // From API 11, the on-screen zoom buttons can be hidden while pinch zoom keeps
            // working. Older versions fall back to the reflection path, and any failure there is
            // swallowed so that the page still loads.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                websettings.setDisplayZoomControls(false);
            } else {
                try {
                    setZoomControlGone(mWebViews);
                } catch (Exception e) {
                }
            }
        }
        // Reflows content into a single column and starts zoomed out, so the whole page width fits
        // the screen.
        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        websettings.setLoadWithOverviewMode(true);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
        mWebViews.setWebViewClient(new MyWebViewClient());
        mWebViews.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                CXLog.d(TAG, "onProgressChanged  newProgress=" + newProgress);
                // At 100 the bar fades out and is hidden. Any lower value shows the bar again if
                // an earlier load hid it, so every new navigation gets a visible bar.
                if (newProgress == 100) {
                    progressBar.startAnimation(alphaAnimation);
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
        });

        mWebViews.loadUrl(url);
        this.netErrorView = findViewById(R.id.ll_net_error);
        // Retry reloads the URL from the Intent, not the page that failed. The flag is reset right
        // after loadUrl; that load runs asynchronously, so the flag is already true when
        // onPageFinished checks it and the WebView can come back.
        netErrorView.findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mWebViews.loadUrl(url);
                isLoadingOk = true;
            }
        });
    }

    /**
     * 解密
     */
    private String decrypt(String paramString) {
        // Empty or null input returns null. Otherwise the hex text becomes bytes, which are
        // decoded with the charset named "unicode". A decoding exception is printed and also gives
        // null.
        if (TextUtils.isEmpty(paramString)) {
            return null;
        }
        byte[] bytes = hexStringToBytes(paramString);
        if (bytes != null) {
            try {
                return new String(bytes, "unicode");
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 把16进制字符串转换成字节数组
     *
     * @param hexString
     * @return byte[]
     */
    public byte[] hexStringToBytes(String hexString) {
        // Null or empty input returns null rather than an empty array.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Uppercasing lets lowercase digits match the uppercase table in charToByte.
        hexString = hexString.toUpperCase();
        // Two characters make one byte, and a trailing odd character is ignored: for example "abc"
        // gives one byte, 0xAB.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // High nibble shifted left 4, OR'd with low nibble: "7f" becomes "7F", then 7<<4 | 15
            // = 127. The byte cast keeps the low 8 bits, so "FF" becomes -1.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * 将char转换为byte @param c char
     *
     * @return byte
     */
    private byte charToByte(char c) {
        // The position in the table is the digit value, from 0 for '0' to 15 for 'F'.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public void onBackPressed() {
        // Back walks the WebView history first and finishes only when there is none. The flag is
        // reset so that the earlier page can replace a visible error view once it finishes
        // loading.
        if (mWebViews.canGoBack()) {
            isLoadingOk = true;
            mWebViews.goBack();
        } else {
            finish();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // The container is emptied before destroy, so the WebView is out of the view hierarchy
        // when it is torn down.
        ll_container.removeAllViews();
        mWebViews.setVisibility(View.GONE);
        mWebViews.destroy();
    }

    /**
     * 通过反射替换 WebView 的缩放按钮控制器，隐藏缩放按钮
     */
    private void setZoomControlGone(View view) {
        Class classType;
        Field field;
        try {
            classType = WebView.class;
            // Creates a ZoomButtonsController whose controls are hidden and writes it into
            // WebView's private mZoomButtonsController field, so the WebView uses the hidden
            // controls. Reflection failures are only printed.
            field = classType.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(view, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning false from shouldOverrideUrlLoading keeps links loading inside this WebView.
     * onReceivedError and onPageFinished switch between the WebView and netErrorView.
     */
    private class MyWebViewClient extends WebViewClient {

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            CXLog.d(TAG, "shouldOverrideUrlLoading");
            return false;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            CXLog.d(TAG, "onPageStarted");
        }

        public void onPageFinished(WebView view, String url) {
            CXLog.d(TAG, "onPageFinished");
            super.onPageFinished(view, url);
            // onPageFinished also fires after a failed load. The false flag keeps the error view
            // up in that case, and the check on visibility skips the work when the WebView is
            // already shown.
            if ((mWebViews.getVisibility() == View.GONE) && (isLoadingOk)) {
                mWebViews.setVisibility(View.VISIBLE);
                netErrorView.setVisibility(View.GONE);
            }
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            CXLog.e(TAG, "WebView Received Error: errorCode--", errorCode, " description: ", description);
            // Hides the page and shows the retry view. isLoadingOk stays false until a retry or
            // back press.
            mWebViews.setVisibility(View.GONE);
            netErrorView.setVisibility(View.VISIBLE);
            isLoadingOk = false;
        }

        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            CXLog.d(TAG, "doUpdateVisitedHistory===" + isReload);
        }
    }

    /**
     * Opens the download URL with ACTION_VIEW so that another app handles it. If no app accepts
     * the intent, the exception from startActivity is printed and nothing else happens.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            try {
                Uri outUri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.VIEW", outUri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getPageTag() {
        return "activity_base_web";
    }
}
