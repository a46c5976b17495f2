/*
 * Drives ApMan, PackageUtil and PermissionCheckUtil against Robolectric's shadow system services
 * and asserts on what those shadows record. The Wi-Fi test goes from a disabled radio through
 * adding, re-enabling and removing configured networks. The install tests read the intents started
 * on a shadow activity. The front-app test layers usage stats over a running task list to show
 * which source getTopRunningTasks prefers, and the last test flips the usage-stats app op for the
 * app's own package.
 */
package com.jalmevel.magicbox.util;

import static android.os.Looper.getMainLooper;
import static com.cx.base.TestEnv.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.system.Os;

import com.jalmevel.magicbox.ui.activity.FirstActivity;
import com.jalmevel.magicbox.util.permission.PermissionCheckUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/** The private space's device tools that nothing calls yet: Wi-Fi, APK install, the app in front. */
@RunWith(RobolectricTestRunner.class)
public class DeviceToolsTest {

    /**
     * The MIME type that both APK view intents must carry.
     */
    private static final String APK = "application/vnd.android.package-archive";

    @Test
    public void wifiIsSwitchedOnAndANetworkAddedOnceThenRemovedByItsQuotedName() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts disabled, so the assertion after connectAp shows that the call itself
        // turned it on.
        wifi.setWifiEnabled(false);
        ApMan ap = new ApMan(app);

        assertTrue(ap.connectAp("Home", "secret"));
        assertTrue(wifi.isWifiEnabled());
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        assertEquals(1, networks.size());
        WifiConfiguration home = networks.get(0);
        // The SSID and the key are stored wrapped in double quotes, and that quoted form is also
        // what removeWifi is given below.
        assertEquals("\"Home\"", home.SSID);
        assertEquals("\"secret\"", home.preSharedKey);
        assertTrue(home.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // Checks through the shadow that the network was actually enabled, not merely added.
        assertTrue(shadowOf(wifi).isNetworkEnabled(home.networkId));
        // a known network is enabled again, not added twice
        assertTrue(ap.connectWifi("Home", "other"));
        // The count stays at one even though a different key was passed for the same name.
        assertEquals(1, wifi.getConfiguredNetworks().size());

        // A second name, so that removing one network by its quoted name can be seen to leave the
        // other one in place.
        ap.connectWifi("Office", "x");
        ap.removeWifi("\"Home\"");
        networks = wifi.getConfiguredNetworks();
        assertEquals(1, networks.size());
        assertEquals("\"Office\"", networks.get(0).SSID);
        ap.removeAllWifi();
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        ap.closeWifi();
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void apkIsHandedToTheInstallerThroughTheAppsFileProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty file is enough here, because only the started intent is checked and never the
        // APK's contents.
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/magicbox/magicbox.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());

        assertTrue(PackageUtil.install(activity, apk.getPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
        // The data must be a content uri under the app's provider authority, and the read grant
        // flag lets the receiving installer open that uri.
        assertEquals("com.jalmevel.magicbox.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void silentInstallReportsFailureAndTheDefaultAppIsAskedForApks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // this app may not run pm: the listener hears false on the handler's thread
        Boolean[] result = {null};
        // The result is held in a null-initialised Boolean, so null means nothing has been heard
        // yet; the answer comes later, so the test polls with until instead of asserting straight
        // after the call.
        PackageUtil.installSilent(activity, "/data/local/tmp/none.apk", new Handler(getMainLooper()),
                new PackageUtil.OnAppInstallListener() {
                    public void onInstallResult() {
                    }

                    public void onInstallStart() {
                    }

                    public void onInstallComplete(boolean installed) {
                        result[0] = installed;
                    }
                });
        until(() -> result[0] != null);
        assertFalse(result[0]);

        // clearDefaultAndSet must start an APK view intent and must also leave FirstActivity's
        // enabled state as it was.
        PackageUtil.clearDefaultAndSet(activity, FirstActivity.class);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(APK, view.getType());
        assertTrue(view.hasCategory(Intent.CATEGORY_DEFAULT));
        // the component is left as its manifest says
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, activity.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(activity, FirstActivity.class)));

        // The receiver is called directly with a bare package-added intent; its only effect
        // checked here is its first log line under the nested-class tag, which must be the action
        // name.
        new PackageUtil.AppInstallReceiver().onReceive(activity, new Intent(Intent.ACTION_PACKAGE_ADDED));
        assertEquals(Intent.ACTION_PACKAGE_ADDED, ShadowLog.getLogsForTag("PackageUtil$AppInstallReceiver").get(0).msg);
    }

    @Test
    public void appInFrontIsTheLatestBroughtToFrontElseTheRunningTask() {
        Context app = RuntimeEnvironment.getApplication();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Every usage timestamp below is an offset from this moment: one hour back, then 3, 2 and
        // 1 seconds back.
        long now = System.currentTimeMillis();
        PermissionCheckUtil check = new PermissionCheckUtil();

        // nothing used: the running task's app
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.maps", "com.example.maps.Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        assertEquals("com.example.maps", check.getTopRunningTasks());
        // nothing in the last 20 s: the last day
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                used("com.example.notes", now - 3600000, UsageEvents.Event.MOVE_TO_FOREGROUND));
        // 3600000 ms is one hour, which is well past 20 s but still within a day, so the daily
        // stats supply notes over the running task.
        assertEquals("com.example.notes", check.getTopRunningTasks());
        // the newest brought to front, not the ones sent back before or after it
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                used("com.example.clock", now - 3000, UsageEvents.Event.MOVE_TO_BACKGROUND));
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                used("com.example.music", now - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND));
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                used("com.example.mail", now - 1000, UsageEvents.Event.MOVE_TO_BACKGROUND));
        // Within the last 3 s, clock and mail were last sent to the background while music, 2 s
        // ago, came to the front, so music wins even though mail's record is newer.
        assertEquals("com.example.music", check.getTopRunningTasks());
    }

    @Test
    public void usageAccessFollowsItsAppOp() {
        PermissionCheckUtil check = new PermissionCheckUtil();
        // MODE_IGNORED is set first and then MODE_ALLOWED, so the result is shown to follow the op
        // in both directions.
        usageMode(AppOpsManager.MODE_IGNORED);
        assertFalse(check.hasUSAGEPermission());
        usageMode(AppOpsManager.MODE_ALLOWED);
        assertTrue(check.hasUSAGEPermission());
    }

    /** Sets the app op for the process's uid (Robolectric's Os.getuid is the host's, not Process.myUid). */
    private static void usageMode(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Os.getuid(), app.getPackageName(), mode);
    }

    /**
     * Builds one package's stats with its first, last and last-used times all set to the same
     * instant, so each record sits at exactly that moment.
     */
    private static UsageStats used(String pkg, long time, int lastEvent) {
        UsageStats stats = UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(time)
                .setLastTimeStamp(time).setLastTimeUsed(time).build();
        // The last event type is written straight into the field, and the front-app test relies on
        // it to tell MOVE_TO_FOREGROUND records from MOVE_TO_BACKGROUND ones.
        stats.mLastEvent = lastEvent;
        return stats;
    }
}
