/*
 * Tests ImagesDataManager against real PNG files and their media rows. A @Before method writes six
 * photos in three folders, inserts a row for each and builds the manager, so every test starts
 * from the same library. Tests check what the manager returns and, through ImagesDbDao lookups by
 * path, whether rows follow file changes.
 */
package com.cx.module.data.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.MediaStore;

import com.cx.module.data.DataTestEnv;
import com.cx.module.data.media.ImagesDbDao;
import com.cx.module.data.model.AlbumUnit;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.data.utils.PhotoPhash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The photo lists the photo safe reads through ImagesDataManager, on media rows of files this test
 * makes: buckets, collecting, deleting and renaming, tidy items, similar and repeated photos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImagesDataManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private ImagesDataManager images;
    /**
     * beach and beach2 are both light on the left but differ in noise and length, and copy is a
     * byte copy of beach in another folder. city and shot are light on top, and icon keeps the
     * PNG's own size.
     */
    private File beach, beach2, copy, city, shot, icon;

    @Before
    public void photos() throws Exception {
        File root = DataTestEnv.phone();
        beach = DataTestEnv.photo(new File(root, "DCIM/Camera/beach.png"), true, 1, 60000);
        beach2 = DataTestEnv.photo(new File(root, "DCIM/Camera/beach2.png"), true, 2, 61000);
        city = DataTestEnv.photo(new File(root, "DCIM/Camera/city.png"), false, 3, 62000);
        // A length of 0 adds no trailing bytes, so this file is only as long as the PNG itself.
        icon = DataTestEnv.photo(new File(root, "DCIM/Camera/icon.png"), true, 4, 0);
        shot = DataTestEnv.photo(new File(root, "Pictures/Screenshots/shot.png"), false, 5, 63000);
        copy = new File(root, "Download/beach(1).png");
        copy.getParentFile().mkdirs();
        // A byte-for-byte copy, so it has the same length and content as beach.
        Files.copy(beach.toPath(), copy.toPath());
        for (File photo : Arrays.asList(beach, beach2, city, icon, shot, copy)) {
            // The rows are given only _data; the provider fills in bucket, title, size and MIME
            // type from the file.
            DataTestEnv.row(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        }
        images = new ImagesDataManager(context, BusinessCenter.DataArea.SDCARD);
    }

    private ImagesModel model(File photo) {
        // Looks the row up by path; null means no row exists.
        return ImagesDbDao.query(resolver, photo.getAbsolutePath());
    }

    private static Set<String> names(List<? extends com.cx.base.model.BaseModel> models) {
        Set<String> names = new HashSet<>();
        for (com.cx.base.model.BaseModel model : models) {
            names.add(new File(model.getPath()).getName());
        }
        return names;
    }

    @Test
    public void listsByBucketDropRowsOfMissingFilesAndCollectMarksPrivatePhotos() throws Exception {
        // A row whose file is never written.
        File gone = new File(beach.getParentFile(), "gone.png");
        DataTestEnv.row(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gone);

        // null loads every bucket, keyed by folder name.
        Map<String, List<ImagesModel>> buckets = images.loadData(null);
        assertEquals(new HashSet<>(Arrays.asList("Camera", "Screenshots", "Download")), buckets.keySet());
        assertEquals(new HashSet<>(Arrays.asList("beach.png", "beach2.png", "city.png", "icon.png")), names(buckets.get("Camera")));
        // loadData removed gone.png's row because its file does not exist.
        assertNull("the row of a missing file is deleted", model(gone));
        BusinessModel screenshots = new BusinessModel();
        screenshots.subPath = "Screenshots";
        // subPath limits the load to the bucket of that name.
        assertEquals(Arrays.asList("Screenshots"), new ArrayList<>(images.loadData(screenshots).keySet()));

        final List<ImagesModel> notified = new ArrayList<>();
        ImagesDataManager.CollectionListener listener = new ImagesDataManager.CollectionListener() {
            public void notifyUpdateCollection(ImagesModel model) {
                notified.add(model);
            }

            public void notifyUpdateCollection(ArrayList<ImagesModel> modelList) {
            }
        };
        images.registerCollectionListener(listener);
        ImagesModel photo = model(city);
        // Saving with "private" marks the photo; saving later with the string "null" unmarks it.
        photo.setIsPrivate("private");
        assertTrue(images.collectionImages(photo));
        assertTrue(images.isCollectionImage(photo));
        assertEquals(Arrays.asList("city.png"), new ArrayList<>(names(images.queryCollection("private"))));
        // The listener is called on the main looper, so the test waits for it instead of checking
        // at once.
        DataTestEnv.await(() -> notified.size() == 1);

        photo.setIsPrivate("null");
        assertTrue(images.collectionImages(photo));
        assertFalse(images.isCollectionImage(photo));
        assertTrue(images.queryCollection("private").isEmpty());
    }

    @Test
    public void deleteAndRenameChangeFileAndRowTogether() {
        assertTrue(images.delete(model(icon)));
        assertFalse(icon.exists());
        assertNull(model(icon));

        ImagesModel second = model(beach2);
        // The call returns an empty list here, and both the file and its row are gone.
        assertTrue(images.deleteByIds(new ArrayList<>(Arrays.asList((long) second._id))).isEmpty());
        assertFalse(beach2.exists());
        assertNull(model(beach2));

        File town = new File(city.getParentFile(), "town.png");
        assertTrue(images.renameModel(model(city), town.getAbsolutePath()));
        assertTrue(town.exists());
        assertFalse(city.exists());
        // The title follows the new name without its extension.
        assertEquals("town", model(town).getTitle());
    }

    @Test
    public void tidyItemsSimilarAndRepeatedPhotos() {
        // key 41 holds only icon and key 42 only shot.
        assertEquals(Arrays.asList("icon.png"), new ArrayList<>(names(images.getTidyItems().get(41))));
        assertEquals(Arrays.asList("shot.png"), new ArrayList<>(names(images.getTidyItems().get(42))));

        Set<String> alike = new HashSet<>(Arrays.asList("beach.png", "beach2.png", "beach(1).png"));
        List<AlbumUnit> similar = images.getSimilarPhoto();
        // Exactly one group: the three left-light photos.
        assertEquals(1, similar.size());
        assertEquals(alike, names(similar.get(0).getModels()));
        List<AlbumUnit> similar2 = images.getSimilarPhoto2();
        assertEquals(1, similar2.size());
        assertEquals(alike, names(similar2.get(0).getModels()));

        Map<String, ArrayList<ImagesModel>> repeats = images.getRepeatTidyItem();
        assertEquals(1, repeats.size());
        // Only the byte copy repeats beach. The map key is beach's length followed by "beach",
        // e.g. "60000beach" for a 60000-byte file.
        assertEquals(new HashSet<>(Arrays.asList("beach.png", "beach(1).png")), names(repeats.values().iterator().next()));
        assertNotNull(repeats.get(beach.length() + "beach"));
    }

    @Test
    public void aFingerprintMarksTheLightPixelsOneAndTheDarkZero() {
        // Column by column: beach's left four columns are light, its right four dark.
        StringBuilder leftLight = new StringBuilder();
        // With eight pixels per column, the first 32 bits cover the four light columns.
        for (int i = 0; i < 64; i++) {
            leftLight.append(i < 32 ? '1' : '0');
        }
        assertEquals(leftLight.toString(), String.valueOf(PhotoPhash.getFingerprint(beach.getAbsolutePath())));
    }
}
