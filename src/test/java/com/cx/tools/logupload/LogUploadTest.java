/*
 * Drives logging, activation and log upload end to end against Backend. Backend lists the
 * parameters of every request it has received for a ToolsService endpoint. Before each test the
 * user id is cleared so the device starts out not activated, upload is switched on, Wi-Fi is faked
 * and storage permission is granted. Because work finishes off the test thread, the tests pass
 * await a supplier that returns null until the condition holds. Request counts are read before
 * acting, so each comparison concerns only the requests made during that test.
 */
package com.cx.tools.logupload;

import static com.cx.tools.ToolsTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Build;

import com.cx.tools.ToolsTestEnv;
import com.cx.tools.activation.ClientActivation;
import com.cx.tools.fsystem.UserParam;
import com.cx.tools.loglocal.CXLogHelper;
import com.cx.tools.loglocal.CXMyLog;
import com.cx.tools.utils.CXStorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import standin.ToolsService;
import standin.Backend;

/**
 * Events are logged to files on the device; the logs are zipped and uploaded, but only once the
 * device is activated, which the activation server grants.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void onWifi() {
        UserParam.userId = null;
        CXLogHelper.NEED_UPLOAD_LOG = true;
        ToolsTestEnv.wifi(context);
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void forgetUser() {
        UserParam.userId = null;
    }

    @Test
    public void eventsAreLoggedAndUploadedOnlyOnceTheDeviceIsActivated() throws Exception {
        CXMyLog.init(context);
        CXMyLog.debugKeyValues("tel-check-result", new String[]{"result"}, new String[]{"true"});
        CXMyLog.debugInt("photos", 2);
        File[] logs = CXStorageUtil.getDirLog(context).listFiles();
        assertEquals(1, logs.length);
        List<String> lines = Files.readAllLines(logs[0].toPath(), StandardCharsets.UTF_8);
        // The appinfo line carries the package name inside its JSON object.
        assertTrue(lines.get(0).matches("\\d+;appinfo;1;\\{.*\"pkg\":\"com.jalmevel.magicbox\".*"));
        assertTrue(lines.get(1).matches("\\d+;tel-check-result;1;\\{\"result\":\"true\"\\}"));
        // debugInt stores its value under the key "num".
        assertTrue(lines.get(2).matches("\\d+;photos;1;\\{\"num\":2\\}"));

        int uploads = Backend.received(ToolsService.LOG_UPLOAD).size();
        // The first call with no user id leads to activation, and the test then waits for a user
        // id to appear.
        CXLogHelper.startLogUpload(context);
        String userId = await(() -> UserParam.userId);
        Map<String, String> activation = last(ToolsService.ACTIVATE);
        assertEquals("com.jalmevel.magicbox", activation.get("pkg"));
        assertFalse(activation.get("uuid").isEmpty());
        // The activation request reports the SDK level as a decimal string.
        assertEquals("" + Build.VERSION.SDK_INT, activation.get("sdk"));
        // Until then nothing was zipped or sent.
        assertTrue(logs[0].exists());
        assertEquals(uploads, Backend.received(ToolsService.LOG_UPLOAD).size());

        // With the device now activated, a second call zips the log and uploads it.
        CXLogHelper.startLogUpload(context);
        // the upload task deletes the zip, then marks its state
        await(() -> Backend.received(ToolsService.LOG_UPLOAD).size() > uploads
                && !new File(CXStorageUtil.getDirLog(context), LogUPConfig.ZIP_OPERATE).exists()
                && "3".equals(state(context.getPackageName() + LogUPConfig.KEY_SUFFIX_FOR_OPERATE)) ? true : null);
        assertFalse(logs[0].exists());
        Map<String, String> upload = last(ToolsService.LOG_UPLOAD);
        // The upload request carries the user id from activation and "zip" as its cf value.
        assertEquals(userId, upload.get("usr"));
        assertEquals("zip", upload.get("cf"));
        assertEquals("3", state(context.getPackageName() + LogUPConfig.KEY_SUFFIX_FOR_OPERATE));
    }

    @Test
    public void aZipTheServerHasIsDoneButAnUnknownUserKeepsItForLater() throws Exception {
        // Activates the device through the server before any upload is tried.
        assertTrue(new ClientActivation(context).checkActiveOnly());
        File zip = new File(CXStorageUtil.getDirLog(context), LogUPConfig.ZIP_OPERATE);

        write(zip, "the same zip");
        // run is called directly on the test thread, so the outcome can be checked as soon as it
        // returns.
        new UpLoadTask(zip, LogUPConfig.LOG_TYPE_OPERATE, context).run();
        assertFalse(zip.exists());
        // Uploading identical content a second time also deletes the zip, and the stored state
        // reads "3".
        write(zip, "the same zip");
        new UpLoadTask(zip, LogUPConfig.LOG_TYPE_OPERATE, context).run();
        assertFalse(zip.exists());
        assertEquals("3", state(context.getPackageName() + LogUPConfig.KEY_SUFFIX_FOR_OPERATE));

        // With a user id that activation never issued, the upload leaves the zip on disk and
        // stores state "2".
        UserParam.userId = "u-unknown";
        write(zip, "another zip");
        new UpLoadTask(zip, LogUPConfig.LOG_TYPE_OPERATE, context).run();
        assertTrue(zip.exists());
        assertEquals("2", state(context.getPackageName() + LogUPConfig.KEY_SUFFIX_FOR_OPERATE));
    }

    @Test
    public void theDeviceIsActivatedOnceAndReportsEachDayOnce() throws Exception {
        int activations = Backend.received(ToolsService.ACTIVATE).size();
        int days = Backend.received(ToolsService.DAY_ACTIVE).size();

        // Two checks in a row add exactly one activation request and one day-active request.
        new ClientActivation(context).checkActivation();
        new ClientActivation(context).checkActivation();

        assertEquals(activations + 1, Backend.received(ToolsService.ACTIVATE).size());
        assertEquals(days + 1, Backend.received(ToolsService.DAY_ACTIVE).size());
        Map<String, String> day = last(ToolsService.DAY_ACTIVE);
        assertEquals(UserParam.getUserId(context), day.get("usr"));
        // The day-active request sends its date as eight digits and its usr as the stored user id.
        assertTrue(day.get("date").matches("\\d{8}"));
    }

    private static Map<String, String> last(String endpoint) throws Exception {
        List<Map<String, String>> calls = Backend.received(endpoint);
        // Returns the parameters of the most recent request to the endpoint. It throws if none has
        // been received.
        return calls.get(calls.size() - 1);
    }

    private String state(String key) {
        // Reads a state key from the tag file in the cache, the same file ClientLog uses for its
        // states.
        return ParamsFileWriter.getWriter().getInfo(
                CXStorageUtil.getFieInCache(context, "/huanji/.tag_conf.dat").getPath(), key);
    }

    private static void write(File file, String text) throws IOException {
        // Creates the log directory first, because the zip is written before anything else has
        // made it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
