package com.cx.album;

import static com.cx.album.SafeTestSupport.addToAlbum;
import static com.cx.album.SafeTestSupport.confirmLatestDialog;
import static com.cx.album.SafeTestSupport.galleryImage;
import static com.cx.album.SafeTestSupport.near;
import static com.cx.album.SafeTestSupport.openSafe;
import static com.cx.album.SafeTestSupport.shownImages;
import static com.cx.album.SafeTestSupport.shownPixel;
import static com.cx.album.SafeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cx.module.data.center.DataFilterHJImage;
import com.cx.module.data.media.ImagesDbDao;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.R;
import com.cx.module.photo.safebox.bean.GestureConfigBean;
import com.cx.module.photo.utils.PhotoOperationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The photo preview, in secret mode from an album and in normal and choose mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoPreviewActivityTest {
    /**
     * Fetched again in each setUp, so every test starts from a fresh Robolectric application.
     */
    private Application app;
    /**
     * An activity with no layout of its own, used only as the Context for createIntent,
     * createChooseIntent and openSafe.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The true flag is the setting under which encrypting works; PhotoSafeAlbumPageTest passes
        // false to get the keyless refusal.
        SafeTestSupport.startApp(app, true);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // one app that takes shared images
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).addCategory(Intent.CATEGORY_DEFAULT).setType("image/*");
        // Robolectric's package manager returns this entry only for intents matching the one
        // registered below; the package and class names set here are what shareToTheApp asserts on
        // the started intent.
        ResolveInfo target = new ResolveInfo();
        target.nonLocalizedLabel = "Share";
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.share";
        target.activityInfo.name = "com.example.share.ShareActivity";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = "com.example.share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, target);
    }

    /**
     * Returns null until the pager's adapter has added a page, so waitFor conditions can test it
     * before the image loads; the cast assumes each page is an ImageView.
     */
    private static ImageView page(ViewPager pager) {
        return pager.getChildCount() == 0 ? null : (ImageView) pager.getChildAt(0);
    }

    /** Taps the share app in the share sheet shown last and returns the images it is sent. */
    private ArrayList<Uri> shareToTheApp() throws Exception {
        // Position 0 of the share grid is the only registered app, so the adapter's first view
        // holds its share button.
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.rl_share_photo).performClick();
        // A one-element array lets the lambda store the intent it polled, since a lambda cannot
        // assign a local variable.
        Intent[] sent = new Intent[1];
        // getNextStartedActivity removes the intent from Robolectric's queue, so the value must be
        // captured in the same call that tests it for null.
        waitFor(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("com.example.share.ShareActivity", sent[0].getComponent().getClassName());
        // Callers turn each Uri into a File with getPath, so these are expected to be file Uris
        // pointing at decrypted copies.
        return sent[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void secretPreviewShowsTheDecryptedPhotoAndSharesEachImageAsItsOwnFile() throws Exception {
        // An empty list of existing configs means the name cannot clash, so the album keeps
        // exactly this name.
        GestureConfigBean trip = GestureConfigManager.createUniqueConfig(app, "旅行", new ArrayList<GestureConfigBean>());
        // The 40x30 red image is encrypted into the album; its centre pixel is at (20,15), the
        // point checked after sharing.
        addToAlbum(app, trip, galleryImage("red.jpg", 40, 30, Color.RED, 1700000000L));
        PhotoSecretAssistantActivity safe = openSafe(host).get();
        RecyclerView albums = safe.findViewById(R.id.photoAlbumRecyclerView);
        waitFor(() -> albums.getChildCount() == 1);
        // Tapping the album row replaces the album grid with its photo list inside the same
        // activity, hence the wait for R.id.listview.
        albums.getChildAt(0).performClick();
        waitFor(() -> safe.findViewById(R.id.listview) != null && shownImages((ListView) safe.findViewById(R.id.listview)).size() == 1);
        shownImages((ListView) safe.findViewById(R.id.listview)).get(0).performClick();
        // The thumbnail tap only records a start intent; replaying it through buildActivity is
        // what actually creates the preview.
        Intent intent = shadowOf(safe).getNextStartedActivity();
        ActivityController<PhotoPreviewActivity> controller = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup();
        PhotoPreviewActivity preview = controller.get();
        ViewPager pager = preview.findViewById(R.id.viewpager);
        // A red pixel in the page proves the .hz file was decrypted before display.
        waitFor(() -> page(pager) != null && near(shownPixel(page(pager)), Color.RED));
        // secret mode offers share and release only
        assertEquals(View.GONE, preview.findViewById(R.id.ll_collection).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.ll_wallpager).getVisibility());
        assertEquals("移出私密", ((TextView) preview.findViewById(R.id.text_bottom_opt_secret)).getText().toString());

        preview.findViewById(R.id.ll_share).performClick();
        ArrayList<Uri> sent = shareToTheApp();
        assertEquals(1, sent.size());
        File temp = new File(sent.get(0).getPath());
        assertTrue(near(BitmapFactory.decodeFile(temp.getPath()).getPixel(20, 15), Color.RED));
        // The temporary decrypted file survives until this pause-and-resume cycle, and the next
        // assertion relies on it being deleted there.
        controller.pause().resume();
        assertTrue(!temp.exists());

        // two decrypted images go out as two files
        Bitmap red = ((BitmapDrawable) page(pager).getDrawable()).getBitmap();
        // A 30x40 blue bitmap differs from the red one in both colour and orientation, so a mix-up
        // between the two files shows up in the pixel checks.
        Bitmap blue = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // Calling sharePhotos directly with two names and two bitmaps exercises the multi-image
        // path that the single-photo preview button cannot reach; the callback is a no-op.
        PhotoOperationUtils.sharePhotos(preview, new ArrayList<>(Arrays.asList("a.hz", "b.hz")),
                new ArrayList<>(Arrays.asList(red, blue)), started -> { });
        sent = shareToTheApp();
        assertEquals(2, sent.size());
        // Distinct Uris show that each bitmap got its own temporary file rather than one path
        // being reused.
        assertNotEquals(sent.get(0), sent.get(1));
        // (15,15) lies inside both the 40x30 and 30x40 images, so the same point works for either
        // file.
        assertTrue(near(BitmapFactory.decodeFile(sent.get(0).getPath()).getPixel(15, 15), Color.RED));
        assertTrue(near(BitmapFactory.decodeFile(sent.get(1).getPath()).getPixel(15, 15), Color.BLUE));
    }

    @Test
    public void normalPreviewCollectsAddsToTheSafeAndChooseModeReturnsTheSelection() throws Exception {
        // Red is newer (1700000000 > 1600000000), and the query below returns it at index 0, so
        // position 0 of the pager shows red.
        galleryImage("red.jpg", 40, 30, Color.RED, 1700000000L);
        galleryImage("blue.jpg", 30, 40, Color.BLUE, 1600000000L);
        ArrayList<ImagesModel> gallery = ImagesDbDao.queryAll(app.getContentResolver(), new DataFilterHJImage(), true);
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class,
                PhotoPreviewActivity.createIntent(host, gallery, 0, 0, 0)).setup().get();
        ViewPager pager = preview.findViewById(R.id.viewpager);
        waitFor(() -> page(pager) != null && near(shownPixel(page(pager)), Color.RED));
        String red = gallery.get(0).getPath();

        // A first tap collects: the media row's isprivate becomes "private" and the toast is
        // shown; a second tap undoes it and mediaRow then reads "null".
        preview.findViewById(R.id.ll_collection).performClick();
        waitFor(() -> "private".equals(SafeTestSupport.mediaRow(red, "isprivate"))
                && "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        preview.findViewById(R.id.ll_collection).performClick();
        waitFor(() -> "null".equals(SafeTestSupport.mediaRow(red, "isprivate")));

        // The secret action shows a confirmation dialog, and after confirmation the safe activity
        // starts with the static secretImages holding the shown red image.
        preview.findViewById(R.id.ll_secret).performClick();
        confirmLatestDialog();
        Intent safe = shadowOf(preview).getNextStartedActivity();
        assertEquals(PhotoSecretAssistantActivity.class.getName(), safe.getComponent().getClassName());
        assertEquals(red, PhotoSecretAssistantActivity.secretImages.get(0).getPath());

        // choose mode: tick the second photo and finish
        ActivityController<PhotoPreviewActivity> choose = Robolectric.buildActivity(PhotoPreviewActivity.class,
                PhotoPreviewActivity.createChooseIntent(host, gallery, 1, new ArrayList<String>(), -1, null, 0)).setup();
        // The checkbox is located by type inside the title bar instead of by id.
        CheckBox tick = find(choose.get().findViewById(R.id.title_content), CheckBox.class);
        tick.setChecked(true);
        // The counter reads "1" after one tick, showing that ticking updates the selection count
        // at once.
        assertEquals("1", ((TextView) choose.get().findViewById(R.id.opt_chooseinfo)).getText().toString());
        choose.get().findViewById(R.id.opt_finish).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(choose.get()).getResultCode());
        // The selection is returned through the static selectedPaths, holding only the ticked blue
        // image's path.
        assertEquals(Arrays.asList(gallery.get(1).getPath()), PhotoPreviewActivity.selectedPaths);
    }

    /**
     * Depth-first, pre-order search that returns the first view of the given type, the root
     * included, or null if none is found.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
