/*
 * Exercises the installed-app and APK-file data layer on Robolectric. Installed packages and the
 * package info of APK files are registered through ShadowPackageManager, and ApkAnalysisService is
 * bound within the process. Each test starts with DataTestEnv.phone() so the singletons begin
 * fresh. It then runs inits, scans or server requests, waits on the main looper, and checks the
 * lists the managers hold.
 */
package com.cx.module.data.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.util.SparseArray;

import com.cx.module.data.DataTestEnv;
import com.cx.module.data.apk.ApkAnalysisService;
import com.cx.module.data.apk.ApkGameNetworkDataProxy;
import com.cx.module.data.apk.ApkInstalledManager;
import com.cx.module.data.apk.ApkNetworkUtil;
import com.cx.module.data.apk.ApkTidyRecommendNetworkProxy;
import com.cx.module.data.apk.ApkUninstallManager;
import com.cx.module.data.model.ApkModel;
import com.cx.module.data.model.ApkModelGroup;
import com.cx.module.data.scan.FileScanManager;
import com.cx.module.data.scan.ScanRequest;

import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

import standin.AppCatalogue;
import standin.Backend;

/**
 * Installed apps and APK files: the inventory with its package receiver, APK files found by the
 * scan and read by ApkAnalysisService, uninstalling, and what the app server answers about them.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkDataTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's package manager; archive and install register package data
     * through it.
     */
    private final ShadowPackageManager packages = shadowOf(context.getPackageManager());
    /**
     * The storage root from DataTestEnv.phone(), set only by the tests that put APK files on it.
     */
    private File root;

    /** An APK file: a zip with a manifest, which the package manager reads as pkg at version. */
    private File archive(File file, String pkg, int version, String cert) throws Exception {
        file.getParentFile().mkdirs();
        // The zip's manifest entry holds only the package name. What the package manager reports
        // for the file comes from setPackageArchiveInfo below.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(pkg.getBytes());
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = version;
        info.versionName = version + ".0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Both source paths point at the written file, so the package's APK is a real file on
        // disk.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = file.getAbsolutePath();
        if (cert != null) {
            // With a null cert the package carries no signatures.
            info.signatures = new Signature[] {new Signature(cert)};
        }
        packages.setPackageArchiveInfo(file.getAbsolutePath(), info);
        return file;
    }

    /** Installs pkg from an APK file under data/app; system apps carry FLAG_SYSTEM. */
    private void install(String pkg, int version, String cert, boolean system) throws Exception {
        // Reading the info back from the archive gives the installed package the same name,
        // version and signature as its APK file. Only the flags are then set.
        File apk = archive(new File(context.getDataDir(), "app/" + pkg + ".apk"), pkg, version, cert);
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        packages.installPackage(info);
    }

    /** The system binds ApkAnalysisService in this process, as the manifest declares it. */
    private void analysisService() {
        // Maps a bind to ApkAnalysisService onto the binder of a service created here, so binding
        // within this process returns that binder.
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, ApkAnalysisService.class),
                Robolectric.setupService(ApkAnalysisService.class).onBind(null));
    }

    private static Set<String> pkgs(List<ApkModel> models) {
        Set<String> pkgs = new HashSet<>();
        // Copies the names while holding the list's monitor, so a writer that synchronizes on the
        // same list cannot change it during the loop.
        synchronized (models) {
            for (ApkModel model : models) {
                pkgs.add(model.getPackageName());
            }
        }
        return pkgs;
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    public void installedAppsFollowPackageBroadcasts() throws Exception {
        DataTestEnv.phone();
        install("com.example.notes", 4, "0a0b0c0d", false);
        install("com.example.chess", 3, "deadbeef", false);
        install("com.example.dialer", 1, null, true);
        ApkInstalledManager apps = ApkInstalledManager.getInstance(context);
        // Only the three packages installed above are present when init runs; the first asserts
        // are checked against them.
        apps.init();

        assertTrue(pkgs(apps.getInstalleds()).containsAll(set("com.example.notes", "com.example.chess")));
        // The FLAG_SYSTEM app appears only in the system list.
        assertFalse(pkgs(apps.getInstalleds()).contains("com.example.dialer"));
        assertTrue(pkgs(apps.getSysInstalleds()).contains("com.example.dialer"));
        for (ApkModel app : apps.getInstalleds()) {
            if (app.getPackageName().equals("com.example.notes")) {
                // The expected value is the one the manager derives from the cert passed to
                // install above.
                assertEquals("3521535150", app.getSignmd5());
                assertTrue(app.isInstalled());
            }
        }

        install("com.example.reader", 2, null, false);
        // The package manager changes first and the broadcast follows, as on a phone. Idling the
        // main looper delivers both broadcasts before the checks.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.reader")));
        packages.removePackage("com.example.chess");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chess")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(apps.checkIsInstallByPkg("com.example.reader"));
        assertFalse(apps.checkIsInstallByPkg("com.example.chess"));
    }

    @Test
    public void apkFilesFoundByTheScanAreSortedAgainstInstalledAppsAndUninstalled() throws Exception {
        root = DataTestEnv.phone();
        install("com.example.notes", 4, "0a0b0c0d", false);
        analysisService();
        File dir = new File(root, "Download");
        // Version 3 of a package installed at version 4.
        File old = archive(new File(dir, "notes-3.apk"), "com.example.notes", 3, null);
        archive(new File(dir, "reader.apk"), "com.example.reader", 2, null);
        // A second file with the same package and version as reader.apk, differing only in name.
        archive(new File(dir, "reader copy.apk"), "com.example.reader", 2, null);
        ApkInstalledManager.getInstance(context).init();
        final ApkDataManager apks = new ApkDataManager(context, BusinessCenter.DataArea.SDCARD);

        // Scans only the Download folder and passes what it finds to this one data manager. The
        // await runs the main looper until isDealFinish returns true.
        FileScanManager.getInstance(context).scan(new ScanRequest(dir.getAbsolutePath()),
                new HashSet<AbstractDataManager<?>>(Collections.singleton(apks)));
        DataTestEnv.await(() -> apks.isDealFinish());

        ApkUninstallManager uninstalled = ApkUninstallManager.getInstance(context);
        // reader is not installed, so it is listed once despite its two files. The older notes
        // file shows up as the first garbage entry.
        assertEquals(set("com.example.reader"), pkgs(uninstalled.getUnInstalleds()));
        assertEquals(old.getAbsolutePath(), uninstalled.getGarbages().get(0).getPath());
        SparseArray<List<ApkModel>> tidy = apks.getTidyItems();
        // Tidy items by key: the notes package under 10, reader under 12, and exactly one entry
        // under 14.
        assertEquals(set("com.example.notes"), pkgs(tidy.get(10)));
        assertEquals(set("com.example.reader"), pkgs(tidy.get(12)));
        assertEquals(1, tidy.get(14).size());

        // 100 zero bytes with no archive info registered, which putFile deletes.
        File broken = DataTestEnv.file(new File(dir, "broken.apk"), 100);
        apks.putFile(broken.getAbsolutePath());
        assertFalse(broken.exists());

        Activity screen = Robolectric.setupActivity(Activity.class);
        // Uninstalling from the garbage entry starts ACTION_DELETE for its package rather than for
        // the file path.
        ApkDataManager.unInstallApk(screen, uninstalled.getGarbages().get(0));
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.notes"), uninstall.getData());
    }

    @Test
    public void appServerNamesUpgradesUnofficialCopiesGamesAndCategories() throws Exception {
        DataTestEnv.phone();
        install("com.example.notes", 4, "0a0b0c0d", false);
        install("com.example.chess", 3, "deadbeef", false);

        // The results arrive on the main looper after this call; the await below polls until the
        // upgradable and game lists both fill.
        new ApkDataManager(context, BusinessCenter.DataArea.SDCARD).initAppInfo();
        final ApkInstalledManager installed = ApkInstalledManager.getInstance(context);
        final List<ApkModel> games = ApkGameNetworkDataProxy.getInstance(context).getGameDatas();
        DataTestEnv.await(() -> !installed.getUpgradables().isEmpty() && !games.isEmpty());
        assertEquals(set("com.example.notes"), pkgs(installed.getUpgradables()));
        // Version 5 comes from the server's answer and is newer than the installed 4.
        assertEquals(5, installed.getUpgradables().get(0).getNewVersionCode());
        assertEquals(set("com.example.chess"), pkgs(installed.getUnOfficals()));
        assertEquals(set("com.example.chess"), pkgs(games));
        // storage_files is a JSON array; the first path is checked.
        assertEquals("chess/saves", games.get(0).storage_files.getString(0));

        final ApkUninstallManager uninstalled = ApkUninstallManager.getInstance(context);
        uninstalled.requestGroup();
        // An empty list is turned into null so that the await keeps waiting.
        List<ApkModelGroup> groups = DataTestEnv.await(() -> uninstalled.getGroupData().isEmpty() ? null : uninstalled.getGroupData());
        assertEquals("效率", groups.get(0).getGroupName());
        assertEquals(set("com.example.notes"), pkgs(groups.get(0).getAppModes()));
        assertEquals(set("com.example.chess"), pkgs(groups.get(1).getAppModes()));
    }

    @Test
    public void appServerRecommendsAppsAndTakesReports() throws Exception {
        root = DataTestEnv.phone();
        install("com.example.notes", 4, "0a0b0c0d", false);
        analysisService();
        File reader = archive(new File(root, "Download/reader.apk"), "com.example.reader", 2, null);
        ApkInstalledManager.getInstance(context).init();
        ApkUninstallManager.getInstance(context).init();
        final ApkDataManager apks = new ApkDataManager(context, BusinessCenter.DataArea.SDCARD);
        // putFile runs on a thread of its own while the await polls the uninstalled list on the
        // main looper.
        new Thread(() -> apks.putFile(reader.getAbsolutePath())).start();
        final List<ApkModel> waiting = ApkUninstallManager.getInstance(context).getUnInstalleds();
        DataTestEnv.await(() -> !waiting.isEmpty());

        ApkTidyRecommendNetworkProxy tidy = ApkTidyRecommendNetworkProxy.getInstance(context);
        tidy.requestRecommend();
        assertEquals(set("com.example.chess", "com.example.maps"),
                pkgs(DataTestEnv.await(() -> tidy.getRecommendDatas().isEmpty() ? null : tidy.getRecommendDatas())));

        ApkNetworkUtil server = new ApkNetworkUtil(context);
        final List<ApkModelGroup> install = new ArrayList<>();
        // onError does nothing, so only a successful answer moves the wait below forward.
        ApkNetworkUtil.IDataApkInstallResponse installListener = new ApkNetworkUtil.IDataApkInstallResponse() {
            public void onDataRespones(List<ApkModelGroup> list, List<ApkModel> sourceData) {
                install.addAll(list);
            }

            public void onError(VolleyError error, List<ApkModel> sourceData) {
            }
        };
        final List<ApkModel> downloads = new ArrayList<>();
        ApkNetworkUtil.IResponseRecommendListener downloadListener = list -> downloads.addAll(list);
        final List<ApkModel> books = new ArrayList<>();
        ApkNetworkUtil.IResponseDocRecommendListener bookListener = list -> books.addAll(list);
        server.register(installListener);
        server.register(downloadListener);
        server.register(bookListener);
        // Packages of an earlier phone, keyed by package name, each with empty details.
        HashMap<String, JSONObject> oldPhone = new HashMap<>();
        oldPhone.put("com.example.maps", new JSONObject());
        List<ApkModel> here = ApkInstalledManager.getInstance(context).getInstalleds();
        // Asks for install recommendations from the old phone's apps, the installed apps and the
        // uninstalled APK files. The answer is two groups, checked in order below.
        server.requestApkInstallRecommend(oldPhone, here, waiting);
        server.requestDownloadRecommend(here, Collections.emptyList());
        server.requestDocRecommend(here);
        DataTestEnv.await(() -> install.size() == 2 && !downloads.isEmpty() && !books.isEmpty());
        assertEquals(set("com.example.reader"), pkgs(install.get(0).getAppModes()));
        assertEquals(set("com.example.maps"), pkgs(install.get(1).getAppModes()));
        assertTrue(pkgs(downloads).containsAll(set("com.example.reader", "com.example.maps")));
        assertEquals(set("com.example.reader"), pkgs(books));

        // The counts are taken first, so the checks below look only at the request these calls
        // add, found at the index equal to the old count.
        int pushes = Backend.received(AppCatalogue.APP + "downloadpush/").size();
        int fails = Backend.received(AppCatalogue.APP + "installfail/").size();
        server.downLoadPush(waiting.get(0));
        server.installFaildReport("com.example.reader");
        DataTestEnv.await(() -> Backend.received(AppCatalogue.APP + "downloadpush/").size() == pushes + 1
                && Backend.received(AppCatalogue.APP + "installfail/").size() == fails + 1);
        assertEquals("com.example.reader", Backend.received(AppCatalogue.APP + "downloadpush/").get(pushes).get("pkg"));
        assertEquals("com.example.reader", Backend.received(AppCatalogue.APP + "installfail/").get(fails).get("pkg"));
    }
}
