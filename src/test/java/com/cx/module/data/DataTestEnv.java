package com.cx.module.data;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.cx.base.CXApplication;
import com.cx.base.conf.PolicyCacheConfig;
import com.cx.module.data.apk.ApkAnalysisManager;
import com.cx.module.data.apk.ApkDbOpenHelper;
import com.cx.module.data.apk.ApkGameNetworkDataProxy;
import com.cx.module.data.apk.ApkInstalledManager;
import com.cx.module.data.apk.ApkNetworkDataProxy;
import com.cx.module.data.apk.ApkTidyRecommendNetworkProxy;
import com.cx.module.data.apk.ApkUninstallManager;
import com.cx.module.data.doc.DocDbOpenHelper;
import com.cx.module.data.media.AlbumDbDao;
import com.cx.module.data.media.AlbumFeatureManager;
import com.cx.module.data.scan.FileScanManager;
import com.cx.tools.ToolsTestEnv;
import com.cx.tools.check.img.ImgSimilarCache;
import com.cx.tools.utils.CXVolleyHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * What the data jobs find on a phone: mounted storage with the media provider, files and their
 * media rows; and a wait for what a job posts to the main thread.
 */
public final class DataTestEnv {

    private DataTestEnv() {
    }

    /**
     * The data layer's singletons, which keep the first context they are given, while each test runs
     * in an application of its own.
     */
    private static final Object[][] SINGLETONS = {
            {FileScanManager.class, "_instance"}, {DocDbOpenHelper.DocDbHelper.class, "instance"},
            {ApkDbOpenHelper.ApkDbHelper.class, "instance"}, {AlbumDbDao.class, "_instance"},
            {AlbumFeatureManager.class, "_instance"}, {ImgSimilarCache.class, "instance"},
            {ApkAnalysisManager.class, "instance"}, {ApkInstalledManager.class, "instance"},
            {ApkUninstallManager.class, "instance"}, {ApkNetworkDataProxy.class, "_instance"},
            {ApkGameNetworkDataProxy.class, "instance"}, {ApkTidyRecommendNetworkProxy.class, "instance"},
            {PolicyCacheConfig.class, "sInstance"}, {CXVolleyHelper.class, "helper"},
    };

    /**
     * A fresh phone: mounted external storage, the media provider, no data-layer singleton left
     * from an earlier test, and the application context that App.onCreate hands to CXApplication;
     * returns the storage root.
     */
    public static File phone() {
        for (Object[] singleton : SINGLETONS) {
            ReflectionHelpers.setStaticField((Class<?>) singleton[0], (String) singleton[1], null);
        }
        CXApplication.mAppContext = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreStandIn.install();
        return Environment.getExternalStorageDirectory();
    }

    /**
     * An 8 x 8 PNG, the size that the photo fingerprints work at, light on the left half (or the
     * top half) and dark on the rest, with light noise from seed so that two such photos differ in
     * bytes but look alike; trailing bytes fill the file up to length, as a camera's metadata does.
     */
    public static File photo(File file, boolean leftLight, long seed, int length) throws IOException {
        Random noise = new Random(seed);
        int[] pixels = new int[64];
        for (int i = 0; i < pixels.length; i++) {
            int grey = (leftLight ? i % 8 < 4 : i < 32) ? 230 : 20;
            pixels[i] = 0xff000000 | (grey + noise.nextInt(16)) << 16 | (grey + noise.nextInt(16)) << 8 | grey + noise.nextInt(16);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(Math.max(length, out.length()));
        }
        return file;
    }

    /** A file of length bytes. */
    public static File file(File file, int length) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
        return file;
    }

    /** The media row of file in the table of uri, with the extra columns given as name, value, ... */
    public static long row(Context context, Uri uri, File file, Object... extra) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        for (int i = 0; i < extra.length; i += 2) {
            values.put((String) extra[i], String.valueOf(extra[i + 1]));
        }
        return Long.parseLong(context.getContentResolver().insert(uri, values).getLastPathSegment());
    }

    /** Runs the main looper until answer is neither null nor false (at most 30 s). */
    public static <T> T await(Callable<T> answer) throws Exception {
        return ToolsTestEnv.await(() -> {
            T value = answer.call();
            return Boolean.FALSE.equals(value) ? null : value;
        });
    }
}
