package com.cx.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.cx.base.TestEnv;
import com.cx.base.http.NetRequestParamsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The device id (CXDidUtil), kept in the preferences and in two files on external storage so that
 * it outlives a data wipe, and the common request parameters built around it.
 */
@RunWith(RobolectricTestRunner.class)
public class CXDidUtilTest {

    @Test
    public void deviceIdIsKeptOutsideTheAppDataAndSentWithTheCommonParams() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = TestEnv.start();
        String did = CXDidUtil.getInstance().getDid(app);
        assertTrue(did.startsWith("{\"manufacturer\":"));
        String name = CXDigestUtils.encode(app.getPackageName(), "MD5");
        File kept = new File(Environment.getExternalStorageDirectory() + "/system/settings", name);
        assertEquals(did, new String(Files.readAllBytes(kept.toPath()), "UTF-8"));

        // App data wiped: the next process reads the id back from external storage.
        app.getSharedPreferences(CXPreferencesHelper.SPName, 0).edit().clear().commit();
        TestEnv.start();
        assertEquals(did, CXDidUtil.getInstance().getDid(app));

        Map<String, String> params = NetRequestParamsUtil.addRecParams(new HashMap<String, String>(), app);
        assertEquals(CXDigestUtils.encode(did, "MD5"), params.get("device_id"));
        assertEquals(app.getPackageName(), params.get("pkg"));
        assertEquals("1", params.get("ver"));
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        assertEquals(screen.heightPixels + "X" + screen.widthPixels, params.get("resolution"));
    }
}
