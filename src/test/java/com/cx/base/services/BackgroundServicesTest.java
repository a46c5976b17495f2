/*
 * Starts three background services under Robolectric and checks what they leave behind: requests
 * recorded per endpoint, files in the data-log folder, a local broadcast and stored preferences.
 * Each test builds its own service through a ServiceController and drives it by hand. The location
 * test advances the main looper itself, so the broadcast and the later self-stop are delivered
 * when the looper is idled.
 */
package com.cx.base.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.cx.base.CXApplication;
import com.cx.base.TestEnv;
import com.cx.base.utils.CXDataReport;
import com.cx.tools.logupload.LogUPConfig;
import com.cx.tools.utils.CXStorageUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Backend;

/**
 * com.cx.base's background services: the periodic work of CXActService, the log service that a
 * recorded statistic starts, and the one location fix of CXLocationServiceUnable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackgroundServicesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestEnv.start();
    }

    @Test
    public void periodicWorkAsksForTheAlbumKeyActivationAndPolicies() throws Exception {
        // These are the three endpoints the periodic work must reach: the album key, the SDK
        // activation and the policy version check.
        String[] endpoints = {"yun.cloudphoto.example/cloud/api/V1.0/photo/gesture/getprikey/",
                "au.appservice.example/sdkactivate/", "cnf.appservice.example/detect/version/"};
        // Counts taken before the start let each wait look for a request from this run, not one
        // left by an earlier test.
        int[] before = new int[endpoints.length];
        for (int i = 0; i < endpoints.length; i++) {
            before[i] = Backend.received(endpoints[i]).size();
        }
        ServiceController<CXActService> service = Robolectric.buildService(CXActService.class).create().startCommand(0, 1);
        for (int i = 0; i < endpoints.length; i++) {
            String endpoint = endpoints[i];
            int asked = before[i];
            // Each endpoint is awaited in turn, and the order of arrival does not matter because
            // each wait only needs that endpoint's count to grow. Backend.received is wrapped so
            // the condition throws only unchecked exceptions.
            TestEnv.until(() -> {
                try {
                    return Backend.received(endpoint).size() > asked;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        // Destroying the service runs its onDestroy before the next test starts.
        service.destroy();
    }

    @Test
    public void recordedStatisticIsWrittenThenZippedByTheLogService() throws Exception {
        // The AES key is set before CXDataReport.init and before any record is written.
        CXApplication.AESKEY = "0123456789abcdef";
        CXDataReport.init(app);
        CXDataReport.recordLoveCreate(app, new JSONObject("{\"photos\":3}"));
        // Recording starts CXLogService asynchronously, so the test waits for the start request
        // before reading it.
        TestEnv.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CXLogService.class.getName(), started.getComponent().getClassName());
        // The log type travels as a byte extra, 1 for this statistic.
        assertEquals(1, started.getByteExtra("log_type", (byte) 0));
        File dir = CXStorageUtil.getDirDataLog(app);
        // The record lands as exactly one file, love_c-…log, in the data-log folder.
        File[] logs = dir.listFiles((d, name) -> name.startsWith("love_c-") && name.endsWith(".log"));
        assertEquals(1, logs.length);

        // The service is built from the very intent the report sent, so it sees the same log type.
        ServiceController<CXLogService> service = Robolectric.buildService(CXLogService.class, started).create().startCommand(0, 1);
        // The log file vanishing and the industry zip appearing show that the service packed the
        // log into the zip.
        TestEnv.until(() -> !logs[0].exists());
        assertTrue(new File(dir, LogUPConfig.ZIP_INDUSTRY).exists());
        service.destroy();
    }

    @Test
    public void locationFixIsStoredAndBroadcastThenTheServiceStops() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        List<Location> heard = new ArrayList<>();
        // Every location carried by the broadcast is collected, so deliveries can be counted.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getParcelableExtra(CXLocationServiceUnable.LOCATION_BROADCAST_P));
            }
        }, new IntentFilter(CXLocationServiceUnable.LOCATION_BROADCAST));
        ServiceController<CXLocationServiceUnable> service =
                Robolectric.buildService(CXLocationServiceUnable.class).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling the main looper delivers the fix to the service and then its broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        SharedPreferences stored = app.getSharedPreferences(CXLocationServiceUnable.LOCATION_PREF, 0);
        // The fix is kept as strings: the latitude as "31.23" and the provider as "gps".
        assertEquals("31.23", stored.getString(CXLocationServiceUnable.LATITUDE, ""));
        assertEquals("gps", stored.getString(CXLocationServiceUnable.PROVIDER, ""));

        // Right after the fix the service is still running; after ten seconds of looper time it
        // has stopped itself.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
