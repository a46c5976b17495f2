/*
 * Runs the photo tools under Robolectric against small images that ToolsTestEnv.photo writes into
 * the app's external "photos" directory. One test groups photos with the similar-photo checker and
 * then runs it again, one checks the fingerprint bits of a single photo, one compresses a large
 * PNG and a small JPEG in place, and one stores face results. Before every test the similar-photo
 * cache and the face cache have their static instance field cleared, so no cache object is carried
 * over from an earlier test.
 */
package com.cx.tools.check.img;

import static com.cx.tools.ToolsTestEnv.photo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cx.module.data.model.ImagesModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * The photo tools: similar-photo grouping over a fingerprint cache, the in-place compressor and
 * the face-result cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ImgToolsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Several tests reuse the file names a.jpg and b.jpg in this one directory, so each photo call
     * writes a new image over any file an earlier test left there.
     */
    private final File dir = context.getExternalFilesDir("photos");

    @Before
    public void freshCaches() {
        // Sets the private static singleton field to null through reflection, because the caches
        // expose no reset method.
        ReflectionHelpers.setStaticField(ImgSimilarCache.class, "instance", null);
        ReflectionHelpers.setStaticField(ImgFaceDetectCache.class, "instance", null);
    }

    @Test
    public void sameDayLookalikesAreGroupedAndKeepTheirGroupInTheCache() throws Exception {
        // The three photos are all 8 pixels across and differ only in the last argument to photo.
        // Their timestamps are 100 seconds apart, so they fall within a single day.
        ArrayList<ImagesModel> images = new ArrayList<>(Arrays.asList(
                new ImagesModel(1, photo(new File(dir, "a.jpg"), 8, 0.5f).getPath(), 1700000000L),
                new ImagesModel(2, photo(new File(dir, "b.jpg"), 8, 0.25f).getPath(), 1700000100L),
                new ImagesModel(3, photo(new File(dir, "c.jpg"), 8, 0.4f).getPath(), 1700000200L)));

        // The checker returns only groups that have more than one member. Here the photos built
        // with 0.5 and 0.4 land in one group, in input order, and the 0.25 photo is left out.
        ArrayList<ImgSimilarGroup<ImagesModel>> groups = new ImgSimilarChecker<ImagesModel>(context).checkSimilarGroup(images);
        assertEquals(1, groups.size());
        long groupId = groups.get(0).getGroupId();
        // A positive id shows that the group was given an id when it was stored in the cache.
        assertTrue(groupId > 0);
        assertEquals(Arrays.asList(images.get(0), images.get(2)), groups.get(0).getImgCheckAbles());

        // A second run reads the fingerprints and the group from ImgQSDb.db.
        assertEquals(3, ImgSimilarCache.getInstance(context).queryListAll().size());
        // A fresh checker object is used, so the only state shared with the first run is the
        // cache. The group id must therefore match the one stored, rather than being a newly
        // assigned id.
        groups = new ImgSimilarChecker<ImagesModel>(context).checkSimilarGroup(images);
        assertEquals(1, groups.size());
        assertEquals(groupId, groups.get(0).getGroupId());
        assertEquals(2, groups.get(0).getImgCheckAbles().size());
    }

    @Test
    public void fingerprintGivesDarkPixelsZeroAndBrightOnesOne() throws Exception {
        // Left half gray 32, right half gray 224; bits run column by column.
        char[] bits = new ImgSimilarUnit().getFingerprint(photo(new File(dir, "half.jpg"), 8, 0.5f).getPath());
        // The 64 bits cover an 8 by 8 grid read column by column. The four dark columns hold 4 × 8
        // = 32 pixels, so indexes 0 to 31 are '0' and 32 to 63 are '1'.
        char[] expected = new char[64];
        Arrays.fill(expected, 0, 32, '0');
        Arrays.fill(expected, 32, 64, '1');
        assertArrayEquals(expected, bits);
    }

    @Test
    public void bigPhotosAreRewrittenAsJpegsUnder800KbAndReportTheBytesSaved() throws Exception {
        // 1200 × 1200 random colours with the alpha byte forced to 0xff give opaque noise that PNG
        // cannot shrink much. The fixed seed 7 makes the file the same on every run.
        int[] noise = new int[1200 * 1200];
        Random random = new Random(7);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        File big = new File(dir, "big.png");
        try (FileOutputStream out = new FileOutputStream(big)) {
            Bitmap.createBitmap(noise, 1200, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File small = photo(new File(dir, "small.jpg"), 64, 0.5f);
        final long bigBefore = big.length();
        // Slots 0 and 1 receive the bytes saved for the first and second item, and slot 2 receives
        // the count passed to onCompressFinish.
        final long[] saved = new long[3];

        new ImgCompresser(context).startCompress(Arrays.asList(new ImagesModel(1, big.getPath(), 0),
                new ImagesModel(2, small.getPath(), 0)), new ImgCompresser.OnCompressListener() {
            @Override
            public void onCompressStart() {
            }

            @Override
            public void onCompressProgress(int total, int progress, ImgCheckAble file, long rebateSize, long time) {
                // progress counts from 1, so the first item fills saved[0] and the second fills
                // saved[1].
                saved[progress - 1] = rebateSize;
            }

            @Override
            public void onCompressFinish(int progress) {
                saved[2] = progress;
            }

            @Override
            public void onItemCompressStart(ImgCheckAble file) {
            }
        });

        assertTrue(big.length() <= ImgCompresser.COMPRESS_LIMIT_SIZE);
        // The reported saving must equal the exact drop in file size, measured from the length
        // taken before compressing.
        assertEquals(bigBefore - big.length(), saved[0]);
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(big)) {
            assertEquals(2, in.read(head));
        }
        // The file keeps its .png name, but its first two bytes are now the JPEG start-of-image
        // marker 0xFF 0xD8.
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xd8}, head);
        // A width of 600 is half of the original 1200, so the picture was scaled down as well as
        // re-encoded.
        assertEquals(600, BitmapFactory.decodeFile(big.getPath()).getWidth());
        // The small photo grows when re-encoded at full quality: nothing saved.
        assertEquals(0, saved[1]);
        assertEquals(2, saved[2]);
        // Compression passes through a file named with a _tmp suffix, and that file must be gone
        // once the run finishes.
        assertFalse(new File(dir, "big_tmp.png").exists());
    }

    @Test
    public void faceResultsAreStoredPerPathAndUpdated() throws Exception {
        ImgFaceDetectCache cache = ImgFaceDetectCache.getInstance(context);
        File a = photo(new File(dir, "a.jpg"), 64, 0.5f);
        File b = photo(new File(dir, "b.jpg"), 64, 0.3f);
        // Each FaceCacheInfo is built from a File, and the cache keys it by the file's absolute
        // path, which the queries below use.
        assertTrue(cache.insert(new ImgFaceDetectCache.FaceCacheInfo(a, true)));
        assertTrue(cache.insert(new ImgFaceDetectCache.FaceCacheInfo(b, false)));

        assertTrue(cache.update(new ImgFaceDetectCache.FaceCacheInfo(b, true)));
        // update returns false when no stored row has that path, and no new row is added, so the
        // count below stays 2.
        assertFalse(cache.update(new ImgFaceDetectCache.FaceCacheInfo(new File(dir, "none.jpg"), true)));

        assertEquals(2, cache.queryAll().size());
        assertTrue(cache.queryByFilePath(b.getAbsolutePath()).isFace);
        // The stored fileLength is the file's length on disk at insert time.
        assertEquals(a.length(), cache.queryByFilePath(a.getAbsolutePath()).fileLength);
        assertNull(cache.queryByFilePath(new File(dir, "none.jpg").getAbsolutePath()));
        // After two inserts into an empty cache, the largest id is 2.
        assertEquals(2, cache.queryFaceMaxId());
    }
}
