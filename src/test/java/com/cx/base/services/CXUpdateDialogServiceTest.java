/*
 * Drives the update check as a user would. check() starts CXUpdateDialogService, prompt() picks up
 * the activity it opened, and the test clicks the prompt's buttons. State passes between steps
 * through the updateCache preferences, which hold the server's answer (version code, forced flag,
 * download URL) and whether the package is ready to install; tests set or read those keys to reach
 * each branch. The last test runs the download service on its own and checks its notification and
 * installer intent.
 */
package com.cx.base.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.cx.base.R;
import com.cx.base.TestEnv;
import com.cx.base.ui.CXUpdateDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.Backend;

/**
 * The update check (CXUpdateDialogService started with isManstart), its prompt
 * (CXUpdateDialogActivity) and the forced update's way out to the app's main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CXUpdateDialogServiceTest {

    /**
     * This is the update check's endpoint, used to count the requests the service sends.
     */
    private static final String CHECK = "cnf.appservice.example/update/check/";
    private Application app;
    private ShadowApplication shadowApp;
    /**
     * These are the preferences the services use to cache the server's answer.
     */
    private SharedPreferences cache;

    @Before
    public void setUp() throws Exception {
        app = TestEnv.start();
        shadowApp = shadowOf(app);
        cache = app.getSharedPreferences("updateCache", 0);
    }

    /**
     * Starts the service as a manual check, with isManstart set.
     */
    private void check() {
        Robolectric.buildService(CXUpdateDialogService.class,
                new Intent(app, CXUpdateDialogService.class).putExtra("isManstart", true)).create().startCommand(0, 1);
    }

    /**
     * Takes the next started activity, asserts it is the prompt, and builds the prompt from that
     * intent so it sees the extras the service put in.
     */
    private CXUpdateDialogActivity prompt() {
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(CXUpdateDialogActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CXUpdateDialogActivity.class, started).setup().get();
    }

    @Test
    public void serverAnswerIsCachedThenAdvisedOnceADay() throws Exception {
        // This is the index of the request the test is about to cause.
        int asked = Backend.received(CHECK).size();
        check();
        TestEnv.until(() -> cache.getInt("onlineVersionCode", 0) == 2);
        // The request carries the app's version as ver, "1". The answer is cached as version 2,
        // not forced, with the APK's URL.
        assertEquals("1", Backend.received(CHECK).get(asked).get("ver"));
        assertFalse(cache.getBoolean("isforced", true));
        assertTrue(cache.getString("updataDownUrl", "").endsWith("com.jalmevel.magicbox.apk"));

        // The next start offers the cached version as an advice; "later" closes it for today.
        check();
        CXUpdateDialogActivity dialog = prompt();
        // An update that is not forced opens the prompt with updatetype 0.
        assertEquals(0, dialog.getIntent().getIntExtra("updatetype", -1));
        dialog.findViewById(R.id.umeng_update_id_cancel).performClick();
        assertTrue(dialog.isFinishing());

        // Cleared so a prompt from this third check cannot be confused with an older one.
        shadowApp.clearNextStartedActivities();
        check();
        // There is no prompt and no new request: after "later", the same day brings neither the
        // advice nor another server call, so the count stays at asked + 1.
        assertNull(shadowApp.getNextStartedActivity());
        assertEquals(asked + 1, Backend.received(CHECK).size());
    }

    @Test
    public void forcedUpdateDownloadsAndLeadsToTheMainScreenThenOffersTheInstall() throws Exception {
        // The cache is filled by hand with a forced update, so the prompt comes from the cached
        // answer.
        cache.edit().putInt("onlineVersionCode", 2).putBoolean("isforced", true)
                .putString("updataDownUrl", "http://cnf.appservice.example/update/apk/com.jalmevel.magicbox.apk").commit();
        check();
        CXUpdateDialogActivity dialog = prompt();
        // A forced prompt hides cancel, and onKeyDown returns true for back, consuming the key.
        assertEquals(View.GONE, dialog.findViewById(R.id.umeng_update_id_cancel).getVisibility());
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // Accepting starts the download service, then sends the user to the main screen with
        // needFinish set. The action com.cx.main resolves to HomeActivity, and a toast says the
        // download goes on in the background.
        dialog.findViewById(R.id.umeng_update_id_ok).performClick();
        assertEquals(CXUpdateApkService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        Intent main = shadowApp.getNextStartedActivity();
        assertEquals("com.cx.main", main.getAction());
        assertTrue(main.getBooleanExtra("needFinish", false));
        assertEquals("com.jalmevel.magicbox.ui.activity.HomeActivity",
                app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        assertEquals(app.getString(R.string.app_downing_background), ShadowToast.getTextOfLatestToast());

        // Once the package is downloaded, the prompt installs it through the FileProvider.
        cache.edit().putBoolean("isInstall", true).commit();
        check();
        dialog = prompt();
        // With isInstall set, the same button reads install.
        Button install = dialog.findViewById(R.id.umeng_update_id_ok);
        assertEquals(app.getString(R.string.install), install.getText().toString());
        File apk = new File(com.cx.tools.utils.CXStorageUtil.getHjCacheRootPath(app) + "换机精灵.apk");
        // The APK is created at the cache root under that name, so the click has a file to offer.
        assertTrue(apk.createNewFile());
        install.performClick();
        Intent installer = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The installer receives a content URI under the app's FileProvider authority, not a file
        // path.
        assertEquals("content", installer.getData().getScheme());
        assertEquals("com.jalmevel.magicbox.fileprovider", installer.getData().getAuthority());
    }

    @Test
    public void promptWithoutAnUpdateTypeCanStillBeLeft() {
        // Only a message is given, with no updatetype extra, and cancel must still close the
        // prompt.
        Intent intent = new Intent(app, CXUpdateDialogActivity.class).putExtra("contentmsg", "新版本");
        CXUpdateDialogActivity dialog = Robolectric.buildActivity(CXUpdateDialogActivity.class, intent).setup().get();
        dialog.findViewById(R.id.umeng_update_id_cancel).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void updateDownloadShowsItsProgressThenOpensTheInstaller() throws Exception {
        String dir = com.cx.tools.utils.CXStorageUtil.getHjCacheRootPath(app);
        File apk = new File(dir + "换机精灵.apk");
        // The service downloads to the temp path and ends at DOWNPATH; isInstall turning true
        // marks the end.
        Robolectric.buildService(CXUpdateApkService.class, new Intent(app, CXUpdateApkService.class)
                .putExtra("UPDATE_URL", "http://cnf.appservice.example/update/apk/com.jalmevel.magicbox.apk")
                .putExtra("DOWN_TEMP_PATH", dir + "com.jalmevel.magicbox_换机精灵.tmp")
                .putExtra("DOWNPATH", apk.getPath())).create().startCommand(0, 1);
        TestEnv.until(() -> cache.getBoolean("isInstall", false));

        // The file at DOWNPATH parses as a package whose version code is 2.
        assertEquals(2, app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).versionCode);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The finished notification, under id 1011, carries the done text and a channel that was
        // registered.
        Notification done = shadowOf(notifications).getNotification(1011);
        assertEquals(app.getString(R.string.downloadDone), done.tickerText.toString());
        assertNotNull(notifications.getNotificationChannel(done.getChannelId()));
        Intent installer = shadowApp.getNextStartedActivity();
        // The installer intent names the APK mime type and a content URI, and grants read access
        // to it.
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
