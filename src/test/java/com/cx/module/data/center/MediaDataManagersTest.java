/*
 * Drives the music, video and document managers directly on files and media rows created under a
 * fake storage root. It covers listing, duplicate groups, the rubbish and tidy groups, renaming,
 * deleting, ringtone setting, open intents and thumbnails. The helpers song and clip write a file
 * and insert one audio or video row for it, and names reduces any model list to a set of file
 * names so that assertions don't depend on order. A separate test checks, for music, video and
 * images, that a rename into a folder that doesn't exist returns false and leaves the stored row
 * on its old path.
 */
package com.cx.module.data.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.cx.base.model.FileInfo;
import com.cx.module.data.DataTestEnv;
import com.cx.module.data.R;
import com.cx.module.data.media.ImagesDbDao;
import com.cx.module.data.media.MusicDbDao;
import com.cx.module.data.media.VideoDbDao;
import com.cx.module.data.model.DocModel;
import com.cx.module.data.model.MusicModel;
import com.cx.module.data.model.VideoModel;
import com.cx.tools.utils.CXStorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The music, video and document managers through their own API (this app's BusinessCenter
 * registers only the images manager), on files and media rows this test makes.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaDataManagersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The DAO queries below read rows back through this resolver.
     */
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * A set: two models with the same file name count once, and order is lost, so the single-name
     * results are wrapped in lists only where one name is expected.
     */
    private static Set<String> names(List<? extends com.cx.base.model.BaseModel> models) {
        Set<String> names = new HashSet<>();
        for (com.cx.base.model.BaseModel model : models) {
            names.add(new File(model.getPath()).getName());
        }
        return names;
    }

    /**
     * Writes a file of the given length in bytes and inserts its audio row with the artist, album
     * id and a duration of 180000 ms (three minutes); it returns the file so callers keep its
     * path.
     */
    private File song(File file, int length, String artist, long albumId) throws Exception {
        DataTestEnv.row(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, DataTestEnv.file(file, length),
                "artist", artist, "album_id", albumId, "duration", 180000);
        return file;
    }

    @Test
    public void musicListsRepeatsRubbishRenameDeleteRingtoneAndAlbumArt() throws Exception {
        File root = DataTestEnv.phone();
        File art = DataTestEnv.photo(new File(root, "Music/.art/cover.png"), true, 1, 0);
        // The cover is inserted as an album row whose album_art points at itself; the id that
        // comes back links the first two songs to that art.
        long albumId = DataTestEnv.row(context, Uri.parse("content://media/external/audio/albums"), art,
                "album_art", art.getAbsolutePath());
        // song and again share size 200 KB and artist "A", which makes them a repeat pair; ring
        // and tone are both 10 KB, and tone sits under the app's cache root.
        File song = song(new File(root, "Music/song.mp3"), 200 * 1024, "A", albumId);
        File again = song(new File(root, "Download/song(1).mp3"), 200 * 1024, "A", albumId);
        File ring = song(new File(root, "Music/ring.mp3"), 10 * 1024, "B", 0);
        File tone = song(new File(CXStorageUtil.getHjCacheRoot(context), "music/tone.mp3"), 10 * 1024, "B", 0);
        MusicDataManager music = new MusicDataManager(context, BusinessCenter.DataArea.SDCARD);

        // The SDCARD area lists all four songs, including the one under the cache root, while the
        // INBOX area lists only that one.
        assertEquals(new HashSet<>(Arrays.asList("song.mp3", "song(1).mp3", "ring.mp3", "tone.mp3")),
                names(music.loadData(null).get("data")));
        assertEquals(Arrays.asList("tone.mp3"), new ArrayList<>(names(
                new MusicDataManager(context, BusinessCenter.DataArea.INBOX).loadData(null).get("data"))));
        Map<String, List<MusicModel>> repeats = music.getRepeatData();
        // The repeat key is size, then title, then artist: 200 × 1024 = 204800, so "204800songA";
        // both files fall under it, so the "(1)" copy's title also comes out as "song".
        assertEquals(new HashSet<>(Arrays.asList("song.mp3", "song(1).mp3")), names(repeats.get(200 * 1024 + "songA")));
        // Only ring.mp3 is in the rubbish list; tone.mp3 is just as small but is not.
        assertEquals(Arrays.asList("ring.mp3"), new ArrayList<>(names(music.getRubbishData())));
        // The tidy items are keyed by number: 300 holds the same small song as the rubbish list,
        // and 301 holds a single entry.
        assertEquals(Arrays.asList("ring.mp3"), new ArrayList<>(names(music.getTidyItems().get(300))));
        assertEquals(1, music.getTidyItems().get(301).size());

        // The rename stays in the same folder, and the row's title follows the new name, "bell".
        File bell = new File(ring.getParentFile(), "bell.mp3");
        assertTrue(music.renameModel(MusicDbDao.queryMusic(resolver, ring.getAbsolutePath()), bell.getAbsolutePath()));
        assertTrue(bell.exists());
        assertEquals("bell", MusicDbDao.queryMusic(resolver, bell.getAbsolutePath()).getTitle());

        MusicModel copy = MusicDbDao.queryMusic(resolver, again.getAbsolutePath());
        // The delete goes by row id; an empty result here goes together with the file and its row
        // both being gone.
        assertTrue(music.deleteModelByIds(new ArrayList<>(Arrays.asList((long) copy._id))).isEmpty());
        assertFalse(again.exists());
        assertNull(MusicDbDao.queryMusic(resolver, again.getAbsolutePath()));

        // setRing is expected to store the RINGTONE setting as a media URI ending in the song's
        // row id, and to show the success toast.
        MusicDbDao.setRing(context, "Bell", bell.getAbsolutePath());
        assertTrue(Settings.System.getString(resolver, Settings.System.RINGTONE)
                .endsWith("/audio/media/" + MusicDbDao.queryMusic(resolver, bell.getAbsolutePath())._id));
        assertEquals(context.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());

        // song.mp3 is one of the rows linked to the album, and its bitmap is expected at 80 by 60.
        Bitmap thumbnail = MusicDbDao.queryMusic(resolver, song.getAbsolutePath()).readFirstBitmap(context);
        assertEquals(80, thumbnail.getWidth());
        assertEquals(60, thumbnail.getHeight());
    }

    @Test
    public void aRenameWhoseFileCannotMoveLeavesTheRowOnTheOldPath() throws Exception {
        File root = DataTestEnv.phone();
        File ring = song(new File(root, "Music/ring.mp3"), 10 * 1024, "B", 0);
        File clip = clip(new File(root, "Movies/clip.mp4"), 300000, 120000);
        File photo = DataTestEnv.photo(new File(root, "DCIM/a.png"), true, 1, 0);
        DataTestEnv.row(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        // This folder is never created, so every rename into it must fail.
        File nowhere = new File(root, "no/such/folder");

        // The false return must come with the row unchanged, still found on the old path with
        // title "ring".
        assertFalse(new MusicDataManager(context, BusinessCenter.DataArea.SDCARD).renameModel(
                MusicDbDao.queryMusic(resolver, ring.getAbsolutePath()), new File(nowhere, "bell.mp3").getAbsolutePath()));
        assertEquals("ring", MusicDbDao.queryMusic(resolver, ring.getAbsolutePath()).getTitle());
        assertFalse(new VideoDataManager(context, BusinessCenter.DataArea.SDCARD).renameModel(
                VideoDbDao.queryVideo(resolver, clip.getAbsolutePath()), new File(nowhere, "trip.mp4").getAbsolutePath()));
        assertEquals("clip.mp4", VideoDbDao.queryVideo(resolver, clip.getAbsolutePath()).getFileName());
        assertFalse(new ImagesDataManager(context, BusinessCenter.DataArea.SDCARD).renameModel(
                ImagesDbDao.query(resolver, photo.getAbsolutePath()), new File(nowhere, "b.png").getAbsolutePath()));
        assertEquals("a.png", ImagesDbDao.query(resolver, photo.getAbsolutePath()).getFileName());
    }

    /**
     * Like song, but inserts a video row with the given duration in milliseconds.
     */
    private File clip(File file, int length, long duration) throws Exception {
        DataTestEnv.row(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, DataTestEnv.file(file, length),
                "duration", duration);
        return file;
    }

    @Test
    public void videoListsRepeatsRenameDeleteOpenAndThumbnail() throws Exception {
        File root = DataTestEnv.phone();
        // clip and again share size 300000 and duration 120000, which makes them a pair; other
        // differs only in duration.
        File clip = clip(new File(root, "Movies/clip.mp4"), 300000, 120000);
        File again = clip(new File(root, "DCIM/clip(1).mp4"), 300000, 120000);
        File other = clip(new File(root, "Movies/other.mp4"), 300000, 90000);
        VideoDataManager video = new VideoDataManager(context, BusinessCenter.DataArea.SDCARD);

        assertEquals(new HashSet<>(Arrays.asList("clip.mp4", "clip(1).mp4", "other.mp4")), names(video.loadData(null).get("data")));
        // The key is size, then duration, then title: "300000" + "120000" + "clip"; the "(1)"
        // suffix drops out as it does for music.
        assertEquals(new HashSet<>(Arrays.asList("clip.mp4", "clip(1).mp4")), names(video.getRepeatData().get("300000120000clip")));
        // The video tidy group is keyed by 310 and holds one entry.
        assertEquals(1, video.getTidyItems().get(310).size());

        File trip = new File(other.getParentFile(), "trip.mp4");
        assertTrue(video.renameModel(VideoDbDao.queryVideo(resolver, other.getAbsolutePath()), trip.getAbsolutePath()));
        assertTrue(trip.exists());
        VideoModel copy = VideoDbDao.queryVideo(resolver, again.getAbsolutePath());
        assertTrue(video.deleteModelByIds(new ArrayList<>(Arrays.asList((long) copy._id))).isEmpty());
        assertFalse(again.exists());

        VideoModel model = VideoDbDao.queryVideo(resolver, clip.getAbsolutePath());
        // The open intent views the file itself, typed by its extension.
        Intent open = model.getOpenIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/mp4", open.getType());
        assertEquals(Uri.fromFile(clip), open.getData());
        // The stubbed thumbnail is 96 pixels wide, yet the model's bitmap is expected 80 wide.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        assertEquals(80, model.readFirstBitmap(context).getWidth());
    }

    @Test
    public void documentsGroupByTypeFindCopiesByContentRenameDeleteAndOpen() throws Exception {
        File root = DataTestEnv.phone();
        // The file is first made 3000 bytes long and then overwritten with short text; the copy
        // repeats it byte for byte, so the two can only match by content, not by name.
        File report = DataTestEnv.file(new File(root, "Documents/report.pdf"), 3000);
        Files.write(report.toPath(), "quarterly figures".getBytes());
        File copy = new File(root, "Download/report(1).pdf");
        copy.getParentFile().mkdirs();
        Files.copy(report.toPath(), copy.toPath());
        File notes = DataTestEnv.file(new File(root, "Documents/notes.txt"), 120);
        DocDataManager docs = new DocDataManager(context, BusinessCenter.DataArea.SDCARD);
        // Documents have no media rows here; each one reaches the manager through putFile with
        // only its path set.
        for (File doc : Arrays.asList(report, copy, notes)) {
            FileInfo info = new FileInfo();
            info.setPath(doc.getAbsolutePath());
            docs.putFile(info);
        }

        // loadData groups by upper-case extension: "PDF" and "TXT".
        Map<String, List<DocModel>> byType = docs.loadData(null);
        assertEquals(new HashSet<>(Arrays.asList("report.pdf", "report(1).pdf")), names(byType.get("PDF")));
        assertEquals(Arrays.asList("notes.txt"), new ArrayList<>(names(byType.get("TXT"))));
        // The repeat key is not asserted, so the test takes the first group's value; that group
        // must be the two reports.
        assertEquals(Arrays.asList(new HashSet<>(Arrays.asList("report.pdf", "report(1).pdf"))),
                Arrays.asList(names(docs.getRepeatData().values().iterator().next())));
        // The document tidy group is keyed by 320 and holds one entry.
        assertEquals(1, docs.getTidyItems().get(320).size());

        // Either report may come first, so later checks use the model's own path rather than a
        // fixed name.
        DocModel pdf = byType.get("PDF").get(0);
        Intent open = pdf.getOpenIntent();
        assertEquals("application/pdf", open.getType());
        assertEquals(Uri.fromFile(new File(pdf.getPath())), open.getData());
        assertEquals(R.drawable.pdf, pdf.getIconResId());

        DocModel txt = byType.get("TXT").get(0);
        String todo = new File(root, "Documents/todo.txt").getAbsolutePath();
        // A failed rename must leave the listing on the old path; the second rename, into an
        // existing folder, succeeds.
        assertFalse(docs.renameModel(txt, new File(root, "no/such/folder/todo.txt").getAbsolutePath()));
        assertEquals(notes.getAbsolutePath(), docs.loadData(null).get("TXT").get(0).getPath());
        assertTrue(docs.renameModel(txt, todo));
        // Deleting one report removes its file and leaves one PDF, its copy, in the next listing.
        assertTrue(docs.delete(pdf));
        assertFalse(new File(pdf.getPath()).exists());
        Map<String, List<DocModel>> after = docs.loadData(null);
        assertEquals(1, after.get("PDF").size());
    }
}
