package com.jalmevel.magicbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import cn.belmenix.DbManager2;

import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.config.Settings2;
import com.jalmevel.magicbox.ui.activity.HomeActivity;
import com.jalmevel.magicbox.ui.fragment.SearchResultFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app as the launcher starts it. Robolectric makes a new App for each test but keeps the
 * statics of the app's classes, so the config singleton that App.onCreate made, and the database
 * that DbManager2 keeps open by name, are made afresh on this test's files: each test starts as a
 * new user.
 */
public final class StartEnv {

    private StartEnv() {
    }

    public static Settings2 newUser() throws Exception {
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field databases = DbManager2.class.getDeclaredField("instances");
        databases.setAccessible(true);
        ((Map<?, ?>) databases.get(null)).clear();
        return DataManager.getInstance().getConfig();
    }

    /** HomeActivity started with the given code extra (null: from the launcher), past the 2 s splash. */
    public static ActivityController<HomeActivity> home(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        if (code != null) intent.putExtra("code", code);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return home;
    }

    /** The fragment in front of the home container. */
    public static Fragment front(HomeActivity home) {
        Fragment front = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) front = f;
        }
        return front;
    }

    /** The page that a search result fragment shows. */
    public static String urlOf(Fragment searchResult) {
        assertTrue(searchResult instanceof SearchResultFragment);
        return shadowOf((WebView) searchResult.getView()).getLastLoadedUrl();
    }

    /** Makes the local time now hh:mm (and a few seconds) by the default time zone; returns the old zone. */
    public static TimeZone clock(int hour, int minute) {
        TimeZone old = TimeZone.getDefault();
        long utc = System.currentTimeMillis() % 86400000L;
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + minute) * 60000L + 5000 - utc), "test"));
        return old;
    }
}
