/*
 * Checks that DeviceParam and UserParam values survive in files under the cache root path from
 * CXStorageUtil. Each test clears the static user id and cache uuid first, so any value a test
 * sees must come from a file rather than from memory.
 */
package com.cx.tools.fsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cx.tools.conf.CXToolsConfig;
import com.cx.tools.logupload.ParamsFileWriter;
import com.cx.tools.utils.CXStorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DeviceParam and UserParam keep the device and user identity in key=value files through
 * ParamsFileWriter, and read them back on the next run.
 */
@RunWith(RobolectricTestRunner.class)
public class ParamsFileTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetLoadedUser() {
        UserParam.userId = null;
        UserParam.cacheUUID = null;
    }

    @Test
    public void deviceParamsAreComputedOnceThenReadBack() {
        // Under Robolectric the device reports "false" for rooted, and it has a display width
        // greater than zero.
        DeviceParam first = DeviceParam.initForTransport(context);
        assertFalse(first.getUUID().isEmpty());
        assertTrue(first.getDisplayW() > 0);
        assertEquals("false", first.getIsRooted());

        // A fresh object loaded from the cache root must match every computed value, which shows
        // that initForTransport wrote them out.
        DeviceParam loaded = new DeviceParam();
        loaded.loadParamFromFile(CXStorageUtil.getHjCacheRootPath(context));
        assertEquals(first.getUUID(), loaded.getUUID());
        assertEquals(first.getDisplayW(), loaded.getDisplayW());
        assertEquals(first.getDensityDpi(), loaded.getDensityDpi());
        assertEquals("false", loaded.getIsRooted());

        // A second start keeps the stored uuid although a new one would have a random part.
        assertEquals(first.getUUID(), DeviceParam.initForTransport(context).getUUID());
    }

    @Test
    public void userIsActivatedOnlyByAStoredUserIdAndKeepsItsCacheUuid() {
        String path = CXStorageUtil.getHjCacheRootPath(context) + CXToolsConfig.USER_ID_FILE_NAME;
        // Nothing has been written to the user id file yet, so the user is not activated and has
        // no id.
        assertFalse(UserParam.isActivated(context));
        assertNull(UserParam.getUserId(context));

        UserParam.refreshCacheUUID(context);
        String uuid = UserParam.cacheUUID;
        // Writes the user key straight into the file, where UserParam will look for it.
        ParamsFileWriter.getWriter().writeInfo(path, UserParam.KEY_USER, "u42");
        // Clearing both statics again makes the next calls read them from the file.
        UserParam.userId = null;
        UserParam.cacheUUID = null;

        assertTrue(UserParam.isActivated(context));
        assertEquals("u42", UserParam.getUserId(context));
        // Reading the user back restores the cache uuid from before, rather than creating a new
        // one.
        assertEquals(uuid, UserParam.cacheUUID);
        assertNotEquals(null, uuid);
    }
}
