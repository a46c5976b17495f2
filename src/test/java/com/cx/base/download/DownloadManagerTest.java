/*
 * Runs DownloadManager against an HTTP backend at the APK base URL and records every state and
 * failure code its registered listener receives. setUp resets statics through TestEnv.start,
 * mounts external storage and registers 1000 free blocks. The tests then change the write
 * permission and the free blocks to steer which failure occurs. Downloads finish on other threads,
 * so results are awaited with TestEnv.until.
 */
package com.cx.base.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.cx.base.TestEnv;
import com.cx.base.model.BaseFileModel;
import com.cx.tools.utils.CXStorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * APK downloads (DownloadManager, DownloadTask, the downloads database) against the stand-in
 * backend, their install through ApkHelper and the failure codes the listeners receive.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private static final String APK = "http://bs.appservice.example/predownload/apk/";
    private Application app;
    private ShadowApplication shadowApp;
    private DownloadManager manager;
    private final List<Integer> failures = new ArrayList<>();
    private final List<Integer> states = new ArrayList<>();
    private final DownloadManager.DownloadHandleListener listener = new DownloadManager.DownloadHandleListener() {
        public void onDownloadCase(int state, BaseFileModel model, DownloadTask<? extends BaseFileModel> task) {
            states.add(state);
        }

        public void onUpdateProgress(int progress, long downloadSize, BaseFileModel model) {
        }

        public boolean onDownloadFinish(BaseFileModel model) {
            return false;
        }

        public void onDownloadFailed(int code, BaseFileModel model) {
            failures.add(code);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = TestEnv.start();
        shadowApp = shadowOf(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        freeSpace(1000);
        manager = DownloadManager.getInstance(app);
        manager.registDownHandleListener(listener);
    }

    private void freeSpace(int blocks) {
        // Registers 1000 total blocks with the given number free and available; freeSpace(0)
        // leaves no room at all.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, blocks, blocks);
    }

    private DownloadTask<BaseFileModel> task(String pkg, String url) {
        // The package name passed here is what getTaskByKey and the stored database row are
        // matched against later.
        BaseFileModel model = new BaseFileModel(url, pkg, "便签", 3);
        return new DownloadTask<>(model, CXStorageUtil.getDirDownload(app) + File.separator);
    }

    @Test
    public void apkIsDownloadedKeptInstalledThenClearedOnceTheSystemInstallsIt() throws Exception {
        shadowApp.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadTask<BaseFileModel> task = task("com.example.notes", APK + "com.example.notes.apk");
        manager.addTask(task);
        TestEnv.until(() -> states.contains(DownloadManager.DownloadListener.DOWNLOAD_STATE_FINISH));

        File apk = new File(task.getFilePath());
        // A versionCode read back from the archive shows that a real APK file was written, not an
        // empty one.
        assertEquals(3, app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).versionCode);
        BaseFileModel stored = DownloadDbOpenHelper.DownloadDbHelper.getInstance(app).queryAll().get(0).getModel();
        assertEquals("com.example.notes", stored.packageName);
        assertTrue(stored.createTime > 0);
        // The installer intent is started off the test thread, so the test polls with peek and
        // takes the intent only once it is there.
        TestEnv.until(() -> shadowApp.peekNextStartedActivity() != null);
        Intent installer = shadowApp.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The APK is handed to the installer through the FileProvider authority rather than as a
        // raw file path.
        assertEquals("com.jalmevel.magicbox.fileprovider", installer.getData().getAuthority());

        // The package-added broadcast for this package triggers cleanup: the file is deleted, the
        // task is dropped and the database row is removed.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        TestEnv.until(() -> !apk.exists());
        assertNull(manager.getTaskByKey("com.example.notes"));
        assertTrue(DownloadDbOpenHelper.DownloadDbHelper.getInstance(app).queryAll().isEmpty());

        ApkHelper.getInstance(app).uninstallAppByPackageName("com.example.notes", false);
        TestEnv.until(() -> shadowApp.peekNextStartedActivity() != null);
        Intent uninstall = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());
        // openApp is expected to return true for the app's own package.
        assertTrue(ApkHelper.getInstance(app).openApp(app.getPackageName()));
    }

    @Test
    public void failureCodesTellMissingPermissionMissingFileAndMissingSpaceApart() throws Exception {
        // Write permission is not granted yet, so this failure arrives without waiting and
        // failures.get(0) can be read at once.
        manager.addTask(task("com.example.notes", APK + "com.example.notes.apk"));
        assertEquals(DownloadManager.DownloadListener.FAILED_CODE_PERMISSION_DENIED, (int) failures.get(0));

        shadowApp.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The backend has no file for this package, so the failure is SOURCE_NOT_FIND and the task
        // is removed afterwards.
        manager.addTask(task("com.example.gone", APK + "com.example.gone.apk"));
        TestEnv.until(() -> failures.size() == 2);
        assertEquals(DownloadManager.DownloadListener.FAILED_CODE_SOURCE_NOT_FIND, (int) failures.get(1));
        TestEnv.until(() -> manager.getTaskByKey("com.example.gone") == null);

        // With zero free blocks, the next download fails with SPACE_SCANTILY even though
        // permission is now granted.
        freeSpace(0);
        manager.addTask(task("com.example.lost", APK + "com.example.lost.apk"));
        TestEnv.until(() -> failures.size() == 3);
        assertEquals(DownloadManager.DownloadListener.FAILED_CODE_SPACE_SCANTILY, (int) failures.get(2));
    }
}
