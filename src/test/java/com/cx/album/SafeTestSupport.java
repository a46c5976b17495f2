package com.cx.album;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.cx.base.CXApplication;
import com.cx.base.conf.CXLocConfig;
import com.cx.base.utils.CXPreferencesHelper;
import com.cx.base.utils.GestureUtils;
import com.cx.base.widgets.CXDialog;
import com.cx.module.data.center.BusinessCenter;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.R;
import com.cx.module.photo.data.group.PhotoSecretManager;
import com.cx.module.photo.safebox.bean.GestureConfigBean;
import com.cx.module.photo.view.CoverImageView;
import com.cx.module.photo.db.NewImgSearchDbHelper;
import com.cx.module.photo.utils.PDialogManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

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
        CXApplication.mAppContext = app;
        PDialogManager.init(new CXDialog.CXBottomLocationer());
        BusinessCenter.initDataManager(app);
        NewImgSearchDbHelper.getInstance(app);
        CXLocConfig.initLocConfig(app);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        if (withKey) {
            GestureUtils.getServerPrivateAlbumKey(app);
            waitFor(() -> !TextUtils.isEmpty(GestureUtils.getPrivateAlbumKey(app)));
        }
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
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
        MediaStoreProvider.add(file.getPath(), addedSec, file.length());
        ImagesModel model = new ImagesModel();
        model.setPath(file.getPath());
        model.setAdd_date(addedSec);
        return model;
    }

    /**
     * The device's media store, for these tests: image rows, found, deleted and updated by the one
     * column that the selection names, and the scan call of the media scanner, which lists the file.
     */
    public static class MediaStoreProvider extends ContentProvider {
        static final List<Object[]> ROWS = new ArrayList<>();
        static final List<String> COLUMNS = Arrays.asList(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.ORIENTATION, "isprivate");

        static synchronized void add(String path, long addedSec, long size) {
            ROWS.add(new Object[]{(long) ROWS.size() + 1, path, addedSec, size, null, null, 0L, null, 0, null});
        }

        static synchronized Object[] row(String column, String value) {
            for (Object[] row : ROWS) {
                if (String.valueOf(row[COLUMNS.indexOf(column)]).equals(value)) {
                    return row;
                }
            }
            return null;
        }

        private static Object[] selected(String selection, String[] args) {
            return selection == null ? null : row(selection.split("=")[0].trim(), args[0]);
        }

        @Override
        public boolean onCreate() {
            ROWS.clear();
            return true;
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS.toArray(new String[0]));
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (Object[] row : ROWS) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public synchronized int delete(Uri uri, String selection, String[] args) {
            return ROWS.remove(selected(selection, args)) ? 1 : 0;
        }

        @Override
        public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
            Object[] row = selected(selection, args);
            if (row == null) {
                return 0;
            }
            for (String key : values.keySet()) {
                row[COLUMNS.indexOf(key)] = values.get(key);
            }
            return 1;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public synchronized Bundle call(String method, String arg, Bundle extras) {
            File file = new File(arg);
            if (row(MediaStore.Images.Media.DATA, arg) == null) {
                add(arg, file.lastModified() / 1000, file.length());
            }
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(file));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
