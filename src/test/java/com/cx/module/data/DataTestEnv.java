package com.cx.module.data;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.cx.base.CXApplication;
import com.cx.base.TestEnv;
import com.cx.tools.ToolsTestEnv;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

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
     * A fresh phone: mounted external storage, the media provider, nothing left from an earlier
     * test (TestEnv.fresh: the data layer's singletons keep the first context they are given,
     * while each test runs in an application of its own), and the application context that
     * App.onCreate hands to CXApplication; returns the storage root.
     */
    public static File phone() throws Exception {
        TestEnv.fresh();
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
