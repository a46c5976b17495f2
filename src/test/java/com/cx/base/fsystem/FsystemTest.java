/*
 * Exercises the storage and file helpers against Robolectric's file system, with external storage
 * mounted before every test. Storage figures come from ShadowStatFs, and pictures and app lists go
 * through files under the app's own folders. The root test starts a real su process on the
 * machine. The app-list test depends on order: it writes each device's file and waits for it
 * before loading everything back.
 */
package com.cx.base.fsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.cx.base.TestEnv;
import com.cx.tools.utils.CXStorageUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * com.cx.base's file-system helpers: storage sizes and the cache folder, pictures kept by Java
 * serialization, each old device's list of apps merged into one, and commands run as root.
 */
@RunWith(RobolectricTestRunner.class)
public class FsystemTest {

    /**
     * Set fresh by TestEnv.start before each test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestEnv.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds one app record in the shape OldInstalledAppManager reads, keyed by that class's own
     * name and version constants.
     */
    private static JSONObject appRecord(String name, int version) throws Exception {
        return new JSONObject().put(OldInstalledAppManager.KEY_APP_NAME, name).put(OldInstalledAppManager.KEY_APP_VERSION, version);
    }

    @Test
    public void storageTellsFreeSpaceAboveTenMegabytesAndKeepsItsCacheFolder() {
        File root = Environment.getExternalStorageDirectory();
        // With 4096-byte blocks, 5000 free blocks give 20,480,000 bytes, which the first method
        // reports unchanged.
        ShadowStatFs.registerStats(root, 10000, 5000, 5000);
        assertEquals(5000L * 4096, StorageHelper.getStorageAvaiableSize(app));
        assertEquals(10000L * 4096, StorageHelper.getTotalStorageSize(app));
        // With only 100 free blocks, 409,600 bytes, getStorageAvaiableSize answers 0 while
        // getStorageAvaiableSize2 still gives the raw figure.
        ShadowStatFs.registerStats(root, 10000, 100, 100);
        assertEquals(0, StorageHelper.getStorageAvaiableSize(app));
        assertEquals(100L * 4096, StorageHelper.getStorageAvaiableSize2(app));
        assertTrue(StorageHelper.isExternalStorageAvailable());
        // The cache path ends in the huanji folder, and the call leaves that folder created.
        String cache = StorageHelper.getStorageCachePath(app);
        assertTrue(cache.endsWith("/huanji/"));
        assertTrue(new File(cache).isDirectory());
    }

    @Test
    public void picturesSurviveBeingKeptInAFile() throws Exception {
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        HashMap<String, Bitmap> icons = new HashMap<>();
        icons.put("com.example.notes", red);
        String path = new File(app.getFilesDir(), SerializableUtil.SERIALIZABLE_FILENAME).getPath();
        // The map is written and read back through the same path, so both directions of the Bitmap
        // serialization are covered; the width and one pixel's colour show the picture came back
        // whole.
        SerializableUtil.writeHashMap(path, icons);
        Bitmap back = SerializableUtil.readHashMap(path).get("com.example.notes");
        assertEquals(4, back.getWidth());
        assertEquals(Color.RED, back.getPixel(1, 1));
    }

    @Test
    public void appsOfEachOldDeviceAreKeptAndReadBackTogether() throws Exception {
        new OldInstalledAppManager(app, "1001").asynRegreshOldAppFile(new JSONArray()
                .put(appRecord("微信", 1)).put(appRecord("QQ", 2)));
        File first = CXStorageUtil.getOldInstallFile(app, "1001");
        // Waiting for the first file keeps the second 1001 write from overlapping the first.
        TestEnv.until(first::exists);
        new OldInstalledAppManager(app, "1001").asynRegreshOldAppFile(new JSONArray().put(appRecord("QQ", 3)));
        // AsyncTask runs one task after another, so the 2002 file comes after this update
        new OldInstalledAppManager(app, "2002").asynRegreshOldAppFile(new JSONArray().put(appRecord("便签", 5)));
        TestEnv.until(() -> CXStorageUtil.getOldInstallFile(app, "2002").exists());

        // Built without a device id, the manager loads every device's file; the callback's Boolean
        // only signals that loading ended.
        OldInstalledAppManager all = new OldInstalledAppManager(app);
        List<Boolean> finished = new ArrayList<>();
        all.asynLoadOldInstall(finished::add);
        TestEnv.until(() -> !finished.isEmpty());
        // 微信 is still expected although the second 1001 write held only QQ. So a refresh keeps the
        // device's earlier records, and QQ's version moves from 2 to 3.
        assertEquals(new TreeSet<>(Arrays.asList("微信", "QQ", "便签")), new TreeSet<>(all.getAllOldAppMap().keySet()));
        assertEquals(3, all.getAllOldAppMap().get("QQ").getInt(OldInstalledAppManager.KEY_APP_VERSION));
    }

    /** Runs the machine's su (CI runs as root); one that waits for a password fails the test at the time limit. */
    @Test(timeout = 20000)
    public void commandRunsInARootShell() throws Exception {
        assertFalse(RootHelper.isRoot());
        File made = new File(app.getFilesDir(), "by-root");
        Process root = RootHelper.getRoot(300);
        assertNotNull(root);
        RootHelper.excCommand(root, "touch " + made.getPath());
        // The file is checked only after closeRoot, which the test relies on to let the shell
        // finish the touch command.
        RootHelper.closeRoot(root);
        assertTrue(made.exists());
    }

    @Test
    public void fileHelpersHandleNamesWithoutDotsPlainFilesAndSeveralLinks() throws Exception {
        File dir = new File(app.getFilesDir(), "names");
        File taken = new File(dir, "notes");
        dir.mkdirs();
        assertTrue(taken.createNewFile());
        // A name already taken gets the suffix _0, and both helper classes must give the same
        // answer.
        assertEquals("notes_0", FileSystemManager.buildFileName(dir.getPath(), "notes"));
        assertEquals("notes_0", com.cx.tools.utils.CXFileHelper.buildFileName(dir.getPath(), "notes"));

        // A plain file, not a folder, is deleted, and the call returns 0.
        assertEquals(0, FileSystemManager.deleteFiles(taken.getPath()));
        assertFalse(taken.exists());

        String page = "<img src=\"a.png\" alt=\"x\"><a href=\"/b.html\">b</a>";
        // The relative href /b.html is joined to the base folder as /sd/www/b.html.
        assertEquals("<img src=\"/sd/www\" alt=\"x\"><a href=\"/sd/www/b.html\">b</a>",
                FileSystemManager.transToAbsolutePath(page, "/sd/www"));
    }
}
