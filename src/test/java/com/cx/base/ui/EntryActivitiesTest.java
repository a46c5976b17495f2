/*
 * Opens two entry screens with Robolectric and checks what the user sees and where they are sent.
 * The browser test calls the WebView client's error and page-finished callbacks by hand to switch
 * between the error panel and the page. The shortcut test installs a launcher activity for
 * com.cx.huanji so the trampoline has a target to resolve, and it counts data-report requests to
 * find the one it caused.
 */
package com.cx.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cx.base.R;
import com.cx.base.TestEnv;
import com.cx.base.utils.CXDataReport;
import com.cx.tools.utils.SplashJumpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import standin.Backend;

/**
 * com.cx.base's own screens: the in-app browser (BaseWebActivity) and the launcher shortcut's
 * trampoline (ShortCutBaseActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class EntryActivitiesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestEnv.start();
    }

    @Test
    public void webPageShowsTitleAndUrlOffersRetryAfterAnErrorAndGoesBack() {
        String url = "http://bs.appservice.example/help/faq.html";
        // The title and URL arrive as extras: the title fills the header, and the URL is loaded at
        // once with JavaScript enabled.
        Intent intent = new Intent(app, BaseWebActivity.class).putExtra(BaseWebActivity.TITLE, "常见问题")
                .putExtra(BaseWebActivity.URL, url);
        BaseWebActivity page = Robolectric.buildActivity(BaseWebActivity.class, intent).setup().get();
        assertEquals("常见问题", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        WebView web = page.findViewById(R.id.wv_web);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        View error = page.findViewById(R.id.ll_net_error);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the error hides the page and shows the error
        // panel.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // Retry reloads the same URL, and the panel stays up until onPageFinished swaps the views
        // back.
        page.findViewById(R.id.tryAgain).performClick();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        // The back icon closes the screen.
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void shortcutIsCountedThenOpensTheAppItNames() throws Exception {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // com.cx.huanji is installed with one launcher activity, which the shortcut's intent must
        // resolve to.
        PackageInfo huanji = new PackageInfo();
        huanji.packageName = "com.cx.huanji";
        packages.installPackage(huanji);
        ComponentName launcher = new ComponentName("com.cx.huanji", "com.cx.huanji.MainActivity");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);
        // Reporting is set up before the shortcut opens, and the count taken next marks where this
        // test's report will sit.
        CXDataReport.init(app);
        String report = "tj0.appservice.example/datareport/";
        int reported = Backend.received(report).size();

        // The byte extra 1 chooses which app the shortcut opens; here it leads to com.cx.huanji.
        Intent shortcut = new Intent(app, ShortCutBaseActivity.class).putExtra("ShortcutUtil", (byte) 1);
        ShortCutBaseActivity trampoline = Robolectric.buildActivity(ShortCutBaseActivity.class, shortcut).create().get();
        // The app is started with tohuanji set to SplashJumpUtil.DIRCION_Full_HUANJI and jump
        // source 100, and then the trampoline finishes itself.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(launcher, opened.getComponent());
        assertEquals(SplashJumpUtil.DIRCION_Full_HUANJI, opened.getIntExtra("tohuanji", 0));
        assertEquals(100, opened.getIntExtra(SplashJumpUtil.INTEN_JUMPSOURCE, 0));
        assertTrue(trampoline.isFinishing());
        // The report goes out asynchronously; Backend.received is wrapped so the condition throws
        // only unchecked exceptions.
        TestEnv.until(() -> {
            try {
                return Backend.received(report).size() > reported;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The report names its source as TimesPhoto_LaunHuanJiApp and carries a non-empty package.
        assertEquals("TimesPhoto_LaunHuanJiApp", Backend.received(report).get(reported).get("source"));
        assertFalse(Backend.received(report).get(reported).get("pkg").isEmpty());
    }
}
