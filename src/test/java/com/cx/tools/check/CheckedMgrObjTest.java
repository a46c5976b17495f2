package com.cx.tools.check;

import static com.cx.tools.ToolsTestEnv.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.cx.tools.ToolsTestEnv;
import com.cx.tools.fsystem.UserParam;
import com.cx.tools.loglocal.CXLogHelper;
import com.cx.tools.utils.CXStorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

    @After
    public void defaults() {
        TelDataChecked.CHECKED_COUNT = 5;
        ImgSimpleChecked.sLevel_unuse = 1;
        CXLogHelper.NEED_UPLOAD_LOG = true;
        UserParam.userId = null;
    }

    @Test
    public void theBaiduStartLogsLocallyAndHasTheDeviceActivated() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserParam.userId = null;
        new CheckedMgrObj(context).init2Baidu();

        assertTrue(CXLogHelper.NEED_UPLOAD_LOG);
        File[] logs = CXStorageUtil.getDirLog(context).listFiles();
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains(";appinfo;1;"));
        await(() -> UserParam.userId);
        assertFalse(UserParam.userId.isEmpty());
    }
}
