/*
 * Drives CheckedMgrObj against the requests that Backend records. Each test starts on Wi-Fi with
 * the static thresholds, the log flag and the user id reset. init2CX is wrapped so that its
 * callback result lands in an AtomicReference, which await polls on the main looper. The first
 * test traces CHECKED_COUNT from 9, through the shipped policy's 5, to the server's 6. It then
 * reruns init2CX to show that a saved copy as new as the server's stops the fetch.
 */
package com.cx.tools.check;

import static com.cx.tools.ToolsTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.cx.tools.ToolsTestEnv;
import com.cx.tools.fsystem.UserParam;
import com.cx.tools.loglocal.CXLogHelper;
import com.cx.tools.policy.CXPolicyHelper;
import com.cx.tools.utils.CXStorageUtil;
import com.cx.tools.utils.LaunPackUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.Backend;
import standin.ToolsService;

/**
 * The check bootstrap applies the policy's thresholds at once, fetches a newer policy from the
 * policy server, saves it encrypted and applies it too; the Baidu flavour also starts the local
 * log and its upload.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckedMgrObjTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void online() {
        ToolsTestEnv.wifi(context);
    }

    /**
     * Runs before and after each test because these fields are static and the tests overwrite
     * them; a null userId also makes the activation test wait for a new id.
     */
    @Before
    @After
    public void defaults() {
        TelDataChecked.CHECKED_COUNT = 5;
        ImgSimpleChecked.sLevel_unuse = 1;
        CXLogHelper.NEED_UPLOAD_LOG = true;
        UserParam.userId = null;
    }

    @Test
    public void theShippedPolicyAppliesAtOnceAndTheServersNewerOneWhenItArrives() throws Exception {
        // 9 matches neither policy, so seeing 5 and then 6 shows that each policy was applied.
        TelDataChecked.CHECKED_COUNT = 9;
        assertEquals(true, init2CX()[0]);

        List<Map<String, String>> asked = Backend.received(ToolsService.POLICY_VERSION);
        assertEquals("com.jalmevel.magicbox", asked.get(asked.size() - 1).get("pkg"));
        // The last version query carries the package and ver 1, the version held when it asked.
        assertEquals("1", asked.get(asked.size() - 1).get("ver"));
        assertEquals(6, TelDataChecked.CHECKED_COUNT);
        assertEquals(3, ImgSimpleChecked.sLevel_unuse);
        assertEquals(2, CXPolicyHelper.getPolicyVersion(CXPolicyHelper.getPolicy(context), 0));
        assertTrue(LaunPackUtil.readShorCutJson(context).getCreatePhotos());
        String saved = new String(Files.readAllBytes(CXStorageUtil.getPolicyFile(context, "policy.json").toPath()),
                StandardCharsets.UTF_8);
        // The saved policy consists only of uppercase hex digits, so it is not stored as plain
        // JSON.
        assertTrue(saved.matches("[0-9A-F]+"));

        // The saved copy is as new as the server's: nothing more is fetched.
        int fetched = Backend.received(ToolsService.POLICY).size();
        // On the second run the callback gets false and a null result, and the policy endpoint's
        // request count does not grow.
        Object[] again = init2CX();
        assertEquals(false, again[0]);
        assertNull(again[1]);
        assertEquals(fetched, Backend.received(ToolsService.POLICY).size());
    }

    @Test
    public void theBaiduStartLogsLocallyAndHasTheDeviceActivated() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new CheckedMgrObj(context).init2Baidu();

        // init2CX clears this flag, while init2Baidu leaves log upload on.
        assertTrue(CXLogHelper.NEED_UPLOAD_LOG);
        File[] logs = CXStorageUtil.getDirLog(context).listFiles();
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains(";appinfo;1;"));
        // The user id arrives asynchronously, so it is polled until it is non-null.
        await(() -> UserParam.userId);
        assertFalse(UserParam.userId.isEmpty());
    }

    private Object[] init2CX() throws Exception {
        final AtomicReference<Object[]> answer = new AtomicReference<>();
        new CheckedMgrObj(context) {
            @Override
            protected void checkedCallBack(boolean isSuc, JSONObject result) {
                answer.set(new Object[]{isSuc, result});
            }
        }.init2CX();
        // The policy at hand, the shipped one first, applies before the server answers.
        if (CXPolicyHelper.getPolicyVersion(CXPolicyHelper.getPolicy(context), 0) == 1) {
            assertEquals(5, TelDataChecked.CHECKED_COUNT);
        }
        // init2CX has turned log upload off by the time it returns, so this is checked without
        // waiting.
        assertFalse(CXLogHelper.NEED_UPLOAD_LOG);
        return await(answer::get);
    }
}
