package com.cx.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.android.volley.RequestQueue;
import com.cx.tools.fsystem.UserParam;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.x;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the app's start does before com.cx.base's jobs run (App.onCreate: the application context
 * and xUtils), and a fresh process for each test: Robolectric gives each test a new Application
 * but keeps the statics of the app's own classes and libraries, so the singletons that hold the
 * first context (and the FileProvider's folders) are cleared, and what earlier tests left running
 * is stopped.
 */
public final class TestEnv {

    private static final String[][] SINGLETONS = {
            {"com.cx.base.utils.CXPreferVisitor", "sInstance"},
            {"com.cx.base.utils.CXNetWorkUtilies", "curUtil"},
            {"com.cx.tools.utils.CXVolleyHelper", "helper"},
            {"com.cx.base.http.VolleyHelper", "helper"},
            {"com.cx.base.download.DownloadManager", "instance"},
            {"com.cx.base.download.ApkHelper", "instance"},
            {"com.cx.base.download.DownloadDbOpenHelper$DownloadDbHelper", "instance"},
            {"com.cx.base.utils.CXDidUtil", "instance"},
            {"com.cx.base.utils.CXDataReport", "sIsInit"},
            {"com.jalmevel.magicbox.util.CXVolleyHelper", "helper"},
            {"com.cx.module.data.scan.FileScanManager", "_instance"},
            {"com.cx.module.data.doc.DocDbOpenHelper$DocDbHelper", "instance"},
            {"com.cx.module.data.apk.ApkDbOpenHelper$ApkDbHelper", "instance"},
            {"com.cx.module.data.media.AlbumDbDao", "_instance"},
            {"com.cx.module.data.media.AlbumFeatureManager", "_instance"},
            {"com.cx.tools.check.img.ImgSimilarCache", "instance"},
            {"com.cx.module.data.apk.ApkAnalysisManager", "instance"},
            {"com.cx.module.data.apk.ApkInstalledManager", "instance"},
            {"com.cx.module.data.apk.ApkUninstallManager", "instance"},
            {"com.cx.module.data.apk.ApkNetworkDataProxy", "_instance"},
            {"com.cx.module.data.apk.ApkGameNetworkDataProxy", "instance"},
            {"com.cx.module.data.apk.ApkTidyRecommendNetworkProxy", "instance"},
            {"com.cx.base.conf.PolicyCacheConfig", "sInstance"},
    };

    private TestEnv() {
    }

    public static Application start() throws Exception {
        fresh();
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        CXApplication.mAppContext = app;
        x.Ext.init(app);
        shadowOf(app).clearStartedServices();  // App's own AppService is not the test's
        return app;
    }

    /**
     * The statics as a new process has them, whatever ran before: no singleton holding an earlier
     * test's context; no request of an earlier test still waiting for its answer (its callback
     * would run in this test, e.g. a policy update setting the check levels); no device activated;
     * and this test's own external storage (Robolectric makes its folder when first asked, so a
     * thread left from the test before may have made it in that test's folder).
     */
    public static void fresh() throws Exception {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            Object helper = field.get(null);
            if (singleton[1].equals("helper") && helper != null) {
                RequestQueue queue = ReflectionHelpers.getField(helper, "mRequestQueue");
                if (queue != null) {
                    queue.cancelAll(request -> true);
                    queue.stop();
                }
            }
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        UserParam.userId = null;
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().createIfNotExists("external-cache"));
    }

    /** Runs the main looper until the condition holds; answers and callbacks come on other threads. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
