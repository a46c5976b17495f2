/*
 * Seeds the media store with tiny generated JPEGs and runs ImgSimpleChecked under several policy
 * levels. Each run waits on the main looper until notifyToUI fills an AtomicReference with the
 * tidy flag and the notice type. The static levels are reset before and after each test, because
 * init writes them.
 */
package com.cx.tools.check;

import static com.cx.tools.ToolsTestEnv.await;
import static com.cx.tools.ToolsTestEnv.media;
import static com.cx.tools.ToolsTestEnv.photo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cx.base.TestEnv;
import com.cx.tools.ToolsTestEnv;
import com.cx.tools.utils.CXUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The image-tidy notice check scans the media store for screenshots, images under 50 KB and
 * similar groups, and tells its listener whether to show a tidy notice and of which kind.
 */
@RunWith(RobolectricTestRunner.class)
public class ImgSimpleCheckedTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void phone() throws Exception {
        TestEnv.fresh();
        ToolsTestEnv.roomyStorage();
        ToolsTestEnv.offline(context);
    }

    @Before
    @After
    public void defaultLevels() {
        ImgSimpleChecked.sLevel_screenshot = 5;
        ImgSimpleChecked.sLevel_unuse = 1;
        ImgSimpleChecked.sLevel_similar = 2;
    }

    @Test
    public void smallCameraPhotosAskForATidyAndThePolicyLevelsPickTheKind() throws Exception {
        // 64 by 64 JPEGs are far below 50 KB, and the dark/light splits differ, so no two images
        // have the same pixels.
        photo(media(context, "DCIM/Camera/", "IMG_1.jpg"), 64, 0.5f);
        photo(media(context, "DCIM/Camera/", "IMG_2.jpg"), 64, 0.3f);
        photo(media(context, "Pictures/Screenshots/", "Screenshot_1.jpg"), 64, 0.7f);
        // This row gets no file, since photo is not called for it.
        media(context, "DCIM/Camera/", "gone.jpg");

        // Two camera photos under 50 KB; one screenshot is below the default level of 5.
        assertResult(true, ICheckedImgListener.NOTIFYCATION_TYPE_UNUSE);

        // unUseLevel 3 is above the two small photos, while screenShotLevel 1 is met by the one
        // screenshot.
        ImgSimpleChecked.init(new JSONObject("{\"photoChecked\":{\"unUseLevel\":3,\"screenShotLevel\":1}}"));
        assertResult(true, ICheckedImgListener.NOTIFYCATION_TYPE_SCREENSHOT);

        ImgSimpleChecked.init(new JSONObject("{\"photoChecked\":{\"unUseLevel\":2}}"));
        assertResult(true, ICheckedImgListener.NOTIFYCATION_TYPE_DEFAULT);

        // Two small photos fall below 3 and one screenshot below 2, so no kind is reached and the
        // type comes back as -1.
        ImgSimpleChecked.init(new JSONObject("{\"photoChecked\":{\"unUseLevel\":3,\"screenShotLevel\":2}}"));
        assertResult(false, -1);
    }

    @Test
    public void aWeekAfterTheLastNoticeTheCheckAnswersYesWithoutScanning() throws Exception {
        // Seconds are the unit the stamp is compared in, and 8 days back is past the one-week
        // cycle.
        long now = System.currentTimeMillis() / 1000;
        CXUtil.saveLong(context, "cx_img_checked", now - 8 * 24 * 3600);

        assertResult(true, ICheckedImgListener.NOTIFYCATION_TYPE_DEFAULT);
        assertTrue(CXUtil.readLong(context, "cx_img_checked", 0) >= now);
        // Within the new cycle the empty media store is scanned and gives nothing to tidy.
        assertResult(false, -1);
    }

    private void assertResult(boolean tidy, int type) throws Exception {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        new ImgSimpleChecked(context, new ICheckedImgListener() {
            @Override
            public void notifyToUI(boolean isTidy, int notfyType) {
                result.set(new Object[]{isTidy, notfyType});
            }
        }).startChecked();
        assertArrayEquals(new Object[]{tidy, type}, await(result::get));
    }
}
