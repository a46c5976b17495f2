/*
 * Writes log files into the directories that CXStorageUtil returns, runs ClientLog.cycleCheck, and
 * opens the resulting zip with java.util.zip to compare the text of each entry. The user id is
 * cleared before each test, so the device counts as not activated and cycleCheck only zips the
 * logs, without uploading them. The read helper turns a zip into a map from entry name to UTF-8
 * text.
 */
package com.cx.tools.logupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cx.tools.fsystem.UserParam;
import com.cx.tools.utils.CXStorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ClientLog.cycleCheck zips the real log files of each package directory through CXZipUtil, and
 * reads the industry log state it keeps in the tag file through ParamsFileWriter.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientLogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void notActivated() {
        UserParam.userId = null;
    }

    @Test
    public void operateLogsAreZippedAndRemovedKeepingEarlierZippedLogs() throws IOException {
        File logDir = CXStorageUtil.getDirLog(context);
        logDir.mkdirs();
        // The log file name is a run of digits, and each line has the form
        // number;event;1;json-object.
        write(new File(logDir, "20240101090000.log"), "1;appinfo;1;{}");
        write(new File(logDir, "20240101100000.log"), "2;click;1;{\"a\":1}");

        new ClientLog(context).cycleCheck();

        File zip = new File(logDir, LogUPConfig.ZIP_OPERATE);
        // After zipping, the source logs are deleted, and their text lives on only inside the zip.
        assertFalse(new File(logDir, "20240101090000.log").exists());
        assertFalse(new File(logDir, "20240101100000.log").exists());
        HashMap<String, String> entries = read(zip);
        assertEquals("1;appinfo;1;{}", entries.get("20240101090000.log"));
        assertEquals("2;click;1;{\"a\":1}", entries.get("20240101100000.log"));

        // The device is not activated, so the zip stays for a later upload and the next cycle
        // adds the new log to it.
        write(new File(logDir, "20240102090000.log"), "3;show;1;{}");
        // The zip from the first cycle is still in place, so this cycle must add to it instead of
        // replacing it.
        new ClientLog(context).cycleCheck();
        entries = read(zip);
        // Three entries means the two logs zipped earlier were kept next to the new one.
        assertEquals(3, entries.size());
        assertEquals("3;show;1;{}", entries.get("20240102090000.log"));
    }

    @Test
    public void industryLogsAreZippedOnlyOnceTheirStateSaysSo() throws IOException {
        File cacheDir = CXStorageUtil.getDirDataLog(context);
        File log = new File(cacheDir, "a.cache");
        write(log, "industry");
        ClientLog clientLog = new ClientLog(context);

        // Before any state has been recorded for the industry type, cycleCheck leaves the cache
        // log alone and creates no zip.
        clientLog.cycleCheck();
        assertTrue(log.exists());
        assertFalse(new File(cacheDir, LogUPConfig.ZIP_INDUSTRY).exists());

        // Records the industry state for this app's own package, in the tag file that
        // ParamsFileWriter maintains.
        clientLog.refreshState(LogUPConfig.LOG_TYPE_INDUSTRY, context.getPackageName());
        clientLog.cycleCheck();
        assertFalse(log.exists());
        // The entry is named after the source file, and the source file was deleted once it was
        // added.
        assertEquals("industry", read(new File(cacheDir, LogUPConfig.ZIP_INDUSTRY)).get("a.cache"));
    }

    /**
     * No parent directory is created here, so callers must make sure the directory exists first.
     */
    private static void write(File file, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static HashMap<String, String> read(File zip) throws IOException {
        HashMap<String, String> entries = new HashMap<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            // Copies each entry into memory 1024 bytes at a time, until read returns -1.
            for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = zipFile.getInputStream(entry)) {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1)
                        out.write(buffer, 0, len);
                }
                entries.put(entry.getName(), out.toString("UTF-8"));
            }
        }
        return entries;
    }
}
