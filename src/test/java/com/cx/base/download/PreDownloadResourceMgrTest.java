/*
 * Checks the pre-download flow end to end on a Wi-Fi connection. startRequestRes sends one request
 * to the list endpoint, and the two apps offered come back as download tasks in the shared
 * DownloadManager. Storage is mounted, the write permission is granted and Wi-Fi is connected
 * before startRequestRes runs, so the request and the downloads both see them.
 */
package com.cx.base.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.cx.base.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Map;

import standin.Backend;

/**
 * The server-driven pre-download: the phone's apps and device go to the pre-download list, and
 * the apps offered become silent download tasks; those for Wi-Fi start at once on Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class PreDownloadResourceMgrTest {

    private static final String LIST = "bs.appservice.example/predownload/list/";

    @Test
    public void offeredAppsBecomeSilentDownloadsAndWifiOnesStartOnWifi() throws Exception {
        Application app = TestEnv.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Requests recorded by earlier tests stay in the list, so the count taken here is the
        // index of the request this test causes.
        int asked = Backend.received(LIST).size();

        new PreDownloadResourceMgr(app).startRequestRes();
        DownloadManager manager = DownloadManager.getInstance(app);
        // There is one task per offered app. The request's parameters are read only after both
        // tasks appear, once the answer has been handled.
        TestEnv.until(() -> manager.getAllTasks().size() == 2);
        Map<String, String> request = Backend.received(LIST).get(asked);
        assertEquals("true", request.get("iswifi"));
        assertFalse(request.get("device_id").isEmpty());
        assertEquals(app.getPackageName(), request.get("pkg"));

        DownloadTask<?> notes = manager.getTaskByKey("com.example.notes");
        DownloadTask<?> weather = manager.getTaskByKey("com.example.weather");
        // Both tasks are silent: neither is visible, whatever its network rule.
        assertFalse(notes.isVisible());
        assertFalse(weather.isVisible());
        // Only notes is expected to run to the end and leave its file on disk; weather is created
        // but stays in the pause state.
        TestEnv.until(() -> notes.getState() == DownloadManager.DownloadListener.DOWNLOAD_STATE_FINISH);
        assertTrue(new File(notes.getFilePath()).exists());
        assertEquals(DownloadManager.DownloadListener.DOWNLOAD_STATE_PAUSE, weather.getState());
    }
}
