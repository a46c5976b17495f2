/*
 * Covers two behaviours. Opening the safe indexes .hz files that sit in an album folder but have
 * no secret row yet, taking each row's add time from the file header. A PhotoPreviewActivity
 * started with time_out_close finishes with an OK result five minutes after the screen goes off,
 * while one without the flag stays open. Time is driven by idling Robolectric's main looper.
 */
package com.cx.album;

import static com.cx.album.SafeTestSupport.galleryImage;
import static com.cx.album.SafeTestSupport.openSafe;
import static com.cx.album.SafeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.cx.base.utils.GestureUtils;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.db.NewImgSearchDbHelper;
import com.cx.module.photo.safebox.CloudUtils;
import com.cx.module.photo.safebox.bean.GestureConfigBean;
import com.cx.tools.utils.CXAESUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Indexing the .hz files already in the safe, and the preview's five-minute re-lock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoSafeIndexAndRelockTest {
    private Application app;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SafeTestSupport.startApp(app, true);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void openingTheSafeIndexesEncryptedFilesThatHaveNoRowYet() throws Exception {
        GestureConfigBean trip = GestureConfigManager.createUniqueConfig(app, "旅行", new ArrayList<GestureConfigBean>());
        String key = GestureUtils.getPrivateAlbumKey(app);
        // times[i] goes with image p{i}, so p0 is the newer one.
        long[] times = {1700000000L, 1600000000L};
        for (int i = 0; i < 2; i++) {
            ImagesModel image = galleryImage("p" + i + ".jpg", 40, 30, Color.RED, times[i]);
            // Each encrypted file sits in the album's photo folder, named after its source with a
            // .hz suffix.
            File hz = new File(CloudUtils.getPhotoSecretPhotoPath(app, trip.getDir()), "p" + i + ".jpg.hz");
            // The header passed to encryptFile is the source path and the add time joined by a
            // semicolon, for example a path followed by ";1700000000"; indexing reads the seconds
            // back as data_added.
            CXAESUtil.encryptFile(new File(image.getPath()), hz, key, (image.getPath() + ";" + times[i]).getBytes("UTF-8"));
        }
        // No rows yet, so any row found later can only come from the indexing done when the safe
        // opens.
        assertEquals(0, NewImgSearchDbHelper.getInstance().queryAllSecretByFolderName(trip.getDir()).size());

        // Opening the safe is the only trigger; nothing else touches the database.
        openSafe(host);
        waitFor(() -> NewImgSearchDbHelper.getInstance().queryAllSecretByFolderName(trip.getDir()).size() == 2);
        List<Long> indexed = new ArrayList<>();
        for (ImagesModel row : NewImgSearchDbHelper.getInstance().queryAllSecretByFolderName(trip.getDir())) {
            indexed.add(row.data_added);
        }
        // Rows come back newest first, with the times taken from the headers rather than the file
        // timestamps.
        assertEquals(Arrays.asList(1700000000L, 1600000000L), indexed);
    }

    @Test
    public void previewAskedToCloseOnTimeoutClosesFiveMinutesAfterTheScreenGoesOff() throws Exception {
        ArrayList<ImagesModel> images = new ArrayList<>(Arrays.asList(galleryImage("red.jpg", 40, 30, Color.RED, 1700000000L)));
        // Only this instance carries the time_out_close extra; plain below is the same intent
        // without it.
        PhotoPreviewActivity locking = Robolectric.buildActivity(PhotoPreviewActivity.class,
                PhotoPreviewActivity.createIntent(host, images, 0, 0, 0).putExtra("time_out_close", true)).setup().get();
        PhotoPreviewActivity plain = Robolectric.buildActivity(PhotoPreviewActivity.class,
                PhotoPreviewActivity.createIntent(host, images, 0, 0, 0)).setup().get();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling delivers the broadcast first, so the five-minute timer starts at this moment.
        shadowOf(Looper.getMainLooper()).idle();
        // Four minutes in, which is short of five, so the preview must still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertFalse(locking.isFinishing());
        // 4 minutes plus 61 seconds is 5:01, just past the five-minute limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(locking.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(locking).getResultCode());
        // The result intent marks the close as a timeout with the isTimeoutClose extra.
        assertTrue(shadowOf(locking).getResultIntent().getBooleanExtra("isTimeoutClose", false));
        // The same broadcast leaves the unflagged preview open.
        assertFalse(plain.isFinishing());
    }
}
