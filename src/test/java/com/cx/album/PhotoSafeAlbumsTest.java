/*
 * Tests the safe's album list in PhotoSecretAssistantActivity: album rows showing decrypted covers
 * and a photo count, creating an album through the name dialog, deleting a selected album, and
 * refusing a seventh album. Album state is checked both in the RecyclerView rows, found by name
 * through row, and in the folders under CloudUtils.getPhotoSecretPath.
 */
package com.cx.album;

import static com.cx.album.SafeTestSupport.confirmLatestDialog;
import static com.cx.album.SafeTestSupport.galleryImage;
import static com.cx.album.SafeTestSupport.near;
import static com.cx.album.SafeTestSupport.openSafe;
import static com.cx.album.SafeTestSupport.shownPixel;
import static com.cx.album.SafeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.R;
import com.cx.module.photo.safebox.CloudUtils;
import com.cx.module.photo.safebox.bean.GestureConfigBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The album list of the safe, as the private space opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoSafeAlbumsTest {
    private Application app;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SafeTestSupport.startApp(app, true);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void listsAlbumsWithDecryptedCoversCreatesOneByNameAndDeletesTheSelectedOne() throws Exception {
        // A single album holding two photos, red newer than blue, so the expected cover order is
        // red then blue.
        GestureConfigBean trip = GestureConfigManager.createUniqueConfig(app, "旅行", new ArrayList<GestureConfigBean>());
        ImagesModel red = galleryImage("red.jpg", 40, 30, Color.RED, 1700000000L);
        ImagesModel blue = galleryImage("blue.png", 30, 40, Color.BLUE, 1600000000L);
        SafeTestSupport.addToAlbum(app, trip, red, blue);

        PhotoSecretAssistantActivity safe = openSafe(host).get();
        RecyclerView list = safe.findViewById(R.id.photoAlbumRecyclerView);
        // The cover slots albumImage2 and albumImage3 show the newest photos first, and the
        // matching colours prove they were decrypted.
        waitFor(() -> list.getChildCount() == 1
                && near(shownPixel(list.getChildAt(0).findViewById(R.id.albumImage2)), Color.RED)
                && near(shownPixel(list.getChildAt(0).findViewById(R.id.albumImage3)), Color.BLUE));
        View row = list.getChildAt(0);
        assertEquals("旅行", ((TextView) row.findViewById(R.id.albumName)).getText().toString());
        // The count label is the photo number followed by a suffix, here 2 for the two added
        // photos.
        assertEquals("2张", ((TextView) row.findViewById(R.id.photoNum)).getText().toString());

        // create: the name dialog adds an album folder
        safe.findViewById(R.id.addAlbum).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input)).setText("家人");
        // Confirming the name dialog creates the folder and a new row with the entered name.
        confirmLatestDialog();
        waitFor(() -> row(list, "家人") != null);
        assertEquals("0张", ((TextView) row(list, "家人").findViewById(R.id.photoNum)).getText().toString());

        // delete: select mode, tick the new album, confirm
        safe.findViewById(R.id.cancel).performClick();
        // Selection mode is toggled by the cancel view, which makes each row's checkbox visible.
        waitFor(() -> row(list, "家人").findViewById(R.id.checkBox).getVisibility() == View.VISIBLE);
        ((CheckBox) row(list, "家人").findViewById(R.id.checkBox)).setChecked(true);
        safe.findViewById(R.id.removeAlbum).performClick();
        // Only the ticked new album is deleted; trip stays.
        confirmLatestDialog();
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(row(list, "旅行") != null);
        assertTrue(new File(CloudUtils.getPhotoSecretAlbumPath(app, trip.getDir())).exists());
        // One entry left under the safe's root shows that the new album's folder was removed along
        // with its row.
        assertEquals(1, new File(CloudUtils.getPhotoSecretPath(app)).list().length);
    }

    /**
     * Scans only rows that are currently laid out, and returns null when no row has that exact
     * name.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.albumName)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void sevenAlbumsAreRefused() throws Exception {
        ArrayList<GestureConfigBean> albums = new ArrayList<>();
        // Passing the growing list lets createUniqueConfig see the albums already made, so six
        // distinct ones are created.
        for (int i = 0; i < 6; i++) {
            albums.add(GestureConfigManager.createUniqueConfig(app, "相册" + i, albums));
        }
        PhotoSecretAssistantActivity safe = openSafe(host).get();
        RecyclerView list = safe.findViewById(R.id.photoAlbumRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 6);

        safe.findViewById(R.id.addAlbum).performClick();
        // The seventh add is rejected with the limit toast, shown before any dialog opens.
        assertEquals("私密相册最多只能创建6个", ShadowToast.getTextOfLatestToast());
        // No dialog was shown at any point in this test, so the name dialog never opened.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(6, new File(CloudUtils.getPhotoSecretPath(app)).list().length);
    }
}
