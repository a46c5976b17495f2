/*
 * Checks that the photo, music and app inventories the policy asks for end up as log files of
 * encrypted JSON lines. The test first sets the policy's cache flags and seeds a photo row, a song
 * row and an installed package. It then runs the images and music managers to the end of a scan
 * and initialises the installed-apk manager. Once the policy no longer needs any of the three
 * caches, it reads each log back through log, which decrypts every hex line with the same key set
 * on the managers.
 */
package com.cx.module.data.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.MediaStore;

import com.cx.base.CXApplication;
import com.cx.base.conf.PolicyCacheConfig;
import com.cx.base.fsystem.model.LoadCache;
import com.cx.module.data.DataTestEnv;
import com.cx.module.data.apk.ApkInstalledManager;
import com.cx.module.data.scan.ScanRequest;
import com.cx.tools.utils.CXAESUtil;
import com.cx.tools.utils.CXStorageUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The inventory logs that the policy's "loadCache" asks for: each record of photos, music and
 * installed apps is one line encrypted with the AES key that the app's start sets.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryLogTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Sixteen characters, set on both ImagesDataManager and CXApplication before any manager runs,
     * so that log can decrypt what they wrote.
     */
    private static final String KEY = "k3y0fth1sph0ne!!";

    /** The records of the one log named prefix-<time>.log, decrypted. */
    private List<JSONObject> log(String prefix) throws Exception {
        // The prefix goes into the regex as is, so "image" matches "image-1234.log" but not
        // "image.log" or "images-1.log"; the prefixes used here are plain words.
        File[] logs = CXStorageUtil.getDirDataLog(context).listFiles((dir, name) -> name.matches(prefix + "-\\d+\\.log"));
        // listFiles gives null when the folder is missing or unreadable, and a count other than
        // one means the log isn't there yet; null for both lets the caller's wait keep asking.
        if (logs == null || logs.length != 1) {
            return null;
        }
        List<JSONObject> records = new ArrayList<>();
        for (String line : Files.readAllLines(logs[0].toPath())) {
            // Only lines made wholly of upper-case hex digits are records; any other line, such as
            // an empty one, is skipped.
            if (line.matches("[0-9A-F]+")) {
                // Each record decrypts to one JSON object; a line that doesn't parse as JSON
                // throws and fails the test.
                records.add(new JSONObject(CXAESUtil.decrypt_cbc(KEY, line)));
            }
        }
        // A log with no hex lines gives an empty list, not null.
        return records;
    }

    @Test
    public void photoMusicAndAppRecordsAreWrittenOnceWithTheAppsAesKey() throws Exception {
        File root = DataTestEnv.phone();
        // The chained assignment gives both static keys the same value the helper decrypts with.
        ImagesDataManager.AESKEY = CXApplication.AESKEY = KEY;
        // The policy's "loadCache" part as the server hands it over. (A saved policy file can't
        // be had here: CXAESUtil ciphers it with AES/ECB and an IV, which the JVM refuses.)
        LoadCache loadCache = ReflectionHelpers.getField(PolicyCacheConfig.getInstance(context), "mLoadCache");
        // Setting image, music and app to 1 arms the three cache flags, so the later wait on
        // isNeedCache only passes once each one has been served.
        loadCache.json2Arr(new JSONObject().put("image", 1).put("music", 1).put("app", 1));
        // One photo in DCIM/Camera, so the first image record is expected to name the group
        // "Camera" with a count of 1.
        DataTestEnv.row(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                DataTestEnv.photo(new File(root, "DCIM/Camera/a.png"), true, 1, 0));
        // The assertions expect the title "song" from song.mp3 and the artist "A" from this row.
        DataTestEnv.row(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                DataTestEnv.file(new File(root, "Music/song.mp3"), 4096), "artist", "A");
        // A fake package whose source paths point at the storage root; it is installed through the
        // package manager shadow so that the apk manager lists it.
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.sourceDir = notes.applicationInfo.publicSourceDir = root.getAbsolutePath();
        shadowOf(context.getPackageManager()).installPackage(notes);

        for (BaseDataThreadManager<?> pass : new BaseDataThreadManager<?>[] {
                new ImagesDataManager(context, BusinessCenter.DataArea.SDCARD),
                new MusicDataManager(context, BusinessCenter.DataArea.SDCARD)}) {
            // Each manager's queue is set up before its scan is reported finished on the storage
            // root.
            pass.initDealQueue();
            pass.scanFinish(new ScanRequest(root.getAbsolutePath()));
        }
        // Apps are not scanned: the app log comes from this init, not from the loop above.
        ApkInstalledManager.getInstance(context).init();

        final PolicyCacheConfig policy = PolicyCacheConfig.getInstance(context);
        // Waits until none of the three types still needs caching.
        DataTestEnv.await(() -> !policy.isNeedCache("image") && !policy.isNeedCache("music") && !policy.isNeedCache("app"));
        // log returns null until exactly one "image-<digits>.log" exists, so this wait ends once
        // that file is in place.
        List<JSONObject> photos = DataTestEnv.await(() -> log("image"));
        assertEquals("Camera", photos.get(0).getString("groupName"));
        assertEquals(1, photos.get(0).getInt("groupCount"));
        List<JSONObject> music = DataTestEnv.await(() -> log("music"));
        assertEquals("song", music.get(0).getString("title"));
        assertEquals("A", music.get(0).getString("artist"));
        // The app log's prefix is "apk", not "app".
        List<JSONObject> apps = DataTestEnv.await(() -> log("apk"));
        // The log may list other installed packages as well, so the loop only needs the one
        // installed here to appear somewhere in it.
        boolean listed = false;
        for (JSONObject app : apps) {
            listed |= "com.example.notes".equals(app.getString("packageName"));
        }
        assertTrue(listed);
    }
}
