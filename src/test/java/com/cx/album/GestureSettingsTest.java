/*
 * Robolectric tests of the photo safe's settings screen. setUp starts the app, creates one
 * gesture-protected album, opens the safe over a blank activity, opens the album and switches to
 * the settings fragment, waiting at each step for the next view to appear. The first test toggles
 * the upload switch, changes the gesture through the lock view, then changes the mail, and reads
 * the encrypted config file back to check what was saved. The second sends the forgotten-gesture
 * mail and checks that the wait dialog is gone afterwards.
 */
package com.cx.album;

import static com.cx.album.SafeTestSupport.openSafe;
import static com.cx.album.SafeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cx.base.utils.CXPreferencesHelper;
import com.cx.base.utils.GestureUtils;
import com.cx.base.widgets.DelWaitDialog;
import com.cx.module.photo.R;
import com.cx.module.photo.safebox.CloudUtils;
import com.cx.module.photo.safebox.bean.GestureConfigBean;
import com.cx.module.photo.safebox.ui.view.GestureLockViewGroup;
import com.cx.tools.utils.CXAESUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** The safe's settings, reached through the activity's switchFragment: upload switch, gesture, mail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GestureSettingsTest {
    private Application app;
    private GestureConfigBean trip;
    private PhotoSecretAssistantActivity safe;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SafeTestSupport.startApp(app, true);
        // Its gesture is redrawn later as the old one, and its dir locates the saved config file.
        trip = GestureConfigManager.createUniqueConfig(app, "旅行", new ArrayList<GestureConfigBean>());
        safe = openSafe(Robolectric.buildActivity(Activity.class).setup().get()).get();
        RecyclerView albums = safe.findViewById(R.id.photoAlbumRecyclerView);
        // The album list fills in asynchronously; a single row, the album just created, is
        // expected.
        waitFor(() -> albums.getChildCount() == 1);
        albums.getChildAt(0).performClick();
        waitFor(() -> safe.findViewById(R.id.listview) != null);
        safe.switchFragment("settings", new Bundle());
        waitFor(() -> safe.findViewById(R.id.iv_settings_switch) != null);
    }

    /**
     * The config file holds one encrypted line; trim drops a trailing newline before it is
     * decrypted with the private album key into JSON.
     */
    private JSONObject savedConfig() throws Exception {
        String line = new String(Files.readAllBytes(new File(CloudUtils.getPhotoSecretCongfigPath(app, trip.getDir())).toPath()),
                StandardCharsets.UTF_8).trim();
        return new JSONObject(CXAESUtil.decrypt(GestureUtils.getPrivateAlbumKey(app), line));
    }

    /** Draws a pattern over the points of the lock view (ids 1-9). */
    private static void draw(GestureLockViewGroup lock, int... points) throws Exception {
        // the frame a phone draws (the view clears a pattern only once it has been drawn)
        lock.draw(new Canvas(Bitmap.createBitmap(lock.getWidth(), lock.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            View point = lock.findViewById(points[i]);
            // Touches the centre of each point, e.g. left 0 and right 100 give x 50.
            float x = (point.getLeft() + point.getRight()) / 2f, y = (point.getTop() + point.getBottom()) / 2f;
            // The first point is a DOWN and the rest are MOVEs; the last also gets an UP at the
            // same spot, which ends the pattern.
            lock.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == points.length - 1) {
                lock.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs pending main-looper work, then advances the looper clock 500 ms so the lock view's
        // delayed steps finish before the next pattern is drawn.
        waitFor(() -> true);
        Thread.sleep(10);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /**
     * Turns a stored gesture such as "[1, 2, 3, 6, 9]" into {1, 2, 3, 6, 9} by removing brackets
     * and spaces and splitting on commas.
     */
    private static int[] digits(String gesture) {
        String[] parts = gesture.replaceAll("[\\[\\] ]", "").split(",");
        int[] out = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = Integer.parseInt(parts[i]);
        }
        return out;
    }

    @Test
    public void savesTheUploadSwitchChangesTheGestureOnlyAfterTheOldOneAndChangesTheMailKeepingTheName() throws Exception {
        // The switch stores the album's dir followed by ^ in the upload preference; a second click
        // removes it, leaving it empty.
        safe.findViewById(R.id.iv_settings_switch).performClick();
        assertTrue(CXPreferencesHelper.readString(app, "key_gesture_settings_upload", "").contains(trip.getDir() + "^"));
        safe.findViewById(R.id.iv_settings_switch).performClick();
        assertEquals("", CXPreferencesHelper.readString(app, "key_gesture_settings_upload", ""));

        safe.findViewById(R.id.tv_settings_modify_gesture).performClick();
        waitFor(() -> safe.findViewById(R.id.glvg_gesture_modify_lock) != null);
        GestureLockViewGroup lock = safe.findViewById(R.id.glvg_gesture_modify_lock);
        // the points are added while the view is measured; the next layout pass places them
        waitFor(() -> {
            lock.requestLayout();
            return lock.findViewById(9) != null && lock.findViewById(9).getWidth() > 0;
        });
        TextView hint = safe.findViewById(R.id.tv_gesture_modify_check_hint);
        int[] old = digits(trip.getGesture());

        // a wrong old gesture is refused
        draw(lock, old[1], old[0], old[2], old[3]);
        // Swapping the first two points of the old gesture makes it wrong, so the error hint shows
        // and the prompt still asks for the old gesture.
        assertEquals(View.VISIBLE, safe.findViewById(R.id.tv_gesture_modify_error_hint).getVisibility());
        assertEquals("请绘制原手势密码", hint.getText().toString());

        draw(lock, old);
        assertEquals("请绘制新的手势密码", hint.getText().toString());
        // The new gesture is drawn twice, the second time as confirmation, and only then is the
        // config rewritten.
        draw(lock, 1, 2, 3, 6, 9);
        draw(lock, 1, 2, 3, 6, 9);
        JSONObject saved = savedConfig();
        assertEquals("[1, 2, 3, 6, 9]", saved.getString("gesture"));
        // The album name is kept through the gesture change.
        assertEquals("旅行", saved.getString("name"));
        waitFor(() -> safe.findViewById(R.id.tv_settings_modify_mail) != null);

        safe.findViewById(R.id.tv_settings_modify_mail).performClick();
        waitFor(() -> safe.findViewById(R.id.et_gesture_mail_address) != null);
        EditText address = safe.findViewById(R.id.et_gesture_mail_address);
        // The address is entered and submitted twice before the new mail is saved.
        address.setText("me@example.com");
        safe.findViewById(R.id.tv_gesture_mail_next).performClick();
        address.setText("me@example.com");
        safe.findViewById(R.id.tv_gesture_mail_next).performClick();
        saved = savedConfig();
        assertEquals("me@example.com", saved.getString("mail"));
        // Changing the mail keeps the new gesture and the name.
        assertEquals("[1, 2, 3, 6, 9]", saved.getString("gesture"));
        assertEquals("旅行", saved.getString("name"));
    }

    @Test
    public void sendingTheMailOfAForgottenGestureEndsItsWait() throws Exception {
        Bundle backDoor = new Bundle();
        backDoor.putString("key_assistant_fragment", "back_door");
        // back_door under key_assistant_fragment opens the email fragment on the forgotten-gesture
        // path.
        safe.switchFragment("email", backDoor);
        waitFor(() -> safe.findViewById(R.id.et_gesture_mail_address) != null);
        ((EditText) safe.findViewById(R.id.et_gesture_mail_address)).setText("me@example.com");
        safe.findViewById(R.id.tv_gesture_mail_next).performClick();
        // Accepts the confirmation; after pending work has run, the latest dialog must be the wait
        // dialog, already dismissed.
        SafeTestSupport.confirmLatestDialog();
        waitFor(() -> true);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof DelWaitDialog);
        assertFalse(wait.isShowing());
    }
}
