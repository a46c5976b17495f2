/*
 * Covers the start from the Application through HomeActivity: what App sets up before any activity
 * exists, the 2-second splash and where it leads, and which fragment fronts the home screen.
 * newUser() resets the saved config between starts, and front() picks the last visible fragment.
 * The main looper is advanced by hand, so the splash timing is checked to the millisecond.
 */
package com.jalmevel.magicbox.ui.activity;

import static android.os.Looper.getMainLooper;
import static com.jalmevel.magicbox.StartEnv.front;
import static com.jalmevel.magicbox.StartEnv.home;
import static com.jalmevel.magicbox.StartEnv.newUser;
import static com.cx.base.TestEnv.until;
import static com.jalmevel.magicbox.StartEnv.urlOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cx.base.CXApplication;
import com.cx.base.utils.CXPreferencesHelper;
import com.cx.module.data.center.BusinessCenter;
import com.cx.module.data.center.ImagesDataManager;
import com.jalmevel.magicbox.service.AppService;
import com.jalmevel.magicbox.ui.fragment.HomeSearchInBottomFragment;
import com.jalmevel.magicbox.ui.fragment.HomeSearchInMiddleFragment;
import com.jalmevel.magicbox.ui.fragment.SplashFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: App as the manifest names it, then HomeActivity from the launcher or with a code. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The page that the lightning code loads in the search result fragment.
     */
    private static final String HOT_SEARCH = "https://www.baidu.com/s?wd=今日热点";

    @Test
    public void newUserStartsThroughTheSplashIntoThePrivateSpace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(16, CXApplication.AESKEY.length());  // from the key of assets/cx_sdk.cer
        // Both classes must hold the same key for data one encrypts to be readable by the other.
        assertEquals(CXApplication.AESKEY, ImagesDataManager.AESKEY);
        assertNotNull(BusinessCenter.getDataManager(app, BusinessCenter.DataArea.SDCARD, ImagesDataManager.class));
        // App starts AppService on its own before any activity exists.
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The album key is saved after start rather than at once, so until() polls for a non-empty
        // value.
        until(() -> !CXPreferencesHelper.readString(app, "key_private_album_key", "").isEmpty());

        newUser();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(front(home) instanceof SplashFragment);
        // At 1900 ms the splash is still showing and nothing has started; the next 100 ms crosses
        // the 2 s mark.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // no safety code yet, so no search home: the private space opens (its first-run wizard)
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("com.jalmevel.magicbox.ui.activity.PrivateActivity", next.getComponent().getClassName());
        // Home finishes itself once it hands off to the private space.
        assertTrue(home.isFinishing());
    }

    @Test
    public void aHomeScreenClosedDuringTheSplashOpensNothingLater() throws Exception {
        newUser();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Destroyed at 1000 ms, halfway through the splash; idling 2 s more shows that the pending
        // jump never fires.
        home.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void searchHomeFollowsTheHomeStyle() throws Exception {
        newUser().setAllInitOptionsDone(true);
        // With no home style set the search box sits in the middle; style 1 puts it at the bottom.
        assertTrue(front(home(null).get()) instanceof HomeSearchInMiddleFragment);
        newUser().setAllInitOptionsDone(true).setHomeStyle(1);
        assertTrue(front(home(null).get()) instanceof HomeSearchInBottomFragment);
    }

    @Test
    public void lightningShowsTheHotSearchAtOnceAlsoThroughANewIntent() throws Exception {
        newUser().setAllInitOptionsDone(true);
        Intent lightning = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("code", "lightning");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, lightning).setup().get();
        // The lightning code skips the splash entirely.
        assertNull(home.findFragment(SplashFragment.class));
        assertEquals(HOT_SEARCH, urlOf(front(home)));

        ActivityController<HomeActivity> running = home(null);
        // A lightning intent sent to a home already running must switch it to the hot search too;
        // idle() lets the posted fragment change run.
        running.newIntent(lightning);
        shadowOf(getMainLooper()).idle();
        assertEquals(HOT_SEARCH, urlOf(front(running.get())));
    }
}
