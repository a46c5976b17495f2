package com.cx.album;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.cx.base.conf.CXLocConfig;
import com.cx.base.utils.CXPreferencesHelper;
import com.cx.base.utils.GestureUtils;
import com.cx.base.widgets.CXDialog;
import com.cx.module.data.DataTestEnv;
import com.cx.module.data.center.BusinessCenter;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.R;
import com.cx.module.photo.data.group.PhotoSecretManager;
import com.cx.module.photo.safebox.bean.GestureConfigBean;
import com.cx.module.photo.view.CoverImageView;
import com.cx.module.photo.db.NewImgSearchDbHelper;
import com.cx.module.photo.utils.PDialogManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helpers of the photo safe tests. */
final class SafeTestSupport {

    private SafeTestSupport() {
    }

    /**
     * What App.onCreate does for the photo safe (App is not in the build yet): the app context,
     * the dialog factory, the data managers, the secret photo database and the private album key
     * fetched from the (stand-in) server. withKey false leaves the album key empty.
     */
    static void startApp(Application app, boolean withKey) throws Exception {
        Field cached = GestureUtils.class.getDeclaredField("mPrivateAlbumKey");
        cached.setAccessible(true);
        cached.set(null, null);
        CXPreferencesHelper.saveString(app, "key_private_album_key", "");
        DataTestEnv.phone();
        PDialogManager.init(new CXDialog.CXBottomLocationer());
        BusinessCenter.initDataManager(app);
        NewImgSearchDbHelper.getInstance(app);
        CXLocConfig.initLocConfig(app);
        if (withKey) {
            GestureUtils.getServerPrivateAlbumKey(app);
            waitFor(() -> !TextUtils.isEmpty(GestureUtils.getPrivateAlbumKey(app)));
        }
    }

    /**
     * Runs the main looper until the condition holds (background threads post to it), then lets
     * the worker threads (the safe's config writer) finish what they were given, with the answers
     * they post back, so that the test reads no file half written and leaves nothing running.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        do {
            shadowOf(Looper.getMainLooper()).idle();
            for (Looper worker : ShadowLooper.getAllLoopers()) {
                CountDownLatch done = new CountDownLatch(1);
                if (worker != Looper.getMainLooper() && worker.getThread().isAlive() && new Handler(worker).post(done::countDown)) {
                    done.await(20, TimeUnit.SECONDS);
                }
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Presses the confirm button of the dialog shown last. */
    static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View confirm = dialog.findViewById(R.id.btn_confirm);
        if (confirm.getVisibility() != View.VISIBLE) {
            confirm = dialog.findViewById(R.id.btn_confirm_neutral);
        }
        confirm.performClick();
    }

    /** Red, green and blue parts of a pixel all near those of the colour (JPEG is lossy). */
    static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    /** The centre pixel of the bitmap an image view shows, or 0 when it shows none. */
    static int shownPixel(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Puts the images into the album as the add job does, deleting the originals. */
    static void addToAlbum(Application app, GestureConfigBean album, ImagesModel... images) {
        new PhotoSecretManager(app).setSecretPhoto(new ArrayList<>(Arrays.asList(images)), false, app, album.getDir(),
                new PhotoSecretManager.SecretPhotoListener() {
                    @Override
                    public void updateUiProgress(ImagesModel imgModel, int nowProgress, int total) {
                    }

                    @Override
                    public void updateStop() {
                    }

                    @Override
                    public void addSercretComplete() {
                    }
                });
    }

    /** The image slots that a list of photo rows shows, in order. */
    static List<CoverImageView> shownImages(ViewGroup list) {
        List<CoverImageView> shown = new ArrayList<>();
        collect(list, shown);
        return shown;
    }

    private static void collect(View view, List<CoverImageView> shown) {
        if (view instanceof CoverImageView && ((View) view.getParent()).getVisibility() == View.VISIBLE) {
            shown.add((CoverImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    /** The check box beside an image slot. */
    static CheckBox checkOf(CoverImageView image) {
        return ((View) image.getParent()).findViewById(R.id.check);
    }

    /** Opens the safe as SafeMainFragment does and returns the started activity. */
    static ActivityController<PhotoSecretAssistantActivity> openSafe(Activity from) {
        PhotoSecretAssistantActivity.start(from, null, null, "value_start_assistant_from_me");
        Intent started = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(PhotoSecretAssistantActivity.class, started).setup();
    }

    /** A JPEG of the given size and colour, listed in the media store as a gallery image. */
    static ImagesModel galleryImage(String name, int width, int height, int color, long addedSec) throws Exception {
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        DataTestEnv.row(RuntimeEnvironment.getApplication(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file,
                MediaStore.Images.Media.DATE_ADDED, addedSec, MediaStore.Images.Media.SIZE, file.length());
        ImagesModel model = new ImagesModel();
        model.setPath(file.getPath());
        model.setAdd_date(addedSec);
        return model;
    }

    /** A column of the media row of the file at path, or null when the media store has no row for it. */
    static String mediaRow(String path, String column) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{column}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
        try {
            return cursor.moveToFirst() ? String.valueOf(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }
}
