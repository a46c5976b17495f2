package com.cx.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the app's start does before com.cx.base's jobs run (App.onCreate: the application context
 * and xUtils), and a fresh process for each test: Robolectric gives each test a new Application
 * but keeps the statics of the app's own classes and libraries, so the singletons that hold the
 * first context (and the FileProvider's folders) are cleared.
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
    };

    private TestEnv() {
    }

    public static Application start() throws Exception {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        CXApplication.mAppContext = app;
        x.Ext.init(app);
        shadowOf(app).clearStartedServices();  // App's own AppService is not the test's
        return app;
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
