/*
 * Tests one secret album's page inside PhotoSecretAssistantActivity together with
 * PhotoSecretAddActivity: day grouping and select-all in edit mode, adding gallery photos as
 * encrypted files, releasing one photo and deleting another, and refusal when no album key is set.
 * setUp creates the one album, trip, that every test works in. openAlbum taps its row and returns
 * the photo ListView, which later steps keep waiting on as the page reloads. Results are checked
 * on disk, in NewImgSearchDbHelper's secret rows and in the media store through mediaRow.
 */
package com.cx.album;

import static com.cx.album.SafeTestSupport.addToAlbum;
import static com.cx.album.SafeTestSupport.checkOf;
import static com.cx.album.SafeTestSupport.confirmLatestDialog;
import static com.cx.album.SafeTestSupport.galleryImage;
import static com.cx.album.SafeTestSupport.near;
import static com.cx.album.SafeTestSupport.openSafe;
import static com.cx.album.SafeTestSupport.shownImages;
import static com.cx.album.SafeTestSupport.shownPixel;
import static com.cx.album.SafeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cx.base.utils.GestureUtils;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.R;
import com.cx.module.photo.db.NewImgSearchDbHelper;
import com.cx.module.photo.safebox.CloudUtils;
import com.cx.module.photo.safebox.bean.GestureConfigBean;
import com.cx.module.photo.view.CoverImageView;
import com.cx.tools.utils.CXAESUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** One album's page, adding from the gallery, releasing and deleting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoSafeAlbumPageTest {
    private Application app;
    private Activity host;
    /**
     * The only album in each test; its getDir value names the folder used for encrypted files and
     * for the secret-row queries.
     */
    private GestureConfigBean trip;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SafeTestSupport.startApp(app, true);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        trip = GestureConfigManager.createUniqueConfig(app, "旅行", new ArrayList<GestureConfigBean>());
    }

    /** Opens the safe and taps the album; returns the photo list of the album page. */
    private ListView openAlbum(PhotoSecretAssistantActivity safe) throws Exception {
        RecyclerView albums = safe.findViewById(R.id.photoAlbumRecyclerView);
        // Exactly one row is expected, the album created in setUp.
        waitFor(() -> albums.getChildCount() == 1);
        albums.getChildAt(0).performClick();
        waitFor(() -> safe.findViewById(R.id.listview) != null);
        return safe.findViewById(R.id.listview);
    }

    /**
     * Builds the group-header text for a time in seconds using the default time zone; one is added
     * to the month because Calendar.MONTH counts from zero.
     */
    private static String day(long sec) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(sec * 1000L);
        return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
    }

    @Test
    public void albumShowsItsPhotosInDayGroupsWithDecryptedThumbnailsAndSelectsAllInEditMode() throws Exception {
        // b.jpg is added 60 seconds after a.jpg, so the two red photos fall into one day group and
        // the blue one into an older group.
        long day1 = 1700000000L, day2 = 1600000000L;
        addToAlbum(app, trip, galleryImage("a.jpg", 40, 30, Color.RED, day1), galleryImage("b.jpg", 40, 30, Color.RED, day1 + 60),
                galleryImage("c.png", 30, 40, Color.BLUE, day2));
        PhotoSecretAssistantActivity safe = openSafe(host).get();
        ListView photos = openAlbum(safe);
        // Newest first: the two reds at positions 0 and 1, then the blue at position 2; matching
        // pixels prove each thumbnail was decrypted.
        waitFor(() -> shownImages(photos).size() == 3 && near(shownPixel(shownImages(photos).get(2)), Color.BLUE)
                && near(shownPixel(shownImages(photos).get(0)), Color.RED) && near(shownPixel(shownImages(photos).get(1)), Color.RED));
        assertEquals("旅行", ((TextView) safe.findViewById(R.id.title)).getText().toString());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < photos.getChildCount(); i++) {
            View title = photos.getChildAt(i).findViewById(R.id.tv_group_name);
            if (title != null) {
                titles.add(((TextView) title).getText().toString());
            }
        }
        // Exactly two headers, newer day first, so the two red photos share a single group.
        assertEquals(java.util.Arrays.asList(day(day1), day(day2)), titles);

        // The view with id cancel acts as the edit toggle; the first tap shows the checkboxes, the
        // second hides them and the select-all button.
        TextView edit = safe.findViewById(R.id.cancel);
        edit.performClick();
        waitFor(() -> SafeTestSupport.checkOf(shownImages(photos).get(0)).getVisibility() == View.VISIBLE);
        safe.findViewById(R.id.tv_select_all).performClick();
        waitFor(() -> checkOf(shownImages(photos).get(2)).isChecked());
        for (CoverImageView image : shownImages(photos)) {
            assertTrue(checkOf(image).isChecked());
        }
        edit.performClick();
        waitFor(() -> checkOf(shownImages(photos).get(0)).getVisibility() == View.GONE);
        assertEquals(View.GONE, safe.findViewById(R.id.tv_select_all).getVisibility());
    }

    @Test
    public void addsGalleryPhotosEncryptedWithTheirHeaderAndRemovesTheOriginals() throws Exception {
        ImagesModel red = galleryImage("red.jpg", 40, 30, Color.RED, 1700000000L);
        ImagesModel blue = galleryImage("blue.png", 30, 40, Color.BLUE, 1600000000L);
        PhotoSecretAssistantActivity safe = openSafe(host).get();
        ListView photos = openAlbum(safe);
        safe.findViewById(R.id.btn_add_secret).performClick();
        Intent started = shadowOf(safe).getNextStartedActivity();
        // The add screen learns its target album through the "gesturePath" extra.
        assertEquals(trip.getDir(), started.getStringExtra("gesturePath"));
        PhotoSecretAddActivity add = Robolectric.buildActivity(PhotoSecretAddActivity.class, started).setup().get();
        android.widget.GridView grid = add.findViewById(R.id.my_photo_gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        add.findViewById(R.id.tv_select_all).performClick();
        // The add button becomes enabled only once something is selected, so the test waits for it
        // before tapping.
        waitFor(() -> add.findViewById(R.id.btn_photo_secret_add).isEnabled());
        add.findViewById(R.id.btn_photo_secret_add).performClick();
        confirmLatestDialog();
        waitFor(add::isFinishing);

        // After adding, each original is gone both from disk and from the media store.
        for (ImagesModel original : new ImagesModel[]{red, blue}) {
            assertFalse(new File(original.getPath()).exists());
            assertNull(SafeTestSupport.mediaRow(original.getPath(), MediaStore.Images.Media.DATA));
        }
        ArrayList<ImagesModel> rows = NewImgSearchDbHelper.getInstance().queryAllSecretByFolderName(trip.getDir());
        assertEquals(2, rows.size());
        String key = GestureUtils.getPrivateAlbumKey(app);
        for (ImagesModel row : rows) {
            assertTrue(row.getPath().startsWith(CloudUtils.getPhotoSecretPhotoPath(app, trip.getDir())));
            // The header written during adding carries the original path and add time; the path
            // tells which row is the red photo.
            CXAESUtil.ImgFileHeader header = CXAESUtil.decryptFileHasHeader(new File(row.getPath()), key, true, null);
            boolean isRed = header.imgDecryptPath.equals(red.getPath());
            // The original add time is kept as a seconds string in the header, so releasing can
            // restore it.
            assertEquals(isRed ? "1700000000" : "1600000000", header.add_dateTime);
            // a JPEG also gets an encrypted thumbnail, a PNG none
            assertEquals(isRed, row.thumbnailPath != null && new File(row.thumbnailPath).exists());
        }
        // the album page reloads and shows both
        waitFor(() -> shownImages(photos).size() == 2);
    }

    @Test
    public void releasesOnePhotoToItsOriginalPathAndDeletesTheOther() throws Exception {
        ImagesModel red = galleryImage("red.jpg", 40, 30, Color.RED, 1700000000L);
        ImagesModel blue = galleryImage("blue.png", 30, 40, Color.BLUE, 1600000000L);
        addToAlbum(app, trip, red, blue);
        PhotoSecretAssistantActivity safe = openSafe(host).get();
        ListView photos = openAlbum(safe);
        waitFor(() -> shownImages(photos).size() == 2 && near(shownPixel(shownImages(photos).get(0)), Color.RED));
        // The rows are read before any change; the test relies on index 0 being the red photo and
        // index 1 the blue one.
        ArrayList<ImagesModel> rows = NewImgSearchDbHelper.getInstance().queryAllSecretByFolderName(trip.getDir());

        // release the red one (the newest, shown first)
        safe.findViewById(R.id.cancel).performClick();
        // The first shown image is red, the newest.
        waitFor(() -> checkOf(shownImages(photos).get(0)).getVisibility() == View.VISIBLE);
        checkOf(shownImages(photos).get(0)).setChecked(true);
        safe.findViewById(R.id.ll_secret).performClick();
        confirmLatestDialog();
        waitFor(() -> shownImages(photos).size() == 1);
        // Releasing writes the decrypted image back to its original path, and (20,15) is the
        // centre of the 40x30 red image.
        assertTrue(new File(red.getPath()).exists());
        Bitmap back = BitmapFactory.decodeFile(red.getPath());
        assertTrue(near(back.getPixel(20, 15), Color.RED));
        assertFalse(new File(rows.get(0).getPath()).exists());
        assertEquals(1, NewImgSearchDbHelper.getInstance().queryAllSecretByFolderName(trip.getDir()).size());
        // The media row comes back with the original date_added taken from the header, not the
        // release time.
        waitFor(() -> "1700000000".equals(SafeTestSupport.mediaRow(red.getPath(), MediaStore.Images.Media.DATE_ADDED)));

        // delete the blue one: file and row go, nothing comes back to the gallery
        safe.findViewById(R.id.cancel).performClick();
        // After the release, the only photo left is blue, at position 0.
        waitFor(() -> checkOf(shownImages(photos).get(0)).getVisibility() == View.VISIBLE);
        checkOf(shownImages(photos).get(0)).setChecked(true);
        safe.findViewById(R.id.ll_delete).performClick();
        confirmLatestDialog();
        // The empty-state view appears once the album has no photos left.
        waitFor(() -> safe.findViewById(R.id.viewstub_show_empty).getVisibility() == View.VISIBLE);
        assertFalse(new File(rows.get(1).getPath()).exists());
        // Deleting removes the encrypted file without restoring the original, unlike release.
        assertFalse(new File(blue.getPath()).exists());
        assertEquals(0, NewImgSearchDbHelper.getInstance().queryAllSecretByFolderName(trip.getDir()).size());
    }

    @Test
    public void withoutTheAlbumKeyAddingIsRefusedAndReportedAndTheOriginalsStay() throws Exception {
        // Restarting with false overrides setUp's key, so encryption must fail.
        SafeTestSupport.startApp(app, false);
        ImagesModel red = galleryImage("red.jpg", 40, 30, Color.RED, 1700000000L);
        // The add screen is launched directly with the album folder, bypassing the safe.
        Intent intent = new Intent(app, PhotoSecretAddActivity.class).putExtra("gesturePath", trip.getDir());
        PhotoSecretAddActivity add = Robolectric.buildActivity(PhotoSecretAddActivity.class, intent).setup().get();
        android.widget.GridView grid = add.findViewById(R.id.my_photo_gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        add.findViewById(R.id.tv_select_all).performClick();
        waitFor(() -> add.findViewById(R.id.btn_photo_secret_add).isEnabled());
        add.findViewById(R.id.btn_photo_secret_add).performClick();
        confirmLatestDialog();
        waitFor(() -> "加入私密相册失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(red.getPath()).exists());
        assertNotNull(SafeTestSupport.mediaRow(red.getPath(), MediaStore.Images.Media.DATA));
        assertEquals(0, NewImgSearchDbHelper.getInstance().queryAllSecretByFolderName(trip.getDir()).size());
        // The album's photo folder is empty, so the failed add left no encrypted file behind;
        // list() returns non-null only because the folder exists.
        assertEquals(0, new File(CloudUtils.getPhotoSecretPhotoPath(app, trip.getDir())).list().length);
    }
}
