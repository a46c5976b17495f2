/*
 * Runs HttpUtil's uploads and downloads and HttpRequestUtil's form requests against FileHost, and
 * asserts on the callbacks collected in ends and progress. HttpUtil is a static singleton whose
 * downloader owns a worker pool. newRun clears the singleton so that the next HttpUtil.get()
 * starts empty, and endRun shuts the pool down; together they act as the app's process ending and
 * starting again. setUp calls newRun, and tearDown releases any held transfer, ends the pool and
 * then calls newRun, so no worker outlives its test. Download tests hold the host after 8192 bytes
 * to catch a transfer in progress, then poll with TestEnv.until.
 */
package com.yc.cbaselib.utils.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.cx.base.TestEnv;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import standin.FileHost;

/**
 * com.yc.cbaselib's transfers through HttpUtil against the stand-in file server: an upload that
 * comes back as a URL and downloads of it, a download paused and resumed, one taken up again by a
 * new run from the size it recorded, and HttpRequestUtil's form requests.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTransfersTest {

    /**
     * The upload's result URL is this prefix plus the file name, and downloads fetch from it.
     */
    private static final String FILES = "http://files.example/files/";
    private Application app;
    private File dir;
    /**
     * Download end codes and error codes share one list in arrival order, so a single list tells
     * success, EXIST or an error apart.
     */
    private final List<Integer> ends = new ArrayList<>();
    /**
     * The downloaded byte count from each progress callback; the last entry is the furthest the
     * transfer has reached.
     */
    private final List<Long> progress = new ArrayList<>();
    private final Downloader.OnFileResponse listener = new Downloader.OnFileResponse() {
        public void onFileDownloadStart(String url) {
        }

        public void onProgressChanged(String url, long downloadedBytes, long totalBytes) {
            progress.add(downloadedBytes);
        }

        public void onFileDownloadEnd(String url, int downloadCode, File storedFile) {
            ends.add(downloadCode);
        }

        public void onError(int errorCode) {
            ends.add(errorCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = TestEnv.start();
        newRun();
        dir = new File(app.getFilesDir(), "transfers");
        dir.mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        FileHost.release();
        endRun();
        newRun();
    }

    /** The app's process ends: the downloader's workers stop, a paused one too (it waits for ever). */
    private static void endRun() throws Exception {
        Field downloader = HttpUtil.class.getDeclaredField("mDownloader");
        downloader.setAccessible(true);
        Object running = downloader.get(HttpUtil.get());
        // A null downloader means nothing has been downloaded since the last newRun, so there is
        // no pool to stop.
        if (running == null) {
            return;
        }
        Field pool = HttpDownloader.class.getDeclaredField("m_ExecutorService");
        pool.setAccessible(true);
        ExecutorService workers = (ExecutorService) pool.get(running);
        // shutdownNow interrupts the workers, including one blocked while paused. The assert fails
        // if any worker outlasts ten seconds.
        workers.shutdownNow();
        assertTrue(workers.awaitTermination(10, TimeUnit.SECONDS));
    }

    /** A new run of the app: HttpUtil's downloader starts empty. */
    private static void newRun() throws Exception {
        Field single = HttpUtil.class.getDeclaredField("s_HttpUtil");
        single.setAccessible(true);
        single.set(null, null);
    }

    private long lastProgress() {
        // Returns 0 before any progress arrives, so a wait on at least 8192 keeps polling.
        return progress.isEmpty() ? 0 : progress.get(progress.size() - 1);
    }

    @Test
    public void uploadedFileComesBackAsAUrlAndDownloadsOnceThenExists() throws Exception {
        byte[] note = new byte[3000];
        // Each byte is its index cast to byte, so the content repeats every 256 bytes and a
        // shifted or cut-off copy fails the array compare.
        for (int i = 0; i < note.length; i++) {
            note[i] = (byte) i;
        }
        File file = new File(dir, "note.txt");
        Files.write(file.toPath(), note);
        List<List<String>> urls = new ArrayList<>();
        HttpUtil.get().upload("http://files.example/upload/", Collections.singletonList(file.getPath()),
                new HttpUtil.UploaderFileListListener() {
                    public void onError(int code) {
                    }

                    public void onUploadProgress(int progress) {
                    }

                    public void onUploadResult(List<String> result) {
                        urls.add(result);
                    }
                }, new Handler(Looper.getMainLooper()));
        TestEnv.until(() -> !urls.isEmpty());
        // The result list holds one URL for the one file sent, and the host stores exactly the
        // bytes uploaded under that name.
        assertEquals(Collections.singletonList(FILES + "note.txt"), urls.get(0));
        assertArrayEquals(note, FileHost.stored("note.txt"));

        File into = new File(app.getCacheDir(), "downloads");
        into.mkdirs();
        HttpUtil.get().download(FILES + "note.txt", into.getPath(), listener);
        TestEnv.until(() -> ends.size() == 1);
        assertEquals(Downloader.DOWNLOAD_SUCESS, (int) ends.get(0));
        assertArrayEquals(note, Files.readAllBytes(new File(into, "note.txt").toPath()));
        // No .dl record is left beside a finished download.
        assertFalse(new File(into, "note.txt.dl").exists());

        // Downloading the same URL into the same folder again ends with DOWNLOAD_EXIST instead of
        // fetching it.
        HttpUtil.get().download(FILES + "note.txt", into.getPath(), listener);
        TestEnv.until(() -> ends.size() == 2);
        assertEquals(Downloader.DOWNLOAD_EXIST, (int) ends.get(1));
    }

    @Test
    public void pausedDownloadWaitsResumesAndFinishes() throws Exception {
        File target = new File(dir, "sample.bin");
        FileHost.holdAfter("sample.bin", 8192);
        int id = HttpUtil.get().download(FILES + "sample.bin", target.getPath(), listener);
        TestEnv.until(() -> lastProgress() >= 8192);
        assertTrue(HttpUtil.get().pauseDownload(id));
        // A second pause on an already paused download returns false.
        assertFalse(HttpUtil.get().pauseDownload(id));
        FileHost.release();
        // After release the host would send the rest, so the sleep leaves time for a worker that
        // ignored the pause to finish; the asserts below rule that out.
        Thread.sleep(1200);
        TestEnv.until(() -> true);
        assertTrue(ends.isEmpty());
        assertFalse(target.exists());
        // The bytes received so far stay in the target name plus .temp, and the target itself does
        // not exist yet.
        assertTrue(new File(dir, "sample.bin.temp").exists());

        // Resuming by the same id carries the transfer on to DOWNLOAD_SUCESS with all of the
        // stored bytes.
        assertTrue(HttpUtil.get().resumeDownload(id));
        TestEnv.until(() -> !ends.isEmpty());
        assertEquals(Downloader.DOWNLOAD_SUCESS, (int) ends.get(0));
        assertArrayEquals(FileHost.stored("sample.bin"), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aSecondDownloadOfARunningUrlGetsItsIdAndOneWorkerFinishes() throws Exception {
        File target = new File(dir, "twice.bin");
        FileHost.holdAfter("sample.bin", 8192);
        int id = HttpUtil.get().download(FILES + "sample.bin", target.getPath(), listener);
        TestEnv.until(() -> lastProgress() >= 8192);
        // A second request for a URL that is already downloading returns the first request's id
        // and adds no worker: ends holds exactly one success.
        assertEquals(id, HttpUtil.get().download(FILES + "sample.bin", target.getPath(), listener));
        FileHost.release();
        TestEnv.until(() -> !ends.isEmpty());
        assertEquals(Collections.singletonList(Downloader.DOWNLOAD_SUCESS), ends);
        assertArrayEquals(FileHost.stored("sample.bin"), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void newRunTakesADownloadUpFromTheSizeItRecorded() throws Exception {
        File target = new File(dir, "again.bin");
        File record = new File(dir, "again.bin.dl");
        FileHost.holdAfter("sample.bin", 8192);
        int id = HttpUtil.get().download(FILES + "sample.bin", target.getPath(), listener);
        TestEnv.until(() -> lastProgress() >= 8192);
        HttpUtil.get().pauseDownload(id);
        FileHost.release();
        // With the transfer paused, shutting the pool down leaves behind the .dl record whose
        // first long is the byte count reached.
        endRun();
        // Callbacks posted by the ended run are flushed now, so they are not counted after the
        // clears below.
        ShadowLooper.idleMainLooper();
        long recorded;
        try (RandomAccessFile in = new RandomAccessFile(record, "r")) {
            recorded = in.readLong();
        }
        // The recorded size is at least 8192 because the hold point had been reached before the
        // pause.
        assertTrue(recorded >= 8192);

        newRun();
        progress.clear();
        ends.clear();
        HttpUtil.get().download(FILES + "sample.bin", target.getPath(), listener);
        TestEnv.until(() -> !ends.isEmpty());
        assertEquals(Downloader.DOWNLOAD_SUCESS, (int) ends.get(0));
        // The new run's first progress equals the recorded size, which shows it resumed from there
        // and not from 0.
        assertEquals(recorded, (long) progress.get(0));
        assertArrayEquals(FileHost.stored("sample.bin"), Files.readAllBytes(target.toPath()));
        // The record is deleted once the download completes.
        assertFalse(record.exists());
    }

    @Test
    public void uploadToAMissingEndpointReportsAnError() throws Exception {
        File file = new File(dir, "lost.txt");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        List<Integer> codes = new ArrayList<>();
        HttpUtil.get().upload("http://files.example/nowhere/", file.getPath(), new Uploader.UploaderListener() {
            public void onError(int errorCode) {
                codes.add(errorCode);
            }

            public void onUploadProgress(int progress) {
            }

            public void onUploadResult(String result) {
                codes.add(0);
            }
        }, new Handler(Looper.getMainLooper()));
        TestEnv.until(() -> !codes.isEmpty());
        // A missing endpoint reports error code -1 and never calls onUploadResult.
        assertEquals(Collections.singletonList(-1), codes);
    }

    @Test
    public void formRequestsSendTheirParametersAndTellFailures() throws Exception {
        HttpRequestUtil http = new HttpRequestUtil();
        Map<String, String> params = new HashMap<>();
        params.put("location", "30.26,120.13");
        // Without a callback, post and get return the response body directly; result.location in
        // the answer carries the sent coordinates, with lat first and lng second in the parameter.
        String posted = http.post("http://api.map.baidu.com/geocoder/v2/", params);
        assertEquals(120.13, new JSONObject(posted).getJSONObject("result").getJSONObject("location").getDouble("lng"), 0);
        params.put("location", "22.53,113.93");
        String got = http.get("http://api.map.baidu.com/geocoder/v2/", params);
        assertEquals(22.53, new JSONObject(got).getJSONObject("result").getJSONObject("location").getDouble("lat"), 0);

        List<String> answers = new ArrayList<>();
        // With a callback, post reports its result through it, and a failure arrives as code -1
        // with a message carrying the HTTP status 404.
        http.post("http://files.example/nowhere/", params, (hash, code, response) -> {
            answers.add(code + " " + response);
            return 0;
        });
        TestEnv.until(() -> !answers.isEmpty());
        assertEquals("-1 fail code : 404", answers.get(0));
    }
}
